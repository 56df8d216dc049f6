/*
 * Checks HST exposures against bright-object severity limits and builds a FieldAnalysis from the
 * results. createFieldAnalysis asks the shared lookup table whether the exposure and catalog are
 * supported and fetches the field response. It checks the field-level response types, then each
 * target's response types, through the two checkLevels overloads. Those overloads send each limit
 * either to checkLevel or to the explicit exception handling. A target whose checks fail or have
 * no response types gets a placeholder from createUnknownObjectAnalysis. All Analyzer instances
 * share one lookup table, which is loaded on first use.
 */
package edu.belsavel.bot.brightobjects;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class Analyzer {
	
	/**
	 * Initialization-on-demand holder: the JVM builds the table once, the first time instance is
	 * read, and every Analyzer shares it.
	 */
	private static class BotLookupTableInstanceHolder {
		private static final HstBrightObjectLookupTable instance = loadInstance();
		
		private static HstBrightObjectLookupTable loadInstance() {
			try {
				return HstBrightObjectLookupTable.getLookupTable();
			} catch (Exception e) {
				// Because this is thrown from a static initializer, the first access surfaces it
				// wrapped in an ExceptionInInitializerError, and later accesses fail with
				// NoClassDefFoundError.
				throw new UnsupportedOperationException("Could not initialize hst bright object look up table. Please, report this problem to developers.");
			}
		}
	}
	
	public HstBrightObjectLookupTable getLookupTable() {
		return BotLookupTableInstanceHolder.instance;
	}
	
	/**
	 * Only HstExposureDescription is accepted; any other subtype, including null, which fails
	 * instanceof, raises IllegalArgumentException.
	 */
	public RequiredParameters getRequiredParameters(ExposureDescription iExposureDescription) throws IllegalArgumentException{
		RequiredParameters lRequiredParameters = null;
		
		if (iExposureDescription instanceof HstExposureDescription) {
			HstExposureDescription lExposureDescription = (HstExposureDescription) iExposureDescription;
			lRequiredParameters = getLookupTable().getRequiredParameters(lExposureDescription);
		} else {
			throw new IllegalArgumentException("Only HstExposureDescriptions are allowed.");
		}
		
		return lRequiredParameters;
	}
	
	public FieldAnalysis createFieldAnalysis(List<BrightObjectTarget> iTargets, HstExposureDescription iExposure, String iCatalog) throws Exception{
		FieldAnalysis lFieldAnalysis = null;

		
		
		HstBrightObjectLookupTable lHstBOLT = getLookupTable();
		
		// An unsupported exposure or catalog returns null rather than an empty analysis, so
		// callers must handle null.
		if (!lHstBOLT.isSupported(iExposure,iCatalog)) {
			return null;
		}
		
		// find the field response:
		FieldResponse lFieldResponse = lHstBOLT.getFieldResponse(iTargets,iExposure);
		
		// Field-level checks pass NaN for V magnitude and color. A limit with unit type
		// "magnitude" therefore always yields UNKNOWN here, and only count and rate limits can
		// pass or fail.
		String[] lFieldResponseTypes = lHstBOLT.getFieldResponseTypes(iExposure);
		
		List<SeverityLevelParameters> lFieldSeverityLevelsParameters = new Vector<SeverityLevelParameters>();
		List<SeverityLevel> lFieldSeverityLevelsChecks = new Vector<SeverityLevel>();

		for (String lFieldResponseType : lFieldResponseTypes) {
		
			SeverityLevelParameters[] lCurrentSeverityLevelsParameters = lHstBOLT.getSeverityLevels(iExposure, lFieldResponseType,iCatalog);
			SeverityLevel[] lCurrentSeverityLevelsChecks = convertToSeverityLevel(
					checkLevels(iExposure, 
							Double.NaN, 
							Double.NaN, 
							lFieldResponse.getFieldResponse().getSignalRate(lFieldResponseType), 
							lFieldResponse.getFieldResponse().getTotalSignal(lFieldResponseType), 
							lCurrentSeverityLevelsParameters));
			
			// Parameters and checks are appended in the same order, so index i of one list
			// describes index i of the other.
			lFieldSeverityLevelsParameters.addAll(Arrays.asList(lCurrentSeverityLevelsParameters));
			lFieldSeverityLevelsChecks.addAll(Arrays.asList(lCurrentSeverityLevelsChecks));
		}
		
		lFieldAnalysis = new FieldAnalysis(iExposure,lFieldSeverityLevelsParameters,lFieldSeverityLevelsChecks,lFieldResponse);
		
		lFieldAnalysis.setProperty("Detailsmessage",lHstBOLT.getDetailsMessage(iExposure));
		
		
		// create object analyses for each target:
		
		String lInstrument = iExposure.getInstrument();
		String lDetector = iExposure.getDetector();
		// Inferred magnitudes matter only for COS, ACS with the SBC detector, and STIS with a
		// detector name containing "MAMA".
		boolean lExposureMightBeInferred = lInstrument.equalsIgnoreCase("COS") || (lInstrument.equalsIgnoreCase("ACS") && lDetector.equalsIgnoreCase("SBC")) || (lInstrument.equalsIgnoreCase("STIS") && lDetector.contains("MAMA"));
		
		for (BrightObjectTarget lTarget : iTargets) {
			// indexOf finds the first equal element. Two targets that compare equal would both
			// read the response at the first one's index.
			int t = iTargets.indexOf(lTarget);
			
			String[] lResponseTypes = lHstBOLT.getResponseTypes(iExposure, lTarget.getCatalogType());
			ObjectAnalysis objectAnalysis = null;
			
			boolean lExposureWasInferred = false;
			boolean lFInferred = lTarget.isInferredMagnitude("F");
			boolean lJInferred = lTarget.isInferredMagnitude("J");
			// The exposure counts as inferred only when the instrument qualifies and the target's
			// F or J magnitude is inferred.
			lExposureWasInferred = lExposureMightBeInferred && (lFInferred || lJInferred);
			
			if (lResponseTypes != null) {
				try {
					//Loop over the different types of responses.
					List<SeverityLevelParameters> lSeverityLevelsParameters = new Vector<SeverityLevelParameters>();
					List<SeverityLevel> lSeverityLevelsChecks = new Vector<SeverityLevel>();
					
					for (int rt=0; rt<lResponseTypes.length; rt++) {
						String lResponseType = lResponseTypes[rt];
						SeverityLevelParameters[] lResponseTypeSeverityLevelsParameters = lHstBOLT.getSeverityLevels(iExposure, lResponseType,iCatalog);
						//As an example. ACS SBC MAMA has two responses: MAMAShort and MAMALong 
						SeverityLevel[] lResponseTypeSeverityLevelsChecks = checkLevels(iExposure, lFieldResponse.getTargetsResponses().get(t), lResponseType, lResponseTypeSeverityLevelsParameters);
						
						lSeverityLevelsParameters.addAll(Arrays.asList(lResponseTypeSeverityLevelsParameters));
						lSeverityLevelsChecks.addAll(Arrays.asList(lResponseTypeSeverityLevelsChecks));
					}
					
					// For an inferred exposure, the inferred F magnitude (F wins if both are
					// inferred, else J) is cleared to NaN, along with BV and V.
					if (lExposureWasInferred) {
						                        lTarget.putInferredMagnitude(lFInferred?"F":"J", Double.NaN);
						                        lTarget.putInferredMagnitude("BV", Double.NaN);
						                        lTarget.putInferredMagnitude("V", Double.NaN);

						                        // if the calculated signal rate had exceeded the limit:
						                        boolean lExceededLevel = false;
						                        //loop through all response types
						                        for (SeverityLevel lSeverity : lSeverityLevelsChecks) {
						                                // One EXCEEDED check among all response types is
						                                // enough to set the flag.
						                                lExceededLevel |= (lSeverity==SeverityLevel.SEVERITY_LEVEL_EXCEEDED);
						                        }
						                        if (lExceededLevel) {
						                                //if it's exceeded, it's not safe, so we don't assume anything about the
						                                //spectral type
						                                lTarget.setSpectralType("unknown", false);

						                                //keep the rates and counts, but treat the severity level as unknown
						                                int lNumberOfChecks = lSeverityLevelsChecks.size();
						                                // The replacement list keeps the same length as the
						                                // parameter list, so the two stay index-aligned;
						                                // only the levels become UNKNOWN.
						                                lSeverityLevelsChecks = new Vector<SeverityLevel>(lNumberOfChecks);
						                                for (int i=0; i<lNumberOfChecks; i++) {
						                                        lSeverityLevelsChecks.add(SeverityLevel.SEVERITY_LEVEL_UNKNOWN);
						                                }
						                                }
						                        }
					
					objectAnalysis = new ObjectAnalysis(lTarget, 
							iExposure,
							lSeverityLevelsParameters.toArray(new SeverityLevelParameters[0]),
							lSeverityLevelsChecks.toArray(new SeverityLevel[0]),
							lFieldResponse.getTargetsResponses().get(t).getResponse());
					
				} catch (Exception ex) {
					// Any failure while checking one target is caught here, so the remaining
					// targets are still analyzed.
					ex.printStackTrace();
					objectAnalysis = createUnknownObjectAnalysis(iExposure,lTarget,iCatalog);
				}
			} else {
				// A target with no response types for its catalog type gets a placeholder instead
				// of real checks.
				objectAnalysis = createUnknownObjectAnalysis(iExposure,lTarget,iCatalog);
			}
			
			lFieldAnalysis.addObjectAnalysis(objectAnalysis);
		}		
		
		return lFieldAnalysis;
	}
	
	/**
	 * Builds a placeholder analysis with every severity level UNKNOWN and one all-NaN
	 * DetectorSimpleResponse per response type. It reports the target's name on standard error.
	 */
	protected ObjectAnalysis createUnknownObjectAnalysis(HstExposureDescription iExposure,
			BrightObjectTarget iTarget, String iCatalog) {
		//In case we can't create an ObjectAnalysis, this creates a dummy one with unknown severity levels and NaN signal rates.
		System.err.println("Bright Object Problem Star: " + iTarget.getName());
		
		HstBrightObjectLookupTable lHstBOLT = getLookupTable();
		String[] lResponseTypes = lHstBOLT.getResponseTypes(iExposure, iTarget.getCatalogType());
		
		if (lResponseTypes == null) {
			// Retries with a null catalog type to get the exposure's default response types.
			lResponseTypes = lHstBOLT.getResponseTypes(iExposure, null);
		}
		
		List<SeverityLevelParameters> lCombinedSeverityLevelsList = new Vector<SeverityLevelParameters>();
		
		DetectorSimpleResponse[] lUnknownSimpleResponses = new DetectorSimpleResponse[lResponseTypes.length];
		
		for (int rt=0; rt<lResponseTypes.length; rt++) {
			SeverityLevelParameters[] lSeverityLevelsParameters = lHstBOLT.getSeverityLevels(iExposure, lResponseTypes[rt],iCatalog);
			lCombinedSeverityLevelsList.addAll(Arrays.asList(lSeverityLevelsParameters));
			
			
			lUnknownSimpleResponses[rt] = new DetectorSimpleResponse(lResponseTypes[rt], Double.NaN, Double.NaN, Double.NaN, Double.NaN);
		}
		
		SeverityLevelParameters[] lCombinedSeverityLevels = lCombinedSeverityLevelsList.toArray(new SeverityLevelParameters[0]);
		
		// Holds one UNKNOWN entry per combined parameter, keeping the parameter and level arrays
		// the same length.
		SeverityLevel[] lUnknownSeverityLevels = new SeverityLevel[lCombinedSeverityLevels.length];
		
		if (lCombinedSeverityLevels.length > 0) {
			for (int sl=0; sl<lCombinedSeverityLevels.length; sl++) {
				lUnknownSeverityLevels[sl] = SeverityLevel.SEVERITY_LEVEL_UNKNOWN;
			}
		}
		
		ObjectAnalysis objectAnalysis = new ObjectAnalysis(iTarget,iExposure,lCombinedSeverityLevels,lUnknownSeverityLevels,new DetectorCompoundResponse(lUnknownSimpleResponses));
		
		return objectAnalysis;
		
	}
	
	public double getColorErrorAdjustment(double iFmag, double iJmag) {
		
		final double lMAX_ERROR = .2;
		// Combines the two errors in quadrature; anything above 0.2 becomes the adjustment. For
		// example, 0.3 and 0.4 give sqrt(0.09+0.16)=0.5, so the result is 0.3. Errors of 0.1 and
		// 0.1 give about 0.141, so the result is 0.
		double magError = Math.sqrt(Math.pow(iJmag,2.) + Math.pow(iFmag,2.));
		
		double lMagAdjustment = 0;
		if (magError > lMAX_ERROR) {
			lMagAdjustment = magError - lMAX_ERROR;
		}
		
		return lMagAdjustment;
	}
	
	// Returns the severity levels reached by the target's response of the given
	// response type, checked against the severity limits defined for that response type.
	public static final SeverityLevel[] checkLevels(
			HstExposureDescription iExpDesc,
			TargetResponse iResponse, String iResponseType,
			SeverityLevelParameters[] iSeverityLevels) {

		// Takes the target's "V" magnitude as iVmag and its "BV" magnitude as the color, then
		// keeps only the levels from the detailed results.
		return convertToSeverityLevel(checkLevels(iExpDesc, iResponse.getTarget().getMagnitude("V"),iResponse.getTarget().getMagnitude("BV"),iResponse.getResponse().getSignalRate(iResponseType), iResponse.getResponse().getTotalSignal(iResponseType), iSeverityLevels));
	}
	
	//Check the count rate and total counts against the instrument/grating-dependent severity-level limits

	public static final LevelCheckResult[] checkLevels(
			HstExposureDescription iExpDesc,
			double iVmag,
			double iColor, 
			double iCountRate, 
			double iTotalCounts, 
			SeverityLevelParameters[] iSeverityLevels) 
	{

		// checks[i] answers iSeverityLevels[i]. An entry stays null if checkLevel meets an unit
		// type it does not handle.
		LevelCheckResult checks[] = new LevelCheckResult[iSeverityLevels.length];
		String       lValueString = null;
		double       lLevelValue = -1;
		String       lB_Minus_V_String = null;
		double       lB_Minus_V_Value = -1;
		
		SeverityLevelParameters lSeverity;
		//Severity levels depend on:
		// 	Instrument, mode (spectral element)
		//  Severity levels are NOT positon dependent.
		//
		String lInstrument = iExpDesc.getInstrument();
		String lDetector = iExpDesc.getDetector();
		for (int i = 0; i<iSeverityLevels.length; i++) {
			lSeverity    = iSeverityLevels[i];
			
			// The actual severity level.
			//Possible units are counts here.
			lValueString = lSeverity.getValue();
			// Every limit value must parse as a double, or NumberFormatException escapes. The
			// parsed value is used only in the exception branch below.
			lLevelValue  = Double.parseDouble(lValueString);
			
			String lException = lSeverity.getParameter(SeverityLevelParameters.EXCEPTION_ATTRIBUTE_NAME);
			
			// A missing exception attribute or the exact string "false" means a normal check; any
			// other value marks the limit as an exception.
			if (lException == null || lException.equals("false")) {
				checks[i] = checkLevel(lSeverity, iVmag, iTotalCounts, iCountRate);
			} else {
				//This is going to check for the STIS CCD exception where the
				//limit is set by VMinusR instead of colors.
				//Exceptions need to be handled here explicitly.
				boolean lExceptionHandled = false;
				// The only exception handled is STIS CCD with spectral element "50ccd". The limit
				// read from the V_MINUS_R_RED_LIMIT attribute is compared with iColor.
				if (lInstrument.equals("STIS") && lDetector.equals("CCD") && iExpDesc.getSpectralElement().equals("50ccd")) {
					lExceptionHandled = true;
					lB_Minus_V_String = lSeverity.getParameter(SeverityLevelParameters.V_MINUS_R_RED_LIMIT_ATTRIBUTE_NAME);
					lB_Minus_V_Value  = Double.parseDouble(lB_Minus_V_String);  

					// Now, do the check:
					SeverityLevel lLevel = SeverityLevel.SEVERITY_LEVEL_OKAY;
					
					//Apparently not all spectral types have B-V defined.
					//If it's not defined, we give up.
					if (!Double.isNaN(iColor)) {
						// Exceeded only when both hold. For example, with a limit of 0.5 and a
						// level of 1000, color 0.3 with 1500 counts is EXCEEDED, while color 0.7
						// with the same counts stays OKAY.
						if ( (iColor <=  lB_Minus_V_Value) && (iTotalCounts > lLevelValue)) {
							lLevel = SeverityLevel.SEVERITY_LEVEL_EXCEEDED;
						} 
					} else {
						lLevel = SeverityLevel.SEVERITY_LEVEL_UNKNOWN;
					}
					checks[i] = new LevelCheckResult(lLevel,iTotalCounts); 
				}
				if (!lExceptionHandled) {
					// Any other exception combination cannot be evaluated, so it becomes UNKNOWN
					// with a NaN value.
					checks[i] = new LevelCheckResult(SeverityLevel.SEVERITY_LEVEL_UNKNOWN,Double.NaN);
				}
			}
		}            
		
		return checks;
	}

	public static SeverityLevel[] convertToSeverityLevel(LevelCheckResult[] iConvertMe) {
		java.util.List<SeverityLevel> lConverted = Lists.newArrayList();
		for(LevelCheckResult lResult : iConvertMe) {
			// Null entries from unhandled unit types stay null, so the output array has the same
			// length and order as the input.
			lConverted.add(lResult == null ? null : lResult.getLevel());
		}
		return lConverted.toArray(new SeverityLevel[0]);
	}
	/**
	 * Checks the value matching the unit type of the given severity level parameters
	 * against its limit.
	 * @param iVmag V magnitude of the target
	 * @param iTotalCounts Target parameters of interest for use in bright object calculations
	 * @param iCountRate  Target parameters of interest for use in bright object calculations
	 * @returns the check result, or null if the unit type is not handled
	 **/
	public static final LevelCheckResult checkLevel(SeverityLevelParameters iParams, double iVmag, double iTotalCounts, double iCountRate) {
		double  lLevelValue = Double.parseDouble(iParams.getValue());
		// The units by which the severity level will be judged acceptable
		//Known units types are:
		// 	Magnitude, 
		//  IntegratedUnits, 
		//  RateUnits, 
		//  multiplier. 
		String lUnitType = iParams.getUnitType();
		LevelCheckResult checks = null;

		// Magnitude limits use less-than because a smaller magnitude means a brighter source. With
		// a limit of 9, V=8 is EXCEEDED and V=9 is OKAY. Count and rate limits use greater-than,
		// so 2000 against 1000 is EXCEEDED. Both comparisons are strict, so a value equal to the
		// limit passes.
		if (lUnitType.equals("magnitude")) {
			checks = convertToSeverityLevel(lLevelValue, iVmag, LT_OR_GT.LT);
		} else if (lUnitType.equals(ResponseAttributes.INTEGRATED_UNITS_TYPE)) {
			checks = convertToSeverityLevel(lLevelValue, iTotalCounts, LT_OR_GT.GT);
		} else if (lUnitType.equals(ResponseAttributes.RATE_UNITS_TYPE)) {
			checks = convertToSeverityLevel(lLevelValue, iCountRate, LT_OR_GT.GT);
		}

		// Stays null when the unit type matches none of the three branches.
		return checks;
	}

	private static LevelCheckResult convertToSeverityLevel(double iLevelValue, double iNumberToCheck, LT_OR_GT iLtOrGt) {
		SeverityLevel lResultSeverityLevel;
		// A NaN value cannot be compared, so it gives UNKNOWN. The NaN is still recorded as the
		// compared value.
		if (!Double.isNaN(iNumberToCheck)) {
			if (iLtOrGt.compare(iNumberToCheck, iLevelValue)) {
				lResultSeverityLevel = SeverityLevel.SEVERITY_LEVEL_EXCEEDED;
			} else {
				lResultSeverityLevel = SeverityLevel.SEVERITY_LEVEL_OKAY;
			}
		} else {
			lResultSeverityLevel = SeverityLevel.SEVERITY_LEVEL_UNKNOWN;
		}
		return new LevelCheckResult(lResultSeverityLevel, iNumberToCheck);
	}

	/**
	 * Each constant supplies its own comparison; the value being checked is always the left
	 * operand and the limit the right.
	 */
	private enum LT_OR_GT {
		LT {
			@Override
			boolean compare(double left, double right) { return left < right; } 
		}, 
		GT {
			@Override
			boolean compare(double left, double right) { return left > right; } 
		};

		abstract boolean compare(double left, double right);
	}

	/**
	 * Immutable pair of the level reached and the value that was compared with the limit.
	 */
	public static class LevelCheckResult {

		private final SeverityLevel fLevel;
		private final double fValueComparedAgainst;

		public LevelCheckResult(SeverityLevel iLevel, double iValueComparedAgainst) {
			fLevel = iLevel;
			fValueComparedAgainst = iValueComparedAgainst;
		}

		public SeverityLevel getLevel() {
			return fLevel;
		}

		public double getValueComparedAgainst() {
			return fValueComparedAgainst;
		}

	}
	
	public boolean isAutoInitialize() {
		return true;
	}
	
	/**
	 * Non-HST descriptions, and null, fail with an IllegalArgumentException that carries no
	 * message; otherwise the radius comes from the shared lookup table.
	 */
	public final double getApertureRadiusArcminutes(ExposureDescription iExposure) throws Exception {
		if (!(iExposure instanceof HstExposureDescription)) {
			throw new IllegalArgumentException();
		}
		return getLookupTable().getApertureRadiusArcMinutes((HstExposureDescription)iExposure);
	}
}
