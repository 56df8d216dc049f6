package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpDataUnavailableException;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeExternalTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeFixedTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeGenericTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeInternalTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeMovingTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets.SpikeTarget;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikePcsModeValue;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeProposerWindow;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeRollRange;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeTicData;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSource;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class SpikeVisitChecker {
	//--------------------------------------------------------------------------------
	// Private Constructor
	//--------------------------------------------------------------------------------

	private SpikeVisitChecker() {
	}

	//--------------------------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------------------------

	/**
	 * Runs all property checks of SpikeVisit, including the proposal check.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a non-null list of zero or more Diagnostics
	 * describing problems found in iVisit.
	 */
	public static final Diagnostic[] check(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		if (iVisit != null) {
			lDiagnostics.addAll(Arrays.asList(checkExceptForProposal(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkProposal(iVisit, iDiagnosticSource)));

		} else {
			lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR, "Visit is invalid!",
					"Visit cannot be null"));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Runs all property checks of SpikeVisit except for the proposal check.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a non-null list of zero or more Diagnostics
	 * describing problems found in iVisit.
	 */
	private static final Diagnostic[] checkExceptForProposal(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		if (iVisit != null) {
			lDiagnostics.addAll(Arrays.asList(checkAbsoluteOrients(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkCvz(iVisit)));
			lDiagnostics.addAll(Arrays.asList(checkDark(iVisit)));
			lDiagnostics.addAll(Arrays.asList(checkId(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkLowSky(iVisit)));
			lDiagnostics.addAll(Arrays.asList(checkName(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkOrientFromNominal(iVisit)));
			lDiagnostics.addAll(Arrays.asList(checkParallel(iVisit)));
			lDiagnostics.addAll(Arrays.asList(checkPcsMode(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkPhase(iVisit)));
			lDiagnostics.addAll(Arrays.asList(checkPreferredVisitInterface(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkProposerWindows(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkStatus(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkTargets(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkTicData(iVisit, iDiagnosticSource)));
			lDiagnostics.addAll(Arrays.asList(checkTransEfficiencyLevel(iVisit, iDiagnosticSource)));

		} else {
			lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR, "Visit is invalid!",
					"Visit cannot be null"));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Validates an array of Visit objects.
	 * 
	 * @param iVisits
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a two dimensional array of Diagnostics containing
	 * the results of checking iVisits. The first index indicates which visit
	 * the associated diagnostics were found in.
	 */
	public static final Diagnostic[][] check(SpikeVisit[] iVisits, DiagnosticSource iDiagnosticSource) {
		Diagnostic[][] lDiagnostics = new Diagnostic[iVisits.length][];

		for (int i = 0; i < iVisits.length; i++) {
			lDiagnostics[i] = check(iVisits[i], iDiagnosticSource);
		}

		return lDiagnostics;
	}

	//--------------------------------------------------------------------------------
	// Private Validation Methods
	//--------------------------------------------------------------------------------

	/**
	 * Checks that iVisit's spikeAbsoluteOrients property is a non-null array
	 * of non-null SpikeRollRange's. This method is dependent upon the
	 * iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkAbsoluteOrients(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeAbsoluteOrientsPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeAbsoluteOrients";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			SpikeRollRange[] lOrientRanges = iVisit.getSpikeAbsoluteOrients();

			if (lOrientRanges != null) {
				for (int i = 0; i < lOrientRanges.length; i++) {
					SpikeRollRange lOrientRange = lOrientRanges[i];

					if (lOrientRange == null) {
						lDiagnostics.add(
								new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
										PROPERTY_NAME + " is invalid!",
										PROPERTY_NAME + " must contain instances of "
												+ SpikeRollRange.class.getName() + "."));
					}
				}

			} else {
				lDiagnostics.add(
						new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
								PROPERTY_NAME + " is invalid!",
								PROPERTY_NAME + " must be an array of " + SpikeRollRange.class.getName() + "."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeCvz property is initialized. There is no
	 * point in actually checking it because any value is OK. This method is
	 * dependent upon the iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkCvz(SpikeVisit iVisit) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			iVisit.getSpikeCvz();

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * This method checks that iVisit's spikeDark property is initialized. There
	 * is no point in checking its value because any value is valid. This method
	 * is dependent upon iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkDark(SpikeVisit iVisit) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			iVisit.getSpikeDark();

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeId property is a not-null, two or more
	 * character alphanumeric string. This method is dependent upon the
	 * iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkId(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeIdPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeId";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			String lId = iVisit.getSpikeId();

			boolean lIdIsValid = false;

			if (lId != null && lId.length() >= 2) {
				lIdIsValid = true;
				for (int i = 0; i < lId.length() && lIdIsValid; i++) {
					lIdIsValid = Character.isLetterOrDigit(lId.charAt(i));
				}
			}

			if (!lIdIsValid) {
				lDiagnostics.add(
						new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
								PROPERTY_NAME + ", " + lId + ", is invalid!",
								PROPERTY_NAME + " must be a two or more character alphanumeric string."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeLowSky property is initialized. There is no
	 * point in checking its value because any value is OK. This method is
	 * dependent upon the iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkLowSky(SpikeVisit iVisit) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			iVisit.getSpikeLowSky();

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's internal name is a non-null, non-zero-length
	 * string. This method is dependent upon the iVisit's getter
	 * implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkName(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getStNamePropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : SpikeVisit.ST_NAME_PROPERTY_NAME;

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			String lName = iVisit.getStName();

			if (lName == null || lName.length() == 0) {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " must be non-zero length."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeOrientFromNominal property is initialized.
	 * There is no point in checking its value because any value is OK. This
	 * method is dependent upon the iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkOrientFromNominal(SpikeVisit iVisit) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			iVisit.getSpikeOrientFromNominal();

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeParallel property is initialized. There is no
	 * point in checking its value because any value is OK. This method is
	 * dependent upon iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkParallel(SpikeVisit iVisit) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			iVisit.getSpikeParallel();

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikePcsMode property is a non-null instance of
	 * SpikePcsModeValue. This method is dependent upon the iVisit's getter
	 * implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkPcsMode(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikePcsModePropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikePcsMode";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			SpikePcsModeValue lMode = iVisit.getSpikePcsMode();

			if (lMode == null) {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " cannot be null"));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's phase property is initialized. There is no point in
	 * checking it because any value is OK. This method is dependent upon the
	 * iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkPhase(SpikeVisit iVisit) {
		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			iVisit.getSpikePhase();

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's preferred visit interface is non-null and assignable
	 * to SpikeVisit. This method is dependent upon the iVisit's getter
	 * implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkPreferredVisitInterface(SpikeVisit iVisit,
			DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getStPreferredVisitInterfacePropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : SpikeVisit.ST_PREFERRED_VISIT_INTERFACE_PROPERTY_NAME;

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			Class lPreferredInterface = iVisit.getStPreferredVisitInterface();

			if (lPreferredInterface == null || !SpikeVisit.class.isAssignableFrom(lPreferredInterface)) {
				lDiagnostics.add(
						new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
								PROPERTY_NAME + " is invalid!",
								PROPERTY_NAME + " must be " + SpikeVisit.class.getName() + " or a  subclass."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeProposal property is a non-null, valid
	 * SpikeProposal. This method is dependent upon the iVisit's getter
	 * implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkProposal(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeProposalPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeProposal";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			SpikeProposal lProposal = iVisit.getSpikeProposal();

			if (lProposal != null) {
				Diagnostic[] lProposalDiagnostics = SpikeProposalChecker.check(lProposal, iDiagnosticSource);

				if (lProposalDiagnostics.length > 0) {
					String lProposalTag = null;

					try {
						lProposalTag = "Proposal " + iVisit.getSpikeProposal().getSpikeId();

					} catch (Throwable lThrowable) {
						lProposalTag = "Unknown Proposal";
					}

					for (Diagnostic lDiag : lProposalDiagnostics) {
						lDiagnostics.add(new Diagnostic(lDiag.getSource(), lDiag.getDiagnosable(), lDiag.getSeverity(),
								lProposalTag + ": " + lDiag.getText(), lDiag.getExplanation()));
					}
				}

			} else {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " cannot be null"));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's array of SpikeProposerWindows is non-null and has
	 * no null entries. This method is dependent upon iVisit's getter
	 * implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkProposerWindows(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeProposerWindowsPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeProposerWindows";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			SpikeProposerWindow[] lWindows = iVisit.getSpikeProposerWindows();

			if (lWindows != null) {
				for (int i = 0; i < lWindows.length; i++) {
					SpikeProposerWindow lWindow = lWindows[i];

					if (lWindow == null) {
						lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
								"A " + PROPERTY_NAME + " is invalid!", "No " + PROPERTY_NAME + "can be null."));
					}
				}

			} else {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " cannot be null."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeStatus is non-null. This method is dependent
	 * upon the iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkStatus(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeStatusPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeStatus";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			if (iVisit.getSpikeStatus() == null) {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " cannot be null."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's array of SpikeTargets is of non-zero
	 * length, has no null entries, and each entry is of a supported type and
	 * valid. This method is dependent upon iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing any
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkTargets(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeTargetsPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeTargets";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			SpikeTarget[] lTargets = iVisit.getSpikeTargets();

			if (lTargets != null) {
				for (int lTargetsIndex = 0; lTargetsIndex < lTargets.length; lTargetsIndex++) {
					SpikeTarget lTarget = lTargets[lTargetsIndex];

					if (lTarget != null) {
						if (lTarget instanceof SpikeExternalTarget || lTarget instanceof SpikeFixedTarget
								|| lTarget instanceof SpikeGenericTarget || lTarget instanceof SpikeInternalTarget
								|| lTarget instanceof SpikeMovingTarget) {

							Diagnostic[] lTargetDiagnostics = SpikeTargetChecker.check(lTarget, iDiagnosticSource);

							if (lTargetDiagnostics.length > 0) {
								String lTargetTag = null;

								try {
									lTargetTag = "Target " + lTarget.getSpikeId();

								} catch (Throwable lThrowable) {
									lTargetTag = "Unknown Target";
								}

								for (Diagnostic lDiag : lTargetDiagnostics) {
									lDiagnostics.add(new Diagnostic(lDiag.getSource(), lDiag.getDiagnosable(),
											lDiag.getSeverity(), lTargetTag + ": " + lDiag.getText(),
											lDiag.getExplanation()));
								}
							}

						} else {
							lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
									"A " + PROPERTY_NAME + "(" + lTarget.getSpikeId() + "): is invalid!",
									lTarget.getClass().getName() + "'s are not supported."));
						}

					} else {
						lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
								"A " + PROPERTY_NAME + " is invalid!", "No " + PROPERTY_NAME + " may be null."));
					}
				}

				if (lTargets.length == 0) {
					lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
							PROPERTY_NAME + " is invalid!", "There must be at least one " + PROPERTY_NAME));
				}

			} else {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " be null."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeTicData property is non-null and has a
	 * non-null, non-zero-length data string. This method is dependent upon
	 * the iVisit's getter implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkTicData(SpikeVisit iVisit, DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeTicDataPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeTicData";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			SpikeTicData lTicData = iVisit.getSpikeTicData();

			if (lTicData == null || lTicData.getDataString() == null || lTicData.getDataString().length() == 0) {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + " is invalid!", PROPERTY_NAME + " cannot be null or zero-length."));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}

	/**
	 * Checks that iVisit's spikeTransEfficiencyLevel property is between 0
	 * and 100 inclusive. This method is dependent upon the iVisit's getter
	 * implementation.
	 * 
	 * @param iVisit
	 * @param iDiagnosticSource
	 * 
	 * @return On return is a list of zero or more Diagnostics describing
	 * problems found. Null pointers are not returned.
	 */
	private static final Diagnostic[] checkTransEfficiencyLevel(SpikeVisit iVisit,
			DiagnosticSource iDiagnosticSource) {
		String PROPERTY_NAME = iVisit.getSpikeTransEfficiencyLevelPropertyName();
		PROPERTY_NAME = PROPERTY_NAME != null ? PROPERTY_NAME : "SpikeTransEfficiencyLevel";

		List<Diagnostic> lDiagnostics = new Vector<Diagnostic>();

		try {
			int lEfficiencyLevel = iVisit.getSpikeTransEfficiencyLevel();

			if (lEfficiencyLevel < 0 || lEfficiencyLevel > 100) {
				lDiagnostics.add(new Diagnostic(iDiagnosticSource, iVisit, Diagnostic.ERROR,
						PROPERTY_NAME + ", " + lEfficiencyLevel + ", is invalid!",
						PROPERTY_NAME + " must be in the range (0, 100)"));
			}

		} catch (VpDataUnavailableException lException) {
			lDiagnostics.addAll(Arrays.asList(lException.getDiagnostics()));
		}

		return lDiagnostics.toArray(new Diagnostic[0]);
	}
}
