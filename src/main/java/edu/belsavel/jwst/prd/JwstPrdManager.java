package edu.belsavel.jwst.prd;

import edu.belsavel.apt.prd.PrdManagerInterface;
import edu.belsavel.apt.prd.PrdPackage;
import edu.belsavel.apt.utilities.compatibility.Compatibility;
import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.jwst.msa.instrument.MsaInstrumentModel;
import edu.belsavel.jwst.msa.instrument.quadrants.MsaLocation;
import edu.belsavel.jwst.msa.instrument.quadrants.Quadrant;
import edu.belsavel.jwst.prd.msa.MsaDimensions;
import edu.belsavel.libmpt.configuration.ArrayConfiguration;
import edu.belsavel.libmpt.configuration.ShutterState;
import edu.belsavel.libmpt.instrument.InstrumentModel;
import edu.belsavel.util.XmlReadSupport;
import edu.belsavel.util.siaf.SiafEntries;
import edu.belsavel.util.siaf.SiafIo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The JWST PRD: the built-in package under {@code /edu/belsavel/jwst/prd/}, or a PRD ZIP named by
 * the property {@code jwst.prd.path} or the environment variable {@code JWST_PRD_PATH}. Holds the
 * JWST SIAF ({@code JwstSiaf.xml}), the NIRSpec grating/filter ranges and spectral overlap
 * threshold ({@code GratingFilters.xml}), the detector wavelengths of the MSA shutters
 * ({@code MsaDetectorWavelengths.csv}), the MSA operability ({@code MsaOperability.csv}) and the
 * NIRSpec and MIRI subarrays ({@code Subarrays.xml}).
 *
 * @param <C> the shutter configuration type the MSA operability is given as
 */
public final class JwstPrdManager<C> implements PrdManagerInterface {

    private static final String SIAF_FILE = "JwstSiaf.xml";
    private static final String GRATING_FILTER_FILE = "GratingFilters.xml";
    private static final String WAVELENGTH_FILE = "MsaDetectorWavelengths.csv";
    private static final String OPERABILITY_FILE = "MsaOperability.csv";
    private static final String SUBARRAY_FILE = "Subarrays.xml";

    /** The flight software (OSS) version the subarrays are taken for; {@code -Dcompatibility.OSS} sets it. */
    public static final Project OSS = Compatibility.defineProject("OSS", "9.0", Project.VersionComparator.numericVersionComparator);

    /** Detector wavelengths of a shutter whose spectrum misses both detectors. */
    private static final float[] NO_DATA = {-5f, -5f, -5f, -5f};

    private static final JwstPrdManager<?> sInstance = new JwstPrdManager<>();

    private final PrdPackage fPrd;
    private final SiafEntries fSiaf;
    private final Map<String, double[]> fGratingFilterRanges = new HashMap<>();
    private final double fSpectralOverlapThreshold;
    private Map<String, float[][]> fDetectorWavelengths;
    private C fMsaShutterConfiguration;
    private MirNrsSubarrayLoader fMirNrsSubarrays;

    private JwstPrdManager() {
        fPrd = PrdManagerInterface.initializePrd("jwst.prd.path", "JWST_PRD_PATH", "/edu/belsavel/jwst/prd/", "jwst.prd.version");
        try (InputStream lInput = open(SIAF_FILE)) {
            fSiaf = new SiafIo().load(lInput);
        } catch (IOException e) {
            throw new UncheckedIOException("Reading the JWST SIAF failed", e);
        }
        Element lGratingFilters = fPrd.readResource(GRATING_FILTER_FILE);
        fSpectralOverlapThreshold = XmlReadSupport.getDoubleValue(lGratingFilters, "SpectralOverlapThreshold");
        NodeList lNodes = lGratingFilters.getElementsByTagName("GratingFilter");
        for (int i = 0; i < lNodes.getLength(); i++) {
            Element lGratingFilter = (Element) lNodes.item(i);
            fGratingFilterRanges.put(XmlReadSupport.getTextValue(lGratingFilter, "Name"),
                    new double[] {XmlReadSupport.getDoubleValue(lGratingFilter, "MinWavelength"),
                            XmlReadSupport.getDoubleValue(lGratingFilter, "MaxWavelength")});
        }
    }

    @SuppressWarnings("unchecked")
    public static <C> JwstPrdManager<C> getInstance() {
        return (JwstPrdManager<C>) sInstance;
    }

    public SiafEntries getSiaf() {
        return fSiaf;
    }

    /** The overlap of two spectra (detector pixels) above which the planner counts a conflict. */
    public double getSpectralOverlapThreshold() {
        return fSpectralOverlapThreshold;
    }

    /** Shortest wavelength (micron) of a grating/filter ("G140M/F100LP"). */
    public double getGratingFilterMinWavelengh(String iGratingFilter) {
        return range(iGratingFilter)[0];
    }

