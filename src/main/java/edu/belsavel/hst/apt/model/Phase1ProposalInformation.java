package edu.belsavel.hst.apt.model;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.model.ProposalInformation.CoordinatedTac;
import edu.belsavel.apt.model.ProposalInformation.MultiObservatoryRole;
import edu.belsavel.tina.model.AbstractTinaDocumentElement;
import edu.belsavel.tina.model.fields.CosiBooleanField;
import edu.belsavel.tina.model.fields.CosiConstrainedDouble;
import edu.belsavel.tina.model.fields.CosiConstrainedInt;
import edu.belsavel.tina.model.fields.CosiConstrainedSelection;
import edu.belsavel.tina.model.fields.TinaCosiStringField;

import java.util.ArrayList;
import java.util.List;

/**
 * What an HST Phase I proposal tells the review: its science category and keywords, its orbit
 * request over the cycles, its flags, its ToO activations, the time it asks of other
 * observatories, and the PDF of its scientific justification. It is embedded in the proposal
 * information and edited in its form.
 */
public class Phase1ProposalInformation extends AbstractTinaDocumentElement {

    /**
     * Each of these names is the label given to one field when it is constructed, and the getters
     * below read those fields, so renaming a constant renames the property it labels.
     */
    public static final String PHASE1_ID = "Phase I ID";
    public static final String PDF_ATTACHMENT = "Attached PDF";
    public static final String SCIENTIFIC_CATEGORY = "Scientific Category";
    public static final String ALTERNATE_CATEGORY = "Alternate Category";
    public static final String SCIENCE_KEYWORDS = "Scientific Keywords";
    public static final String EXCLUSIVE_ACCESS_PERIOD = "Exclusive Access Period (months)";
    public static final String PROPOSAL_SIZE = "Proposal Size";
    public static final String DD_TYPE = "DD Type";
    public static final String TOTAL_TARGETS = "Number of Targets";
    public static final String THEORY = "Theory";
    public static final String CLOUD_COMPUTING = "Cloud Computing";
    public static final String DATA_SCIENCE = "Data Science Software";
    public static final String CALIBRATION = "Calibration";
    public static final String TREASURY = "Treasury";
    public static final String LONG_TERM_MONITORING = "Long-Term Monitoring";
    public static final String GO_ARCHIVAL = "GO-Archival";
    public static final String UV_INITIATIVE = "UV Initiative";
    public static final String HST_ROMAN_SCIENCE = "Hubble-Roman Science (HRS)";
    public static final String HWO_PRECURSOR_SCIENCE = "HWO Precursor Science (HPS)";
    /**
     * PRIMARY_ORBITS and PARALLEL_ORBITS label no field directly; they are the stems that
     * orbitFieldName extends, so offset 1 of this one gives "Prime Orbits (cycle +1)".
     */
    public static final String PRIMARY_ORBITS = "Prime Orbits";
    public static final String PARALLEL_ORBITS = "Parallel Orbits";
    /** The ToO kinds, as an observation names them after "Yes (". */
    public static final List<String> TOO_TYPES = List.of("Flex Day", "Non Disruptive", "Disruptive", "Ultra Disruptive");
    /**
     * A yes/no flag read by isMultiObservatory; the role, the external-time fields, the primary
     * TAC and the primary proposal ID below are separate fields, and this class does not tie them
     * to it.
     */
    public static final String MULTI_OBSERVATORY = "Multi-observatory";
    public static final String MULTI_OBSERVATORY_ROLE = "Multi-observatory Role";
    public static final String CHANDRATIME = "Chandra";
    public static final String XMM_NEWTON_KSEC = "XMM-Newton";
    public static final String NOIRLAB = "NOIRLab";
    public static final String NRAOHOURS = "NRAO";
    public static final String TESS_TARGETS = "TESS";
    public static final String JWST = "JWST";
    public static final String PRIMARY_TAC = "Primary TAC";
    public static final String PRIMARY_PROPOSAL_ID = "Primary Proposal ID";

    /** The cycles an orbit request may reach: this one and four more (long-term monitoring). */
    public static final int CYCLES = 5;
    /**
     * Written as a string because the exclusive-access selection holds strings; "12" is one of its
     * four legal values.
     */
    public static final String DEFAULT_EXCLUSIVE_ACCESS_PERIOD = "12";

    /**
     * Shared by the primary and the alternate category selections, so both offer the same eight
     * choices in this order.
     */
    private static final List<String> SCIENTIFIC_CATEGORIES = List.of("Solar System Astronomy",
            "Exoplanets and Exoplanet Formation", "Stellar Physics and Stellar Types",
            "Stellar Populations and the Interstellar Medium", "Galaxies",
            "Supermassive Black Holes and Active Galaxies", "Large Scale Structure of the Universe",
            "Intergalactic and Circumgalactic Medium");

