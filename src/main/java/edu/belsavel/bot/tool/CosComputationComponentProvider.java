/*
 * Supplies COS-specific extents and exposures for the bright-object computation. The extent comes
 * from the default provider, and for ACQ/SEARCH or ACQ/PEAKD its padding is replaced by half the
 * span of the acquisition pattern, taken from optional exposure parameters. FUV copies expand into
 * one exposure per detector segment (A, B or both); other configs give one NUV exposure. Each
 * exposure may carry a secondary exposure whose SIAF and aperture come from a table keyed by
 * config and aperture.
 */
package edu.belsavel.bot.tool;

import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureSpecification;
import edu.belsavel.bot.brightobjects.Analyzer;
import edu.belsavel.bot.brightobjects.HstBrightObjectExposure;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CosComputationComponentProvider implements ComputationComponentProvider {

	public static final CosComputationComponentProvider COS_PROVIDER = new CosComputationComponentProvider();
	/**
	 * Keyed "config:aperture"; each BOA key maps to a PSA entry and each PSA key to a BOA entry.
	 */
	private static final Map<String, SiafAperture> siafApertureMap;

	static {
		// @formatter:off
		Map<String, SiafAperture> lTempMap = new HashMap<String, CosComputationComponentProvider.SiafAperture>();
		// config, aperture, siaf
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF1", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF1", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF2", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF2", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF3", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF3", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF4", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF4", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF5", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF5", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF6", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF6", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF7", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF7", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAF8", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAF8", "BOA"));
		lTempMap.put("COS/FUV:BOA", new SiafAperture("LAPTFPSAFB", "PSA"));
		lTempMap.put("COS/FUV:PSA", new SiafAperture("LAPTFBOAFB", "BOA"));
		lTempMap.put("COS/NUV:BOA", new SiafAperture("LAPTNPSAOF", "PSA"));
		lTempMap.put("COS/NUV:PSA", new SiafAperture("LAPTNBOAOF", "BOA"));
		// put replaces the value on a repeated key, so the map ends with four entries, each
		// holding the last pair put for its key.
		siafApertureMap = Collections.unmodifiableMap(lTempMap);
		// @formatter:on
	}

	/**
	 * Looks up the siaf pair for a given observing configuration. Returns null
	 * if the config/aperture pair is not annotated as being associated with a
	 * pair.
	 * 
	 */
	private static SiafAperture getSiafAperture(BotExposureCopy iExposureCopy) {
		// Both parts are trimmed before the key is built, so stray spaces do not miss the lookup.
		String sConfig = iExposureCopy.getConfig().trim();
		String sAperture = iExposureCopy.getAperture().trim();
		String sKey = sConfig + ":" + sAperture;

		return siafApertureMap.get(sKey);
	}

	/**
	 * Private, so COS_PROVIDER is the only instance.
	 */
	private CosComputationComponentProvider() {
	}

	@Override
	public ExposureExtent getExposureExtent(Analyzer iAnalyzer, BotExposureCopy iExposureCopy, HstBrightObjectExposure iBotExposure) throws BotComputationExecutor.ComputationFailure {
		// Null from the default provider is passed through without padding.
		ExposureExtent lExtent = ComputationComponentProvider.DEFAULT_PROVIDER.getExposureExtent(iAnalyzer, iExposureCopy, iBotExposure);
		if (lExtent == null)
			return null;

		BotExposureSpecification iSpec = iExposureCopy.getBotExposureSpec();
		// Read once because both acquisition modes use STEP-SIZE.
		String lStep = (String) iSpec.getOptionalParameterByName("STEP-SIZE");

		if (iSpec.getOpmode().equals("ACQ/SEARCH")) {

			String lScan = (String) iSpec.getOptionalParameterByName("SCAN-SIZE");
			// SCAN-SIZE has no default, so its absence is rejected.
			if (lScan == null)
				throw new NullPointerException("Must define SCAN-SIZE on ACQ/SEARCH Exposures.");

			Double lStepSize;
			try {
				// STEP-SIZE defaults to 1.767 when absent.
				lStepSize = (lStep == null ? 1.767 : Double.valueOf(lStep));
			} catch (NumberFormatException e) {
				throw new NumberFormatException("STEP-SIZE can't be " + lStep + ".");
			}
			Double lScanSize;
			try {
				lScanSize = Double.valueOf(lScan);
			} catch (NumberFormatException e) {
				throw new NumberFormatException("SCAN-SIZE can't be " + lScan + ".");
			}

			// Half the span beyond the first position: with step 1.767 and scan 5, padding =
			// 1.767*4/2 = 3.534.
			lExtent.setPadding((lStepSize * (lScanSize - 1)) / 2);
		}

		if (iSpec.getOpmode().equals("ACQ/PEAKD")) {

			if (lStep == null)
				throw new NullPointerException("Must define STEP-SIZE on ACQ/PEAKD Exposures.");

			String lNum = (String) iSpec.getOptionalParameterByName("NUM-POS");
			Double lNumPos;
			try {
				// NUM-POS defaults to 3 when absent.
				lNumPos = (lNum == null ? 3 : Double.valueOf(lNum));
			} catch (NumberFormatException e) {
				throw new NumberFormatException("NUM-POS can't be " + lNum + ".");
			}

			Double lStepSize;
			try {
				lStepSize = Double.valueOf(lStep);
			} catch (NumberFormatException e) {
				throw new NumberFormatException("STEP-SIZE can't be " + lStep + ".");
			}

			// With step 2 and 3 positions, padding = 2*2/2 = 2; with 1 position it is 0.
			lExtent.setPadding((lStepSize * (lNumPos - 1)) / 2);
		}

		return lExtent;
	}

	@Override
	public Collection<HstBrightObjectExposure> expandExposureCopy(BotExposureCopy iExposureCopy) {

		Vector<HstBrightObjectExposure> vCosExposures = new Vector<HstBrightObjectExposure>();

		// Any config containing COS/FUV counts as FUV; every other config yields a single NUV
		// exposure.
		if (iExposureCopy.getConfig().indexOf("COS/FUV") >= 0) {

			String lSegment = (String) iExposureCopy.getOptionalParameterByName("SEGMENT");

			// Exposures with GRATING=G140L and WAVELENGTH=1105 are always
			// treated as A segment, whatever SEGMENT says.
			if ("G140L".equals(iExposureCopy.getSpectralElement()) && "1105".equals(iExposureCopy.getBotExposureSpec().getWavelength())) {
				lSegment = "A";
			}

			// Null or BOTH gives segment A then B; the comparisons are case-sensitive, so any
			// other value, such as "a", throws.
			if ((lSegment == null) || (lSegment.equals("BOTH"))) {
				vCosExposures.add(makeCosDoubleExposure(iExposureCopy, "FUV[A]"));
				vCosExposures.add(makeCosDoubleExposure(iExposureCopy, "FUV[B]"));
			} else if (lSegment.equals("A")) {
				vCosExposures.add(makeCosDoubleExposure(iExposureCopy, "FUV[A]"));
			} else if (lSegment.equals("B")) {
				vCosExposures.add(makeCosDoubleExposure(iExposureCopy, "FUV[B]"));
			} else {
				throw new IllegalArgumentException("Didn't recognize FUV segment: " + lSegment);
			}

		} else {
			vCosExposures.add(makeCosDoubleExposure(iExposureCopy, "NUV"));
		}

		return vCosExposures;

	}

	/**
	 * The pair lookup ignores the detector, so segments A and B get the same secondary SIAF and
	 * aperture; the secondary is built from the same copy with the same detector.
	 */
	private HstBrightObjectExposure makeCosDoubleExposure(BotExposureCopy iExposureCopy, String iDetector) {

		SiafAperture siafAperture = CosComputationComponentProvider.getSiafAperture(iExposureCopy);

		HstBrightObjectExposure newExposure = new HstBrightObjectExposure(iExposureCopy);
		newExposure.getDescription().setDetector(iDetector);
		if (siafAperture != null) {
			HstBrightObjectExposure secondaryExposure = new HstBrightObjectExposure(iExposureCopy);
			secondaryExposure.getDescription().setDetector(iDetector);
			secondaryExposure.getDescription().setSecondarySiaf(siafAperture.fSiaf);
			secondaryExposure.getDescription().setAperture(siafAperture.fAperture);
			newExposure.setSecondaryExposure(secondaryExposure);
		}
		return newExposure;
	}

	/**
	 * Holds one SIAF name and the aperture used with it for a secondary exposure.
	 */
	private static class SiafAperture {
		public String fSiaf = "";
		public String fAperture = "";

		public SiafAperture(String iSiaf, String iAperture) {
			fSiaf = iSiaf;
			fAperture = iAperture;
		}
	}

}
