package edu.belsavel.visitplanner.engine.casm.fileengine;

import edu.belsavel.apt.hst.hst.rps2.casmdescriptions.YearDay;
import edu.belsavel.apt.model.toolinterfaces.SpikeExportHelper;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.VpVisit;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.visits.SpikeVisit;
import edu.belsavel.schedulability.model.StSchedulabilityAncillaryData;
import edu.belsavel.schedulability.model.StSchedulabilityVisitResults;
import edu.belsavel.tina.controller.AbstractTinaController;
import edu.belsavel.tina.model.ProposalPhase;
import edu.belsavel.utilities.ExceptionStack;
import edu.belsavel.utilities.ExecServer;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.view.TinaOptionPane;
import edu.belsavel.visitplanner.engine.casm.CasmController;
import edu.belsavel.visitplanner.engine.casm.CasmEngine;
import edu.belsavel.visitplanner.engine.casm.CasmEngineDefinition;
import edu.belsavel.visitplanner.engine.casm.CasmEngineException;
import edu.belsavel.visitplanner.engine.casm.CasmProposal;
import edu.belsavel.visitplanner.engine.casm.CasmVisit;
import edu.belsavel.visitplanner.model.StSchedulabilityProposalResults;
import edu.belsavel.visitplanner.model.StSchedulabilityResults;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom2.JDOMException;

/**
 * A concrete implementation of a CasmEngine that uses the file system as
 * backdoor for its communication with CASM. It still uses the  sockets to
 * start CASM execution
 *
 */

public class CasmFileEngine extends CasmEngine<SpikeVisit> {
    private static final String CASM_NOT_RUN_MESSAGE = "CASM not run because Expansion Only was requested.";
    private static String sLogFilePath = null;

    public static final String sToolSubDir = "visit-planner";
    public static final String sToolCacheDir = "VP-cache";

    public static boolean sStartCasm = true;
    protected String fToolSubdiretory = "visit-planner";
    private CasmController casmController;
    private String fCurrentVisitString;
    private boolean casmSucceeded;
    private String casmMessage;
    private String fHost = "127.0.0.1";
    private ExecServer fExec;
    private volatile boolean fConnected = false;
    private static final String fSkyGridMode = "nil";

    protected String fControlFileNameRoot = "";


    protected CasmEngineDefinition sEngineDefinition = null;
    protected boolean sMetaDataInitialized = false;
    private static final SimpleDateFormat MODIFIED_SOGS_DATE_FORMATTER = new SimpleDateFormat("yyyy.DDD-HH-mm-ss");

    private static final String FS = System.getProperty("file.separator");


    static {
        // Resolves the log file path once per class load. Example: casmOutputLog="/tmp/logs/"
        // becomes /tmp/logs/casmOutput.log. A bare name such as "out.log" has no separator, so it
        // keeps its file name and goes in the default directory.
        String lDefaultPath = System.getProperty("user.home") + File.separator + ".VisitPlanner" + File.separator;
        // Handle the fact that sometimes this property is set to the empty string
        String lLogPath = System.getProperty("casmOutputLog", lDefaultPath);
        if (lLogPath.equals("")) {
            lLogPath = lDefaultPath;
        }

        if (lLogPath.endsWith(File.separator)) {
            lLogPath += "casmOutput.log";
        }

        // First should be the dir.
        int lLastPathPart = lLogPath.lastIndexOf(File.separatorChar);
        // With no separator, lastIndexOf gives -1, so the whole value is the file name and
        // substring(0, 0) leaves an empty directory.
        String lLogFileName = (lLastPathPart == -1) ? lLogPath : lLogPath.substring(lLastPathPart + 1);
        lLogPath = lLogPath.substring(0, lLastPathPart + 1);

        if ("".equals(lLogPath)) {
            lLogPath = lDefaultPath;
        }

        File lVisitPlannerDir = new File(lLogPath);
        // If the directory cannot be created, the default directory is used with the same file
        // name.
        if (!lVisitPlannerDir.exists() && !lVisitPlannerDir.mkdirs()) {
            System.out.println("Defaulting VP Dir");
            lVisitPlannerDir = new File(lDefaultPath);
        }
        sLogFilePath = new File(lVisitPlannerDir, lLogFileName).getAbsolutePath();
    }

