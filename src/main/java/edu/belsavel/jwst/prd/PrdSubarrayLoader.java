/*
 * Reads Subarray elements from a PRD XML tree into FrameTime records and arranges them into nested
 * maps keyed by a caller-supplied chain of projections, choosing for each leaf the record whose
 * OSS version best fits the project. The constructor parses each Subarray element that has
 * FrameTime descendants and builds one FrameTime per FrameTime element. It also indexes the OSS
 * versions found for each SubarrayKey. It then calls updateForOSSVersionChange, which rebuilds the
 * map through partitionFrameTimeElements and stores it in a CosiObject that subclasses read
 * through subarrayMap().
 */
package edu.belsavel.jwst.prd;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.util.XmlReadSupport;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Load subarrays from the PRD according to the OSS version of the Project. This is an abstract class, as the subarrayMap generic
 * type will depend on the structure of the prd file from which it was loaded.
 */
public abstract class PrdSubarrayLoader<T> {

    private final Project oss;
    private final Map<PrdSubarrayLoader.SubarrayKey, Set<String>> fAvailableVersions;

    /**
     * Holds the nested map last built by updateForOSSVersionChange; its shape depends on
     * fFrameTimeProjections.
     */
    private final CosiObject<T> fSubarrayMap = new CosiObject<>();
    /**
     * One inner list per Subarray element, in document order, with one FrameTime per FrameTime
     * child; kept so the map can be rebuilt without parsing the XML again.
     */
    private final List<List<FrameTime>> fFrameTimes;
    /**
     * Key functions applied outermost first; their count sets the map depth, so it has to agree
     * with T.
     */
    private final List<Function<FrameTime, ?>> fFrameTimeProjections;

    /**
     * @param projections: list of subelements and attributes that identify a subarray
     */
    PrdSubarrayLoader(Element iXml, Project OSS, List<Function<FrameTime, ?>> projections) {
        Preconditions.checkNotNull(OSS);
        List<Element> fSubarrayElements = ImmutableList.copyOf(loadSubarrayElements(iXml));
        fFrameTimes = loadSubarrayFrameTimes(fSubarrayElements);
        this.fFrameTimeProjections = projections;
        // Built once from every parsed record, so it lists every OSS version in the PRD and does
        // not depend on the project's version.
        fAvailableVersions = groupBySubarrayKey(fFrameTimes);
        this.oss = OSS;
        // Must run after fFrameTimes, fFrameTimeProjections and oss are assigned, because the
        // rebuild reads all three.
        updateForOSSVersionChange();
        Cosi.completeInitialization(this, PrdSubarrayLoader.class);
    }

