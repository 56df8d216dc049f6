/*
 * Opens a FITS file with the nom.tam library, reads every HDU and collects readable problem
 * strings instead of throwing. The primary HDU is checked for SIMPLE, BITPIX and NAXIS, each image
 * extension for its structural keywords, and every HDU is probed for a minimal tangent-projection
 * WCS, which is reported once and only when no HDU passes. The three checkKeyword overloads return
 * an empty Optional on success or one message, and the check methods gather these into lists. An
 * empty result means the file passed or verification was switched off.
 */
package edu.belsavel.apt.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;

/**
 * Class to run a small set of verification tests on an existing FITS file.
 */
public class FitsVerify {

    /**
     * Verification runs for any value of this property other than the exact string "false",
     * including when it is unset.
     */
    public static final String FITS_VERIFY = "fits.verify";

    /**
     * Run a set of verification tests on an existing FITS file and return a list of verification failures, if any.
     */
    public static List<String> verify(String iFile) {
        List<String> missingKeywords = new ArrayList<>();
        // Verification is skipped when the system property is set to "false".
        if (!"false".equals(System.getProperty(FITS_VERIFY))) {
            Fits lFits = null;
            try {
                lFits = new Fits(iFile);
                BasicHDU[] lHdus = lFits.read();
                if ((lHdus != null) && (lHdus.length > 0)) {
                    // HDU numbers in messages are 1-based: the primary HDU is reported as HDU 1
                    // and array index i as HDU i + 1.
                    missingKeywords.addAll(checkPrimaryHDU(lHdus[0].getHeader()));
                    // Quick flag to check if at least one HDU has a valid WCS set of keywords
                    boolean lWcsFound = checkWcsKeywords(lHdus[0].getHeader(), 1).isEmpty();
                    for (int i = 1; i < lHdus.length; i++) {
                        // Only whether each WCS list is empty matters; its messages are dropped,
                        // so one passing HDU is enough to suppress the WCS complaint.
                        lWcsFound |= checkWcsKeywords(lHdus[i].getHeader(), i + 1).isEmpty();
                        // Starting the loop at 1 keeps the primary HDU out of the image checks,
                        // which apply only to extensions the library reads as ImageHDU.
                        if (lHdus[i] instanceof ImageHDU) {
                            missingKeywords.addAll(checkImageHDU(lHdus[i].getHeader(), i + 1));
                        }
                    }
                    if (!lWcsFound) {
                        missingKeywords.add(String.format("No HDU found with the minimum set of WCS keywords"));
                    }
                } else {
                    missingKeywords.add(String.format("Error reading %s", iFile));
                }
            } catch (FitsException e) {
                // A read exception and a null or empty HDU array give the same single message, so
                // callers cannot tell them apart.
                missingKeywords.add(String.format("Error reading %s", iFile));
            } finally {
                if (lFits != null) {
                    try {
                        lFits.close();
                    } catch (Exception e) {
                        // Nothing more can be done if closing fails.
                    }
                }
            }
        }
        return missingKeywords;
    }

    /**
     * Required FITS keywords for the primary HDU (hdu 0)
     */
    private static List<String> checkPrimaryHDU(Header iHeader) {
        List<String> lProblems = new ArrayList<>();
        checkKeyword(iHeader, 1, "SIMPLE").ifPresent(lProblems::add);
        checkKeyword(iHeader, 1, "BITPIX").ifPresent(lProblems::add);
        checkKeyword(iHeader, 1, "NAXIS").ifPresent(lProblems::add);
        return lProblems;
    }

    /**
     * Required FITS keywords for Image HDUs
     */
    private static List<String> checkImageHDU(Header iHeader, int iHDUNumber) {
        List<String> lProblems = new ArrayList<>();
        checkKeyword(iHeader, iHDUNumber, "XTENSION","IMAGE").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "NAXIS").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "BITPIX").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "PCOUNT", 0).ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "GCOUNT", 1).ifPresent(lProblems::add);
        // One NAXISn keyword is required per axis; for NAXIS = 3 the loop checks NAXIS1, NAXIS2
        // and NAXIS3.
        for (int i = 1; i <= iHeader.getIntValue("NAXIS"); i++) {
            checkKeyword(iHeader, iHDUNumber, String.format("NAXIS%d", i)).ifPresent(lProblems::add);
        }
        return lProblems;
    }

    /**
     * WCS FITS keyword requirements
     */
    private static List<String> checkWcsKeywords(Header iHeader, int iHDUNumber) {
        List<String> lProblems = new ArrayList<>();
        checkKeyword(iHeader, iHDUNumber, "WCSAXES", 2).ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "CRPIX1").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "CRPIX2").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "CRVAL1").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "CRVAL2").ifPresent(lProblems::add);
        // String.matches must match the whole trimmed value, so the trailing .* accepts suffixed
        // projections such as "RA---TAN-SIP" while the prefix must be exact.
        checkKeyword(iHeader, iHDUNumber, "CTYPE1","RA---TAN.*").ifPresent(lProblems::add);
        checkKeyword(iHeader, iHDUNumber, "CTYPE2","DEC--TAN.*").ifPresent(lProblems::add);
        return lProblems;
    }

    /**
     * Checks presence only; the keyword's value is not examined.
     */
    private static Optional<String> checkKeyword(Header iHeader, int iHDUNumber, String iKeyword) {
        return Optional.ofNullable(!iHeader.containsKey(iKeyword) ? String.format("HDU %d missing keyword: %s", iHDUNumber, iKeyword) : null);
    }

    /**
     * Fails when the keyword has no string value or its trimmed value does not match the regex;
     * the message shows the regex, not the value found.
     */
    private static Optional<String> checkKeyword(Header iHeader, int iHDUNumber, String iKeyword, String iValueRegex) {
        String lValue = iHeader.getStringValue(iKeyword);
        return Optional.ofNullable((lValue == null || !lValue.trim().matches(iValueRegex)) ?
                                   String.format("HDU %d missing keyword: %s = %s", iHDUNumber, iKeyword, iValueRegex) : null);
    }

    /**
     * The message says "missing" even when the keyword is present with a different integer value.
     */
    private static Optional<String> checkKeyword(Header iHeader, int iHDUNumber, String iKeyword, int iValue) {
        return Optional.ofNullable((iHeader.getIntValue(iKeyword) != iValue) ?
                                   String.format("HDU %d missing keyword: %s = %s", iHDUNumber, iKeyword, iValue) : null);
    }

}
