package edu.belsavel.aladin.controller;

import static javax.swing.JOptionPane.DEFAULT_OPTION;
import static javax.swing.JOptionPane.QUESTION_MESSAGE;

import cds.tools.VOApp;

import edu.belsavel.aladin.AladinToolMessage;
import edu.belsavel.apt.model.AladinToolOptions;
import edu.belsavel.fov.model.AllFovMember;
import edu.belsavel.fov.model.AllFovModel;
import edu.belsavel.fov.model.FovGroupModel;
import edu.belsavel.fov.model.FovModel;
import edu.belsavel.fov.model.VoTableContainer;
import edu.belsavel.util.OneToOneMap;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.utilities.io.JarUtils;
import edu.belsavel.utilities.progress.ProgressMonitor;
import edu.belsavel.utilities.propertychange.PropertyChangeDispatcher;
import edu.belsavel.utilities.threads.TimeoutController;
import edu.belsavel.utilities.view.TinaOptionPane;

import gov.nasa.gsfc.sea.science.ApertureIF;
import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.jdom2.Document;
import org.jdom2.output.XMLOutputter;

/**
 * Mirrors the FoV tree into Aladin through script commands and VOTables. Each FoV or group shown
 * in Aladin has an entry in fVisualizedFovs that holds its folder name. The reset methods do
 * nothing for members without an entry, so the entry must exist before they are called.
 */
public class AladinFovVisualizer {

    private static final String ALADIN_SHOW_COMMANDS = "aladin.show.commands";

    // Names for all the sub-folders with specific types of VOTables for the FOV
    protected static String BRIGHT_OBJECT_NAME = "Bright Objects ";
    /**
     * Unlike the other type names, this one has no trailing space; showGuideStars appends " " or "
     * Check" itself. Each type name is prefixed directly to a base name, e.g. "Orients " + "Target
     * A" gives "Orients Target A".
     */
    protected static String GUIDE_STARS_NAME = "Guide Stars";
    protected static String ORIENT_NAME = "Orients ";
    protected static String OFF_AXIS_NAME = "Off Axis ";
    protected static String EPHEMERIS_NAME = "Epemeris ";
    protected static String SOURCES_NAME = "Sources ";

    private static float DEFAULT_ALADIN_OPACITY = 0.250111f;
    private static float MINIMUM_PLANE_OPACITY = 2.000001f; // Plane opacity below 2 has no affect on display
    private static final String OPACITY_BUTTON_NOTIFICATION = "This button will toggle between the default opacity and complete transparency for all apertures.\n\nAladin's new global opacity slider (below the aperture stack) can be used to adjust \nthe opacity for all apertures or for the selected aperture.";

    protected VOApp fAladin = null;
    protected VOAppForAladin fOurVOApp = null;
    /**
     * Keys are AllFovMember and values are the Aladin folder name, which is the member's unique
     * label when the entry was made. The map is handed to fOurVOApp in the constructor, so both
     * share the same entries.
     */
    OneToOneMap fVisualizedFovs = new OneToOneMap();
    PropertyChangeDispatcher fChangeDispatcher = new PropertyChangeDispatcher();

    protected AladinToolOptions fToolOptions = null;
    /**
     * Ensures the GC setting is sent only on the first ensureAladinFov call.
     */
    private boolean fFirstEnsure = true;
    private boolean fAfterFirstFov = true;

    // Guards against repeated attempts to interact with Aladin after Aladin becomes unresponsive.
    private boolean fIsAladinStuck = false;
    // More specifically, this is the time that we first discovered that Aladin was unresponsive. This is used to
    // pause communication for a brief time in order to reduce GUI blockage.
    private long fStuckStartTime = 0L;
    // This command is used to ensure that the Aladin VO appliaction is still connected. It does this by sending the
    // sync command.
    private StringCommand fResonseCheckCommand = new StringCommand("sync", false);
    // Indicates that a response check is in progress, so that we don't have stack up multiple checks.
    private boolean fResponseCheckInProgress = false;
    // When Aladin stops responding, we wait this many milliseconds before determining that it's really stuck.
    private static final int RESPONSE_TIMEOUT = 5000;

    /**
     * Read once when the class loads. It is the body of the dialog shown when a command times out.
     */
    private static final String CONNECTIVITY_PROBLEM_TEXT = JarUtils.getStringByBufferedReader(AladinFovVisualizer.class.getResourceAsStream("/resources/ConnectivityProblem.html"));

    /**
     * Read once at class load. Only the text "true", in any letter case, turns on logging of each
     * command and its status.
     */
    protected static boolean fShowCommandsAndStatus = Boolean.valueOf(System.getProperty(ALADIN_SHOW_COMMANDS, "false"));

    /**
     * fOurVOApp and iToolOptions must be non-null, because both are used here before any command
     * is sent.
     */
    public AladinFovVisualizer(VOApp iAladin,
            VOAppForAladin iOurVOApp,
            AladinToolOptions iToolOptions) {

        fAladin = iAladin;
        fOurVOApp = iOurVOApp;
        fToolOptions = iToolOptions;
        fOurVOApp.setFovMap(fVisualizedFovs);
        addListeners();
    }

    /**
     * Logs rather than throws when the directory cannot be made. The caller's following write then
     * fails and is reported by its own catch.
     */
    protected static void createDirectory(File iDir) {
        if (!iDir.isDirectory()) {
            if (!iDir.mkdirs()) {
                MessageLogger.getInstance().writeError(null, "Cannot create directory " + iDir);
            }
        }
    }

    void addListeners() {

        fChangeDispatcher.addPropertyChangeListener(FovModel.class, new FovModelListener(), new Vector<String>());
        fChangeDispatcher.addPropertyChangeListener(FovGroupModel.class, new FovGroupModelListener(), new Vector<String>());
        fChangeDispatcher.addPropertyChangeListener(AllFovModel.class, new AllFovModelListener(), new Vector<String>());
        fToolOptions.addPropertyChangeListener("ShowGrid", new ToolOptionsListener());
        fToolOptions.addPropertyChangeListener("AllowAladinGC", new ToolOptionsListener());
    }

    /**
     * Checks direct children only, so a member whose FoVs sit deeper returns false.
     */
    boolean hasFovChildren(AllFovMember iMember) {
        boolean lHasFovChildren = false;

        // search children for fovs.
        int lNumChildren = iMember.getChildCount();
        for (int i = 0; i < lNumChildren; ++i) {
            AllFovMember lChild = (AllFovMember) iMember.getChildAt(i);
            if (lChild instanceof FovModel) {
                lHasFovChildren = true;
            }
        }

        return lHasFovChildren;
    }

