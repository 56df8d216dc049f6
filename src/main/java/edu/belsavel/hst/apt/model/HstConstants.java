package edu.belsavel.hst.apt.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of constants useful to interact with {@link HstTemplateModel} objects.
 */
public class HstConstants {
    /**
     * Protected and mutable, so code in the package or a subclass can change which configs trigger
     * the warning.
     */
    protected static final List<String> sBRIGHT_OBJECT_HS_CONFIGS = new ArrayList<String>();

    private static final Map<String, String> IMAGING_SPECTROSCOPY_WORDS;

    static {
        sBRIGHT_OBJECT_HS_CONFIGS.add("STIS/FUV-MAMA");
        sBRIGHT_OBJECT_HS_CONFIGS.add("STIS/NUV-MAMA");
        sBRIGHT_OBJECT_HS_CONFIGS.add("ACS/SBC");
        sBRIGHT_OBJECT_HS_CONFIGS.add("COS/FUV");
        sBRIGHT_OBJECT_HS_CONFIGS.add("COS/NUV");

        IMAGING_SPECTROSCOPY_WORDS = new HashMap<>();
        IMAGING_SPECTROSCOPY_WORDS.put("Imaging", "Imaging");
        IMAGING_SPECTROSCOPY_WORDS.put("PRISM", "Prism Spectroscopy");
        IMAGING_SPECTROSCOPY_WORDS.put("MIRROR", "Imaging");
    }

    /**
     * Determine if a spectrograph element corresponds to STIS imaging or spectroscopy. Both the spectrograph config
     * name and the element itself are considered.
     */
    public static boolean isStisImagingOrSpectroscopy(String iConfig, String iElement) {
        // Element matching is exact and case-sensitive. Only Imaging, PRISM and MIRROR count, and
        // only for the two STIS MAMA configs.
        return isStisMama(iConfig) && IMAGING_SPECTROSCOPY_WORDS.containsKey(iElement);
    }

    private HstConstants() {
        // Uninstantiable for you!
    }

    /**
     * Determine if the named spectrograph configuration can warrant showing a bright object warning.
     * @param iConfig the spectrograph config name, e.g. "STIS/FUV-MAMA".
     * @return true if the spectrograph configuration is bright object sensitive.
     */
    public static boolean isBrightObjectSensitiveConfig(String iConfig) {
        // Exact, case-sensitive match against the five configs added in the static block.
        return sBRIGHT_OBJECT_HS_CONFIGS.contains(iConfig);
    }

    /**
     * Take the name of an HST spectral element and return an approved "usageType" string which would be valid to show
     * it in an exposure. We expect all usageTypes to be referred to as either Imaging or Prism Spectroscopy.
     *
     * @param spectralElement the spectral element (e.g. "PRISM") to be converted to a usage type.
     * @return the approved corresponding usage type (e.g. "Prism Spectroscopy").
     */
    public static String convertToUsageType(String spectralElement) {
        // Returns null for any element not in the map. MIRROR and Imaging both map to Imaging.
        return IMAGING_SPECTROSCOPY_WORDS.get(spectralElement);
    }

    /**
     * Determine if a given spectrograph name corresponds to a member of STIS MAMA, either FUV or NUV.
     */
    public static boolean isStisMama(String lConfig) {
        // Null-safe, since the literal is the receiver of equals.
        return "STIS/FUV-MAMA".equals(lConfig) || "STIS/NUV-MAMA".equals(lConfig);
    }

    /**
     * Determine if a given spectrograph name corresponds to ACS SBC.
     */
    public static boolean isAcsSbc(String config) {
        return "ACS/SBC".equals(config);
    }

    public static final String LIMITTED_COORD_WARNING_CYCLE_20 = "PR.69636.LmittedRADecWarning";
    public static final String TARGET_WARNING_CYCLE_20 = "PR.69636.TargetWarning";
}