    /** Longest wavelength (micron) of a grating/filter ("G140M/F100LP"). */
    public double getGratingFilterMaxWavelengh(String iGratingFilter) {
        return range(iGratingFilter)[1];
    }

    /**
     * Where the spectrum of a shutter meets the detector edges for a grating/filter, in micron:
     * {blue cutoff at the left edge of detector 1, start of the detector gap, end of the gap, red
     * cutoff at the right edge of detector 2}, each -1 when the spectrum does not reach that edge,
     * and all -5 when it falls on neither detector (or the grating/filter is unknown).
     */
    public synchronized float[] getDetectorWavelengths(String iGratingFilter, InstrumentModel.ShutterIndex iShutter) {
        if (fDetectorWavelengths == null) {
            fDetectorWavelengths = readDetectorWavelengths();
        }
        float[][] lColumns = fDetectorWavelengths.get(iGratingFilter);
        MsaLocation lLocation = MsaLocation.getLocation(iShutter.index());
        if (lColumns == null || !lLocation.isValid() || lColumns[lLocation.dispersion()] == null) {
            return NO_DATA.clone();
        }
        return lColumns[lLocation.dispersion()].clone();
    }

    /**
     * The operability of the MSA: every shutter CLOSED (usable) except the failed ones, which are
     * STUCK_CLOSED or STUCK_OPEN. The same object on every call.
     */
    @SuppressWarnings("unchecked")
    public synchronized C getCurrentMsaShutterConfiguration() {
        if (fMsaShutterConfiguration == null) {
            MsaInstrumentModel lMsa = MsaInstrumentModel.getInstance();
            ArrayConfiguration lConfiguration = new ArrayConfiguration("MSA operability", lMsa.shutterCount());
            for (String[] lLine : readCsv(OPERABILITY_FILE)) {
                MsaLocation lLocation = MsaLocation.getLocation(Quadrant.of(Integer.parseInt(lLine[0])),
                        Integer.parseInt(lLine[1]), Integer.parseInt(lLine[2]));
                if (!lLocation.isValid()) {
                    throw new IllegalStateException(OPERABILITY_FILE + " names no shutter: " + String.join(",", lLine));
                }
                lConfiguration.setShutterState(lLocation, ShutterState.valueOf(lLine[3]));
            }
            fMsaShutterConfiguration = (C) lConfiguration;
        }
        return fMsaShutterConfiguration;
    }

    /**
     * The NIRSpec and MIRI subarrays ({@code Subarrays.xml}) as defined for the OSS version; they
     * follow later changes of the version. The same object on every call.
     */
    public synchronized MirNrsSubarrayLoader getMirNrsSubarrays() {
        if (fMirNrsSubarrays == null) {
            fMirNrsSubarrays = new MirNrsSubarrayLoader(fPrd.readResource(SUBARRAY_FILE), OSS);
        }
        return fMirNrsSubarrays;
    }

    private double[] range(String iGratingFilter) {
        double[] lRange = fGratingFilterRanges.get(iGratingFilter);
        if (lRange == null) {
            throw new IllegalArgumentException("The PRD has no grating/filter " + iGratingFilter);
        }
        return lRange;
    }

    /** Grating/filter to an array indexed by dispersion column (1-based) of 4 wavelengths. */
    private Map<String, float[][]> readDetectorWavelengths() {
        Map<String, float[][]> lWavelengths = new HashMap<>();
        for (String[] lLine : readCsv(WAVELENGTH_FILE)) {
            float[][] lColumns = lWavelengths.computeIfAbsent(lLine[0], k -> new float[MsaDimensions.getMaxColumns() + 1][]);
            float[] lValues = new float[4];
            for (int i = 0; i < 4; i++) {
                lValues[i] = Float.parseFloat(lLine[2 + i]);
            }
            lColumns[Integer.parseInt(lLine[1])] = lValues;
        }
        return lWavelengths;
    }

    /** The comma-separated fields of the lines of a PRD file, skipping blank and '#' lines. */
    private List<String[]> readCsv(String iFile) {
        try (BufferedReader lReader = new BufferedReader(new InputStreamReader(open(iFile), StandardCharsets.UTF_8))) {
            return lReader.lines()
                    .map(String::trim)
                    .filter(l -> !l.isEmpty() && !l.startsWith("#"))
                    .map(l -> Arrays.stream(l.split(",")).map(String::trim).toArray(String[]::new))
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + iFile + " from the JWST PRD failed", e);
        }
    }

    private InputStream open(String iFile) {
        InputStream lInput = fPrd.getPrdFile(iFile);
        if (lInput == null) {
            throw new IllegalStateException("The JWST PRD has no " + iFile);
        }
        return lInput;
    }
}