    public void add(AllFovMember iMember) {
        fChangeDispatcher.objectAdded(iMember);
        // Invalid members still go to the dispatcher, but nothing is created in Aladin for them. A
        // member that is neither a FoV nor has FoV children gets no folder.
        if (iMember.isValid()) {
            if (iMember instanceof FovModel) {
                ensureAladinFov((FovModel) iMember, null);
            } else if (hasFovChildren(iMember)) {
                ensureAladinFovGroup(iMember);
            }
        }
    }

    public void addAll(@SuppressWarnings("rawtypes") Collection iAllFovs) {
        Iterator lIter = iAllFovs.iterator();
        while (lIter.hasNext()) {
            AllFovMember lFov = (AllFovMember) lIter.next();
            add(lFov);
        }
    }

    /**
     * This method is called by the underlying infrastructure when an AllFovMember is removed from the AllFovModel.
     */
    public void remove(AllFovMember iAllFovMember) {
        // Removal events go to the member and its direct FoV children. Only the member's own map
        // entry and folder are removed here.
        fChangeDispatcher.objectRemoved(iAllFovMember);

        // Want to remove the FoV planes from Aladin.
        // Capture the children of the AllFovMember and if any of them were FovModels we need to remove them from Aladin as well.
        int lChildCount = iAllFovMember.getChildCount();
        for (int i = 0; i < lChildCount; ++i) {
            AllFovMember lChild = (AllFovMember) iAllFovMember.getChildAt(i);
            if (lChild instanceof FovModel) {
                FovModel lFov = (FovModel) lChild;
                fChangeDispatcher.objectRemoved(lFov);
            }
        }
        unensureAladinObject(iAllFovMember);
    }

    /**
     * If this is a FOV or FOV Group in Aladin remove it. Will return if this is not a FOV or FOV Group
     */
    protected void unensureAladinObject(AllFovMember iAllFovMember) {
        // A null name means the member was never shown or was already removed, so repeating a
        // removal does nothing.
        String lAladinName = getAladinName(iAllFovMember);
        if (lAladinName != null) {
            // remove from fVisualizedFovs
            fVisualizedFovs.remove(iAllFovMember);

            // Remove from Aladin
            rm(lAladinName);
        }
    }

    public void removeAll(@SuppressWarnings("rawtypes") Collection iAllFovs) {
        Iterator lIter = iAllFovs.iterator();
        while (lIter.hasNext()) {
            AllFovMember lFov = (AllFovMember) lIter.next();
            remove(lFov);
        }
    }

    /**
     * Replace everything that the FOV Group has with new FOV or Group, effectively
     */
    @SuppressWarnings("javadoc")
    protected void replace(FovGroupModel iFov) {
        // The group's folder is dropped and created again under its current unique label.
        remove(iFov);
        add(iFov);
    }

