package edu.belsavel.apt.prd;

import edu.belsavel.util.XmlReadSupport;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;

/**
 * This class provides interface to pull resources from loaded ZIP package.
 */
public class PrdPackage {

    /**
     * Reads from the class path for the built-in package, or from ZIP entries for an override
     * package.
     */
    private final Function<String, InputStream> fResourceSupplier;
    /**
     * Null for the built-in package, and used only in log messages.
     */
    private URL fPrdZip;
    private final String fPathPrefix;
    private final String fVersionProperty;
    private final String fVersionFile;

    /**
     * Create a PrdPackage with no package, it will use the current package and resources inside it.
     *
     * @param iPathPrefix
     *            Location of the resources in the Jar File.
     * @param iVersionProperty
     *            Name of the version property.
     */
    public PrdPackage(String iPathPrefix, String iVersionProperty) {
        fPathPrefix = iPathPrefix;
        fVersionProperty = iVersionProperty;
        // Class.getResourceAsStream returns null for a missing resource, so callers must handle a
        // null stream.
        fResourceSupplier = PrdPackage.class::getResourceAsStream;
        fVersionFile = iPathPrefix + "version.properties";
    }

    /**
     * Create a PrdPackage from the specified package.
     *
     * @param iPrdZip
     *            URLs locating the resources packages.
     * @param iPathPrefix
     *            Location of the resources in the Jar File.
     * @param iVersionProperty
     *            Name of the version property.
     * @throws IOException If an error occurs opening the {@code iPrdZip}
     */
    public PrdPackage(URL iPrdZip, String iPathPrefix, String iVersionProperty) throws IOException {
        fPrdZip = iPrdZip;
        fVersionProperty = iVersionProperty;
        fPathPrefix = iPathPrefix;
        // Creating the ZIP package sets the version system property as a side effect. The other
        // methods use that property to stop adding fPathPrefix.
        ZipResourcePackage zrp = new ZipResourcePackage(fPrdZip, fVersionProperty);
        fResourceSupplier = iResource -> zrp.getResourceAsStream(iResource);
        fVersionFile = iPathPrefix + "version.properties";
    }

    /**
     * Read an XML file from a resource.
     *
     * @param iResource
     *            Path of the resource, relative to the path prefix.
     * @return An XML tree
     */
    public Element readResourceIfPresent(String iResource) {

        // The version property is a JVM-wide system property. Once any ZIP package has been
        // opened, ZIP instances look resources up without the prefix; built-in ones keep it.
        if (fPrdZip == null || System.getProperty(fVersionProperty) == null) {
            iResource = fPathPrefix + iResource;
        }

        InputStream lInputStream = fResourceSupplier.apply(iResource);

        if (lInputStream == null) {
            MessageLogger.getInstance().writeWarning(this, String.format("Resource '%s' not found in package '%s'", iResource, fPrdZip == null ? fPathPrefix : fPrdZip.toExternalForm()));
        }

        // A missing resource gives null and only a warning.
        return lInputStream == null ? null: XmlReadSupport.readXml(lInputStream, iResource);
    }

    /**
     * Read an XML file from a resource.
     * 
     * @param iResource
     *            Path of the resource, relative to the path prefix.
     * @return An XML tree
     */
    public Element readResource(String iResource) {

        if (fPrdZip == null || System.getProperty(fVersionProperty) == null) {
            iResource = fPathPrefix + iResource;
        }

        InputStream lInputStream = fResourceSupplier.apply(iResource);

        // Unlike readResourceIfPresent, a missing resource is logged here as an error.
        if (lInputStream == null) {
            MessageLogger.getInstance().writeError(this, String.format("Resource '%s' not found in package '%s'", iResource, fPrdZip == null ? fPathPrefix : fPrdZip.toExternalForm()));
        }

        return XmlReadSupport.readXml(lInputStream, iResource);
    }

    /**
     * Returns the version of the PRD package.
     *
     * @return The version string
     *
     * @throws UnsupportedOperationException If the version properties file cannot be loaded
     */
    public String version() {
        try {
            // With a ZIP package, the version is that ZIP file's base name.
            if (fPrdZip != null && System.getProperty(fVersionProperty) != null) {
                // use the version property set when the PRD was loaded from a ZIP
                return System.getProperty(fVersionProperty);
            } else {
                // load from the built-in version.properties when running the default PRD
                Properties lProperties = new Properties();
                // Try-with-resources accepts a null resource. The explicit check turns a missing
                // file into an UnsupportedOperationException. If the key is absent from the file,
                // null is returned.
                try (InputStream lResource = fResourceSupplier.apply(fVersionFile)) {
                    if (lResource == null) {
                        throw new IOException(fVersionFile + " is not found.");
                    }
                    lProperties.load(lResource);
                    return lProperties.getProperty(fVersionProperty, null);
                }
            }
        } catch (IOException ex) {
            throw new UnsupportedOperationException("Error loading " + fVersionFile, ex);
        }
    }

    /**
     * Returns a stream containing the contents of the given {@code iResource}.
     *
     * @param iResource Path to file within the PRD.
     * @return An InputStream for this resource, null if the {@code iResource} was not found.
     *
     */
    public InputStream getPrdFile(String iResource) {

        if (fPrdZip == null || System.getProperty(fVersionProperty) == null) {
            iResource = fPathPrefix + iResource;
        }

        // Returns null when the resource is missing. Closing the stream is up to the caller.
        return fResourceSupplier.apply(iResource);

    }

    /**
     * This class defines access to a URL of a PRD package and supports retrieving resources
     * from that zip file via the {@link #getResourceAsStream(String)} method.
     *
     */
    private static final class ZipResourcePackage {

        private final ZipFile fZip;
        private final String fZipUrl;
        private final String fVersionProperty;

        ZipResourcePackage(URL iZipUrl, String iVersionProperty) throws IOException {
            fVersionProperty = iVersionProperty;

            // The cast requires a jar: URL, which prdURL always produces.
            final JarURLConnection zipConn = (JarURLConnection) iZipUrl.openConnection();
            // set read timeout to 30s
            zipConn.setReadTimeout(30000);

            // For a ZIP named "/tmp/cache/prd-5.1.zip" the property becomes "prd-5.1", and entries
            // are then expected under "prd-5.1/". A file name with no "." makes substring throw
            // StringIndexOutOfBoundsException.
            fZipUrl = iZipUrl.toExternalForm();
            // opening Zip connection will download the zip file if it is not already in tmp folder
            fZip = zipConn.getJarFile();
            // this will be used to locate the resources file inside downloaded zip file.
            System.setProperty(fVersionProperty, fZip.getName().substring(fZip.getName().lastIndexOf("/") + 1, fZip.getName().lastIndexOf(".")));
        }

        public InputStream getResourceAsStream(String iResource) {
            // The folder is read from the system property on each call, not fixed at construction.
            String lResourceFullPath = System.getProperty(fVersionProperty) + "/" + iResource;
            ZipEntry lEntry = fZip.getEntry(lResourceFullPath);
            try {
                MessageLogger.getInstance().writeDebug(this, String.format("Extracting resource '%s' from ZIP '%s'.", lResourceFullPath, fZipUrl));
                // A missing entry is null, and ZipFile.getInputStream(null) throws
                // NullPointerException. That case and read errors both come back as null.
                return fZip.getInputStream(lEntry);
            } catch (NullPointerException | IOException e) {
                return null;
            }
        }
    }

}
