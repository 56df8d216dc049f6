/*
 * Keeps a tree of field-of-view models in step with the current selection and hands it to an
 * Aladin visualizer. Selection changes and document property changes arrive as listener calls, and
 * each is posted to the FoV thread. There updateFovs rebuilds the two trees, and
 * forwardDocumentChange tells the affected FoVs which aspect changed. fFovs and fGroups hold their
 * models across rebuilds. Aladin starts only on request: startAladin hooks an adapter to both tree
 * models before the first rebuild. The tool also imports targets from a VOTable and answers extent
 * requests with a throwaway FovModel.
 */
package edu.belsavel.aladin;

import cds.tools.VOApp;

import edu.belsavel.aladin.controller.AladinFovAdapter;
import edu.belsavel.aladin.controller.AladinFovVisualizer;
import edu.belsavel.aladin.controller.VOAppForAladin;
import edu.belsavel.apt.controller.jwst.JwstVisitAdapter;
import edu.belsavel.apt.controller.jwst.JwstVisitFov;
import edu.belsavel.apt.model.AladinToolOptions;
import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtent;
import edu.belsavel.apt.model.toolinterfaces.ExposureExtentProvider;
import edu.belsavel.apt.model.toolinterfaces.aladin.AladinExposure;
import edu.belsavel.apt.model.toolinterfaces.bot.BotExposureCopy;
import edu.belsavel.fov.model.AllFovMember;
import edu.belsavel.fov.model.AllFovModel;
import edu.belsavel.fov.model.FovGroupModel;
import edu.belsavel.fov.model.FovModel;
import edu.belsavel.hst.apt.model.HstExposureSpecification;
import edu.belsavel.hst.apt.model.HstProposalSpecification;
import edu.belsavel.hst.apt.model.HstVisitSpecification;
import edu.belsavel.jwst.apt.model.JwstObservation;
import edu.belsavel.jwst.apt.model.JwstVisit;
import edu.belsavel.tina.controller.AbstractTinaToolController;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.tina.controller.TinaContextListener;
import edu.belsavel.tina.model.CreationAction;
import edu.belsavel.tina.model.TinaDocument;
import edu.belsavel.tina.model.TinaDocumentElement;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * The Aladin tool: shows the fields of view of the selected exposures in Aladin (started in this
 * program), one folder per visit holding one folder per exposure copy; a JWST visit is a field
 * of view of its own. Moving or rolling a field of view in Aladin moves the exposure's target or
 * sets its visit's orient. It also gives the Bright Object Tool the sky extent of an exposure
 * copy's field of view.
 */
public class AladinTool extends AbstractTinaToolController implements TinaContextListener, ExposureExtentProvider {

    /**
     * The property's value is passed to Aladin.launch as is; when it is unset, the launch gets
     * null.
     */
    private static final String ALADIN_OPTIONS_PROPERTY = "aladin.options";

    /**
     * Display options passed to the visualizer and to the VOApp bridge; they also hold the
     * ApplyProperMotion flag, whose listeners update each FoV's epoch.
     */
    private final AladinToolOptions fOptions = new AladinToolOptions();
    private final AllFovModel fRoot = new AllFovModel();
    /**
     * The adapter created in startAladin listens to this model and to the visits model, so both
     * trees reach Aladin.
     */
    private final DefaultTreeModel fTreeModel = new DefaultTreeModel(fRoot);
    /** The FoVs that are visits of their own (JWST): a second tree, whose root is their folder. */
    private final AllFovModel fVisitsRoot = new AllFovModel();
    private final DefaultTreeModel fVisitsTreeModel = new DefaultTreeModel(fVisitsRoot);
    /**
     * One FoV model per selected exposure copy, keyed by identity, so two copies that are equal
     * still get separate models; an entry stays for as long as its copy stays selected.
     */
    private final Map<AladinExposure, FovModel> fFovs = new IdentityHashMap<>();
    /**
     * Keyed by identity by the HST visit, or by the document for copies with no HST visit above
     * them; the groups are emptied and refilled on each rebuild.
     */
    private final Map<TinaDocumentElement, FovGroupModel> fGroups = new IdentityHashMap<>();
    /**
     * Null until Aladin is launched; the launch is skipped once it is set.
     */
    private VOApp fAladin = null;
    /**
     * Null until Aladin is started, so getVisualizer can return null.
     */
    private AladinFovVisualizer fVisualizer = null;
    private final JLabel fStatus = new JLabel(" ");

