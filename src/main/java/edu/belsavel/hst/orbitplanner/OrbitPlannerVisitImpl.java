/*
 * Holds one visit of the orbit planner: an ordered list of orbit members (exposures, maneuvers,
 * occultations, readouts and the like), a set of diagnostics, and visit-level values such as the
 * orbit count and orbit duration. A visit is built either empty or from a saved JDOM element. When
 * loading, initializeFromDom reads the scalar fields and then creates each diagnostic and member
 * by reflectively calling the matching make* factory; updateSubexposureReferences then rewrites
 * exposure keys against the visit specification. Each factory wraps a new servant in its tie and
 * appends the servant to fMembers, and the PCS factories also recompute a mid-orbit flag on the
 * visit specification. The state is written back as XML through getDomElement or as a tv-desc text
 * file through writeTvDesc.
 */
package edu.belsavel.hst.orbitplanner;

import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureCopy;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpExposureSpecification;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpTicData;
import edu.belsavel.hst.apt.model.toolinterfaces.orbitplanner.OpVisitSpecification;
import edu.belsavel.hst.orbitplanner.tdf.TdfProcessor;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberDump;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposure;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberExposureOverhead;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFgsPause;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberFom;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberHome;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberLimit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberMovingTargetTracking;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOccultation;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberOffsetManeuver;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsAcq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPcsReacq;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPointingManeuver;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberPrimeReadout;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReadout;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberReconfig;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberRtUplink;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberSetup;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberShadowInterval;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberTdrssInterval;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitMemberUnusedVis;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerDiagnostic;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbitPlannerVisitOperations;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberDump_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberExposureOverhead_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberExposure_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberFgsPause_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberFom_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberHome_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberLimit_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberMovingTargetTracking_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberOccultation_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberOffsetManeuver_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberPcsAcq_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberPcsReacq_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberPointingManeuver_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberPrimeReadout_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberReadout_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberReconfig_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberRtUplink_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberSetup_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberShadowInterval_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberTdrssInterval_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitMemberUnusedVis_Tie;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.ties.OrbitPlannerDiagnostic_Tie;
import edu.belsavel.orbitplanner.OpToolDataDate;
import edu.belsavel.orbitplanner.Opms;
import edu.belsavel.orbitplanner.OrbitMemberImpl;
import edu.belsavel.orbitplanner.OrbitPlanner;
import edu.belsavel.orbitplanner.OrbitPlannerCobraImpl;
import edu.belsavel.orbitplanner.OrbitPlannerContainer;
import edu.belsavel.orbitplanner.OrbitPlannerServantImpl;
import edu.belsavel.tina.controller.TinaContext;
import edu.belsavel.utilities.diagnostics.Diagnostic;
import edu.belsavel.utilities.diagnostics.DiagnosticSourceImpl;
import edu.belsavel.utilities.jdombinding.JdomBinding;
import edu.belsavel.utilities.timeline.DefaultTlNodeListModel;
import edu.belsavel.utilities.timeline.TimeLineModel;
import edu.belsavel.utilities.timeline.TlNodeListModel;

import gov.nasa.gsfc.util.MessageLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jdom2.Element;

/**
 * Acts as the visit servant behind the tie interface and as the container that each member and
 * diagnostic receives as this in its constructor. It also serves the members as a TimeLineModel
 * whose rows are orbits: getNumRows returns the orbit count and getRowDuration returns the orbit
 * duration.
 */