    public CasmFileEngine() throws CasmEngineException, IOException {
        // Must run before reading the control file root, because it sets sEngineDefinition.
        initializeMetaData();
        fControlFileNameRoot = sEngineDefinition.getControlFileNameRoot();
        // With sStartCasm false, CASM is started lazily on the first executeCasm or
        // sendCasmCommand.
        if (sStartCasm) {
            startCasm();
        }
    }

    /**
     * Sets the current visit string.  This is the text that user see in messages and is stored away
     * to help identify exactly what classes were being processing to get the results that we are seeing.
     *
     * @param iCurrentVisitString The "labeling" of the group.
     */
    public void setCurrentVisitString(String iCurrentVisitString) {
        fCurrentVisitString = iCurrentVisitString;
    }

    /**
     * Gets current visit string. See the setCurrentVisitString method.
     *
     * @return the current visit string
     */
    public String getCurrentVisitString() {
        return fCurrentVisitString;
    }

    /**
     * Returns <code>false</code> if any are not internal.
     *
     * @param iVisits The visits to test.
     * @return false if they are not all internal.
     */
    private final boolean allInternal(SpikeVisit[] iVisits) {
        // An empty array yields false, because the flag starts false and the loop never runs.
        boolean lAllAreInternal = false;
        for (int i = 0; i < iVisits.length; i++) {
            lAllAreInternal = iVisits[i].getSpikeIsInternal();
            if (!lAllAreInternal) {
                break;
            }
        }
        return lAllAreInternal;
    }

    /**
     * Creates the CASM file I/O object for the visits, covering their combined date range.
     *
     * @param iSpikeVisits The visits to find.
     * @return a CasmFileIo object.
     */
    protected CasmFileIo getCasmIO(SpikeVisit[] iSpikeVisits) {
        return new CasmFileIo(iSpikeVisits, getWindowsStartDate(iSpikeVisits), getWindowsEndDate(iSpikeVisits));
    }

    /**
     * Finds the latest end date of the visits.
     *
     * @param myEarliest the visits to search
     * @return the latest end date, or null if there are no visits
     */
    private Date getWindowsEndDate(SpikeVisit[] myEarliest) {
        // Returns null for an empty array. The first visit's end date is taken without comparison.
        Date latest = null;
        for (SpikeVisit v : myEarliest) {
            if (latest == null || latest.before(v.getEndDate())) {
                latest = v.getEndDate();
            }
        }
        return latest;
    }

    /**
     * Finds the earliest start date of the visits.
     *
     * @param myEarliest the visits to search
     * @return the earliest start date, or null if there are no visits
     */
    private Date getWindowsStartDate(SpikeVisit[] myEarliest) {
        // Returns null for an empty array. The first visit's start date is taken without
        // comparison.
        Date earliest = null;
        for (SpikeVisit v : myEarliest) {
            if (earliest == null || earliest.after(v.getStartDate())) {
                earliest = v.getStartDate();
            }
        }
        return earliest;
    }