    public AladinTool() {
        fToolName = "Aladin";
        fToolShortName = "Aladin";
        fToolTipText = "Shows the fields of view of the selected exposures in Aladin";
        // When the ApplyProperMotion option changes, each current FoV gets the new epoch on the
        // FoV thread: today while the option is on, null once it is off.
        addApplyProperMotionListener(e -> AllFovMember.invokeOnFovThread(() -> fFovs.values().forEach(f -> f.setProperMotionEpoch(getPmEpoch()))));
    }

    @Override
    public Icon getToolIcon() {
        return null;
    }

    @Override
    public boolean isDocumentTypeSupported(List<String> iDocumentTypes) {
        // The tool is offered for HST and JWST documents only.
        return iDocumentTypes.contains(TinaDocument.ObservatoryName.HST.toString())
                || iDocumentTypes.contains(TinaDocument.ObservatoryName.JWST.toString());
    }

    @Override
    public void setContext(TinaContext iContext) {
        super.setContext(iContext);
        // Only the listed properties are watched; each event is handed to documentChanged, which
        // moves the work to the FoV thread.
        iContext.addPropertyChangeListener(FixedTarget.class, e -> documentChanged(e), new Vector<>(List.of(FixedTarget.COORDINATES)));
        iContext.addPropertyChangeListener(HstVisitSpecification.class, e -> documentChanged(e), new Vector<>(List.of(HstVisitSpecification.ORIENT)));
        // forwardDocumentChange treats TARGET as a target change and the other three properties as
        // aperture changes.
        iContext.addPropertyChangeListener(HstExposureSpecification.class, e -> documentChanged(e),
                new Vector<>(List.of(HstExposureSpecification.TARGET, HstExposureSpecification.CONFIG, HstExposureSpecification.APERTURE,
                        HstExposureSpecification.SPECTRAL_ELEMENT)));
        // For a JWST visit, forwardDocumentChange reads the event's new value to learn which field
        // changed.
        iContext.addPropertyChangeListener(JwstVisit.class, e -> documentChanged(e), new Vector<>(List.of(JwstVisit.OBSERVATION_PROPERTY)));
    }

    @Override
    public JComponent getNewView(int iLocation) {
        JPanel lPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton lStart = new JButton("Start Aladin");
        lStart.addActionListener(e -> startAladin());
        JToggleButton lGrid = new JToggleButton("Grid");
        // Each toggle reads the button state on the event thread and applies it on the FoV thread.
        lGrid.addActionListener(e -> AllFovMember.invokeOnFovThread(() -> fOptions.setShowGrid(lGrid.isSelected())));
        JToggleButton lHide = new JToggleButton("Hide FoVs");
        // Applies to the FoVs in fFovs at the time of the click.
        lHide.addActionListener(e -> AllFovMember.invokeOnFovThread(() -> fFovs.values().forEach(f -> f.setShow(!lHide.isSelected()))));
        JToggleButton lTransparent = new JToggleButton("Transparent");
        lTransparent.addActionListener(e -> AllFovMember.invokeOnFovThread(
                () -> fFovs.values().forEach(f -> f.setShowOpacity(!lTransparent.isSelected()))));
        JToggleButton lOrients = new JToggleButton("Orients");
        lOrients.addActionListener(e -> AllFovMember.invokeOnFovThread(() -> {
            // Orients is stored in the options as well as set on each current FoV.
            fOptions.setShowExtentVoTables(lOrients.isSelected());
            fFovs.values().forEach(f -> f.setShowExtentVoTables(lOrients.isSelected()));
        }));
        // Starts selected, matching a FoV's Bright Object tables being shown by default.
        JToggleButton lBrightObjects = new JToggleButton("Bright Objects", true);
        lBrightObjects.setToolTipText("Shows the Bright Object Tool's latest results with the fields of view");
        lBrightObjects.addActionListener(e -> AllFovMember.invokeOnFovThread(() -> fFovs.values().forEach(f -> {
            f.setShowBotVoTables(lBrightObjects.isSelected());
            // botDataChanged is called after the flag is set, as updateFovs does after a rebuild.
            f.botDataChanged();
        })));
        JButton lGuideStars = new JButton("Guide Stars");
        lGuideStars.addActionListener(e -> AllFovMember.invokeOnFovThread(this::showGuideStars));
        lPanel.add(lStart);
        lPanel.add(lGrid);
        lPanel.add(lHide);
        lPanel.add(lTransparent);
        lPanel.add(lOrients);
        lPanel.add(lBrightObjects);
        lPanel.add(lGuideStars);
        // The status label changes only when startAladin finishes.
        lPanel.add(fStatus);
        return lPanel;
    }

