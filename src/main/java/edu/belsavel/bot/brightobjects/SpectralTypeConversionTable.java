package edu.belsavel.bot.brightobjects;

import edu.belsavel.utilities.DoubleVicinityMap;

import java.util.List;

import org.jdom2.Element;

/**
 *
 * @see HstBrightObjectLookupTable
 *
 */
public class SpectralTypeConversionTable
        {
    public static final String SPECTRAL_TYPE_CONVERSION_TAG_NAME = "SpectralTypeConversion";

    public static final String SPECTRAL_TYPE_TAG_NAME = "SpectralType";

    public static final String NAME_ATTRIBUTE_NAME = "name";

    public static final String B_MINUS_V_ATTRIBUTE_NAME = "B-V";

    public static final String V_MINUS_R_ATTRIBUTE_NAME = "V-R";

    private String fColorType = null;

    private final DoubleVicinityMap fTable = new DoubleVicinityMap();

    /**
     *
     * @param iColorType
     * @param iElement
     * @throws Exception
     *             thrown if SPECTRAL_TYPE_CONVERSION_TAG_NAME is not the root element's tag name.
     */
    public SpectralTypeConversionTable(String iColorType, Element iElement) throws Exception
    {
        // Validate the tag name.
        if (!iElement.getName().equalsIgnoreCase(SPECTRAL_TYPE_CONVERSION_TAG_NAME)) {
            throw new Exception("Element tag name, \"" + iElement.getName() + "\", must be " + "\""
                    + SPECTRAL_TYPE_CONVERSION_TAG_NAME + "\".");
        }

        fColorType = iColorType;

        // Read each SpectralType Element.
        List children = iElement.getChildren();

        for (int i = 0; i < children.size(); i++) {
            // Read the next child
            Element element = (Element) children.get(i);

            if (!element.getName().equalsIgnoreCase(SPECTRAL_TYPE_TAG_NAME)) {
                throw new Exception(SPECTRAL_TYPE_TAG_NAME + " tag name expected instead of " + element.getName()
                + ".");
            }

            // Extract the spectral type name.
            String sName = element.getAttributeValue(NAME_ATTRIBUTE_NAME);

            // Extract the color type's value.
            String sColor = element.getAttributeValue(fColorType);
            // Every SpectralType must carry the color attribute, even if it is empty.
            if (sColor == null) {
                throw new Exception("Element attribute: " + fColorType + " not found. ");
            }

            // Is this an empty entry. Empty entries are placeholders.
            if (sColor.length() > 0) {
                // An empty value is a placeholder and adds no entry. A non-numeric value throws
                // NumberFormatException and aborts the table.
                double dColor = Double.parseDouble(sColor);
                // The name may be null when the SpectralType has no name attribute.
                fTable.put(dColor, sName);
            }
        }
    }


    /**
     *
     * @return the color type value for this table, i.e. either "B-V" or "V-R"
     */
    public final String getColorType()
    {
        return fColorType;
    }

    /**
     * @param iColor
     * @param iSearchMode
     * @return the spectral type matching iColor
     */
    public final String getSpectralType( double iColor, int iSearchMode)
    {
        // Entries are only ever stored as names from the constructor, so the cast holds.
        return (String) fTable.get(iColor, iSearchMode);
    }

    }