    private final TinaCosiStringField fPhase1Id = new TinaCosiStringField(this, PHASE1_ID, false);
    private final TinaCosiStringField fPdfAttachment = new TinaCosiStringField(this, PDF_ATTACHMENT, false);
    /**
     * This is the only field here built with true as its third argument; every other field passes
     * false.
     */
    private final CosiConstrainedSelection<String> fScientificCategory = CosiConstrainedSelection.<String>builder(this, SCIENTIFIC_CATEGORY, true)
            .setLegalValues(SCIENTIFIC_CATEGORIES)
            .build();
    private final CosiConstrainedSelection<String> fAlternateCategory = CosiConstrainedSelection.<String>builder(this, ALTERNATE_CATEGORY, false)
            .setLegalValues(SCIENTIFIC_CATEGORIES)
            .build();
    /** Keywords separated by commas. */
    private final TinaCosiStringField fScienceKeywords = new TinaCosiStringField(this, SCIENCE_KEYWORDS, false);
    /**
     * Months are kept as the strings "0", "3", "6" and "12", so getExclusiveAccessPeriod returns
     * text and a caller must parse it to do arithmetic.
     */
    private final CosiConstrainedSelection<String> fExclusiveAccessPeriod = CosiConstrainedSelection.<String>builder(this, EXCLUSIVE_ACCESS_PERIOD, false)
            .setLegalValues("0", "3", "6", "12")
            .build();
    private final CosiConstrainedSelection<String> fProposalSize = CosiConstrainedSelection.<String>builder(this, PROPOSAL_SIZE, false)
            .setLegalValues("Small", "Medium", "Large")
            .build();
    private final CosiConstrainedSelection<String> fDdType = CosiConstrainedSelection.<String>builder(this, DD_TYPE, false)
            .setLegalValues("Transient Phenomenon", "High-Impact Science", "Other")
            .build();
    /**
     * Like every integer and double field in this class, it is built with 0 and null as its last
     * two arguments.
     */
    private final CosiConstrainedInt fTotalTargets = new CosiConstrainedInt(this, TOTAL_TARGETS, false, 0, null);
    private final CosiBooleanField fTheory = new CosiBooleanField(this, THEORY, false);
    private final CosiBooleanField fCloudComputing = new CosiBooleanField(this, CLOUD_COMPUTING, false);
    private final CosiBooleanField fDataScience = new CosiBooleanField(this, DATA_SCIENCE, false);
    private final CosiBooleanField fCalibration = new CosiBooleanField(this, CALIBRATION, false);
    private final CosiBooleanField fTreasury = new CosiBooleanField(this, TREASURY, false);
    private final CosiBooleanField fLongTermMonitoring = new CosiBooleanField(this, LONG_TERM_MONITORING, false);
    private final CosiBooleanField fGoArchival = new CosiBooleanField(this, GO_ARCHIVAL, false);
    private final CosiBooleanField fUvInitiative = new CosiBooleanField(this, UV_INITIATIVE, false);
    private final CosiBooleanField fHstRomanScience = new CosiBooleanField(this, HST_ROMAN_SCIENCE, false);
    private final CosiBooleanField fHwoPrecursorScience = new CosiBooleanField(this, HWO_PRECURSOR_SCIENCE, false);
    /** Orbits asked for in this cycle (index 0) and the next ones. */
    private final List<CosiConstrainedInt> fPrimaryOrbits = new ArrayList<>();
    /**
     * The constructor fills this list with CYCLES fields; index i holds the parallel orbits i
     * cycles ahead, matching fPrimaryOrbits index for index.
     */
    private final List<CosiConstrainedInt> fParallelOrbits = new ArrayList<>();
    /** Activations of each kind of ToO, in the order of {@link #TOO_TYPES}. */
    private final List<CosiConstrainedInt> fTooActivations = new ArrayList<>();
    private final CosiBooleanField fMultiObservatory = new CosiBooleanField(this, MULTI_OBSERVATORY, false);
    /**
     * The legal values come straight from MultiObservatoryRole.values(), so they follow that
     * enum's declaration order.
     */
    private final CosiConstrainedSelection<MultiObservatoryRole> fMultiObservatoryRole = CosiConstrainedSelection.<MultiObservatoryRole>builder(this, MULTI_OBSERVATORY_ROLE, false)
            .setLegalValues(MultiObservatoryRole.values())
            .build();
    /**
     * The Chandra, XMM-Newton, NOIRLab, NRAO and JWST amounts are doubles, while the TESS amount
     * is an integer count.
     */
    private final CosiConstrainedDouble fChandraKsec = new CosiConstrainedDouble(this, CHANDRATIME, false, 0.0, null);
    private final CosiConstrainedDouble fXmmNewtonKsec = new CosiConstrainedDouble(this, XMM_NEWTON_KSEC, false, 0.0, null);
    private final CosiConstrainedDouble fNoirLabNights = new CosiConstrainedDouble(this, NOIRLAB, false, 0.0, null);
    private final CosiConstrainedDouble fNraoHours = new CosiConstrainedDouble(this, NRAOHOURS, false, 0.0, null);
    private final CosiConstrainedInt fTessTargets = new CosiConstrainedInt(this, TESS_TARGETS, false, 0, null);
    private final CosiConstrainedDouble fJwstHours = new CosiConstrainedDouble(this, JWST, false, 0.0, null);
    /**
     * The choices come from CoordinatedTac.values(), in that enum's order.
     */
    private final CosiConstrainedSelection<CoordinatedTac> fPrimaryTac = CosiConstrainedSelection.<CoordinatedTac>builder(this, PRIMARY_TAC, false)
            .setLegalValues(CoordinatedTac.values())
            .build();
    private final TinaCosiStringField fPrimaryProposalId = new TinaCosiStringField(this, PRIMARY_PROPOSAL_ID, false);