    public AladinToolOptions getOptions() {
        return fOptions;
    }

    /** The FoV tree the visualizer mirrors. */
    public DefaultTreeModel getFovTreeModel() {
        return fTreeModel;
    }

    /**
     * Starts Aladin (once) and shows the selected exposures' fields of view in it. Aladin gets the
     * launch options of the system property aladin.options (e.g. "-local" where Aladin's servers
     * cannot be reached).
     */
    public void startAladin() {
        AllFovMember.invokeOnFovThread(() -> {
            // The check runs inside the posted task, in the same task as the assignment in
            // startAladin(VOApp).
            if (fAladin == null) {
                startAladin(cds.aladin.Aladin.launch(System.getProperty(ALADIN_OPTIONS_PROPERTY)));
            }
        });
    }

    /** Shows the selected exposures' fields of view in iAladin; call on the FoV thread. */
    void startAladin(VOApp iAladin) {
        fAladin = iAladin;
        VOAppForAladin lOurVOApp = new VOAppForAladin(this, iAladin, fOptions);
        fVisualizer = new AladinFovVisualizer(iAladin, lOurVOApp, fOptions);
        // A single adapter serves both trees.
        AladinFovAdapter lAdapter = new AladinFovAdapter(fVisualizer);
        lAdapter.addTreeModel(fTreeModel);
        // The listener is registered before updateFovs, so the reload events of the first rebuild
        // reach the adapter; synchronizeWithTreeModel then brings Aladin in line with both whole
        // trees.
        fTreeModel.addTreeModelListener(lAdapter);
        lAdapter.addTreeModel(fVisitsTreeModel);
        fVisitsTreeModel.addTreeModelListener(lAdapter);
        updateFovs();
        lAdapter.synchronizeWithTreeModel();
        // The label is a Swing component, and this code runs on the FoV thread, so the text is set
        // on the event thread.
        SwingUtilities.invokeLater(() -> fStatus.setText("Aladin started"));
    }

    public AladinFovVisualizer getVisualizer() {
        return fVisualizer;
    }

    /** Whether Aladin is running and not busy answering a command. */
    public boolean isVisualizerAvailable() {
        // False before Aladin is started, when there is no visualizer.
        return fVisualizer != null && fVisualizer.isVisualizerAvailable();
    }

    @Override
    public void contextChanged(Set<TinaDocumentElement> iRemoved, Set<TinaDocumentElement> iAdded) {
        // The removed and added sets are not used; the whole tree is rebuilt from the current
        // selection.
        AllFovMember.invokeOnFovThread(this::updateFovs);
    }