public class OrbitPlannerVisitImpl extends OrbitPlannerCobraImpl
  implements OrbitPlannerVisitOperations, OrbitPlannerContainer, TimeLineModel, JdomBinding
{

  // <Private data>

  protected OrbitPlannerContainer fContainer = null;
  /**
   * One shared listener instance is registered for text, explanation and severity on every
   * diagnostic made here. The identical instance must be passed when removing, so the removal
   * matches the registration.
   */
  protected PropertyChangeListener fDiagnosticListener = new DiagnosticListener();
  /**
   * Replaced by initializeFromDom with the saved stamp, or by updateTimeStamp with a fresh one; it
   * is written as the first child of the saved element.
   */
  protected OpToolDataDate fTimeStamp = new OpToolDataDate();
  
  /**
   * Used in the timeline title, in verbose log lines and in toString.
   */
  private String             fId;             // Visit id.
  /**
   * Names the tv-desc file and fills its visit fields. For example, proposal 12345 with update id
   * AB gives the file 12345-AB.tv-desc. It stays empty until updateId is called.
   */
  private String             fUpdateId = ""; // Orbit Planner Update Id (NNNNN)
  /**
   * Keeps the last string passed to ticData(String); the same string is also pushed into the visit
   * specification's tic data object.
   */
  private String             fTicData = "";
  /**
   * Read both as orbitDuration and as getRowDuration, and saved under RowDuration.
   */
  private int                fOrbitDuration = 0;
  /**
   * Serves as the timeline row count. Only numOrbits(int) fires NUM_ROWS_PROPERTY; loading from
   * DOM assigns the field directly, without an event.
   */
  private int                fNumOrbits = 0;
  /**
   * Defaults to 1, is not saved in the DOM element, and is only written into each orbit block of
   * the tv-desc file.
   */
  private int                fNumLayers = 1;
  /**
   * Only written as the :time value of the tv-desc visit description; it is not saved in the DOM
   * element.
   */
  private int                fVisitTime = 0; // Time for visit.
  /**
   * Holds servants, not ties. Insertion order is the order used for saving and for the tv-desc
   * file, and both paths cast every node to OrbitMemberImpl.
   */
  private DefaultTlNodeListModel fMembers;
  /**
   * Events fired through this support carry the visit as their source, except forwarded diagnostic
   * events, which keep the diagnostic as their source.
   */
  private PropertyChangeSupport fChangeSupport;
  /**
   * Keys are compared by identity, so each servant is its own entry even if equals would match
   * another servant. Values are the ties handed back to callers. The synchronized wrapper makes
   * each single put or remove atomic.
   */
  private Map<OrbitPlannerDiagnosticImpl,OrbitPlannerDiagnostic>
                             fDiagnostics = Collections.synchronizedMap(new IdentityHashMap<OrbitPlannerDiagnosticImpl,OrbitPlannerDiagnostic>());
  /**
   * Set only when a container is given; a visit built from a visit specification alone keeps it
   * null.
   */
  private TinaContext        fContext = null;
  // Stays null unless a TRANS version is read from a saved visit.
  private String             fVisitTransVersion = null;
  // Constants

  public static final String DIAGNOSTICS = "diagnostics";
  
  /**
   * Root element name of the saved visit, also quoted in the parse error messages.
   */
  protected static final String  XMLNAME = "OrbitPlannerVisitImpl";
  /**
   * Child element names shared by initializeDomElement (writing) and initializeFromDom (reading).
   * Changing one of them stops saved visits from loading that value.
   */
  protected static final String  TRANS_VERSION = "TransVersion";
  protected static final String  NUM_ROWS = "NumRows";
  protected static final String  ROW_DURATION = "RowDuration";
  /**
   * Children of this element are named after their member type. The name must equal the suffix of
   * a public make method taking an Element, because loading builds the method name from it.
   */
  protected static final String  MEMBERS = "Members";
  
  /**
   * Any property change on a PCS member reruns the whole mid-orbit check. The listener is kept in
   * a final field so that the identical instance can be removed in removeFromContainer.
   */
  private final PropertyChangeListener fPcsAcqListener = evt -> checkMidOrbitPcsAcq();
  
  // </Private data>


//----------------------------------------------------------------------
// <Construction area>
//----------------------------------------------------------------------

  /**
   * Basic constructor; takes the context and visit specification from the
   * container when one is given.
   */
  public OrbitPlannerVisitImpl( String iId, OrbitPlannerServantImpl iContainer ) {
    // Created first, so the chained constructors and initializeFromDom always find an empty member
    // list to append to.
    fMembers = new DefaultTlNodeListModel();
    fChangeSupport = new PropertyChangeSupport( this );
    fId = iId;
    // With no container, fContext and fVisitSpec stay null; the specification constructor sets
    // fVisitSpec itself after this returns.
    if (iContainer != null) {
      fContainer = iContainer;
      fContext = iContainer.getContext();
      // The visit takes the specification its container holds, so diagnostics and PCS flags go to
      // the same specification as the container's.
      fVisitSpec = ((OrbitPlannerServantImpl)fContainer).getVisitSpec();
      // Clears every diagnostic in the orbit-planner source stored on the visit specification.
      // This runs before any diagnostics are loaded from a saved element, so the loaded ones are
      // not cleared.
      removeTransDiagnosticsForVisit();
    }
  }

  // Returns the diagnostic source stored with the visit specification,
  // creating it on first use.
  private DiagnosticSourceImpl getDiagnosticSource() {
    // Without a visit specification there is nowhere to store the source. Callers then get null:
    // makeOrbitPlannerDiagnostic sets a null source, and removeTransDiagnosticsForVisit does
    // nothing.
    if (fVisitSpec == null) {
      return null;
    }
    // The source is stored on the specification under this fixed key, so every visit object built
    // for the same specification shares one source.
    String lKey = "Orbit Planner DiagnosticSource for Visit";
    // The source is created only on the first call for a specification; later calls return the
    // stored one.
    if (fVisitSpec.getTemporaryToolData( lKey ) == null) {
      fVisitSpec.putTemporaryToolData( lKey, new DiagnosticSourceImpl( "Orbit Planner" ) );
    }
    return (DiagnosticSourceImpl )fVisitSpec.getTemporaryToolData( lKey );
  }
  
  // Creates a new instance of OrbitPlannerVisitImpl
  public OrbitPlannerVisitImpl( String iId, OrbitPlannerServantImpl iContainer,
                                Element iElement )
  {
    // Runs the container constructor first, so the context, specification and diagnostic clearing
    // are in place before the saved content is loaded.
    this( iId, iContainer );
    initializeFromDom( iElement );
    // Must follow initializeFromDom, because it walks the exposures that loading has just
    // appended. If any exposure key is non-empty, it needs fVisitSpec to be set.
    updateSubexposureReferences();
  }

// Creates a visit for the given visit specification without a container.
  public OrbitPlannerVisitImpl( String iId, OpVisitSpecification iVisitSpec,
                                Element iElement )
  {
  	// Runs the container constructor with no container, which leaves fVisitSpec and fContext null.
  	// The specification is assigned and the diagnostics cleared here instead, again before
  	// loading.
  	this( iId, (OrbitPlannerServantImpl) null );
    fVisitSpec = iVisitSpec;
    removeTransDiagnosticsForVisit();
  	initializeFromDom( iElement );
    updateSubexposureReferences();
  }
  
  /**
   * Only delegates to the superclass; no extra cleanup happens when the object is collected.
   */
  @Override
  public void finalize() throws Throwable {
      super.finalize();
  }
//---------------------------------------------------------------------
// <JDOM related methods>
//---------------------------------------------------------------------

/**
 * initializeFromDom( Element iElement )
 * Initializes object from JDOM subtree of corresponding saved state DOM.
 * Each child of the Members element is passed to the make* method named
 * after the child element, which is found by reflection.
 */
  public void initializeFromDom( Element iElement ) {
    // Initialize using reflection
    Class<?> lThisClass = getClass();
    // Signature used for the reflective lookup: each factory must take exactly one Element.
    // getMethod finds only public methods, including inherited ones.
    Class[] lArgTypes = new Class[1];
    lArgTypes[0] = Element.class;
    // A single argument array is reused for every member child, refilled before each invoke.
    Object[] lArgs = new Object[1];
    String lMethodName;
    Element lSubElement;
    String lValue;
    // Initialize the time stamp
    fTimeStamp = getTimeStampFromDomVisitImpl( iElement );

    // Get the TRANS syntax version used for this visit.
    if ((lValue = iElement.getChildText( TRANS_VERSION )) != null) {
      fVisitTransVersion = lValue;
    }
    else {
      fVisitTransVersion = "Unknown";
    }

    // An absent child leaves the field unchanged (0 for a new visit). Text such as "3.5" throws
    // NumberFormatException, which is logged, and fNumOrbits keeps its value. No property change
    // is fired on this path.
    if ((lValue = iElement.getChildText( NUM_ROWS )) != null) {
      // Catch exception and skip if value is not valid
      try {
        fNumOrbits = Integer.parseInt( lValue );
      } catch( NumberFormatException e ) {
        MessageLogger.getInstance().writeError(Opms.getSource(),
          "Invalid " + NUM_ROWS + " property in " + XMLNAME + ".initializeFromDom()");
      }
    }
    // Same rule as NumRows: missing or non-integer text leaves fOrbitDuration unchanged, and the
    // bad case is logged.
    if ((lValue = iElement.getChildText( ROW_DURATION )) != null) {
      // Catch exception and skip if value is not valid
      try {
        fOrbitDuration = Integer.parseInt( lValue );
      } catch( NumberFormatException e ) {
        MessageLogger.getInstance().writeError(Opms.getSource(),
          "Invalid " + ROW_DURATION + " property in " + XMLNAME + ".initializeFromDom()");
      }
    }
    // Initialize the diagnostics
    if ((lSubElement = iElement.getChild( DIAGNOSTICS )) != null) {
      List lChildren = lSubElement.getChildren();
      // Make a diagnostic from each child element.
      Iterator lIter = lChildren.iterator();
      while (lIter.hasNext()) {
        Element lChildElement = (Element )lIter.next();
        // Each loaded diagnostic is registered, listened to, sent to APT if complete, and
        // announced with a DIAGNOSTICS event.
        makeOrbitPlannerDiagnostic( lChildElement );
      } // end while iterating over diagnostic child elements
    } // end if there are any diagnostic child elements
    // Initializing the members of this objects
    if ((lSubElement = iElement.getChild( MEMBERS )) != null) {
      List lChildren = lSubElement.getChildren();
      // Loop through each child, using reflection to call the appropriate
      // make* method on this visit.
      Iterator lIter = lChildren.iterator();
      while (lIter.hasNext()) {
        Element lChildElement = (Element )lIter.next();
        // For example, a child named OrbitMemberExposure calls makeOrbitMemberExposure(Element).
        // An unknown name logs "No such method" and is skipped, and the remaining children still
        // load.
        lMethodName = "make" + lChildElement.getName();
        try {
          Method lMethod = lThisClass.getMethod( lMethodName, lArgTypes );
          lArgs[0] = lChildElement;
          // An exception thrown inside a factory arrives wrapped in InvocationTargetException and
          // is caught by the generic handler below, so one bad member does not stop the loop.
          lMethod.invoke( this, lArgs );
        } catch( NoSuchMethodException e ) {
          MessageLogger.getInstance().writeError(Opms.getSource(), "No such method: " + lMethodName);
          e.printStackTrace();
        } catch( Exception e ) {
          MessageLogger.getInstance().writeError(Opms.getSource(), "Exception calling: " + lMethodName);
          e.printStackTrace();
        }
      } // end while iterating over members child elements
    } // end if there are any member child elements
  } // end initializeFromDom()

/**
 * The root is always named OrbitPlannerVisitImpl. Content is filled by initializeDomElement, which
 * is protected, so a subclass can add to it under the same root.
 */
public Element getDomElement() {
    Element lElement = new Element(XMLNAME);
    initializeDomElement(lElement);
    return lElement;
  }
  
  /**
   * Children are written in this order: stamp, TransVersion, NumRows, RowDuration, diagnostics,
   * Members. The ids, tic data, layer count and visit time are not saved.
   */
  protected void initializeDomElement(Element iElement) {
    iElement.addContent(fTimeStamp.getDomElement());
    
    Element lNewElement = new Element(TRANS_VERSION);
    // A visit never loaded from DOM has a null recorded version, so it is saved with the current
    // TRANS version.
    lNewElement.setText(getTransVersion());
    iElement.addContent(lNewElement);

    lNewElement = new Element(NUM_ROWS);
    lNewElement.setText(String.valueOf( getNumRows() ));
    iElement.addContent(lNewElement);
    
    lNewElement = new Element(ROW_DURATION);
    lNewElement.setText(String.valueOf( getRowDuration() ));
    iElement.addContent(lNewElement);
    
    lNewElement = new Element(DIAGNOSTICS);
    // Walks the live key set of the diagnostic map, so each registered servant writes its own
    // element.
    Iterator lIter = this.getDiagnosticSet().iterator();
    while (lIter.hasNext()) {
      OrbitPlannerDiagnosticImpl lDiag =
          (OrbitPlannerDiagnosticImpl )lIter.next();
      lNewElement.addContent(lDiag.getDomElement());
    }
    iElement.addContent(lNewElement);
    
    lNewElement = new Element(MEMBERS);
    // Members are written in list order, each through its own getDomElement; a node that is not an
    // OrbitMemberImpl would fail the cast.
    for (int i=0; i<fMembers.getSize(); i++) {
      OrbitMemberImpl lOrbitMember = (OrbitMemberImpl)fMembers.getTlNodeAt(i);
      lNewElement.addContent(lOrbitMember.getDomElement());
    }
    iElement.addContent(lNewElement);
  }
  
  /**
   * Replaces the stamp with a newly created OpToolDataDate; getDomElement writes whichever stamp
   * is current at that moment.
   */
  public void updateTimeStamp() {
    fTimeStamp = new OpToolDataDate();
  }

  public OpToolDataDate getTimeStamp() {
    return fTimeStamp;
  }

  // Reads the time stamp from a saved visit element, or returns a new
  // time stamp if the element has none.
  public static OpToolDataDate getTimeStampFromDomVisitImpl( Element iVisitElement ) {
    // Static, so a caller can read a saved visit's stamp without building a visit; a missing child
    // yields a newly created stamp.
    Element lNewElement = iVisitElement.getChild("OpToolDataDate");
    OpToolDataDate lTimeStamp;
    if (lNewElement != null) {
      lTimeStamp = new OpToolDataDate(lNewElement);
    }
    else {
      lTimeStamp = new OpToolDataDate();
    }
    return lTimeStamp;
  }
//---------------------------------------------------------------------
// </JDOM related methods>
//---------------------------------------------------------------------

//-----------------------------------------------------------------
// TimeLineModel implementation.
//-----------------------------------------------------------------  

  public String getTitle() {
    // Get the proposal number from container, and assemble the title string.
    OrbitPlannerServantImpl lOpServant = (OrbitPlannerServantImpl )fContainer;
    // Needs a container, since the proposal number comes from it. For example, id 01 with proposal
    // 12345 gives "Visit 01 (Proposal 12345)".
    String lProp = lOpServant.getProposalNumber();
    return "Visit " + fId + " (Proposal " + lProp + ")";
  }
  
  /**
   * Returns the TRANS syntax version used for this visit.  If no version is
   * recorded, this returns the current TRANS syntax version of Orbit Planner.
   */
  public String getTransVersion() {
    // Null only when no version was loaded; a loaded visit holds either the saved text or
    // "Unknown".
    String lRetVal = fVisitTransVersion;
    
    if (lRetVal == null) {
      lRetVal = OrbitPlanner.getCurrentTransVersion();
    }
    
    return lRetVal;
  }
  
  /**
   * Returns the live member model, not a copy, so additions and removals are seen by whoever holds
   * it.
   */
  public TlNodeListModel getNodeList() {  
    return fMembers;
  }
  
  public int getRowDuration() {
    return fOrbitDuration;
  }
  
  public int getNumRows() {
    return fNumOrbits;
  }
  
    /**
     * A live view backed by fDiagnostics, not a copy.
     */
    public Set<OrbitPlannerDiagnosticImpl> getDiagnosticSet() {
      return fDiagnostics.keySet();
  }
  
  // TimeLineModel Listeners
  
  public void addPropertyChangeListener( PropertyChangeListener iListener ) {
    // Listeners receive NUM_ROWS_PROPERTY and DIAGNOSTICS events, plus text, explanation and
    // severity events forwarded from diagnostics.
    fChangeSupport.addPropertyChangeListener( iListener );
  }

  public void addPropertyChangeListener( String propertyName,
                                         PropertyChangeListener iListener )
  {
    fChangeSupport.addPropertyChangeListener( propertyName, iListener );
  }

  public void removePropertyChangeListener( PropertyChangeListener iListener ) {
    fChangeSupport.removePropertyChangeListener( iListener );
  }

  public void removePropertyChangeListener( String propertyName,
                                            PropertyChangeListener iListener )
  {
    fChangeSupport.removePropertyChangeListener( propertyName, iListener );
  }
  
//-----------------------------------------------------------------
// </TimeLineModel implementation>
//-----------------------------------------------------------------  

//-----------------------------------------------------------------
// <Operation implementation>
//-----------------------------------------------------------------  
	public void id( String iId ) {
      // Changes the id without firing any property change.
      fId = iId;  
	}
	
	public String id() {
        return fId;
    }
    
    public void updateId(String iUpdateId) {
      fUpdateId = iUpdateId;
    }
    
    public String updateId() {
        return fUpdateId;
    }
	
	/**
	 * The new string is stored on the visit and also set as the tic file string of the visit
	 * specification's tic data object.
	 */
	public void ticData( String iTicData ) {
      OpTicData lTicDataObject = null;
      
      try {
        // The servant lookup comes before fTicData is assigned. Without a container the visit's
        // own specification is used.
        OrbitPlannerServantImpl lOpServant = (OrbitPlannerServantImpl )fContainer;
        // Uses the container's specification when there is a container, and otherwise the visit's
        // own.
        OpVisitSpecification lVisitSpec = (lOpServant != null) ? lOpServant.getVisitSpec() : fVisitSpec;
        // Assigned before the specification is touched, so fTicData keeps the new value even if
        // the following calls throw.
        fTicData = iTicData;
        if (lVisitSpec != null) {
          // If getOpTicData returns null, the resulting NullPointerException is caught below and
          // logged.
          lTicDataObject = lVisitSpec.getOpTicData();
          lTicDataObject.setTicFileString( fTicData );
        } // end if lVisitSpec != null
      } catch (Exception e) {
        MessageLogger.getInstance().writeError(Opms.getSource(), "Exception setting tic data.");
        e.printStackTrace();
      }
    }
    
    public String ticData() {
        return fTicData;
    }
	
    public void orbitDuration( int iOrbitDuration ) {
      fOrbitDuration = iOrbitDuration;
    }
    
    public int orbitDuration() {
        return fOrbitDuration;
    }
    
    public void numOrbits( int iNumOrbits ) {
      // PropertyChangeSupport delivers nothing when old and new values are equal, so setting 3
      // over 3 fires no event.
      int lOldValue = fNumOrbits;
      fNumOrbits = iNumOrbits;
      fChangeSupport.firePropertyChange( TimeLineModel.NUM_ROWS_PROPERTY,
                                         lOldValue, iNumOrbits );
    }
    
    public int numOrbits() {
        return fNumOrbits;
    }
  
  /**
   * Returns the number of overrun unused visibilities.
   */
  public int getNumOverruns() {
    // Counts only unused-visibility members whose isOverrun is true. For example, the list
    // [exposure, overrun unused vis, plain unused vis] gives 1; an empty list gives 0.
    int lNumOverruns = 0;
    Object lOrbitMember = null;
    OrbitMemberUnusedVisImpl lUnusedVis = null;
    
    for (int i=0; i<fMembers.getSize(); i++) {
      lOrbitMember = fMembers.getTlNodeAt(i);
      if (lOrbitMember instanceof OrbitMemberUnusedVisImpl) {
        lUnusedVis = (OrbitMemberUnusedVisImpl )lOrbitMember;
        if (lUnusedVis.isOverrun() == true) {
          ++lNumOverruns;
        } // end if this unused vis element is an overrun
      } // end if this element is an unused vis
    } // end for i over members
    
    return lNumOverruns;
  }

    public void numLayers(int iNumLayers) {
        // Affects only the num-layers field of each orbit block in the tv-desc file.
        fNumLayers = iNumLayers;
    }
    
    public int numLayers() {
        return fNumLayers;
    }
    
    public void visitTime(int iVisitTime) {
        // Affects only the :time field of the tv-desc visit description.
        fVisitTime = iVisitTime;
    }
    
    public int visitTime() {
        return fVisitTime;
    }

//-----------------------------------------------------------------
// </Operation implementation>
//-----------------------------------------------------------------

//----------------------------------------------------------------------
// Container implementation
//----------------------------------------------------------------------

	public void removeFromContainer( Object iObject ) {
        // The log line calls getClass, so a null argument throws NullPointerException before
        // anything is removed.
        TdfProcessor.verbosePrintln( "Removing " + iObject.getClass() +
                                     " from visit " + fId );
        // Removal from the member list happens for any object; the cleanup steps below apply only
        // to orbit members.
        fMembers.removeElement( iObject );
        if ( iObject instanceof OrbitMemberImpl ) {
            OrbitMemberImpl lOMImpl = ( OrbitMemberImpl )iObject;
            lOMImpl.cleanup();

            // Re-evaluate the mid-orbit PCS acq flag once a PCS acq is gone.
            if ( lOMImpl instanceof OrbitMemberPcsAcqImpl ) {
                OrbitMemberPcsAcqImpl lPcsImpl = ( OrbitMemberPcsAcqImpl ) lOMImpl;
                checkMidOrbitPcsAcq();
                // Detaches the listener, so later changes on the removed member no longer rerun
                // the check.
                lPcsImpl.removePropertyChangeListener( fPcsAcqListener );
            }
        }
    }
  
  /**
   * Order: drop from the map, unhook the listener, remove from APT, clean up, then announce the
   * removal with the diagnostic as old value and null as new value.
   */
  public void removeFromContainer(OrbitPlannerDiagnosticImpl iDiagnostic) {
    TdfProcessor.verbosePrintln("Removing diagnostic from visit " + fId);
    fDiagnostics.remove(iDiagnostic);
    // Must be the same fDiagnosticListener instance that makeOrbitPlannerDiagnostic registered, or
    // the removal has no effect.
    iDiagnostic.removePropertyChangeListener("text", fDiagnosticListener);
    iDiagnostic.removePropertyChangeListener("explanation", fDiagnosticListener);
    iDiagnostic.removePropertyChangeListener("severity", fDiagnosticListener);
    removeDiagnosticFromApt(iDiagnostic);
    iDiagnostic.cleanup();
    // The old value is the diagnostic and the new value is null, so the two always differ and the
    // event is always delivered.
    fChangeSupport.firePropertyChange(DIAGNOSTICS, iDiagnostic, null);
  }

  public OrbitPlannerDiagnostic makeOrbitPlannerDiagnostic() {
    // A null element makes an empty diagnostic rather than one read from saved state.
    return makeOrbitPlannerDiagnostic(null);
  }

  public OrbitPlannerDiagnostic makeOrbitPlannerDiagnostic(Element iElement) {
    OrbitPlannerDiagnostic_Tie tie = null;
    try {
      OrbitPlannerDiagnosticImpl lServant;
      if (iElement != null) {
        lServant = new OrbitPlannerDiagnosticImpl(this, iElement);
      } else {
        lServant = new OrbitPlannerDiagnosticImpl(this);
      }
      // The source is null when the visit has no specification.
      lServant.setSource(getDiagnosticSource());
      // The servant and its tie refer to each other; callers get the tie, while the map and the
      // listeners work with the servant.
      tie = new OrbitPlannerDiagnostic_Tie(lServant);
      lServant.setTie(tie);
      ((Map) fDiagnostics).put(lServant, tie);
      lServant.addPropertyChangeListener("text", fDiagnosticListener);
      lServant.addPropertyChangeListener("explanation", fDiagnosticListener);
      lServant.addPropertyChangeListener("severity", fDiagnosticListener);
      // An incomplete diagnostic is not sent to APT yet; DiagnosticListener sends it once a later
      // change finds it complete.
      if (lServant.isComplete()) {
        addDiagnosticToApt(lServant);
      }
      // The event's new value is the servant, not the tie.
      fChangeSupport.firePropertyChange(DIAGNOSTICS, null, lServant);
    } catch (Exception e) {
      System.out.println( "Exception making diagnostic" );
      e.printStackTrace();
    }
    return (OrbitPlannerDiagnostic )tie;
  }

  /**
   * Each no-argument factory passes null, which selects the servant constructor that starts empty
   * instead of reading saved state.
   */
  public OrbitMemberShadowInterval makeOrbitMemberShadowInterval() {
    return makeOrbitMemberShadowInterval( null );
  }
    
  /**
   * Every member factory follows the same steps: build the servant (from the element when one is
   * given), wrap it in its tie, point the servant at the tie, and append the servant to fMembers.
   * The servant constructor runs outside the try, so its exceptions reach the caller; only a
   * failing addElement is logged, and the tie is then still returned although the member is not in
   * the list.
   */
  public OrbitMemberShadowInterval makeOrbitMemberShadowInterval( Element iElement ) {
    OrbitMemberShadowIntervalImpl lServant;

    if (iElement != null) {
      lServant = new OrbitMemberShadowIntervalImpl( this, iElement );
    } else {
      lServant = new OrbitMemberShadowIntervalImpl( this );
    }             
    OrbitMemberShadowInterval_Tie tie = new OrbitMemberShadowInterval_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making shadow interval." );
      e.printStackTrace();
    }
    return (OrbitMemberShadowInterval )tie;
  }

  public OrbitMemberExposure makeOrbitMemberExposure() {
    return makeOrbitMemberExposure( null );

  }


  /**
   * An exposure made after construction keeps the key it was given; keys are only rewritten when
   * updateSubexposureReferences runs.
   */
  public OrbitMemberExposure makeOrbitMemberExposure( Element iElement ) {
    OrbitMemberExposureImpl lServant;
    OrbitMemberExposure_Tie tie;
    if (iElement != null) {
      lServant = new OrbitMemberExposureImpl( this, iElement );
    } else {
      lServant = new OrbitMemberExposureImpl( this );
    }
    tie = new OrbitMemberExposure_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making exposure." );
      e.printStackTrace();
    }
    return (OrbitMemberExposure )tie;
  }

  public OrbitMemberTdrssInterval makeOrbitMemberTdrssInterval()
  {
    return makeOrbitMemberTdrssInterval( null );
  }
  /**
   * Loaded from a Members child named OrbitMemberTdrssInterval, following the usual factory steps.
   */
  public OrbitMemberTdrssInterval makeOrbitMemberTdrssInterval( Element iElement ) {
    OrbitMemberTdrssIntervalImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberTdrssIntervalImpl( this, iElement );
    } else {
      lServant = new OrbitMemberTdrssIntervalImpl( this );
    }
    OrbitMemberTdrssInterval_Tie tie = new OrbitMemberTdrssInterval_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making TDRSS interval." );
      e.printStackTrace();
    }
    return (OrbitMemberTdrssInterval )tie;
  }
  
  public OrbitMemberOccultation makeOrbitMemberOccultation()
  {
    return makeOrbitMemberOccultation( null );
  }

  /**
   * Loaded from a Members child named OrbitMemberOccultation.
   */
  public OrbitMemberOccultation makeOrbitMemberOccultation( Element iElement ) {
    OrbitMemberOccultationImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberOccultationImpl( this, iElement );
    } else {
      lServant = new OrbitMemberOccultationImpl( this );
    }
    OrbitMemberOccultation_Tie tie = new OrbitMemberOccultation_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making occultation object." );
      e.printStackTrace();
    }
    return (OrbitMemberOccultation )tie;
  }
  
  public OrbitMemberUnusedVis makeOrbitMemberUnusedVis() {
    return makeOrbitMemberUnusedVis( null );
  }

  /**
   * Unused-visibility members made here are the ones getNumOverruns inspects.
   */
  public OrbitMemberUnusedVis makeOrbitMemberUnusedVis(Element iElement) {
    OrbitMemberUnusedVisImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberUnusedVisImpl(this, iElement);
    } else {
      lServant = new OrbitMemberUnusedVisImpl(this);
    } // end if iElement != null ... else ...
    OrbitMemberUnusedVis_Tie tie = new OrbitMemberUnusedVis_Tie(lServant);
    lServant.setTie(tie);
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making unused visibility object." );
      e.printStackTrace();
    }
    return ( OrbitMemberUnusedVis )tie;
  }
  
  public OrbitMemberPointingManeuver makeOrbitMemberPointingManeuver() {
    return makeOrbitMemberPointingManeuver( null );
  }
  
  /**
   * Loaded from a Members child named OrbitMemberPointingManeuver.
   */
  public OrbitMemberPointingManeuver makeOrbitMemberPointingManeuver( Element iElement ) {
    OrbitMemberPointingManeuverImpl lServant;
    if (iElement !=null) {
      lServant = new OrbitMemberPointingManeuverImpl( this, iElement );
    } else {
      lServant = new OrbitMemberPointingManeuverImpl( this );
    }
    OrbitMemberPointingManeuver_Tie tie = new OrbitMemberPointingManeuver_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making pointing maneuver." );
      e.printStackTrace();
    }
    return (OrbitMemberPointingManeuver )tie;
  }

  public OrbitMemberFgsPause makeOrbitMemberFgsPause() {
    return makeOrbitMemberFgsPause( null );
  }

  /**
   * Loaded from a Members child named OrbitMemberFgsPause.
   */
  public OrbitMemberFgsPause makeOrbitMemberFgsPause( Element iElement ) {
    OrbitMemberFgsPauseImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberFgsPauseImpl( this, iElement );
    } else {
      lServant = new OrbitMemberFgsPauseImpl( this );
    }
    OrbitMemberFgsPause_Tie tie = new OrbitMemberFgsPause_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making FGS pause." );
      e.printStackTrace();
    }
    return (OrbitMemberFgsPause )tie;
  }

  public OrbitMemberFom makeOrbitMemberFom() {
    return makeOrbitMemberFom( null );
  }

  /**
   * Loaded from a Members child named OrbitMemberFom.
   */
  public OrbitMemberFom makeOrbitMemberFom( Element iElement ) {
    OrbitMemberFomImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberFomImpl( this, iElement );
    } else {
      lServant = new OrbitMemberFomImpl( this );
    }
    OrbitMemberFom_Tie tie = new OrbitMemberFom_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making Fom." );
      e.printStackTrace();
    }
    return (OrbitMemberFom )tie;
  }
  
  public OrbitMemberLimit makeOrbitMemberLimit() {
    return makeOrbitMemberLimit( null );
  }
  
  /**
   * Loaded from a Members child named OrbitMemberLimit.
   */
  public OrbitMemberLimit makeOrbitMemberLimit( Element iElement ) {
    OrbitMemberLimitImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberLimitImpl( this, iElement );
    } else {
      lServant = new OrbitMemberLimitImpl( this );
    }
    OrbitMemberLimit_Tie tie = new OrbitMemberLimit_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making Limit." );
      e.printStackTrace();
    }
    return (OrbitMemberLimit )tie;
  }

  public OrbitMemberRtUplink makeOrbitMemberRtUplink() {
    return makeOrbitMemberRtUplink( null );
  }

  /**
   * Loaded from a Members child named OrbitMemberRtUplink.
   */
  public OrbitMemberRtUplink makeOrbitMemberRtUplink( Element iElement ) {
    OrbitMemberRtUplinkImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberRtUplinkImpl( this, iElement );
    } else {
      lServant = new OrbitMemberRtUplinkImpl( this );
    }
    OrbitMemberRtUplink_Tie tie = new OrbitMemberRtUplink_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making RT Uplink." );
      e.printStackTrace();
    }
    return (OrbitMemberRtUplink )tie;
  }
  
  public OrbitMemberPcsAcq makeOrbitMemberPcsAcq() {
    return makeOrbitMemberPcsAcq( null );
  }

  /**
   * Unlike most factories, this one also updates the visit specification's mid-orbit flag and
   * listens to the new member.
   */
  public OrbitMemberPcsAcq makeOrbitMemberPcsAcq( Element iElement ) {
    OrbitMemberPcsAcqImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberPcsAcqImpl( this, iElement );
    } else {
      lServant = new OrbitMemberPcsAcqImpl( this );
    }
    OrbitMemberPcsAcq_Tie tie = new OrbitMemberPcsAcq_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
      // Runs after the append, so the new acq is counted. For example, a second acq in row 1 sets
      // the flag to true. If fVisitSpec is null, the check throws and the exception is logged by
      // the catch below.
      checkMidOrbitPcsAcq();
      // Any later property change on this acq reruns the check, since moving it to another row can
      // change the counts.
      lServant.addPropertyChangeListener( fPcsAcqListener );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making PCS acq." );
      e.printStackTrace();
    }
    return (OrbitMemberPcsAcq )tie;
  }
  
  // Flags the visit spec when any timeline row holds more than one PCS acq.
  private void checkMidOrbitPcsAcq() {
    // Wraps the member enumeration in a sequential stream of unknown size; only
    // OrbitMemberPcsAcqImpl instances pass the filter.
    boolean lHasSecondPcsAcqInOrbit = StreamSupport
              .stream(Spliterators.spliteratorUnknownSize(fMembers.elements().asIterator(), 0), false)
              .filter(OrbitMemberPcsAcqImpl.class::isInstance)
              .map(OrbitMemberPcsAcqImpl.class::cast)
              .collect(Collectors.groupingBy(OrbitMemberImpl::getTimeLineRow, Collectors.counting())).values()
              .stream().anyMatch(count -> count > 1);
    // The flag is recomputed from scratch on every call, so it can turn false as well as true.
    fVisitSpec.setHasMidOrbitPcsAcq(lHasSecondPcsAcqInOrbit);
  }
  
  public OrbitMemberPcsReacq makeOrbitMemberPcsReacq() {
    return makeOrbitMemberPcsReacq( null );
  }
    
  /**
   * Runs the same check and attaches the same listener as the acq factory. Whether the new reacq
   * itself is counted depends on it being an OrbitMemberPcsAcqImpl, since the check filters on
   * that class.
   */
  public OrbitMemberPcsReacq makeOrbitMemberPcsReacq( Element iElement ) {
    OrbitMemberPcsReacqImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberPcsReacqImpl( this, iElement );
    } else {
      lServant = new OrbitMemberPcsReacqImpl( this );
    }
    OrbitMemberPcsReacq_Tie tie = new OrbitMemberPcsReacq_Tie( lServant );
    lServant.setTie(tie );
    try {
      fMembers.addElement( lServant );
      checkMidOrbitPcsAcq();
      lServant.addPropertyChangeListener( fPcsAcqListener );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making PCS reacq." );
      e.printStackTrace();
    }
    return (OrbitMemberPcsReacq )tie;
  }
    
  public OrbitMemberPrimeReadout makeOrbitMemberPrimeReadout() {
    return makeOrbitMemberPrimeReadout( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberPrimeReadout.
   */
  public OrbitMemberPrimeReadout makeOrbitMemberPrimeReadout( Element iElement ) {
    OrbitMemberPrimeReadoutImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberPrimeReadoutImpl( this, iElement );
    } else {
      lServant = new OrbitMemberPrimeReadoutImpl( this );
    }
    OrbitMemberPrimeReadout_Tie tie = new OrbitMemberPrimeReadout_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making prime readout." );
      e.printStackTrace();
    }
    return (OrbitMemberPrimeReadout )tie;
  }

  public OrbitMemberReadout makeOrbitMemberReadout() {
    return makeOrbitMemberReadout( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberReadout.
   */
  public OrbitMemberReadout makeOrbitMemberReadout( Element iElement ) {
    OrbitMemberReadoutImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberReadoutImpl( this, iElement );
    } else {
      lServant = new OrbitMemberReadoutImpl( this );
    }
    OrbitMemberReadout_Tie tie = new OrbitMemberReadout_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making readout." );
      e.printStackTrace();
    }
    return (OrbitMemberReadout )tie;
  }

  public OrbitMemberOffsetManeuver makeOrbitMemberOffsetManeuver() {
    return makeOrbitMemberOffsetManeuver( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberOffsetManeuver.
   */
  public OrbitMemberOffsetManeuver makeOrbitMemberOffsetManeuver( Element iElement ) {
    OrbitMemberOffsetManeuverImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberOffsetManeuverImpl( this, iElement );
    } else {
      lServant = new OrbitMemberOffsetManeuverImpl( this );
    }
    OrbitMemberOffsetManeuver_Tie tie = new OrbitMemberOffsetManeuver_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making offset maneuver." );
      e.printStackTrace();
    }
    return (OrbitMemberOffsetManeuver )tie;
  }

  public OrbitMemberMovingTargetTracking makeOrbitMemberMovingTargetTracking() {
    return makeOrbitMemberMovingTargetTracking( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberMovingTargetTracking.
   */
  public OrbitMemberMovingTargetTracking makeOrbitMemberMovingTargetTracking( Element iElement ) {
    OrbitMemberMovingTargetTrackingImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberMovingTargetTrackingImpl( this, iElement );
    } else {
      lServant = new OrbitMemberMovingTargetTrackingImpl( this );
    }
    OrbitMemberMovingTargetTracking_Tie tie = new OrbitMemberMovingTargetTracking_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making moving target tracking object." );
      e.printStackTrace();
    }
    return (OrbitMemberMovingTargetTracking )tie;
  }
    
  public OrbitMemberDump makeOrbitMemberDump() {
    return makeOrbitMemberDump( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberDump.
   */
  public OrbitMemberDump makeOrbitMemberDump( Element iElement ) {
    OrbitMemberDumpImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberDumpImpl( this, iElement );
    } else {
      lServant = new OrbitMemberDumpImpl( this );
    }
    OrbitMemberDump_Tie tie = new OrbitMemberDump_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making dump." );
      e.printStackTrace();
    }
    return (OrbitMemberDump )tie;
  }
    
  public OrbitMemberReconfig makeOrbitMemberReconfig() {
    return makeOrbitMemberReconfig( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberReconfig.
   */
  public OrbitMemberReconfig makeOrbitMemberReconfig( Element iElement ) {
    OrbitMemberReconfigImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberReconfigImpl( this, iElement );
    } else {
      lServant = new OrbitMemberReconfigImpl( this );
    }
    OrbitMemberReconfig_Tie tie = new OrbitMemberReconfig_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making reconfig." );
      e.printStackTrace();
    }
    return (OrbitMemberReconfig )tie;
  }
    
  public OrbitMemberSetup makeOrbitMemberSetup() {
    return makeOrbitMemberSetup( null );
  }
    
  /**
   * Loaded from a Members child named OrbitMemberSetup.
   */
  public OrbitMemberSetup makeOrbitMemberSetup( Element iElement ) {
    OrbitMemberSetupImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberSetupImpl( this, iElement );
    } else {
      lServant = new OrbitMemberSetupImpl( this );
    }
    OrbitMemberSetup_Tie tie = new OrbitMemberSetup_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception creating setup." );
      e.printStackTrace();
    }
    return (OrbitMemberSetup )tie;
  }

  public OrbitMemberHome makeOrbitMemberHome() {
    return this.makeOrbitMemberHome( null );
  }

  /**
   * Loaded from a Members child named OrbitMemberHome.
   */
  public OrbitMemberHome makeOrbitMemberHome( Element iElement ) {
    OrbitMemberHomeImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberHomeImpl( this, iElement );
    } else {
      lServant = new OrbitMemberHomeImpl( this );
    }
    OrbitMemberHome_Tie tie = new OrbitMemberHome_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch ( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making Home object." );
      e.printStackTrace();
    }
    return (OrbitMemberHome )tie;
  }
  
  public OrbitMemberExposureOverhead makeOrbitMemberExposureOverhead() {
    return makeOrbitMemberExposureOverhead( null );
  }
  
  /**
   * Loaded from a Members child named OrbitMemberExposureOverhead.
   */
  public OrbitMemberExposureOverhead makeOrbitMemberExposureOverhead( Element iElement) {
    OrbitMemberExposureOverheadImpl lServant;
    if (iElement != null) {
      lServant = new OrbitMemberExposureOverheadImpl( this, iElement );
    } else {
      lServant = new OrbitMemberExposureOverheadImpl( this );
    } // end if iElement...else...
    OrbitMemberExposureOverhead_Tie tie = new OrbitMemberExposureOverhead_Tie( lServant );
    lServant.setTie( tie );
    try {
      fMembers.addElement( lServant );
    } catch( Exception e ) {
      MessageLogger.getInstance().writeError(Opms.getSource(), "Exception making exposure overhead." );
      e.printStackTrace();
    }
    return (OrbitMemberExposureOverhead )tie;
  }