    /**
     * Properties are registered in this order: the fixed fields first, then one primary and one
     * parallel orbit field per cycle, then one field per ToO kind.
     */
    public Phase1ProposalInformation() {
        // Index i is the cycle offset. With CYCLES at 5 this makes ten orbit fields, named for
        // example "Prime Orbits" for i = 0 and "Parallel Orbits (cycle +4)" for i = 4.
        for (int i = 0; i < CYCLES; i++) {
            fPrimaryOrbits.add(new CosiConstrainedInt(this, orbitFieldName(PRIMARY_ORBITS, i), false, 0, null));
            fParallelOrbits.add(new CosiConstrainedInt(this, orbitFieldName(PARALLEL_ORBITS, i), false, 0, null));
        }
        // Walking TOO_TYPES in order makes index i of fTooActivations belong to index i of
        // TOO_TYPES, which getTooActivations and TargetOfOpportunityActivations rely on; the four
        // kinds give four fields.
        for (String lType : TOO_TYPES) {
            fTooActivations.add(new CosiConstrainedInt(this, tooFieldName(lType), false, 0, null));
        }
        setProperties(fPhase1Id, fPdfAttachment, fScientificCategory, fAlternateCategory, fScienceKeywords,
                fExclusiveAccessPeriod, fProposalSize, fDdType, fTotalTargets, fTheory, fCloudComputing, fDataScience,
                fCalibration, fTreasury, fLongTermMonitoring, fGoArchival, fUvInitiative, fHstRomanScience,
                fHwoPrecursorScience, fMultiObservatory, fMultiObservatoryRole, fChandraKsec, fXmmNewtonKsec,
                fNoirLabNights, fNraoHours, fTessTargets, fJwstHours, fPrimaryTac, fPrimaryProposalId);
        // The generated fields are added after the fixed ones, with each cycle's primary and
        // parallel fields interleaved.
        for (int i = 0; i < CYCLES; i++) {
            addProperty(fPrimaryOrbits.get(i));
            addProperty(fParallelOrbits.get(i));
        }
        for (CosiConstrainedInt lField : fTooActivations) {
            addProperty(lField);
        }
        // Runs last, once every property, the generated ones included, has been registered.
        Cosi.completeInitialization(this, Phase1ProposalInformation.class);
    }

    /** "Prime Orbits" for this cycle, "Prime Orbits (cycle +2)" two cycles on. */
    public static String orbitFieldName(String iKind, int iCycleOffset) {
        // Offset 0 returns the stem unchanged; offset 3 with PARALLEL_ORBITS gives "Parallel
        // Orbits (cycle +3)". The method is public and static, so other code can build the same
        // names without an instance.
        return (iCycleOffset == 0) ? iKind : iKind + " (cycle +" + iCycleOffset + ")";
    }

    /** "Disruptive ToO Activations". */
    public static String tooFieldName(String iTooType) {
        // For example, "Flex Day" gives "Flex Day ToO Activations"; the constructor names each
        // activation field this way.
        return iTooType + " ToO Activations";
    }

