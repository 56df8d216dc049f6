package edu.belsavel.roman.prd;

import edu.belsavel.apt.prd.PrdManagerInterface;
import edu.belsavel.apt.prd.PrdPackage;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.util.siaf.SiafIo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The Roman PRD: the built-in package under {@code /edu/belsavel/roman/prd/}, or a PRD ZIP named by
 * the property {@code roman.prd.path} or the environment variable {@code ROMAN_PRD_PATH}. Holds the
 * Roman SIAF ({@code RomanSiaf.xml}).
 */
public final class RomanPrdManager implements PrdManagerInterface {

    private static final String SIAF_FILE = "RomanSiaf.xml";

    private static final RomanPrdManager sInstance = new RomanPrdManager();

    private final SiafEntries fSiaf;

    private RomanPrdManager() {
        PrdPackage lPrd = PrdManagerInterface.initializePrd("roman.prd.path", "ROMAN_PRD_PATH", "/edu/belsavel/roman/prd/", "roman.prd.version");
        try (InputStream lInput = lPrd.getPrdFile(SIAF_FILE)) {
            if (lInput == null) {
                throw new IllegalStateException("The Roman PRD has no " + SIAF_FILE);
            }
            fSiaf = new SiafIo().load(lInput);
        } catch (IOException e) {
            throw new UncheckedIOException("Reading the Roman SIAF failed", e);
        }
    }

    public static RomanPrdManager getInstance() {
        return sInstance;
    }

    /** The SIAF aperture of this name, or null. */
    public SiafEntry getAperture(String iAperName) {
        return fSiaf.getEntry(iAperName);
    }
}