//------------------------------------------------------------------------------
// </Operation implementation>
//------------------------------------------------------------------------------

    public void deleteThis() {
      // Asks the container to remove this visit. Without a container nothing happens, and the
      // members and diagnostics are left as they are.
      if ( fContainer != null ) {
        fContainer.removeFromContainer( this );
      }
    }
     
    public String toString() {
        String lRetStr = "";
        // For example, it gives "\nVisit id: 01, orbitDuration: 5700, numOrbits: 2, numLayers:
        // 1\n". The update id, tic data and members are not included.
        lRetStr += "\nVisit id: " + fId + ", orbitDuration: " + fOrbitDuration + ", numOrbits: " + fNumOrbits + ", numLayers: " + fNumLayers;
        lRetStr += "\n";
        return lRetStr;
    }
    
    /**
     * Writes, in order: a header, a visit description, one block per orbit, one block per member,
     * then an end block. It needs a container for the proposal number.
     */
    public void writeTvDesc(String outputDir) {
        // Get the proposal number from container, and assemble the file name.
        OrbitPlannerServantImpl lOpServant = (OrbitPlannerServantImpl )fContainer;
        String lProp = lOpServant.getProposalNumber();
        // For example, proposal 12345 with update id AB and output directory out gives
        // out/12345-AB.tv-desc.
        String lFileBase = lProp + "-" + fUpdateId + ".tv-desc";
        String lFileName = outputDir + "/" + lFileBase;
        
        try {
            // FileOutputStream creates or truncates the file, and a failure to open it is an
            // IOException caught below. After that, PrintStream reports write errors through
            // checkError rather than by throwing.
            PrintStream f = new PrintStream(new FileOutputStream(lFileName));
            TdfProcessor.verbosePrintln( "Writing TV Desc file: " + lFileName );
            
            // Write the header
            f.println(";;; The header\n\n\n(Rps-Stamp\n :proposal \"" + lProp + "\"");
            f.println(" :absolute-time 0\n :sub-system \"TRANS\"\n :version \"19991118\"");
            f.println(" :file-name \"" + lFileBase + "\"\n :visit \"" + fUpdateId + "\"\n )\n");
            
            // Write the visit description
            f.println("(Visit-Description\n :number \"" + fUpdateId + "\"\n :num-orbits " + fNumOrbits);
            f.println(" :time " + fVisitTime + "\n )\n");
            
            // Write the orbit description, starting with orbit 1
            for (int i=0; i<fNumOrbits; i++) {
                f.println("(Orbit-Description\n :number " + (i+1) + "\n :visit " + quoted(fUpdateId)
                        + "\n :visibility 666\n :num-layers " + fNumLayers + "\n )\n");
            }
            
            // Members are written in list order, each producing its own text from the update id
            // and a newline separator; every node must be an OrbitMemberImpl.
            Enumeration e = fMembers.elements();
            while (e.hasMoreElements()) {
                OrbitMemberImpl lImpl = (OrbitMemberImpl )e.nextElement();
                f.println(lImpl.getTVDescString(fUpdateId, "\n".intern()));
            }
            
            // Write end of file
            f.println("(End-Rps-File\n :checksum 0\n )");
            f.close();
        }
        catch (IOException e) {
            MessageLogger.getInstance().writeError(Opms.getSource(), "Error writing to tv-desc file: " + lFileName);
            MessageLogger.getInstance().writeError(Opms.getSource(), e.getMessage());
        }
    }
    
    /**
     * Adds double quotes without escaping, so AB becomes "AB".
     */
    protected String quoted(String s) { return "\"" + s + "\""; }

  // Re-publishes diagnostic changes to APT and to this visit's listeners.
  protected class DiagnosticListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent iEvent) {
      OrbitPlannerDiagnosticImpl lDiag = (OrbitPlannerDiagnosticImpl )iEvent.getSource();
      // A complete diagnostic is removed from APT and added again, so APT holds a freshly built
      // entry. When the diagnostic is not complete, APT is left untouched.
      if (lDiag.isComplete()) {
        removeDiagnosticFromApt(lDiag);
        addDiagnosticToApt(lDiag);
      }
      // The event is re-fired unchanged, with the diagnostic as source and the original property
      // name, so visit listeners see the diagnostic's own changes.
      fChangeSupport.firePropertyChange(iEvent);
    }
  }

  // /////////////////////////////////////////////////////////////////
  // TRANSPLN TIE IMPLEMENTATION
  // /////////////////////////////////////////////////////////////////

  /** The <code>OpVisitSpecification</code> object associated with this visit. */
  protected OpVisitSpecification fVisitSpec = null;
  
  /**
   * Does nothing without a visit specification. Otherwise it makes the specification the
   * diagnosable, builds the diagnostic, and registers it together with the servant, the same
   * object later passed to removeDiagnostic.
   */
  protected void addDiagnosticToApt(OrbitPlannerDiagnosticImpl iDiag) {
    if (fVisitSpec != null) {
      iDiag.setDiagnosable(fVisitSpec);
      Diagnostic lBuiltDiag = iDiag.buildDiagnostic();
      lBuiltDiag.getDiagnosable().addDiagnostic(iDiag, lBuiltDiag);
    }
  }

  protected void removeDiagnosticFromApt(OrbitPlannerDiagnosticImpl iDiag) {
    if (fVisitSpec != null) {
      // Removal is keyed by the servant, matching the object passed to addDiagnostic.
      fVisitSpec.removeDiagnostic(iDiag);
    }
  }
  
  protected void removeTransDiagnosticsForVisit() {
    // Clears the whole orbit-planner source shared through the visit specification; without a
    // specification nothing is cleared.
    DiagnosticSourceImpl lDiagSource = getDiagnosticSource();
    if (lDiagSource != null) {
      lDiagSource.clearAllDiagnostics();
    }
  }
  
  protected void detachDiagnostics() {
    // Detaches and cleans up each diagnostic but leaves it in fDiagnostics, fires no event, and
    // does not call removeDiagnosticFromApt.
    Iterator<OrbitPlannerDiagnosticImpl> lIter = this.getDiagnosticSet().iterator();
    while (lIter.hasNext()) {
      OrbitPlannerDiagnosticImpl lDiag = lIter.next();
      lDiag.detach();
      lDiag.cleanup();
    } // end while iterating over set of diagnostics for this Visit
  }

 /**
  * Returns the TinaContext taken from the containing OrbitPlannerServantImpl,
  * or null if this visit has no container.
  */
  @Override
  public TinaContext getContext() {
    // Set once in the container constructor; visits built from a specification alone return null.
    return fContext;
  }

  
  // Sets each exposure's key to the object id of its matching subexposure.
  public void updateSubexposureReferences() {
	// Reads the size once; the list is not changed inside the loop, so the bound stays valid.
	int lNumMembers = fMembers.size();
	
	for (int i=0; i<lNumMembers; i++) {
	  Object lMember = fMembers.get(i);
	  if (lMember instanceof OrbitMemberExposureImpl) {
	    OrbitMemberExposureImpl lExp = (OrbitMemberExposureImpl )lMember;
	    // Only exposures with a non-empty key are looked up. Calling equals on the literal means a
	    // null key also passes the check and is looked up.
	    if (!"".equals(lExp.getExposureKey())) {
	      // Found a new exposure, now find the exp spec this refers to
	      OpExposureSpecification lExpSpec =
	          fVisitSpec.getOpExposureByNumber( lExp.getExposureNum() );
	      // If the specification has no exposure with this number, the key is left as it was.
	      if (lExpSpec != null) {
	    	// Construct the values for split and copy numbers
	    	int lSplitNum, lCopyNum, lPrimPatPos, lSecPatPos;
	    	// Each invalid index becomes 0. For example, split 2 valid, copy invalid, primary
	    	// position 3 valid and secondary invalid give the lookup (2, 0, 3, 0).
	    	if (lExp.splitNumValid()) {
	    	  lSplitNum = lExp.getSplitNum();
	    	}
	    	else {
	    	  lSplitNum = 0;
	    	}
	    	if (lExp.copyNumValid()) {
	    	  lCopyNum = lExp.getCopyNum();
	    	}
	    	else {
	    	  lCopyNum = 0;
	    	}
	    	if (lExp.primPatPosValid()) {
	    	  lPrimPatPos = lExp.getPrimPatPos();
	    	}
	    	else {
	    	  lPrimPatPos = 0;
	    	}
	    	if (lExp.secPatPosValid()) {
	    	  lSecPatPos = lExp.getSecPatPos();
	    	}
	    	else {
	    	  lSecPatPos = 0;
	    	}
	        // Found a new spec, now get a handle to the OpExposureCopy
	        OpExposureCopy lExpCopy =
	        	lExpSpec.getOpSubexposure(lSplitNum, lCopyNum, lPrimPatPos, lSecPatPos);
	        // The key becomes the subexposure's object id written as a decimal string; if no
	        // matching subexposure exists, the old key stays.
	        if (lExpCopy != null) {
	          lExp.setExposureKey( String.valueOf(lExpCopy.getObjectId()) );
	        } // end if got the expCopy
	      } // end if got the expSpec
	    } // end if key is not empty string
	  } // end if member is an exposure
	} // end for i over members
  }
  
}