    /**
     * Rebuilds the FoV tree from the selection: the exposure copies selected or below a selected
     * element, grouped by visit, and the JWST visits, in a tree of their own. FoVs and groups are
     * kept per copy and visit, so those still selected stay as they are in Aladin; their Bright
     * Object Tool results are sent again if new. Runs on the FoV thread.
     */
    void updateFovs() {
        Set<AladinExposure> lSelected = new LinkedHashSet<>();
        // With no context the selection is empty, so every FoV and group is dropped and both trees
        // end empty.
        List<TinaDocumentElement> lElements = (fContext == null) ? List.of() : fContext.getCurrentDocumentElements();
        for (TinaDocumentElement lElement : lElements) {
            if (lElement instanceof AladinExposure lExposure) {
                lSelected.add(lExposure);
            }
            // A selected element contributes itself if it is an exposure copy, plus the copies
            // found by getChildren. The LinkedHashSet drops a copy reached twice, for example once
            // directly and once through a selected ancestor, and keeps first-seen order.
            lSelected.addAll(lElement.getChildren(AladinExposure.class, true));
        }
        // Drops the models of copies that are no longer selected; the rest are reused below.
        fFovs.keySet().retainAll(lSelected);
        fRoot.removeAllChildren();
        fVisitsRoot.removeAllChildren();
        // Groups are emptied rather than discarded, so a visit that stays selected keeps its group
        // object.
        fGroups.values().forEach(FovGroupModel::removeAllChildren);
        List<FovGroupModel> lGroups = new ArrayList<>();
        for (AladinExposure lExposure : lSelected) {
            TinaDocumentElement lCopy = (TinaDocumentElement) lExposure;
            // A model is created only for a newly selected copy, with the current epoch, so it
            // matches the ApplyProperMotion option at that moment.
            FovModel lFov = fFovs.computeIfAbsent(lExposure, e -> {
                String lLabel = lCopy.toString().replace('/', ' ');
                // A JWST visit gets a JwstVisitFov whose label also has ':' replaced by '.'; any
                // other copy gets a plain FovModel.
                FovModel lNew = (e instanceof JwstVisit lJwstVisit) ? new JwstVisitFov(lJwstVisit, lLabel.replace(':', '.')) : new FovModel(e, lLabel);
                lNew.setProperMotionEpoch(getPmEpoch());
                return lNew;
            });
            // These FoVs go straight under the visits root and join no group.
            if (lFov instanceof JwstVisitAdapter) {
                fVisitsRoot.add(lFov);
                continue;
            }
            HstVisitSpecification lVisit = lCopy.getFirstAncestor(HstVisitSpecification.class);
            // Copies without an HST visit above them share one group per document.
            TinaDocumentElement lGroupKey = (lVisit == null) ? lCopy.getTinaDocument() : lVisit;
            FovGroupModel lGroup = fGroups.computeIfAbsent(lGroupKey, v -> new FovGroupModel(v.toString().replace('/', ' ')));
            lGroup.add(lFov);
            // The list keeps groups in the order their first copy was seen and keeps each one only
            // once; that order is the order of the root's children.
            if (!lGroups.contains(lGroup)) {
                lGroups.add(lGroup);
            }
        }
        // Drops the groups of visits that no longer have a selected copy.
        fGroups.values().retainAll(lGroups);
        lGroups.forEach(fRoot::add);
        // Both reloads are needed: each tree notifies its own listeners, among them the adapter
        // once Aladin runs.
        fTreeModel.reload();
        fVisitsTreeModel.reload();
        // Called on every FoV, reused or new, after the trees are rebuilt.
        fFovs.values().forEach(FovModel::botDataChanged);
    }

    /** Passes a document change on to the FoVs it affects, on the FoV thread. */
    private void documentChanged(PropertyChangeEvent iEvent) {
        AllFovMember.invokeOnFovThread(() -> forwardDocumentChange(iEvent));
    }