    @Override
    public String getTypeName() {
        return "Phase I Information";
    }

    public String getPhase1ID() {
        return fPhase1Id.get();
    }

    public String getPdfAttachmentName() {
        return fPdfAttachment.get();
    }

    public String getScientificCategory() {
        return fScientificCategory.get();
    }

    public String getAlternateScientificCategory() {
        return fAlternateCategory.get();
    }

    public String getScienceKeywords() {
        return fScienceKeywords.get();
    }

    /**
     * Returns the selection as text, for example "6", not as a number.
     */
    public String getExclusiveAccessPeriod() {
        return fExclusiveAccessPeriod.get();
    }

    public String getPhase1ProposalSize() {
        return fProposalSize.get();
    }

    public String getDdType() {
        return fDdType.get();
    }

    /**
     * Returns the stored Integer unchanged, without the null-to-0 mapping that the orbit getters
     * apply.
     */
    public Integer getTotalTargets() {
        return fTotalTargets.get();
    }

    /**
     * This getter and the other Boolean getters return the wrapper as stored; unlike
     * isLongTermMonitoring and isMultiObservatory, they do not map an unset value to false.
     */
    public Boolean getTheory() {
        return fTheory.get();
    }

    public Boolean getCloudComputing() {
        return fCloudComputing.get();
    }

    public Boolean getDataScience() {
        return fDataScience.get();
    }

    /**
     * Reads the calibration flag, despite the shorter method name.
     */
    public Boolean getCalibProp() {
        return fCalibration.get();
    }

    public Boolean getTreasury() {
        return fTreasury.get();
    }

    /**
     * Boolean.TRUE.equals yields false for both false and null, so an unset flag reads as false.
     */
    public boolean isLongTermMonitoring() {
        return Boolean.TRUE.equals(fLongTermMonitoring.get());
    }

    public Boolean getGoArchival() {
        return fGoArchival.get();
    }

    /**
     * Reads the UV initiative flag.
     */
    public Boolean getUvInit() {
        return fUvInitiative.get();
    }

    public Boolean getHstRomanScience() {
        return fHstRomanScience.get();
    }

    public Boolean getHWOPrecursorScience() {
        return fHwoPrecursorScience.get();
    }

    /** Orbits asked for iCycleOffset cycles from now (0: this cycle); 0 when not given. */
    public int getPrimaryOrbits(int iCycleOffset) {
        // iCycleOffset must lie in 0..CYCLES-1, or List.get throws IndexOutOfBoundsException. For
        // example, offset 2 reads "Prime Orbits (cycle +2)", and an empty field yields 0.
        Integer lOrbits = fPrimaryOrbits.get(iCycleOffset).get();
        return (lOrbits == null) ? 0 : lOrbits;
    }

    /**
     * Uses the same range and the same null-to-0 mapping as getPrimaryOrbits, but reads from the
     * parallel list.
     */
    public int getParallelOrbits(int iCycleOffset) {
        Integer lOrbits = fParallelOrbits.get(iCycleOffset).get();
        return (lOrbits == null) ? 0 : lOrbits;
    }

    /** Activations asked for the ToO kind iIndex of {@link #TOO_TYPES}, or null when not given. */
    Integer getTooActivations(int iIndex) {
        // Package-private; iIndex runs from 0 to 3 for the four ToO kinds, and unlike the orbit
        // getters it returns null for an unset count.
        return fTooActivations.get(iIndex).get();
    }

    public boolean isMultiObservatory() {
        // Uses the same null-to-false mapping as isLongTermMonitoring.
        return Boolean.TRUE.equals(fMultiObservatory.get());
    }

    /**
     * Returns the enum value as stored, with no default applied.
     */
    public MultiObservatoryRole getMultiObservatoryRole() {
        return fMultiObservatoryRole.get();
    }

    /**
     * The external-time getters return the stored Double or Integer unchanged, with no default.
     */
    public Double getChandraKsec() {
        return fChandraKsec.get();
    }

    public Double getXmmNewtonKsec() {
        return fXmmNewtonKsec.get();
    }

    public Double getNOIRLabNights() {
        return fNoirLabNights.get();
    }

    public Double getNRAOHours() {
        return fNraoHours.get();
    }

    public Integer getTessTargets() {
        return fTessTargets.get();
    }

    public Double getJwstHours() {
        return fJwstHours.get();
    }

    /**
     * Returns the stored CoordinatedTac with no default applied.
     */
    public CoordinatedTac getPrimaryTac() {
        return fPrimaryTac.get();
    }

    public String getPrimaryProposalId() {
        return fPrimaryProposalId.get();
    }
}