    /**
     * ***** Overridden from CasmEngine.
     *
     * @see edu.belsavel.visitplanner.engine.casm.CasmEngine#computeVisitSchedulingWindows(java.util.List,
     * java.util.Date, java.util.Date, boolean, boolean, boolean)
     */
    @Override
    public StSchedulabilityResults computeVisitSchedulingWindows(List<SpikeVisit> iVisits, Date iStartDate, Date iEndDate,
                                                                 boolean iExpandOnly, boolean iReadOnly, boolean iSearchPath) {

        Date lRequestEndDate;
        Date lRequestStartDate = new Date();

        StSchedulabilityResults lWindows = null;

        try {
            fCurrentVisitString = getLinkSetString(iVisits);
            SpikeVisit[] lSpikeVisits = iVisits.toArray(new SpikeVisit[0]);
            // The phase and cycle of the first visit's proposal are used for every proposal in the
            // set. An empty list fails in getLinkSetString, and the catch block then returns an
            // error result with no visit results.
            ProposalPhase lProposalPhase = lSpikeVisits[0].getSpikeProposal().getSpikeProposalPhase();
            String lProposalCycle = lSpikeVisits[0].getSpikeProposal().getSpikeProposalCycle();

            CasmFileIo lCasmIo = getCasmIO(lSpikeVisits);
            lRequestEndDate = null;
            if (iReadOnly) {
                lRequestEndDate = new Date();
                // The read-only path skips input file creation and CASM, and passes true as the
                // read-only flag.
                lWindows = lCasmIo.getCasmResults(
                        lRequestStartDate,
                        lRequestEndDate,
                        this,
                        true,
                        iSearchPath);
            } // If valid CASM files can be created...
            else if (lCasmIo.createInputFiles(iExpandOnly)) {
                // Expand Only stops after creating the input files; CASM is not run.
                if (iExpandOnly) {
                    // Expand Only is reported through the catch block below, so this request
                    // always returns the fatal-error result, with the marker message in its
                    // diagnostic.
                    throw new Exception(CASM_NOT_RUN_MESSAGE);
                }

                executeCasm(lCasmIo.getProposals(), lProposalPhase, lProposalCycle);

                // get results
                lRequestEndDate = new Date();
                lWindows = lCasmIo.getCasmResults(
                        lRequestStartDate,
                        lRequestEndDate,
                        this,
                        iReadOnly,
                        iSearchPath);
            } else { // No valid CASM inputs could be made, so report the visits as always schedulable.
                // The always-schedulable results cover the earliest start to the latest end across
                // the visits.
                lWindows = AlwaysSchedulableResultsGenerator.getAlwaysSchedulableResultsGeneratorInstance().
                        getEngineResults(lSpikeVisits, getWindowsStartDate(lSpikeVisits),
                                getWindowsEndDate(lSpikeVisits), lRequestStartDate, new Date());
            }
        } catch (Exception lException) {
            // The marker is compared by reference, which matches because the Expand Only branch
            // throws this very constant. Stack traces are printed only when Expand Only was
            // requested and some other failure occurred.
            if (iExpandOnly && lException.getMessage() != CASM_NOT_RUN_MESSAGE) {
                lException.printStackTrace();
            }
            lRequestEndDate = new Date();

            // create proposal-level results
            StSchedulabilityProposalResults[] lProposalsResults = new StSchedulabilityProposalResults[1];

            // create visit-level results
            StSchedulabilityVisitResults[] lVisitsResults = new StSchedulabilityVisitResults[iVisits.size()];
            for (int i = 0; i < lVisitsResults.length; i++) {
                lVisitsResults[i]
                        = new StSchedulabilityVisitResults(
                        iVisits.get(i),
                        null,
                        new Diagnostic[0],
                        new StSchedulabilityAncillaryData[0]);
            }

            // stuff visit results into proposal and release proposal results
            lProposalsResults[0]
                    = new StSchedulabilityProposalResults(
                    -1, /* proposal ID */
                    lVisitsResults,
                    new Diagnostic[0],
                    new StSchedulabilityAncillaryData[0]);

            // stuff proposal results into engine and release engine results
            lWindows = new StSchedulabilityResults(
                    "Manager Engine",
                    lRequestStartDate,
                    lRequestEndDate,
                    lProposalsResults,
                    new Diagnostic[]{
                            new Diagnostic(
                                    this,
                                    this,
                                    Diagnostic.ERROR,
                                    "Fatal error encountered while computing schedulabilty!",
                                    ExceptionStack.getStackTrace(lException))},
                    new StSchedulabilityAncillaryData[0]);
        }
        return lWindows;
    }