    /**
     * Groups the records by the first projection and recurses on the rest, so projections
     * [pattern, name] give pattern -> name -> FrameTime. At the last level each group collapses to
     * one record: the highest OSS version the project is equal to or after, ordered by
     * OSS.compare. With versions v1 < v2 < v3 and the project between v2 and v3, v2 is chosen;
     * with the project before v1, none qualifies and the fallback returns v1.
     */
    private Map<?, ?> partitionFrameTimeElements(Project OSS, List<Function<FrameTime, ?>> projections, List<FrameTime> frameTimes) {
        // The recursion stops at size one, so an empty projection list has no key function to
        // group by.
        assert projections.size() >= 1;
        Function<FrameTime, ?> keyFunction = projections.get(0);
        Map<?, List<FrameTime>> initial = frameTimes
                .stream()
                .collect(Collectors.groupingBy(keyFunction, Collectors.toList()));
        if (projections.size() == 1) {
            // produce final results, mapping keys to FrameTime
            return initial.entrySet()
                    .stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            entry -> {
                                // With assertions enabled, this requires the last projection to be
                                // the subarray name.
                                assert entry.getValue().stream().map(FrameTime::getSubarrayName).allMatch(entry.getKey()::equals);
                                Optional<FrameTime> legalOssVersionFrameTime = entry.getValue()
                                        .stream()
                                        .filter(frameTime -> OSS.equalOrAfter(frameTime.ossVersion()))
                                        .max(Comparator.comparing(FrameTime::ossVersion, OSS::compare))
                                        .stream()
                                        .findFirst();
                                // orElseGet runs the supplier only when no version at or before
                                // the project's qualifies.
                                return legalOssVersionFrameTime.orElseGet(getClosestLegalFrametime(OSS, entry));
                            })
                    );
        } else {
            // produce intermediate results, mapping ? -> ?
            return initial.entrySet()
                    .stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            entry -> partitionFrameTimeElements(OSS, projections.subList(1, projections.size()), entry.getValue())
                            )
                    );
        }
    }

    /**
     * Yields the record with the lowest OSS version in the group; get() cannot fail because
     * groupingBy never produces an empty group.
     */
    private Supplier<FrameTime> getClosestLegalFrametime(Project OSS, Map.Entry<?, List<FrameTime>> entry) {
        return () -> {
            return entry.getValue()
                    .stream()
                    .min(Comparator.comparing(FrameTime::ossVersion, OSS::compare))
                    .get();
        };
    }

    /**
     * Each Subarray element becomes one inner list, which is empty only if it had no FrameTime
     * descendants.
     */
    private List<List<FrameTime>> loadSubarrayFrameTimes(List<Element> fSubarrayElements) {
        return fSubarrayElements
                .stream()
                .map(subarray -> {
                    // load common subarray fields
                    FrameTime.FrameTimeBuilder builder = loadSubarrayFields(subarray);

                    // load stripe params if present
                    NodeList lStripeXML = subarray.getElementsByTagName("StripeParams");
                    // Only the first StripeParams descendant is read, and its values apply to
                    // every FrameTime of this subarray.
                    if (lStripeXML.getLength() > 0) {
                        loadStripeParams((Element) lStripeXML.item(0), builder);
                    }

                    // load individual frame time fields
                    NodeList frameTimes = subarray.getElementsByTagName("FrameTime");
                    return IntStream.range(0, frameTimes.getLength())
                            .mapToObj(frameTimes::item)
                            .map(Element.class::cast)
                            .map(frameTime -> {
                                // The builder is shared by this subarray's FrameTime elements: the
                                // three frame-time fields are overwritten before each build, while
                                // the common and stripe fields stay as set once above.
                                loadFrameTimeFields(builder, frameTime);
                                return builder.build();
                            })
                            .collect(Collectors.toList());
                })
                .collect(Collectors.toList());
    }

    private void loadStripeParams(Element item, FrameTime.FrameTimeBuilder builder) {
        int reads1 = XmlReadSupport.getIntValue(item, "Reads1");
        int reads2 = XmlReadSupport.getIntValue(item, "Reads2");
        int numSuperstripes = XmlReadSupport.getIntValue(item, "Num_Superstripes");
        builder.setStripeParams(new FrameTime.StripeParams(reads1, reads2, numSuperstripes));
    }

    protected T subarrayMap() {
        return fSubarrayMap.get();
    }

    /**
     * Computed at construction, so it does not follow later changes to the OSS version.
     */
    Map<PrdSubarrayLoader.SubarrayKey, Set<String>> getAvailableVersions() {
        return fAvailableVersions;
    }

    protected List<Element> loadSubarrayElements(Element iXml) {
        // getElementsByTagName matches descendants at any depth, in document order.
        NodeList lSubarrayNodes = iXml.getElementsByTagName("Subarray");
        // Subarray elements with no FrameTime descendant are dropped here, since they would yield
        // no records.
        return IntStream.range(0, lSubarrayNodes.getLength())
                .mapToObj(lSubarrayNodes::item)
                .map(Element.class::cast)
                .filter(elem -> elem.getElementsByTagName("FrameTime").getLength() > 0)
                .collect(Collectors.toList());

    }

    /**
     * Sets the NIRCam source flags first, then the fields shared by every FrameTime record of one
     * subarray; the returned builder is reused for each FrameTime element.
     */
    private FrameTime.FrameTimeBuilder loadSubarrayFields(Element iSubarrayElement) {
        FrameTime.FrameTimeBuilder builder = FrameTime.FrameTimeBuilder.getBuilder();
        setNircamSourceType(builder, iSubarrayElement);
        return builder
                .setRows(XmlReadSupport.getIntValue(iSubarrayElement, "Rows"))
                .setColumns(XmlReadSupport.getIntValue(iSubarrayElement, "Columns"))
                .setNumResetRows(XmlReadSupport.getIntValue(iSubarrayElement, "NumResetRows"))
                .setOssVersion(XmlReadSupport.getTextValue(iSubarrayElement, "OSS_Version"))
                .setInstrument(XmlReadSupport.getTextValue(iSubarrayElement, "Instrument"))
                .setSubarrayName(XmlReadSupport.getTextValue(iSubarrayElement, "SubarrayName"))
                .setNImagesMax(XmlReadSupport.getIntValue(iSubarrayElement, "nImages_max"))
                .setNRowsPktMax(XmlReadSupport.getIntValue(iSubarrayElement, "nRowsPkt_max"));
    }

    /**
     * Protected so a subclass can read extra per-frame fields into the same shared builder.
     */
    protected void loadFrameTimeFields(FrameTime.FrameTimeBuilder builder, Element frameTime) {
        builder.setFrameReadTime(XmlReadSupport.getDoubleValue(frameTime, "FrameReadTime"))
                .setNumOutputs(XmlReadSupport.getIntValue(frameTime, "NumOutputs"))
                .setReadoutPattern(XmlReadSupport.getTextValue(frameTime, "ReadoutPattern"));
    }

    /**
     * Determine whether a NIRCAM subarray is a point source and if it is for SUBGRISM / ASIC Stripe.
     */
    private void setNircamSourceType(FrameTime.FrameTimeBuilder builder, Element iSubarrayElement) {
        NodeList lNirCamCornerNodes = iSubarrayElement.getElementsByTagName("NIRCamCorners");
        // The first NIRCamCorners element with a recognized NRCMode sets exactly one flag and ends
        // the loop; unrecognized modes move on to the next element.
        for (int k = 0; k < lNirCamCornerNodes.getLength(); ++k) {
            Element lNirCamCorner = (Element) lNirCamCornerNodes.item(k);
            final String nrcMode = XmlReadSupport.getTextValue(lNirCamCorner, "NRCMode");
            if (nrcMode.equals("PointSrc")) {
                builder.setIsPointSource(true);
                break;
            } else if (nrcMode.equals("ExtdSrc")) {
                builder.setIsExtendedSource(true);
                break;
            } else if (nrcMode.equals("GrismTimeSeries")) {
            	builder.setIsSubGrism(true);
                break;
            }
        }
        
        NodeList lNirCamStripeParamNodes = iSubarrayElement.getElementsByTagName("StripeParams");
        // The ASIC stripe flag is set for any subarray with a StripeParams descendant, whatever
        // its instrument.
        if (lNirCamStripeParamNodes.getLength() > 0) {
			builder.setIsAsicStripe(true);
		}
    }

    /**
     * Aggregate a list of subarrays based on their subarray key. Will return a mapping of
     * [instrument, name, readoutname, numOutputs] -> [ossVersions]
     */
    private Map<SubarrayKey, Set<String>> groupBySubarrayKey(List<List<FrameTime>> subarrays) {
        // Records sharing instrument, name, pattern and output count merge their OSS version sets:
        // two records with versions v1 and v2 give {v1, v2}, and repeats of one version collapse.
        return subarrays.stream()
                .flatMap(List<FrameTime>::stream)
                .collect(Collectors.toMap(
                        this::subarrayElementKey,
                        (Function<FrameTime, Set<String>>) frametime -> ImmutableSet.of(frametime.ossVersion()),
                        (s1, s2) -> Sets.union(s1, s2).immutableCopy()
                ));
    }

    private SubarrayKey subarrayElementKey(FrameTime subarray) {
        return new SubarrayKey(subarray.getInstrument(), subarray.getSubarrayName(), subarray.getReadoutPattern(), subarray.getNumOutputs());
    }

    /**
     * Updates subarray map with results for new OSS version.
     */
    @CosiConstraint
    private void updateForOSSVersionChange() {
        Logger.getLogger(getClass().getCanonicalName()).fine(String.format("Recomputing available subarrays based on OSS version %s", oss.getVersion()));
        // Rebuilds from the flattened list of all records, so every leaf is chosen afresh against
        // the project's current version.
        Map<?, ?> newSubarrayMap = partitionFrameTimeElements(
                oss,
                fFrameTimeProjections,
                fFrameTimes.stream().flatMap(List::stream).collect(Collectors.toList()));
        // Unchecked cast: the nesting produced by the projections has to match T, otherwise a
        // ClassCastException appears only where a subclass uses the map.
        fSubarrayMap.set((T) newSubarrayMap);
    }

    /**
     * Identifies a subarray variant without its OSS version; equals and hashCode both use all four
     * fields, keeping them consistent as a map key.
     */
    public static final class SubarrayKey {

        private final String instrument;
        private final String subarrayName;
        private final String readoutPattern;
        private final int numOutputs;

        public SubarrayKey(String instrument, String subarrayName, String readoutPattern, int numOutputs) {
            // These checks keep equals free of null dereferences; numOutputs is primitive and
            // needs none.
            Preconditions.checkNotNull(instrument);
            Preconditions.checkNotNull(subarrayName);
            Preconditions.checkNotNull(readoutPattern);
            this.instrument = instrument;
            this.subarrayName = subarrayName;
            this.readoutPattern = readoutPattern;
            this.numOutputs = numOutputs;
        }

        @Override
        public int hashCode() {
            return Objects.hash(instrument, subarrayName, readoutPattern, numOutputs);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PrdSubarrayLoader.SubarrayKey)) {
                return false;
            }
            SubarrayKey other = (SubarrayKey) obj;
            return instrument.equals(other.instrument) && subarrayName.equals(other.subarrayName) && readoutPattern.equals(other.readoutPattern)
                    && numOutputs == other.numOutputs;
        }

        @Override
        public String toString() {
            return String.format("KEY: [%s, %s, %s, %s]", instrument, subarrayName, readoutPattern, numOutputs);
        }
    }
}
