package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.BaseRelativeConstraintObject;
import edu.belsavel.ocm.InferenceResults;
import edu.belsavel.ocm.Instrument;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An HST exposure being specified against the {@link HstConstraintManager}: the values already
 * chosen for some attributes (its "self") and the availability level it works at. From them it
 * infers, for any attribute, the values still legal: those of every legal exposure at that
 * availability that allows all the chosen values of the other attributes.
 */
public class HstExposureConstraintContext {

    public static final String INSTRUMENT_ATTRIBUTE = Instrument.getAttributeName();
    public static final String CONFIG_ATTRIBUTE = "Config";
    public static final String MODE_ATTRIBUTE = "Mode";
    public static final String SCIENCE_MODE_ATTRIBUTE = "Science Mode";
    public static final String CORONOGRAPHY_ATTRIBUTE = "Coronography";
    public static final String SPEC_ELEM_ATTRIBUTE = "Spectral Element";
    static final String WAVELENGTH_ATTRIBUTE = "Wavelength";
    public static final String APERTURE_ATTRIBUTE = "Aperture";

    private final HstConstraintManager fManager;
    private Availability fAvailability = Availability.SUPPORTED;
    private Map<String, String> fSelf = new HashMap<>();

    public HstExposureConstraintContext(HstConstraintManager iManager) {
        fManager = iManager;
    }

    /** Sets the availability level: elements less open than it are not offered. */
    public void setAvailability(Availability iAvailability) {
        fAvailability = iAvailability;
    }

    /**
     * Sets the chosen values, attribute name to value (a copy is kept). Null or empty values
     * count as not chosen.
     */
    public void setSelf(Map<String, ?> iSelf) {
        fSelf = new HashMap<>();
        for (Map.Entry<String, ?> lEntry : iSelf.entrySet()) {
            if (lEntry.getValue() != null && !lEntry.getValue().toString().isEmpty()) {
                fSelf.put(lEntry.getKey(), lEntry.getValue().toString());
            }
        }
    }

    /**
     * The elements (instruments, configs, apertures or spectral elements) legal now for
     * iAttribute, one per name.
     */
    public Set<BaseRelativeConstraintObject> getCurrentAvailableElements(String iAttribute) {
        Set<BaseRelativeConstraintObject> lElements = new LinkedHashSet<>();
        for (BaseRelativeConstraintObject lElement : legalValues(iAttribute).values()) {
            if (lElement != null) {
                lElements.add(lElement);
            }
        }
        return lElements;
    }

    /** The names of the values legal now for iAttribute. */
    public InferenceResults getInferenceResults(String iAttribute) {
        return new InferenceResults(new LinkedHashSet<>(legalValues(iAttribute).keySet()));
    }

    private Map<String, BaseRelativeConstraintObject> legalValues(String iAttribute) {
        Map<String, BaseRelativeConstraintObject> lLegal = new LinkedHashMap<>();
        for (HstConstraintManager.LegalExposure lExposure : fManager.getLegalExposures()) {
            Map<String, BaseRelativeConstraintObject> lValues = lExposure.getValues(iAttribute);
            if (lValues != null && lExposure.getAvailability().compareTo(fAvailability) <= 0
                    && allowsSelf(lExposure, iAttribute)) {
                lValues.forEach(lLegal::putIfAbsent);
            }
        }
        return lLegal;
    }

    /** Whether iExposure allows every chosen value except that of iIgnored. */
    private boolean allowsSelf(HstConstraintManager.LegalExposure iExposure, String iIgnored) {
        for (Map.Entry<String, String> lChosen : fSelf.entrySet()) {
            if (!lChosen.getKey().equals(iIgnored)) {
                Map<String, BaseRelativeConstraintObject> lValues = iExposure.getValues(lChosen.getKey());
                if (lValues == null || !lValues.containsKey(lChosen.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }
}
