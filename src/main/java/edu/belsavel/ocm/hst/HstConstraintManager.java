package edu.belsavel.ocm.hst;

import edu.belsavel.ocm.Availability;
import edu.belsavel.ocm.BaseRelativeConstraintObject;
import edu.belsavel.ocm.Instrument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * The HST instrument constraints: every legal combination of instrument, config, mode, science
 * mode, coronography, spectral element, central wavelength and aperture, with its availability.
 * They are read once from the resource {@link #CONSTRAINTS_RESOURCE}, where each
 * {@code Instrument} holds its {@code Config}s and each config its legal {@code Exposure}s. An
 * exposure lists the values it allows for each attribute, separated by blanks, and allows every
 * combination of them. An element's availability is that of its exposure, config and instrument,
 * whichever is least open (SUPPORTED when not given). Contexts ({@link HstExposureConstraintContext})
 * query them.
 */
public class HstConstraintManager {

    static final String CONSTRAINTS_RESOURCE = "/datafiles/ocm/HstInstrumentConstraints.xml";

    /** The XML attribute of an Exposure that lists the values of each constraint attribute. */
    private static final Map<String, String> EXPOSURE_ATTRIBUTES = new LinkedHashMap<>();

    static {
        EXPOSURE_ATTRIBUTES.put("mode", HstExposureConstraintContext.MODE_ATTRIBUTE);
        EXPOSURE_ATTRIBUTES.put("scienceMode", HstExposureConstraintContext.SCIENCE_MODE_ATTRIBUTE);
        EXPOSURE_ATTRIBUTES.put("coronography", HstExposureConstraintContext.CORONOGRAPHY_ATTRIBUTE);
        EXPOSURE_ATTRIBUTES.put("spectralElement", HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE);
        EXPOSURE_ATTRIBUTES.put("wavelength", HstExposureConstraintContext.WAVELENGTH_ATTRIBUTE);
        EXPOSURE_ATTRIBUTES.put("aperture", HstExposureConstraintContext.APERTURE_ATTRIBUTE);
    }

    private static HstConstraintManager sInstance = null;

    private final List<LegalExposure> fLegalExposures = new ArrayList<>();

    private HstConstraintManager(Element iRoot) {
        for (Element lInstrumentElement : iRoot.getChildren("Instrument")) {
            Instrument lInstrument = new Instrument(lInstrumentElement.getAttributeValue("name"));
            Availability lInstrumentAvailability = availability(lInstrumentElement, Availability.SUPPORTED);
            for (Element lConfigElement : lInstrumentElement.getChildren("Config")) {
                InstrumentConfig lConfig = new InstrumentConfig(lConfigElement.getAttributeValue("name"));
                Availability lConfigAvailability = availability(lConfigElement, lInstrumentAvailability);
                Map<String, BaseRelativeConstraintObject> lApertures = new LinkedHashMap<>();
                Map<String, BaseRelativeConstraintObject> lSpectralElements = new LinkedHashMap<>();
                for (Element lExposureElement : lConfigElement.getChildren("Exposure")) {
                    LegalExposure lExposure = new LegalExposure(availability(lExposureElement, lConfigAvailability));
                    lExposure.put(HstExposureConstraintContext.INSTRUMENT_ATTRIBUTE, lInstrument.getName(), lInstrument);
                    lExposure.put(HstExposureConstraintContext.CONFIG_ATTRIBUTE, lConfig.getName(), lConfig);
                    for (Map.Entry<String, String> lAttribute : EXPOSURE_ATTRIBUTES.entrySet()) {
                        String lValues = lExposureElement.getAttributeValue(lAttribute.getKey());
                        if (lValues == null) {
                            continue;
                        }
                        for (String lValue : lValues.trim().split("\\s+")) {
                            BaseRelativeConstraintObject lObject = null;
                            if (lAttribute.getValue().equals(HstExposureConstraintContext.APERTURE_ATTRIBUTE)) {
                                lObject = lApertures.computeIfAbsent(lValue, InstrumentAperture::new);
                            } else if (lAttribute.getValue().equals(HstExposureConstraintContext.SPEC_ELEM_ATTRIBUTE)) {
                                lObject = lSpectralElements.computeIfAbsent(lValue, InstrumentSpectralElement::new);
                            }
                            lExposure.put(lAttribute.getValue(), lValue, lObject);
                        }
                    }
                    fLegalExposures.add(lExposure);
                }
            }
        }
    }

    /** The least open of the element's own availability attribute and iParent's. */
    private static Availability availability(Element iElement, Availability iParent) {
        String lValue = iElement.getAttributeValue("availability");
        Availability lOwn = lValue == null ? Availability.SUPPORTED : Availability.valueOf(lValue);
        return lOwn.compareTo(iParent) > 0 ? lOwn : iParent;
    }

    /** The manager over the constraint resource, read on the first call. */
    public static synchronized HstConstraintManager getInstance() {
        if (sInstance == null) {
            try (InputStream lStream = HstConstraintManager.class.getResourceAsStream(CONSTRAINTS_RESOURCE)) {
                if (lStream == null) {
                    throw new IllegalStateException("Missing resource " + CONSTRAINTS_RESOURCE);
                }
                sInstance = new HstConstraintManager(new SAXBuilder().build(lStream).getRootElement());
            } catch (IOException | JDOMException e) {
                throw new IllegalStateException("Couldn't read " + CONSTRAINTS_RESOURCE, e);
            }
        }
        return sInstance;
    }

    List<LegalExposure> getLegalExposures() {
        return Collections.unmodifiableList(fLegalExposures);
    }

    /**
     * One legal combination: for each attribute it constrains, its allowed values (in data order)
     * with the element each names, or null for plain values such as modes and wavelengths.
     */
    static final class LegalExposure {

        private final Availability fAvailability;
        private final Map<String, Map<String, BaseRelativeConstraintObject>> fValues = new LinkedHashMap<>();

        LegalExposure(Availability iAvailability) {
            fAvailability = iAvailability;
        }

        private void put(String iAttribute, String iValue, BaseRelativeConstraintObject iObject) {
            fValues.computeIfAbsent(iAttribute, k -> new LinkedHashMap<>()).put(iValue, iObject);
        }

        Availability getAvailability() {
            return fAvailability;
        }

        /** The values allowed for iAttribute, or null when this exposure does not have it. */
        Map<String, BaseRelativeConstraintObject> getValues(String iAttribute) {
            return fValues.get(iAttribute);
        }
    }
}