    private void forwardDocumentChange(PropertyChangeEvent iEvent) {
        // Iterates over a copy of the values, so a change to fFovs made while a FoV reacts cannot
        // break the loop.
        for (FovModel lFov : new ArrayList<>(fFovs.values())) {
            TinaDocumentElement lCopy = (TinaDocumentElement) lFov.getExposure();
            Object lSource = iEvent.getSource();
            // A target change reaches every FoV whose exposure uses that same target object,
            // compared by identity, so one shared target can notify several FoVs.
            if (lSource instanceof FixedTarget) {
                HstExposureSpecification lExposure = lCopy.getFirstAncestor(HstExposureSpecification.class);
                if (lExposure != null && lExposure.getTarget() == lSource) {
                    lFov.targetChanged();
                }
            } else if (lSource == lCopy.getFirstAncestor(HstVisitSpecification.class)) {
                lFov.orientChanged();
            } else if (lSource == lCopy.getFirstAncestor(HstExposureSpecification.class)) {
                // TARGET means a new target; CONFIG, APERTURE and SPECTRAL_ELEMENT all count as
                // aperture changes.
                if (HstExposureSpecification.TARGET.equals(iEvent.getPropertyName())) {
                    lFov.targetChanged();
                } else {
                    lFov.apertureChanged();
                }
            } else if (lSource == lCopy) {
                // A JWST visit: a field of its observation, or of the observation's target, changed.
                String lWhat = String.valueOf(iEvent.getNewValue());
                // The new value is turned into text first. Any value starting with V3PA counts as
                // an orient change, the instrument as an aperture change, and anything else,
                // including a null value (which becomes "null"), as a target change.
                if (lWhat.startsWith("V3PA")) {
                    lFov.orientChanged();
                } else if (lWhat.equals(JwstObservation.INSTRUMENT)) {
                    lFov.apertureChanged();
                } else {
                    lFov.targetChanged();
                }
            }
        }
    }

    /** The extent of the copy's field of view (null unless it is an exposure with a field of view). */
    @Override
    public ExposureExtent getExposureExtent(BotExposureCopy iCopy, String iSiafName, double iPaddingArcSec) {
        // Only AladinExposure copies have a field of view; any other copy gets null.
        if (!(iCopy instanceof AladinExposure lExposure)) {
            return null;
        }
        // Builds a fresh model outside fFovs and the trees, so it works whether or not the copy is
        // selected and leaves Aladin untouched; its epoch follows the same option as the shown
        // FoVs.
        FovModel lFov = new FovModel(lExposure, iCopy.toString());
        lFov.setProperMotionEpoch(getPmEpoch());
        return lFov.getExposureExtent(iSiafName, iPaddingArcSec);
    }

    @Override
    public boolean getApplyProperMotion() {
        return fOptions.getApplyProperMotion();
    }

    @Override
    public void setApplyProperMotion(boolean iApply) {
        fOptions.setApplyProperMotion(iApply);
    }

    @Override
    public void addApplyProperMotionListener(PropertyChangeListener iListener) {
        fOptions.addPropertyChangeListener("ApplyProperMotion", iListener);
    }

    /** The epoch proper motion is applied to, today, as shown (e.g. "2026.96"). */
    @Override
    public String getPmDisplayEpoch() {
        // Locale.ROOT keeps the decimal point a '.' whatever the default locale.
        return String.format(java.util.Locale.ROOT, "%.2f", getToday());
    }

    /** Today as a decimal year when proper motion is applied, else null. */
    private Double getPmEpoch() {
        // Null when the option is off, which FovModel receives as its epoch.
        return fOptions.getApplyProperMotion() ? getToday() : null;
    }

    private static double getToday() {
        // Today in UTC as year plus the fraction of the year already past: day-of-year 183 in a
        // 365-day year gives year + 182/365, about year + 0.499; the first day of a year gives the
        // year itself.
        java.time.LocalDate lToday = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        return lToday.getYear() + (lToday.getDayOfYear() - 1) / (double) lToday.lengthOfYear();
    }

