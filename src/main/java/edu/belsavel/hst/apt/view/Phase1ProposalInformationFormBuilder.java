package edu.belsavel.hst.apt.view;

import edu.belsavel.hst.apt.model.Phase1ProposalInformation;
import edu.belsavel.tina.form.TinaFormBuilder;

import javax.swing.JLabel;

/**
 * Form of the Phase I information of an HST proposal, shown inside the proposal information's
 * form: science, flags, orbit request, ToO activations and time at other observatories.
 */
public class Phase1ProposalInformationFormBuilder extends TinaFormBuilder<Phase1ProposalInformation> {

    @Override
    protected void appendEditors() {
        appendFieldRow(Phase1ProposalInformation.PHASE1_ID, -1000);
        appendFieldRow(Phase1ProposalInformation.PDF_ATTACHMENT, -1000);
        appendSeparator("Science");
        appendFieldRow(Phase1ProposalInformation.SCIENTIFIC_CATEGORY, -1000);
        appendFieldRow(Phase1ProposalInformation.ALTERNATE_CATEGORY, -1000);
        appendFieldRow(Phase1ProposalInformation.SCIENCE_KEYWORDS, -1000);
        appendFieldRow(Phase1ProposalInformation.EXCLUSIVE_ACCESS_PERIOD, -1000);
        appendFieldRow(Phase1ProposalInformation.PROPOSAL_SIZE, -1000);
        appendFieldRow(Phase1ProposalInformation.DD_TYPE, -1000);
        appendFieldRow(Phase1ProposalInformation.TOTAL_TARGETS, -1000);
        appendSeparator("Flags");
        // Each flag gets one field row, in the order of this array. A flag constant that is not
        // listed in the array gets no row on the form.
        for (String lFlag : new String[] { Phase1ProposalInformation.THEORY, Phase1ProposalInformation.CLOUD_COMPUTING,
                Phase1ProposalInformation.DATA_SCIENCE, Phase1ProposalInformation.CALIBRATION,
                Phase1ProposalInformation.TREASURY, Phase1ProposalInformation.LONG_TERM_MONITORING,
                Phase1ProposalInformation.GO_ARCHIVAL, Phase1ProposalInformation.UV_INITIATIVE,
                Phase1ProposalInformation.HST_ROMAN_SCIENCE, Phase1ProposalInformation.HWO_PRECURSOR_SCIENCE }) {
            appendFieldRow(lFlag, -1000);
        }
        appendSeparator("Orbit Request");
        // There are two rows per cycle, primary then parallel. When CYCLES is 3, this gives six
        // rows in the order cycle 0 primary, cycle 0 parallel, cycle 1 primary, and so on. A
        // CYCLES of 0 leaves only the separator.
        for (int i = 0; i < Phase1ProposalInformation.CYCLES; i++) {
            appendFieldRow(Phase1ProposalInformation.orbitFieldName(Phase1ProposalInformation.PRIMARY_ORBITS, i), -1000);
            appendFieldRow(Phase1ProposalInformation.orbitFieldName(Phase1ProposalInformation.PARALLEL_ORBITS, i), -1000);
        }
        appendSeparator("Target of Opportunity Activations");
        // There is one row per entry of TOO_TYPES, in that array's order, named by tooFieldName.
        for (String lType : Phase1ProposalInformation.TOO_TYPES) {
            appendFieldRow(Phase1ProposalInformation.tooFieldName(lType), -1000);
        }
        appendSeparator("Multi-observatory");
        appendFieldRow(Phase1ProposalInformation.MULTI_OBSERVATORY, -1000);
        appendFieldRow(Phase1ProposalInformation.MULTI_OBSERVATORY_ROLE, -1000);
        appendWithUnit(Phase1ProposalInformation.CHANDRATIME, "ksec");
        appendWithUnit(Phase1ProposalInformation.XMM_NEWTON_KSEC, "ksec");
        appendWithUnit(Phase1ProposalInformation.NOIRLAB, "nights");
        appendWithUnit(Phase1ProposalInformation.NRAOHOURS, "hours");
        appendWithUnit(Phase1ProposalInformation.TESS_TARGETS, "targets");
        appendWithUnit(Phase1ProposalInformation.JWST, "hours");
        appendFieldRow(Phase1ProposalInformation.PRIMARY_TAC, -1000);
        appendFieldRow(Phase1ProposalInformation.PRIMARY_PROPOSAL_ID, -1000);
    }

    /**
     * Puts the editor and its label on the current line, then the unit as a plain JLabel. nextLine
     * then ends the line, so the next row starts below the unit label rather than beside it.
     */
    private void appendWithUnit(String iName, String iUnit) {
        appendEditorAndLabel(iName, 1);
        append(new JLabel(iUnit));
        nextLine();
    }
}