    /**
     * Replace everything that the FOV Group has with new FOV or Group, effectively.
     */
    protected void replace(FovModel iFov) {
        // Adds a plane to the main planes list in Aladin and then removes the old FoV information.
        String lAladinName = getAladinName(iFov);
        // The old FoV plane is removed first. The old folder is then renamed to the new name and
        // passed in as the existing folder, so ensureAladinFov sends the new plane into it instead
        // of making a new folder. The map entry must be removed before ensureAladinFov; otherwise
        // it finds the name and returns without rebuilding.
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            String lNewName = computeUniqueName(iFov);
            rm("*" + lFovName);
            rename(lAladinName, lNewName);
            fVisualizedFovs.remove(iFov);
            ensureAladinFov(iFov, lNewName);
        }

    }

    /**
     * This will synchronize the internal representation in the FovVisualizer with the actual JPanel on screen.
     *
     * @param iAllFovs
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void synchronizeAllFovs(Collection iAllFovs) {
        // Stale members are collected first and removed after the loop, because remove() edits
        // fVisualizedFovs and would disturb the key-set iterator.
        Iterator lIter = fVisualizedFovs.keySet().iterator();
        Vector lToRemove = new Vector();
        while (lIter.hasNext()) {
            AllFovMember lFov = (AllFovMember) lIter.next();
            if (!iAllFovs.contains(lFov)) {
                lToRemove.add(lFov);
            }
        }
        removeAll(lToRemove);

        // Members already shown are unaffected, since ensureAladinFov finds their entry and
        // returns without resending.
        addAll(iAllFovs);
    }

    /**
     * The visualizer uses an internal mapping. When a FovModel is added to the AllFovModel it will send a message
     * to the visualizer to inform it that an object was added. This function will be used by that function to
     * determine if an Aladin plane already exists.
     *
     * @return <code>true</code> if the plane already exists and did not get created, otherwise <code>false</code>
     */
    protected boolean ensureAladinFov(FovModel iFov, String iExistingFolder) {
        // Returns true when the FoV is already mapped, and then sends nothing except the one-time
        // GC setting. Nothing is created when fAladin or fOurVOApp is null, and false is still
        // returned.
        String lNewFolderName = getAladinName(iFov);
        boolean lExisted = (lNewFolderName != null);
        // Runs on the first call whether or not the FoV already existed or Aladin is present.
        if (fFirstEnsure) {
            fFirstEnsure = false;
            // Send a GC On/Off one time to Aladin
            setGCEnabled(fToolOptions.getAllowAladinGC());
        }
        if (!lExisted && fAladin != null && fOurVOApp != null) {
            // Name the folder for this FoV
            lNewFolderName = computeUniqueName(iFov);
            String lFovName = getFovName(lNewFolderName);
            // Build our FOV (and attach it to Aladin)
            fVisualizedFovs.put(iFov, lNewFolderName);

            //// Send the fovDoc To Aladin /////////////////////////////////////////////////
            // Get the DOM
            Document lDocument = iFov.getDom();
            // The bytes to send.
            byte[] lFovBytes = documentToBytes(lDocument);
            // Should we write the FOVs to a file in addition to sending them to Aladin
            boolean lWriteFovsToFile = fToolOptions.getWriteFovFiles();
            if (lWriteFovsToFile) {
                // write this file out to a location in the user's .AladinTool/FoV folder
                writeDocument(lDocument, getOutputFileName(iFov));
            }

            // documentToBytes returns null after an IOException. In that case only the error
            // message is shown, and the map entry has already been made.
            if (lFovBytes != null) {
                String lGroupName = null;
                // Name tree
                if (iExistingFolder == null) {
                    // If the FoV has a parent, then it should get filed in the parent
                    TreeNode lParent = iFov.getParent();
                    // The parent's folder is ensured first so that its name is in the map for the
                    // mv that follows. Only a FoV with an AllFovMember parent has its folder
                    // created here.
                    if (lParent instanceof AllFovMember) {
                        ensureAladinFovGroup((AllFovMember) lParent);
                        lGroupName = getAladinName((AllFovMember) lParent);
                        exec("md " + lNewFolderName);
                    }
                } else {
                    // Reached from replace(FovModel), where the old folder has already been
                    // renamed to this name, so no new folder is made.
                    lNewFolderName = iExistingFolder;
                }

                // When debugging Aladin commands, ask the user whether this FoV VOTable should be sent.
                boolean lDebugCommands = fToolOptions.getDebugAladinCommands();
                boolean lSendTable = true;
                int lChosen = 0;
                // Option 0 sends. Option 1 sends and turns debug mode off for all later commands.
                // Option 2 skips this table. Any other return value also sends.
                if (lDebugCommands) {
                    lChosen = TinaOptionPane.showOptionDialog(null,
                            "Send FoV VOTable?  " + lFovName, "Send FoV VOTable",
                            DEFAULT_OPTION, QUESTION_MESSAGE, null, sDebugOptions, sDebugOptions[lChosen]);
                    if (lChosen == 1) {
                        fToolOptions.setDebugAladinCommands(false);
                    } else if (lChosen == 2) {
                        lSendTable = false;
                    }
                }

                if (lSendTable) {
                    InputStream lFovInputStream = new ByteArrayInputStream(lFovBytes);
                    // Aladin names the plane itself; it is renamed to the name used from here on.
                    String lPlaneName = performExecution(new VOCommand(lFovInputStream, lFovName));
                    if (lPlaneName != null && !lPlaneName.isEmpty() && !lPlaneName.equals(lFovName)) {
                        rename(lPlaneName, lFovName);
                    }
                    sync();
                }

                // get rid of center and compass
                if (fAfterFirstFov) {
                    fAfterFirstFov = false;
                    exec("reticle off");
                    exec("target off");
                }

                // Set view parameters
                resetShowFov(iFov);
                // Visibility is set while the plane is still at the top level; both calls address
                // it by its "[FOV]" name.
                resetShowWholeFov(iFov);

                // Move the FoV into the target folder
                exec("mv \"" + lFovName + "\" \"" + lNewFolderName + "\"");
                // Aladin's sync never returns while an empty folder sits in another folder, so the
                // folder joins its group only once it holds the FoV plane.
                if (lGroupName != null) {
                    exec("mv \"" + lNewFolderName + "\" \"" + lGroupName + "\"");
                }

                // Add sub folders and put vo tables into them
                boolean lShowBot = iFov.getShowBotVoTables();
                // Bright-object tables go into "Bright Objects <folder>" inside the FoV folder.
                // COS parallels are shown only when the tables were requested and at least one was
                // sent.
                boolean lTablesExist = resetVoTables(iFov.getBotVoTables(), lShowBot, BRIGHT_OBJECT_NAME, lNewFolderName, lNewFolderName);
                resetShowCosParallels(lNewFolderName, lShowBot && lTablesExist);

                // generate the extent table for this FOV
                iFov.computeExtentTable();
                resetVoTables(iFov.getExtentVoTables(), iFov.getShowExtentVoTables(), ORIENT_NAME, getAladinName(iFov), getAladinName(iFov));

                // generate off Axis VoTable for this FOV
                iFov.computeOffAxisVoTable();
                resetVoTables(iFov.getOffAxisVoTables(), iFov.getShowOffAxisVoTables(), OFF_AXIS_NAME, getAladinName(iFov), getAladinName(iFov));
                resetShowOffAxisU3(iFov);

                // Display the source tables
                resetVoTables(iFov.getSourcesVoTables(), true, SOURCES_NAME, getAladinName(iFov), getAladinName(iFov));

                // Display the ephermeris
                if ((iFov.getEphemeris() != null && !iFov.getEphemeris().isEmpty())) {
                    resetVoTables(iFov.getEphemerisTables(), true, EPHEMERIS_NAME, getAladinName(iFov), getAladinName(iFov));
                }

                // collapse the tree
                collapse(lNewFolderName);

                // need to do a little plane stuff because of a bug in getting a VOTable into a folder
                exec("md Temp");
                exec("rm Temp");
            } else {
                AladinToolMessage.errorMsg("Unable to send FovsToAladin");
            }

        }
        return lExisted;
    }

    /**
     * @return The name and full path to the file into which the provided FovModel would be written, if necessary.
     * This method does NOT ensure that the provided FoV is actually written to disk
     */
    public static String getOutputFileName(FovModel iFov) {

        // Example: label "Target A 1" gives "<home>/.AladinTool/FoV/TargetA1.xml".
        return getOutputFileName(iFov.getLabel());
    }

    public static String getOutputFileName(String iBaseName) {
        // We will put the file into the $HOME/.AladinTool/FoV folder or the current folder if no home folder is defined.

        String lHomeDirName = System.getProperty("user.home");
        if (lHomeDirName == null) {
            lHomeDirName = ".";
        }
        // Only spaces are removed; other characters are kept. The current directory is used when
        // user.home is unset.
        return lHomeDirName + "/.AladinTool/FoV/" + iBaseName.replaceAll(" ", "") + ".xml";
    }

    /**
     * Write out an XML document to a file
     */
    protected static void writeDocument(Document iDocument, String iFileName) {

        File lFile = new File(iFileName);

        // The parent of the canonical path is created before the stream opens. Any exception is
        // reported and printed, not thrown.
        try {

            // make sure the directory exists
            File fCanonicalFile = lFile.getCanonicalFile();
            File fParent = fCanonicalFile.getParentFile();

            createDirectory(fParent);

            XMLOutputter lXMLOutputter = new XMLOutputter();
            // try-with-resources closes the stream even when output throws.
            try (FileOutputStream lStream = new FileOutputStream(lFile)) {
                lXMLOutputter.output(iDocument, lStream);
            }
        } catch (Exception ex) {
            AladinToolMessage.errorMsg("Exception writing: " + lFile);
            ex.printStackTrace();
        }
    }

    /**
     * Write out bytes to a file
     */
    public static void writeBytes(String iFileName, byte[] b) {

        File lFile = new File(iFileName);

        try {

            // make sure the directory exists
            File lCanonicalFile = lFile.getCanonicalFile();
            File lParent = lCanonicalFile.getParentFile();

            createDirectory(lParent);

            try (FileOutputStream lStream = new FileOutputStream(lFile)) {
                lStream.write(b);
            }
        } catch (Exception ex) {
            AladinToolMessage.errorMsg("Exception writing: " + lFile);
            ex.printStackTrace();
        }
    }

    protected boolean ensureAladinFovGroup(AllFovMember iGroup) {
        // same as ensureAladinFov but for FOV Groups
        String lGroupName = getAladinName(iGroup);
        boolean lExisted = (lGroupName != null);
        // Returns true when the group is already mapped. The folder name is the group's unique
        // label.
        if (!lExisted && fAladin != null && fOurVOApp != null) {
            // Name the folder for this FoV
            lGroupName = computeUniqueName(iGroup);
            // Build our FOV (and attach it to Aladin)
            fVisualizedFovs.put(iGroup, lGroupName);
            exec("md " + lGroupName);
        }
        return lExisted;
    }

    /**
     * Plane ids are wrapped in double quotes so that names with spaces pass as one argument.
     */
    protected void rm(String iPlaneId) {
        exec("rm \"" + iPlaneId + "\"");
    }

    protected void collapse(String iPlaneId) {
        exec("collapse \"" + iPlaneId + "\"");
    }

    @SuppressWarnings("unused")
    protected void expand(String iPlaneId) {
        exec("expand \"" + iPlaneId + "\"");
    }

    protected void showFov(String iFovName) {
        exec("show \"" + iFovName + "\"");
    }

    protected void hideFov(String iFovName) {
        exec("hide \"" + iFovName + "\"");
    }

    @SuppressWarnings("javadoc")
    public void sync() {
        exec("sync");
    }

    // Options for an option dialog
    static final String[] sDebugOptions = {"Send This", "Send All", "No"};

    /**
     * Calls fAladin directly, bypassing performExecution, so no timeout or stuck check applies.
     * "Send All" turns debug mode off and still sends this command; "No" drops it.
     */
    private void execAsDebug(String iCommand) {
        int lChosen = 0;
        lChosen = TinaOptionPane.showOptionDialog(null,
                "Send command?  " + iCommand, "Send Aladin Command",
                DEFAULT_OPTION, QUESTION_MESSAGE, null, sDebugOptions, sDebugOptions[lChosen]);
        if (lChosen == 1) {
            fToolOptions.setDebugAladinCommands(false);
        } else if (lChosen == 2) {
            return;
        }

        AladinToolMessage.debugMsg(iCommand);
        fAladin.execCommand(iCommand);
    }

    public void exec(String iCommand) {
        exec(iCommand, false);
    }

    /**
     * With debug commands on, every command goes through the confirmation dialog and
     * iWaitForReponse is not used.
     */
    public void exec(String iCommand, boolean iWaitForReponse) {
        boolean lDebugCommands = fToolOptions.getDebugAladinCommands();
        if (lDebugCommands) {
            execAsDebug(iCommand);
            return;
        }

        performExecution(new StringCommand(iCommand, iWaitForReponse));
    }

    /**
     * A null file does nothing. A null plane name uses the file path as the plane name.
     */
    public void loadFromFile(String iFile, String iPlaneName) {
        if (iFile != null) {
            if (iPlaneName == null) {
                iPlaneName = iFile;
            }
            String lCommand = "get File(\"" + iFile + "\",\"" + iPlaneName + "\")";
            exec(lCommand);
        }
    }

    /**
     * Move the selected layer to the top of the stack.
     */
    public void moveToTop(String iPlaneName) {
        exec("createplane TEMP"); // temporarily move this plane out of the main context so that it can be identified unambiguously.
        exec("mv \"" + iPlaneName + "\" TEMP");
        // Hit this plane with an rm TEMP. rm usually moves the plane to the parents but rming
        // a plane in the main context moves it to the top.
        rm("TEMP");
    }

    protected void rename(String iOldPlaneId, String iNewPlaneId) {
        exec("rename \"" + iOldPlaneId + "\" \"" + iNewPlaneId + "\"");
    }

    public void exec(@SuppressWarnings("rawtypes") Vector iCommandList) {
        Iterator lIter = iCommandList.iterator();
        while (lIter.hasNext()) {
            exec((String) lIter.next());
        }
    }

    /**
     * Returns null when output fails, so callers must check for it.
     */
    protected byte[] documentToBytes(Document iDocument) {
        byte[] lArray = null;

        // Turn the jdom document into bytes that we can pass to Aladin
        ByteArrayOutputStream iOutStream = new ByteArrayOutputStream();

        XMLOutputter lXMLOutputter = new XMLOutputter();
        try {
            lXMLOutputter.output(iDocument, iOutStream);
            lArray = iOutStream.toByteArray();
        } catch (IOException e) {
            AladinToolMessage.errorMsg("Error writing document to bytes " + e);
            e.printStackTrace();
        }

        return lArray;
    }

    @SuppressWarnings("javadoc")
    public static String getFovName(String iBaseName) {
        return iBaseName + " [FOV]";
    }

    @SuppressWarnings("javadoc")
    protected String getVoTableName(String iTableType, String iBaseName) {
        return iTableType + iBaseName;
    }

    @SuppressWarnings("javadoc")
    public static String computeUniqueName(AllFovMember iFov) {
        // The unique label is both the map value and the folder name, so a label change needs
        // resetLabel to rename the folder and the plane.
        return iFov.getUniqueLabel();
    }

    @SuppressWarnings("javadoc")
    protected String getAladinName(AllFovMember iMember) {
        return (String) fVisualizedFovs.get(iMember);
    }

    @SuppressWarnings("javadoc")
    protected void resetLabel(FovModel iFov) {
        // The map is updated first. The folder and FoV plane are then renamed, and each table
        // folder is removed under the old name and rebuilt under the new one.
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lOldFovName = getFovName(lAladinName);
            String lNewName = computeUniqueName(iFov);
            String lNewFovName = getFovName(lNewName);
            // Remove FOV from our list and put it back in with a new name
            fVisualizedFovs.remove(iFov);
            fVisualizedFovs.put(iFov, lNewName);
            // Now update Aladin
            rename(lAladinName, lNewName);
            rename(lOldFovName, lNewFovName);
            // Update BoT VOTables
            boolean lShowBot = iFov.getShowBotVoTables();
            boolean lTablesExist = resetVoTables(iFov.getBotVoTables(), lShowBot, BRIGHT_OBJECT_NAME, lAladinName, lNewName);
            resetShowCosParallels(lNewName, lShowBot && lTablesExist);

            // Update Extent VOTables
            resetVoTables(iFov.getExtentVoTables(), iFov.getShowExtentVoTables(), ORIENT_NAME, lAladinName, lNewName);

            // Update Off Axis VOTables
            resetVoTables(iFov.getOffAxisVoTables(), iFov.getShowOffAxisVoTables(), OFF_AXIS_NAME, lAladinName, lNewName);
        }
    }

    /**
     * This method sets the visibility of all of the VoTables.
     *
     */
    protected boolean resetVoTables(Vector<Vector<VoTableContainer>> iTableList, boolean iShow, String iTableType, String iOldBaseName, String iNewBaseName) {
        // The "<type><old base>" folder is removed every time. "<type><new base>" is rebuilt only
        // when iShow is set and the list has entries, so hiding is done by not rebuilding. A null
        // iOldBaseName (FoV not in the map) does nothing and returns false. Returns true only if
        // at least one table container was processed while iShow was set.
        boolean lAnyTables = false;
        if (iOldBaseName != null) {

            String lOldBotFolderName = getVoTableName(iTableType, iOldBaseName);
            String lNewBotFolderName = getVoTableName(iTableType, iNewBaseName);
            rm(lOldBotFolderName);
            if (iShow) {
                if (iTableList != null && iTableList.size() > 0) {
                    // need to do a little plane stuff because of a bug in getting a VOTable into a folder
                    exec("md " + lNewBotFolderName);

                    // An empty base name, as used for the guide-star check around a centre, leaves
                    // the folder at the top level instead of inside a FoV folder.
                    if (!iNewBaseName.isEmpty()) {
                        exec("mv \"" + lNewBotFolderName + "\" \"" + iNewBaseName + "\"");
                    }

                    // The bright object list is now a vector so it is easy to use the same
                    // code to display bright objects, guide stars, orients etc.
                    for (Vector<VoTableContainer> lTables : iTableList) {
                        if (lTables != null) {
                            for (VoTableContainer lVo : lTables) {
                                lAnyTables = true;
                                String lPlaneId = lVo.getName();
                                byte[] lVoBytes = lVo.getVoTable().getBytes();
                                // We want to control the display of the VoTables.

                                boolean lDebugCommands = fToolOptions.getDebugAladinCommands();
                                boolean lSendTable = true;
                                int lChosen = 0;
                                if (lDebugCommands) {
                                    lChosen = TinaOptionPane.showOptionDialog(null,
                                            "Send VOTable?  " + lPlaneId, "Send VOTable",
                                            DEFAULT_OPTION, QUESTION_MESSAGE, null, sDebugOptions, sDebugOptions[lChosen]);
                                    if (lChosen == 1) {
                                        fToolOptions.setDebugAladinCommands(false);
                                    } else if (lChosen == 2) {
                                        lSendTable = false;
                                    }
                                }

                                if (lSendTable) {
                                    // The name returned by putVOTable replaces the requested one,
                                    // so the set and mv commands below address the plane Aladin
                                    // actually created. When the table is skipped in debug mode,
                                    // the requested name is kept.
                                    lPlaneId = performExecution(new VOCommand(new ByteArrayInputStream(lVoBytes), lPlaneId));
                                }

                                boolean lWriteFovsToFile = fToolOptions.getWriteFovFiles();
                                if (lWriteFovsToFile) {
                                    // The file name comes from the plane id with spaces removed,
                                    // under the FoV output folder.
                                    writeBytes(getOutputFileName(lPlaneId), lVoBytes);
                                }

                                String lColor = lVo.getColor();
                                if (lColor != null) {
                                    exec("set \"" + lPlaneId + "\" Color=" + lColor);
                                }

                                String lShape = lVo.getShape();
                                if (lShape != null) {
                                    exec("set \"" + lPlaneId + "\" Shape=" + lShape);
                                }

                                exec("mv \"" + lPlaneId + "\" \"" + lNewBotFolderName + "\"");
                            }

                            // Runs once per non-null inner vector, including an empty one.
                            exec("collapse \"" + lNewBotFolderName + "\"");
                        }
                    }
                }
                sync();
                if (!iShow) {
                    hideFov(lNewBotFolderName);
                }
            }
        }

        return lAnyTables;
    }

    /**
     * Returns true if the list contains at least one VoTable.
     *
     */
    protected boolean hasVoTables(Vector<Vector<VoTableContainer>> iTableList) {
        // True as soon as any inner vector holds an element. A null or empty outer list, or only
        // null inner vectors, gives false. Unlike resetVoTables, it sends nothing.
        boolean lAnyTables = false;

        if (iTableList != null && iTableList.size() > 0) {
            for (Vector<VoTableContainer> lTables : iTableList) {
                if (lTables != null) {
                    for (@SuppressWarnings("unused") VoTableContainer lVo : lTables) {
                        lAnyTables = true;
                    }
                }
            }
        }

        return lAnyTables;
    }

    @SuppressWarnings("javadoc")
    public void sendVoTablePlane(String iVoTable, String iName) {
        InputStream lFovInputStream =
                new ByteArrayInputStream(iVoTable.getBytes());
        performExecution(new VOCommand(lFovInputStream, iName));
        sync();
    }

    /**
     * Checks if Aladin is available.
     *
     * @return true if another Aladin command can currently be sent.
     */
    public boolean isVisualizerAvailable() {
        // False only while performExecution is inside its try block.
        return !fResponseCheckInProgress;
    }

    /**
     * Either executes the provided command directly, or in a different thread with a timeout, depending on whether
     * it is expected to get a response from Aladin.  For the latter kind, a harmless request for a response is sent
     * in a separate thread with that timeout.  By default, commands are released while the request for a response is
     * in progress.
     *
     * @param iCommand
     * @return String returned by the command, if it is expected to have one, empty String otherwise.
     */
    public String performExecution(final Command iCommand) {

        // While stuck, every command in the RESPONSE_TIMEOUT window (5000 ms) after the timeout is
        // dropped and "" is returned without contacting Aladin. The first command after that
        // window clears the flag and is tried again.
        if (fIsAladinStuck) {
            if (System.currentTimeMillis() - fStuckStartTime < RESPONSE_TIMEOUT) {
                return "";
            }
            fIsAladinStuck = false;
        }

        try {
            fResponseCheckInProgress = true;

            // Only one thing runs under the timeout. A command that waits for a response runs
            // itself there, and its result is discarded. Any other command first sends the sync
            // probe there; only if the probe answers in time does the command run on this thread
            // and return its status.
            TimeoutController.execute(new Runnable() {
                @Override
                public void run() {
                    if (iCommand.shouldWaitForRepsonse()) {
                        iCommand.execute();
                    } else {
                        fResonseCheckCommand.execute();
                    }
                }
            }, RESPONSE_TIMEOUT);

            if (iCommand.shouldWaitForRepsonse()) {
                return "";
            }

            // The probe answered in time, so the command itself runs here without a timeout.
            return iCommand.execute();
        } catch (TimeoutController.TimeoutException e) {
            // The dialog defaults to "Pause" (index 1), which keeps the stuck window that starts
            // now. "Ignore" clears the flag so the next command is tried at once. The command that
            // timed out is not retried.
            fIsAladinStuck = true;
            fStuckStartTime = System.currentTimeMillis();
            String[] sDialogOptions = {"Ignore", "Pause"};
            int lResult = TinaOptionPane.showOptionDialog(null,
                    CONNECTIVITY_PROBLEM_TEXT,
                    "Communication problems with Aladin.",
                    DEFAULT_OPTION, QUESTION_MESSAGE, null, sDialogOptions, 1);
            if (lResult == 0) {
                // ("Ignore")
                fIsAladinStuck = false;
            }
            return "";
        } finally {
            // Cleared on every path, including a timeout, so isVisualizerAvailable reports true
            // again afterwards.
            fResponseCheckInProgress = false;
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetShowCosParallels(String iBaseName, boolean iShow) {
        String lFovName = getFovName(iBaseName);
        setFovComponentShown("\"" + lFovName + "\"/COS.LAPT*", iShow);
    }

    @SuppressWarnings("javadoc")
    protected void resetLabel(FovGroupModel iFov) {
        String lAladinName = getAladinName(iFov);
        // Only the group folder is renamed; FoVs inside keep their names.
        if (lAladinName != null) {
            String lNewName = computeUniqueName(iFov);
            fVisualizedFovs.remove(iFov);
            fVisualizedFovs.put(iFov, lNewName);
            String lCommand = "rename \"" + lAladinName + "\" \"" + lNewName + "\"";
            exec(lCommand);
        }
    }

    /**
     * This method sends an Aladin command to change ra and dec.
     *
     */
    protected void resetTarget(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            String lTarget = iFov.getCurrentTarget(true);
            exec("set \"" + lFovName + "\" Target=" + lTarget);
        }
    }

    /**
     * This method sends an Aladin command to actually show or hide the FoV
     */
    protected void resetShowFov(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            if (iFov.getShow()) {
                showFov(lFovName);
            } else {
                hideFov(lFovName);
            }
        }
    }

    /**
     * This is the only method that needs to be worried about the ability to see one or more aperture.
     *
     * @param iFov
     */
    @SuppressWarnings("rawtypes")
	protected void resetShowWholeFov(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            Vector lFovApertures = iFov.getFovApertures();
            boolean lOtherFovsExist = lFovApertures != null && lFovApertures.size() > 0;
            if (iFov.getShowWholeFov()) {
                if (lOtherFovsExist) {
                    setFovComponentShown("\"" + lFovName + "\"/*", true);
                }
            } else {
                if (lOtherFovsExist) {
                    setFovComponentShown("\"" + lFovName + "\"/*", false);
                }
                // If FlyingC check the Mosaic and display just it.
                if (iFov.getShowSingleMosaic() && iFov.getMosaicAperture() != null) {
                    ApertureIF lAperture = iFov.getMosaicAperture();
                    if (lAperture != null) {
                        setFovComponentShown("\"" + lFovName + "\"/" + lAperture.getAladinName(), true);
                        setFovComponentShown("\"" + lFovName + "\"/OLG:*", true);
                        // Update the opacity if necessary, because Aladin resets to default whenever visibility updates
                        setFovOpacity("\"" + lFovName + "\"/" + lAperture.getAladinName(), iFov.getNumPlanes(), iFov.getShowOpacity());
                    }
                } else if (iFov.getShowSingleAperture() || iFov.getAperturesToDraw().isEmpty()) {
                    ApertureIF lAperture = iFov.getPrimaryAperture();
                    if (lAperture != null) {
                        setFovComponentShown("\"" + lFovName + "\"/" + lAperture.getAladinName(), true);
                        setFovComponentShown("\"" + lFovName + "\"/OLG:*", true); // The aperture offset line
                        // Update the opacity if necessary, because Aladin resets to default whenever visibility updates
                        setFovOpacity("\"" + lFovName + "\"/" + lAperture.getAladinName(), iFov.getNumPlanes(), iFov.getShowOpacity());
                    }
                    Collection lParallelApertures = iFov.getParallelApertures();
                    Iterator lIter = lParallelApertures.iterator();
                    while (lIter.hasNext()) {
                        ApertureIF lParAp = (ApertureIF) lIter.next();
                        setFovComponentShown("\"" + lFovName + "\"/" + lParAp.getAladinName(), true);
                        // Update the opacity if necessary, because Aladin resets to default whenever visibility updates
                        setFovOpacity("\"" + lFovName + "\"/" + lParAp.getAladinName(), iFov.getNumPlanes(), iFov.getShowOpacity());
                    }
                } else {
                    // Check the individiual aps here.
                    Collection lAperturesToDraw = iFov.getAperturesToDraw();
                    Iterator lIter = lAperturesToDraw.iterator();
                    while (lIter.hasNext()) {
                        ApertureIF lApToDraw = (ApertureIF) lIter.next();
                        setFovComponentShown("\"" + lFovName + "\"/" + lApToDraw.getAladinName(), true);
                        setFovComponentShown("\"" + lFovName + "\"/OLG:*", true); // The aperture offset line
                        // Update the opacity if necessary, because Aladin resets to default whenever visibility updates
                        setFovOpacity("\"" + lFovName + "\"/" + lApToDraw.getAladinName(), iFov.getNumPlanes(), iFov.getShowOpacity());
                    }

                }
            }

            // Bright Objects & On Silicon
            // first test if any VOTables exists, if they don't we can't give the user the option to toggle.
            boolean lShowBot = iFov.getShowBotVoTables();
            boolean lTablesExist = hasVoTables(iFov.getBotVoTables());
            resetShowCosParallels(lAladinName, lShowBot && lTablesExist);
            resetShowU3(iFov);
            resetShowCircles(iFov);
            resetShowOffsetLine(iFov);
            resetShowOffsetAxes(iFov);
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetShowU3(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            setFovComponentShown("\"" + lFovName + "\"/Orient:U3", iFov.getShowExtentVoTables());
        }
    }


    @SuppressWarnings("javadoc")
    protected void resetShowOffAxisU3(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            setFovComponentShown("\"" + lFovName + "\"/OffAxis:U3", true);
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetShowCircles(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            if (iFov.getShowCircles()) {
                setFovComponentShown("\"" + lFovName + "\"/Circles:*", true);
            } else {
                setFovComponentShown("\"" + lFovName + "\"/Circles:*", false);
            }
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetShowOffsetLine(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            if (iFov.getShowOffsetLine()) {
                setFovComponentShown("\"" + lFovName + "\"/OLG:OffsetLine", true);
            } else {
                setFovComponentShown("\"" + lFovName + "\"/OLG:OffsetLine", false);
            }
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetShowOffsetAxes(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            if (iFov.getShowOffsetAxes()) {
                setFovComponentShown("\"" + lFovName + "\"/OLG:OffsetAxes", true);
            } else {
                setFovComponentShown("\"" + lFovName + "\"/OLG:OffsetAxes", false);
            }
        }
    }

    @SuppressWarnings("javadoc")
    protected void setFovComponentShown(String iComponent, boolean iShown) {
        exec("set " + iComponent + " Status=" + (iShown ? "shown" : "hidden"));
    }

    @SuppressWarnings("javadoc")
    private void setFovOpacity(String iComponent, int iNumPlanes, boolean iOpaque) {
        // Calculate the opacity for one aperture based on the total number of planes
        // iNumPlanes is the number of *layers* displayed i.e. apertures + vo tables
        float lOpacity;

        // A hidden FoV gets opacity 0. Otherwise the value is 0.250111 / iNumPlanes * 100: 5
        // planes give about 5.0, and 20 planes give about 1.25, which is raised to 2.000001. An
        // iNumPlanes of 0 gives positive infinity under float division rather than an exception.
        if (!iOpaque) {
            lOpacity = 0;
        } else {
            /**
             * TODO get opacity from Options panel
             */
            lOpacity = DEFAULT_ALADIN_OPACITY / iNumPlanes * 100;
            //Plane opacity below 2 has no affect on display
            if (lOpacity <= 2) {
                lOpacity = MINIMUM_PLANE_OPACITY;
            }
        }
        exec("set " + iComponent + " Opacity=" + Float.toString(lOpacity));
    }

    @SuppressWarnings("javadoc")
    protected void resetFovRollable(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            boolean lRollable = iFov.getRollable();
            exec("set \"" + lFovName + "\" Rollable=" + lRollable);
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetFovMovable(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);
            boolean lMovable = iFov.getMovable();
            exec("set \"" + lFovName + "\" Movable=" + lMovable);
        }
    }

    @SuppressWarnings("javadoc")
    protected void resetFovOrient(FovModel iFov) {
        String lAladinName = getAladinName(iFov);
        if (lAladinName != null) {
            String lFovName = getFovName(lAladinName);

            // Use the proposed orient while it has a value, otherwise fall back to the real orient.
            String lProposedOrient = iFov.getProposedOrient();
            // getProposedOrient must not return null. An empty string means there is no proposed
            // orient, so the real orient is used.
            String lOrient = (lProposedOrient.equals("")) ? iFov.getOrient() : lProposedOrient;
            exec("set \"" + lFovName + "\" Roll=" + lOrient);
        }
    }

    /**
     * Set the grid flag on aladin
     *
     * @param iGridEnabled
     */
    protected void setGridEnabled(boolean iGridEnabled) {
        // toggle the grid flag
        if (iGridEnabled) {
            exec("grid on");
        } else {
            exec("grid off");
        }
    }

    /**
     * Turns GC on or off.
     *
     * @param iGCEnabled
     */
    protected void setGCEnabled(boolean iGCEnabled) {
        if (iGCEnabled) {
            exec("gc on");
        } else {
            exec("gc off");
        }
    }

    /**
     * This is being added to make sure that if the user hits the grid on/off button then the grid will actually
     * change
     *
     */
    class ToolOptionsListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String lProp = evt.getPropertyName();
            if ("ShowGrid".equals(lProp)) {
                boolean lShowGrid = fToolOptions.getShowGrid();
                setGridEnabled(lShowGrid);
            } else if ("AllowAladinGC".equals(lProp)) {
                boolean lAllowGC = fToolOptions.getAllowAladinGC();
                setGCEnabled(lAllowGC);
            }
        }
    }

    /**
     * This listener receives changes to the state of the ImagerFovModel etc. and updates the appropriate Aladin values
     */
    class FovModelListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String lProp = evt.getPropertyName();
            FovModel lFov = (FovModel) evt.getSource();
            // Any event from an invalid or out-of-context FoV removes it from Aladin instead.
            // ensureAladinFov runs before the property checks, so the first event from an unseen
            // FoV creates it with its current state. lExisted is then false.
            if (lFov.isValid() && lFov.getInContext()) {
                // Put this FoV into Aladin if necessary.
                // lExisted is true then the Fov existed already.
                boolean lExisted = ensureAladinFov(lFov, null);

                // Get the name that we want
                String lAladinName = getAladinName(lFov);

                if ("PrimaryAperture".equals(lProp)
                        || "ReferenceAperture".equals(lProp)
                        || "ParAps".equals(lProp)
                        || "XYOffset".equals(lProp)
                        || "UseNicFocus".equals(lProp)
                        || "AutoWfc3Fov".equals(lProp)
                        || "ProposedXYOffset".equals(lProp)
                        || "ApertureMap".equals(lProp)
                        || "PatternOffset".equals(lProp)
                        || "SecondaryPatternOffset".equals(lProp)) {
                    // Geometry changes need the whole plane rebuilt. replace does that only for a
                    // FoV that was already shown, because one created by this event already has
                    // the new geometry. The tables are recomputed either way.
                    if (lExisted) {
                        replace(lFov);
                    }
                    // regenerate the extent table for this FOV
                    lFov.computeExtentTable();
                    lFov.computeOffAxisVoTable();
                } else if ("UniqueLabel".equals(lProp)) {
                    resetLabel(lFov);
                } else if ("Show".equals(lProp)) {
                    resetShowFov(lFov);
                } else if ("ShowWholeFov".equals(lProp)) {
                    resetShowWholeFov(lFov);
                } else if ("ShowVoTables".equals(lProp)) {
                    boolean lTablesExist = resetVoTables(lFov.getBotVoTables(), lFov.getShowBotVoTables(), BRIGHT_OBJECT_NAME, lAladinName, lAladinName);
                    resetShowCosParallels(getAladinName(lFov), lFov.getShowBotVoTables() && lTablesExist);
                } else if ("ShowExtentVoTables".equals(lProp)) {
                    resetVoTables(lFov.getExtentVoTables(), lFov.getShowExtentVoTables(), ORIENT_NAME, lAladinName, lAladinName);
                    resetShowU3(lFov);
                } else if ("ShowSingleAperture".equals(lProp)
                        || "ShowSingleMosaic".equals(lProp)) {
                    resetShowWholeFov(lFov);
                } else if ("ShowOpacity".equals(lProp)){
                    TinaOptionPane.showMessageDialog(null,OPACITY_BUTTON_NOTIFICATION, "OPACITY_BUTTON_NOTIFICATION");
                    resetShowWholeFov(lFov);
                } else if ("ShowCircles".equals(lProp)) {
                    resetShowCircles(lFov);
                } else if ("ShowOffsetLine".equals(lProp)) {
                    resetShowOffsetLine(lFov);
                } else if ("ShowOffsetAxes".equals(lProp)) {
                    resetShowOffsetAxes(lFov);
                } else if ("Target".equals(lProp)
                        || "ProposedTarget".equals(lProp)
                        || "PmBaseTarget".equals(lProp)) {
                    if (lExisted) {
                        // With proper motion applied and a base target set, a target change
                        // rebuilds the whole FoV. Otherwise only Target is set on the existing
                        // plane.
                        if (fToolOptions.getApplyProperMotion() && !"".equals(lFov.getPmBaseTarget())) {
                            replace(lFov);
                        } else {
                            resetTarget(lFov);
                        }
                        //regenerate the extent table for this FOV
                        lFov.computeExtentTable();
                        lFov.computeOffAxisVoTable();
                    }
                } else if ("ScanEndTarget".equals(lProp)) {
                    // Unlike Target, this replaces even a FoV just created by ensureAladinFov,
                    // since replace needs only a map entry.
                    replace(lFov);
                    //regenerate the extent table for this FOV
                    lFov.computeExtentTable();
                    lFov.computeOffAxisVoTable();
                } else if ("Rollable".equals(lProp)) {
                    resetFovRollable(lFov);
                } else if ("Movable".equals(lProp)) {
                    resetFovMovable(lFov);
                } else if ("Orient".equals(lProp) || "ProposedOrient".equals(lProp)) {
                    // A FoV created in this event only has Roll set on its new plane. One that
                    // already existed is rebuilt.
                    if (lExisted) {
                        replace(lFov);
                    } else {
                        resetFovOrient(lFov);
                    }
                } else if ("VoTables".equals(lProp)) {
                    boolean lTablesExist = resetVoTables(lFov.getBotVoTables(), lFov.getShowBotVoTables(), BRIGHT_OBJECT_NAME, lAladinName, lAladinName);
                    resetShowCosParallels(getAladinName(lFov), lFov.getShowBotVoTables() && lTablesExist);
                } else if ("ExtentVoTables".equals(lProp)) {
                    resetVoTables(lFov.getExtentVoTables(), lFov.getShowExtentVoTables(), ORIENT_NAME, lAladinName, lAladinName);
                } else if ("OffAxisVoTables".equals(lProp)) {
                    resetVoTables(lFov.getOffAxisVoTables(), lFov.getShowOffAxisVoTables(), OFF_AXIS_NAME, lAladinName, lAladinName);
                } else if ("SourceVoTables".equals(lProp)) {
                    resetVoTables(lFov.getSourcesVoTables(), true, SOURCES_NAME, lAladinName, lAladinName);
                } else if ("LoadImageCommand".equals(lProp)) {
                    String lCommand = (String) evt.getNewValue();
                    // Sent with wait-for-response, so it runs inside the timed thread and its
                    // status is not returned.
                    exec(lCommand, true);
                } else if ("MoveToTop".equals(lProp)) {
                    // Move the folder containing this FoV to the top.
                    TreeNode lParent = lFov.getParent();
                    // Nothing moves when the FoV's parent is not an AllFovMember.
                    if (lParent instanceof AllFovMember) {
                        String lFolderName = getAladinName((AllFovMember) lParent);
                        moveToTop(lFolderName);
                    }
                }
            } else {
                // Remove this FoV from Aladin
                unensureAladinObject(lFov);
            }
        }
    }

    /**
     * Display the guide stars from the fov.
     *
     * @param iFov to display
     */
    public void showGuideStars(FovModel iFov, Coords iCenter) {
        // With a centre, tables go into the top-level folder "Guide Stars Check". Without one,
        // they go into "Guide Stars <folder>" inside the FoV's folder; if the FoV is not in the
        // map, its name is null and resetVoTables does nothing. Progress is indeterminate (-1.0)
        // during the fetch and is set to 100 afterwards, even when no stars are found.
        if (iFov != null) {
            String lTask = (iCenter != null) ? "Potential Guide Stars" : iFov + " Guide Stars";
            String lAladinName = (iCenter != null) ? "" : getAladinName(iFov);
            String lTableType = (iCenter != null) ? GUIDE_STARS_NAME + " Check" : GUIDE_STARS_NAME + " ";
            ProgressMonitor.setProgress(lTask, -1.0);

            Vector<Vector<VoTableContainer>> guideStarVoTables = iFov.getGuideStarVoTables(iCenter);
            if (guideStarVoTables != null && !guideStarVoTables.isEmpty()) {
                resetVoTables(
                        guideStarVoTables,
                        true,
                        lTableType,
                        lAladinName,
                        lAladinName
                );
            } else {
                TinaOptionPane.showMessageDialog(null, "No Guide Stars Found");
            }

            ProgressMonitor.setProgress(lTask, 100.0);
        }
    }

    public VOApp getFAladin() {
        return fAladin;
    }

    /**
     * Listens to changes of FOV group models and updates the corresponding Aladin folders.
     *
     */
    class FovGroupModelListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String lProp = evt.getPropertyName();
            FovGroupModel lFovGroup = (FovGroupModel) evt.getSource();
            if ("UniqueLabel".equals(lProp)) {
                resetLabel(lFovGroup);
            } else if ("MoveToTop".equals(lProp)) {
                String lFolderName = getAladinName(lFovGroup);
                moveToTop(lFolderName);
            }
        }
    }

    /**
     * Listen to changes in the AllFovModel
     *
     */
    class AllFovModelListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String lProp = evt.getPropertyName();
            AllFovMember lFovGroup = (AllFovMember) evt.getSource();
            if ("MoveToTop".equals(lProp)) {
                String lFolderName = getAladinName(lFovGroup);
                moveToTop(lFolderName);
            }
        }
    }

    /**
     *This is an interface for a command to be run.
     */
    private interface Command {

        /**
         * Executes the command.  Does not check for a thread timeout.
         * @return the String returned from the command.
         */
        String execute();

        /**
         * @return true if the command is expected to return a String.
         */
        boolean shouldWaitForRepsonse();

        /**
         * For debug purposes.
         * @return String representing the command.
         */
        String commandString();
    }

    /**
     * This command is normally a String command sent to the Aladin VO Application.
     */
    private class StringCommand implements Command {

        private final String fCommand;

        private final boolean fWaitForResponse;

        public StringCommand(String iCommand, boolean iWaitForReponse) {
            fCommand = iCommand;
            fWaitForResponse = iWaitForReponse;
        }

        @Override
        public String execute() {
            // Returns "" without sending when there is no Aladin instance.
            if (fAladin == null) {
                return "";
            }

            if (fShowCommandsAndStatus) {
                AladinToolMessage.debugMsg("Executing command: " + fCommand);
            }
            String lStatus = fAladin.execCommand(fCommand);
            if (fShowCommandsAndStatus) {
                AladinToolMessage.debugMsg("Status: " + lStatus);
            }
            return lStatus;
        }

        @Override
        public boolean shouldWaitForRepsonse() {
            return fWaitForResponse;
        }

        @Override
        public String commandString() {
            return fCommand;
        }
    }

    /**
     * This command sends a FOV VOTable, given as a stream of bytes, to the Aladin VO application.
     */
    private class VOCommand implements Command {

        private final InputStream fFovInputStream;

        private final String fFovName;

        public VOCommand(InputStream iFovInputStream, String iFovName) {
            fFovInputStream = iFovInputStream;
            fFovName = iFovName;
        }

        @Override
        public String execute() {
            if (fShowCommandsAndStatus) {
                AladinToolMessage.debugMsg("Sending FOV VO Table: " + fFovName);
            }
            // The returned status is used by resetVoTables as the name of the created plane.
            String lStatus = fAladin.putVOTable(fOurVOApp, fFovInputStream, fFovName);
            if (fShowCommandsAndStatus) {
                AladinToolMessage.debugMsg("Status: " + lStatus);
            }
            return lStatus;
        }

        @Override
        public boolean shouldWaitForRepsonse() {
            // Always false, so a VOTable is sent on the calling thread after the sync probe
            // answers.
            return false;
        }

        @Override
        public String commandString() {
            return "VOCommand: Put FOV VO Table for " + fFovName;
        }
    }
}