    private void showGuideStars() {
        // Does nothing before Aladin is started.
        if (fVisualizer != null) {
            for (FovModel lFov : fFovs.values()) {
                fVisualizer.showGuideStars(lFov, null);
            }
        }
    }

    /**
     * Adds the rows of a VOTable with positions (fields with UCD pos.eq.ra;meta.main and
     * pos.eq.dec;meta.main, in degrees, and optionally meta.id;meta.main as name) as fixed targets
     * of the current HST proposal.
     */
    public void importTargets(InputStream iVoTable) {
        // Targets can only go into an HST proposal; anything else, or no context at all, ends with
        // an error message.
        TinaDocument lDocument = (fContext == null) ? null : fContext.getCurrentDocument();
        if (!(lDocument instanceof HstProposalSpecification lProposal)) {
            AladinToolMessage.errorMsg("No HST proposal to import targets into");
            return;
        }
        try {
            SAXBuilder lBuilder = new SAXBuilder();
            // These three SAX features stop the parser from resolving external entities and from
            // loading an external DTD while reading the VOTable.
            lBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            lBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            lBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Element lRoot = lBuilder.build(iVoTable).getRootElement();
            // Every TABLE in the document is scanned, at any depth, and each one is handled on its
            // own.
            for (Element lTable : lRoot.getDescendants(new org.jdom2.filter.ElementFilter("TABLE"))) {
                List<Element> lFields = lTable.getChildren("FIELD", lTable.getNamespace());
                int lRaColumn = -1;
                int lDecColumn = -1;
                int lNameColumn = -1;
                // The ucd is compared ignoring case, and a FIELD without one reads as an empty
                // string; if several fields carry the same ucd, the last one wins.
                for (int i = 0; i < lFields.size(); i++) {
                    String lUcd = lFields.get(i).getAttributeValue("ucd", "");
                    lRaColumn = lUcd.equalsIgnoreCase("pos.eq.ra;meta.main") ? i : lRaColumn;
                    lDecColumn = lUcd.equalsIgnoreCase("pos.eq.dec;meta.main") ? i : lDecColumn;
                    lNameColumn = lUcd.equalsIgnoreCase("meta.id;meta.main") ? i : lNameColumn;
                }
                // A table lacking either an RA or a Dec column is skipped without a message.
                if (lRaColumn < 0 || lDecColumn < 0) {
                    continue;
                }
                // TD cells are taken by position, matching the index of their FIELD.
                for (Element lRow : lTable.getDescendants(new org.jdom2.filter.ElementFilter("TR"))) {
                    List<Element> lCells = lRow.getChildren("TD", lRow.getNamespace());
                    // Each row creates a new target through the targets container's New Fixed
                    // Target action, which findAction looks up again for every row.
                    Target lTarget = (Target) findAction(lProposal.getTargets(), "New Fixed Target").createElement();
                    // Without a name column, the name is built from the new target's object id.
                    String lTargetName = (lNameColumn >= 0) ? lCells.get(lNameColumn).getTextTrim() : "TARGET-" + lTarget.getObjectId();
                    lTarget.getProperty(Target.NAME).setValueFromString(lTargetName);
                    // The coordinates are given as one string, RA and Dec separated by a space, in
                    // the form the COORDINATES property parses.
                    lTarget.getProperty(FixedTarget.COORDINATES).setValueFromString(lCells.get(lRaColumn).getTextTrim() + " " + lCells.get(lDecColumn).getTextTrim());
                }
            }
        } catch (Exception e) {
            AladinToolMessage.errorMsg("Cannot import targets: " + e);
        }
    }

    private static CreationAction<?> findAction(TinaDocumentElement iContainer, String iName) {
        for (CreationAction<?> lAction : iContainer.getCreationActions()) {
            // Actions are matched by their Action.NAME value.
            if (iName.equals(lAction.getValue(javax.swing.Action.NAME))) {
                return lAction;
            }
        }
        // importTargets catches this exception and reports it as a failed import.
        throw new IllegalStateException("No action " + iName + " on " + iContainer);
    }
}
