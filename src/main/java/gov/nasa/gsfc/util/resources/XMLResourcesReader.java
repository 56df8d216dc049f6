package gov.nasa.gsfc.util.resources;

import java.io.InputStream;
import java.util.Vector;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.Utilities;

/**
 * Reads {@link Resources} from the XML that {@link XMLResourcesWriter} writes.
 */
public class XMLResourcesReader
{
    static final String RESOURCES = "Resources";
    static final String VECTOR = "Vector";
    static final String KEY = "key";

    /**
     * Reads the resources file iFileName, looked up as a file, then on the class path.
     *
     * @return the resources (none for a file not there yet), or null if the file can't be read
     */
    public Resources readResources(String iFileName)
    {
        return readResources(iFileName, new Resources());
    }

    /**
     * Reads the file's values into iResources, replacing values of the same keys.
     *
     * @return iResources (unchanged for a file not there yet), or null if the file can't be read
     */
    public Resources readResources(String iFileName, Resources iResources)
    {
        try (InputStream lIn = Utilities.findFile(iFileName, 3)) {
            if (lIn == null) {
                return iResources;
            }
            fill(new SAXBuilder().build(lIn).getRootElement(), iResources);
            return iResources;
        } catch (Exception e) {
            MessageLogger.getInstance().writeError(this, "Error reading resources file " + iFileName + ": " + e);
            return null;
        }
    }

    private static void fill(Element iElement, Resources iResources)
    {
        for (Element lChild : iElement.getChildren()) {
            String lKey = lChild.getAttributeValue(KEY);
            if (lKey == null) {
                throw new IllegalArgumentException("<" + lChild.getName() + "> without a key in <Resources>");
            }
            iResources.setDataValue(lKey, toValue(lChild));
        }
    }

    private static Object toValue(Element iElement)
    {
        String lText = iElement.getTextTrim();
        switch (iElement.getName()) {
            case RESOURCES:
                Resources lResources = new Resources();
                fill(iElement, lResources);
                return lResources;
            case VECTOR:
                Vector<Object> lVector = new Vector<>();
                for (Element lChild : iElement.getChildren()) {
                    lVector.add(toValue(lChild));
                }
                return lVector;
            case "String":
                return iElement.getText();
            case "Double":
                return Double.valueOf(lText);
            case "Integer":
                return Integer.valueOf(lText);
            case "Boolean":
                return Boolean.valueOf(lText);
            default:
                throw new IllegalArgumentException("Unknown resource type <" + iElement.getName() + ">");
        }
    }
}