    /**
     * This routine will create files for each input visit.
     *
     * @param iOutputDir the directory to put the file in.
     * @param iVisits    The visits needed to create the file for.
     * @throws CasmEngineException
     * @throws IOException
     */
    public void createExportFiles(File iOutputDir, List<SpikeVisit> iVisits) throws CasmEngineException, IOException {
        fCurrentVisitString = getLinkSetString(iVisits);
        SpikeVisit[] lSpikeVisits = iVisits.toArray(new SpikeVisit[0]);
        CasmFileIo lCasmIo = getCasmIO(lSpikeVisits);
        lCasmIo.createExportFiles(iOutputDir);
    }

    /**
     * equals is coded like this so we can find engines in an engine collection independently of any of their state
     *
     * @param iObject the object to compare with
     * @return true if the object is a CasmFileEngine
     */
    @Override
    public boolean equals(Object iObject) {
        // This is not a good implementation but will stop complaints about overriding equals but not hashcode.
        return iObject != null && iObject.getClass() == CasmFileEngine.class;
    }

    /**
     * Simply return the "1" for now.
     *
     * @return 1
     */
    @Override
    public int hashCode() {
        return 1;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // private methods
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Returns a label for the link set: the id of the only visit, or the number of visits
     * followed by the id of the first one.
     *
     * @param iLinkSet the link set that will get a link set string.
     * @return the label for the link set
     */
    protected String getLinkSetString(List<SpikeVisit> iLinkSet) {
        // The label starts with a space. Example: one visit V1 gives " V1"; three visits give " 3
        // Linked Visits [V1 ...]". An empty list throws.
        String lResult = " ";
        int lVisitsInSet = iLinkSet.size();
        String lVisitId = iLinkSet.get(0).toString();
        if (lVisitsInSet == 1) {
            lResult += lVisitId;
        } else {
            lResult += lVisitsInSet + " Linked Visits ["
                    + lVisitId
                    + " ...]";
        }

        return lResult;
    }

    /**
     * Starts CASM if needed and issues the commands for all proposals.
     *
     * @param iProposals     the array of CasmProposal that will be sent.
     * @param iProposalPhase the phase of the proposal.
     * @param iProposalCycle the cycle of the proposal.
     */
    protected void executeCasm(CasmProposal[] iProposals,
                               ProposalPhase iProposalPhase,
                               String iProposalCycle) throws CasmEngineException {
        if (casmController == null) {
            startCasm();
        }

        // When CASM is not connected, no command is sent and no error is raised.
        if (fConnected) {
            // Issue command for each proposal.
            for (int i = 0; i < iProposals.length; i++) {
                try {
                    String lGyroMode = getGyroMode(iProposals[i]);
                    String lCasmCommand = getCasmCommand(iProposals[i],
                            iProposals[i].getDirectory(),
                            iProposalPhase, iProposalCycle, lGyroMode);

                    sendCasmCommand(lCasmCommand);

                    // The first proposal that fails stops the loop, and the remaining proposals
                    // are not sent. Every failure is rethrown as a CasmEngineException carrying
                    // only the message.
                    if (!casmSucceeded) {
                        throw new CasmEngineException(casmMessage);
                    }
                } catch (Exception lException) {
                    CasmEngineException e = new CasmEngineException(lException.getMessage());
                    throw e;
                }
            }
        }
    }

    /**
     * Issue commands to Casm. Wait for completion.
     *
     * @param iCommand CASM command
     * @throws Exception
     */
    public final synchronized void sendCasmCommand(String iCommand) throws Exception {
        // TODO: use MessageLogger
        System.out.println("Sending Command: " + iCommand);
        if (casmController == null) {
            startCasm();
        }
        casmController.sendCommand(iCommand);

        // Blocks until casmFinished is called. The caller reads casmSucceeded and casmMessage only
        // after this returns.
        waitForCasm();

    }

    /**
     * @param iProp
     * @return if the first visit has a specified gyromode, return that
     * gyromode.  Otherwise, the proposal's operational default gyromode.
     */
    private String getGyroMode(CasmProposal iProp) {
        // The first visit's gyro mode overrides the proposal default only when it is non-null and
        // non-empty. A proposal with no visits uses the default.
        String lRetMode = iProp.getSpikeProposal().getGyroModeOperationalDefault();
        if (iProp.getVisits().length > 0) {
            CasmVisit lfirstVisit = iProp.getVisits()[0];
            String lMode = lfirstVisit.getSpikeVisit().getSpikeGyroMode();
            if (lMode != null && !"".equals(lMode)) {
                lRetMode = lMode;
            }
        }
        return lRetMode;
    }

    /**
     * Creates a new controller and starts the Casm ExecServer using a CasmProgram
     *
     * @throws CasmEngineException
     */
    private void startCasm() throws CasmEngineException {
        casmController = new CasmController(fHost, 0);
        casmController.setEngine(this);
        // The port is read back from the controller after it is constructed and handed to CASM, so
        // the client knows where to connect.
        int port = casmController.getPort();
        String[] lCasmProgram = getCasmProgram(fHost, port);

        try {
            // When apt.vp.manualcasmconnect is true, no process is launched. The user starts the
            // Lisp client by hand on the port shown.
            if (Boolean.getBoolean("apt.vp.manualcasmconnect")) {
                showManualCasmConnectPopup(port);
            }
            else {
                fExec = new ExecServer(lCasmProgram);
                fExec.startExec();
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        stopCasm();
                    } catch (CasmEngineException lStopException) {
                        System.err.println("Could not stop CASM: " + lStopException.getMessage());
                    }
                }));
            }

            fConnected = false;
            // The timeout counts one-second attempts. It is read from the vp.casmConnectTimeout
            // property and falls back to the controller's maximum. It is reset to false first so a
            // previous connection is not counted.
            waitForCasmConnect(Long.getLong("vp.casmConnectTimeout", casmController.maxConnectAttempts));
            // If CASM never connects and the process has not failed, nothing is thrown here.
            // fConnected stays false, and executeCasm then sends no commands. fExec is only set on
            // the automatic path, so the manual path skips these checks.
            if (fExec != null) {
                if (fExec.getException() != null) {
                    fExec.getException().fillInStackTrace();
                    throw fExec.getException();
                } else if (fExec.getExitStatus() != 0) {
                    throw new Exception("CASM failed with exit status " + fExec.getExitStatus());
                }
            }
        } catch (Exception lException) {
            throw new CasmEngineException(lException.getMessage(), lException);
        }
    }

    private static void showManualCasmConnectPopup(int port) {
        TinaOptionPane.showMessageDialog(null, "Please click OK, then manually connect CASM from an active session in Lisp on port " + port + "\n"
                        + "The connection can be initiated using this command: (make-casm-client :host \"localhost\" :port " + port + ")",
                "Start CASM", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Kills the CASM program from within Lisp
     *
     * @throws CasmEngineException
     */
    private void stopCasm() throws CasmEngineException {
        try {
            casmController.sendCommand("(exit)");
        } catch (Exception lException) {
            throw new CasmEngineException(lException.getMessage());
        }
    }

    /**
     * Returns the configured CASM program
     *
     * @param host
     * @param port
     * @return CASM program
     */
    private String[] getCasmProgram(String host, int port) {
        String lCasmInstallationDirectoryName = sEngineDefinition.getInstallationDirectory();
        File lCasmInstallationDirectory = new File(lCasmInstallationDirectoryName);
        String lProgramFile = new File(lCasmInstallationDirectory, sEngineDefinition.getProgramFileName()).getAbsolutePath();
        boolean lMsWindows = System.getProperty("os.name").startsWith("Windows");

        // Always ten arguments. On non-Windows systems element 1 is an empty string but is still
        // passed.
        String[] lCasmCommand = new String[10];
        lCasmCommand[0] = lProgramFile;
        lCasmCommand[1] = lMsWindows ? "+c" : "";
        lCasmCommand[2] = "-d";
        // Lisp only understands "/", so the log path is converted.
        lCasmCommand[3] = replaceBackSlashesWithForwardSlashes(sLogFilePath);
        lCasmCommand[4] = "-qq";
        lCasmCommand[5] = "-batch";
        lCasmCommand[6] = "--";
        lCasmCommand[7] = ":run-casm-client";
        lCasmCommand[8] = host;
        lCasmCommand[9] = Integer.toString(port);

        return lCasmCommand;
    }

    /**
     * Returs the constructed CASM command
     *
     * @param iProposal
     * @param iProposalWorkPlace
     * @param iProposalPhase
     * @param iProposalCycle
     * @return CASM command
     */
    private String getCasmCommand(CasmProposal iProposal,
                                  File iProposalWorkPlace,
                                  ProposalPhase iProposalPhase,
                                  String iProposalCycle,
                                  String iGyroMode) {
        String Id = String.valueOf(iProposal.getId());
        // The work place is <proposal dir>/visit-planner/, with a trailing separator.
        String lWorkPlaceDirectoryString = iProposalWorkPlace.getAbsolutePath() + FS + fToolSubdiretory + FS;
        String lCasmInstallationDirectoryName = sEngineDefinition.getInstallationDirectory();
        String lCasmInstallationDirectory = new File(
                lCasmInstallationDirectoryName).getAbsolutePath() + FS;

        List<String> lCommandList = new Vector<String>();

        lCommandList.add("(run-casm-with-args ");
        lCommandList.add(Id);

        StringBuffer lVisitTriplets = new StringBuffer();
        lVisitTriplets.append('('); // Start the list

        // Make a triplet for every visit, minus the commas.
        boolean first = true;
        // Each visit becomes "(id date roll)", with nil for a missing date or roll. Visits are
        // separated by single spaces. Example for two visits: "((1 nil nil) (2 <date> 45))".
        for (CasmVisit v : iProposal.getVisits()) {
            if (!first) lVisitTriplets.append(' ');// the delimiter

            lVisitTriplets.append('(');

            //VisitID
            lVisitTriplets.append(v.getId());
            lVisitTriplets.append(' ');
            //Execution Date OR nil
            Date exec = v.getExecutionDate();
            lVisitTriplets.append((exec == null) ? fSkyGridMode : MODIFIED_SOGS_DATE_FORMATTER.format(exec));
            lVisitTriplets.append(' ');
            //Execution Roll OR nil
            lVisitTriplets.append((v.getExecutionRoll() == null) ? fSkyGridMode : v.getExecutionRoll());

            lVisitTriplets.append(')');
            first = false;
        }

        lVisitTriplets.append(')'); // End the list.

        lCommandList.add(lVisitTriplets.toString());

        lCommandList.add(replaceBackSlashesWithForwardSlashes(lCasmInstallationDirectory));

        lCommandList.add(getCasmControlRootName(iProposalPhase, iProposalCycle, iGyroMode));

        lCommandList.add(replaceBackSlashesWithForwardSlashes(lWorkPlaceDirectoryString));

        // Scheduling window
        Date lStart = iProposal.getSpikeProposal().getSchedulingStart();
        Date lEnd = iProposal.getSpikeProposal().getSchedulingEnd();
        StringBuffer lRange = new StringBuffer();
        // Both scheduling bounds are needed for "(start end)"; if either is missing, "(nil)" is
        // sent.
        if (lStart != null && lEnd != null) {
            lRange.append('(');
            lRange.append(YearDay.FORMATTER.format(lStart));
            lRange.append(" ");
            lRange.append(YearDay.FORMATTER.format(lEnd));
            lRange.append(')');
        } else {
            lRange.append("(nil)");
        }
        lCommandList.add(lRange.toString());

        lCommandList.add(fSkyGridMode);

        lCommandList.add(")");

        System.out.println(lCommandList);
        StringBuffer lCommand = new StringBuffer(lCommandList.get(0));
        // Elements 1 to size-2 are each quoted. The opening element and the closing ")" are not:
        // the loop stops before the last one, and " )" is appended instead. Example:
        // (run-casm-with-args "12" "((1 nil nil) (2 <yyyy.DDD-HH-mm-ss> 45))" "/casm/" "phase2-2g"
        // "/work/visit-planner/" "(nil)" "nil" ).
        for (int i = 1; i < lCommandList.size() - 1; i++) {
            lCommand.append(" \"");
            lCommand.append(lCommandList.get(i));
            lCommand.append("\"");
        }
        lCommand.append(" )");

        return lCommand.toString();
    }

    /**
     * Returns the root CASM control file name, used to base name for top-level roll file
     *
     * @param iProposalPhase
     * @param iProposalCycle
     * @return String
     */
    protected String getCasmControlRootName(ProposalPhase iProposalPhase, String iProposalCycle, String iGyroMode) {
        String lControlName = "";

        // An unapproved phase only distinguishes 1G; 2G and 3G both map to phase1-3g. An approved
        // phase needs a 3G, 2G or 1G prefix, and any other mode throws. iGyroMode must not be
        // null.
        if (!iProposalPhase.isApproved()) {
            if (iGyroMode.startsWith("1G")) {
                lControlName = "phase1-1g";
            } else {
                lControlName = "phase1-3g";
            }
        } else if (iGyroMode.startsWith("3G")) {
            lControlName += "phase2-3g";
        } else if (iGyroMode.startsWith("2G")) {
            lControlName += "phase2-2g";
        } else if (iGyroMode.startsWith("1G")) {
            lControlName += "phase2-1g";
        } else {
            throw new UnsupportedOperationException("CASM does not have control files for Gyro Mode=" + iGyroMode + ".");
        }

        return lControlName;
    }

    /**
     * Blocks until Casm finishes
     */
    public synchronized void waitForCasm() {
        boolean wait = true;
        while (wait) {
            try {
                // Returns after the first notification. An interrupt is swallowed and waiting
                // resumes.
                wait();
                wait = false;

            } catch (InterruptedException e) {
                // TODO: use MessageLogger
            }
        }
    }

    /**
     * Waits a predefined amount of time until Casm connects.
     */
    public synchronized void waitForCasmConnect(long iConnectAttempts) {
        int i = 0;
        // fConnected is polled once per second. An interrupted wait does not count as an attempt.
        while (i < iConnectAttempts && !fConnected) {
            try {
                System.err.println("Waiting for CASM " + i + " s");
                wait(1000);
                i++;

            } catch (InterruptedException e) {
                // TODO: use MessageLogger
            }
        }
        if (fConnected) {
            System.err.println("CASM detected after " + i + "s");
        } else {
            System.err.println("Failed to connect to CASM after " + i + "s");
        }
    }

    /**
     * Sets the fConnected flag to true
     */
    public void connected() {
        fConnected = true;
    }

    /*
     * Invokes threads waiting for Casm to finish.
     */
    public synchronized void casmFinished(boolean success, String message) {
        // The outcome is stored before notifyAll, so a thread released from waitForCasm sees this
        // command's result.
        casmSucceeded = success;
        casmMessage = message;

        notifyAll();
    }

    /**
     * Initialization routine for meta data.
     *
     * @throws edu.belsavel.visitplanner.engine.casm.CasmEngineException
     * @throws IOException
     */
    protected synchronized void initializeMetaData() throws CasmEngineException, IOException {
        // sEngineDefinition and the flag are instance fields, so each engine loads the definition
        // once and later calls do nothing.
        if (!sMetaDataInitialized) {
            sEngineDefinition = new XmlCasmEngineDefinition("CasmFileEngineDefinition.xml");
            sMetaDataInitialized = true;
        }

    }

    /**
     * Fixes paths because we are running on windows. LISP only understands "/" as a path separator.
     *
     * @param iOldString the path.
     * @return The fixed path.
     */
    private static final String replaceBackSlashesWithForwardSlashes(String iOldString) {
        // The regex "\\\\" matches one backslash, so "C:\casm\" becomes "C:/casm/".
        return iOldString.replaceAll("\\\\", "/");
    }

    // Strangely, a CASM engine generating a Links.af file doesn't. We send a command to CASM.
    // CASM then writes the file.  So this doesn't need the results from the the links... method.
    @Override
    public String generateLinksAF(List<VpVisit> iVisitList, SpikeExportHelper.Links_Af_Output iOutputType) {
        MessageLogger.getInstance().writeDebug(this, "Generating Links Af File");
        String lCasmOutputIdentifier = null;
        switch (iOutputType) {
            case LINKSET:
                lCasmOutputIdentifier = "link";
                break;
            case PROPOSAL:
                lCasmOutputIdentifier = "prop";
                break;
            default:
                return "Don't know how to export Links.af by " + iOutputType;
        }
        SpikeVisit[] lSpikeVisits = iVisitList.toArray(new SpikeVisit[]{});
        CasmFileIo lCasmIo = getCasmIO(lSpikeVisits);

        if (!lCasmIo.createLinksAfFiles()) {
            return "Failed to make the files needed to export Links.af file.";
        }

        // The input files exist, so have CASM write the Links.af for each proposal.
        Set<CasmProposal> lProposals = new TreeSet<CasmProposal>(Arrays.asList(lCasmIo.getProposals()));

        // Returns at the first proposal that fails with a message naming the failure. It returns
        // null only when every proposal succeeded.
        for (CasmProposal lProp : lProposals) {
            try {
                // The canonical path is used here, while getCasmCommand uses the absolute path.
                String lWorkPlaceDirectoryString = lProp.getDirectory().getCanonicalFile().getAbsolutePath() + FS + fToolSubdiretory + FS;
                String lCommand = makeLinksAfExportCommand(lProp, lCasmOutputIdentifier,
                        lWorkPlaceDirectoryString);
                sendCasmCommand(lCommand);
            } catch (JDOMException e) {
                System.err.println("Couldn't read constraint file.");
                e.printStackTrace();
                return "Couldn't read constraint file.";
            } catch (CasmEngineException e) {
                System.err.println("Couldn't make an engine to do the export.");
                e.printStackTrace();
                return "Couldn't make an engine to do the export.";
            } catch (IOException e) {
                System.err.println("Couldn't read constraint file.");
                e.printStackTrace();
                return "Couldn't read constraint file.";
            } catch (Exception e) {
                System.err.println("Failed for unknown reason.");
                e.printStackTrace();
                return "Failed for unknown reason.";
            }
            MessageLogger.getInstance().writeDebug(this, "Successfully made " + lProp.getId() + "-Links.af. (and a bunch of other files)");
        }
        return null; //Nothing went wrong.
    }

    /**
     * Builds the CASM command that generates the Links.af file for a proposal.
     */
    private String makeLinksAfExportCommand(CasmProposal iProp, String iCasmOutputIdentifier, String iWorkPlaceDirectoryString) {


        // The af, ppw and report output all go to the same trans directory.
        String lOutputDir = replaceBackSlashesWithForwardSlashes(iWorkPlaceDirectoryString + "trans" + FS);

        // Example: (generate-link-af :proposal-id 12 :proposal-revision "<lib>" :output-by :link
        // :af-dir ".../trans/" ...). The af, ppw and report output all share the trans directory.
        return "(generate-link-af :proposal-id " + iProp.getId() +
                " :proposal-revision \"" + AbstractTinaController.getProposalLibraryVersion() + "\"" +
                " :output-by :" + iCasmOutputIdentifier +
                " :af-dir \"" + lOutputDir + "\"" + //Where should the output files go.
                " :ppw-dir \"" + lOutputDir + "\"" +
                " :report-dir \"" + lOutputDir + "\"" +
                " :definitions-dir \"" + replaceBackSlashesWithForwardSlashes(iWorkPlaceDirectoryString + "casm-vdfs" + FS) + "\")";
    }

    // For debugging purposes only.
    public static void main(String[] args) {
        showManualCasmConnectPopup(123);
    }


}
