package gov.nasa.gsfc.sea.science;

import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.angle.AngleUnits;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.siaf.SiafManager;

import gov.nasa.gsfc.util.MessageLogger;
import gov.nasa.gsfc.util.resources.DataContainer;
import gov.nasa.gsfc.util.resources.InvalidTypeConversionException;
import gov.nasa.gsfc.util.resources.Resourceable;
import gov.nasa.gsfc.util.resources.Resources;

import java.awt.geom.Point2D;
import java.util.List;

import org.jdom2.Element;

/**
 * The class Aperture represents an aperture within a focal plane. The
 * aperture can be offset by a vector and angle. This class holds the aspects
 * of an aperture that are common to all implementations; the remaining data
 * and method implementations are in sub-classes.
 * 
 * Most methods in Aperture are described in the Aperture Interface
 * {@link ApertureIF}.
 */
public abstract class Aperture implements Resourceable, Comparable<Aperture>, VoTableBinding, ApertureIF {
	/** Origin point, (x, y) pairs are represented by java.awt.geom.Point2D.Double instances. */
	static protected final Point2D.Double ORIGIN = new Point2D.Double(0, 0);
	
    /** true if V-space positions have been computed. */
    protected boolean fVSpaceComputed = false;
	
	/** Array of Point objects describing the vertices in the V space. */
	protected Point2D.Double[] fVSpaceVerteces = null;
	
	/** Instrument offsets */
	protected Point2D.Double                   fInstrumentOffset = null;
	
	/** name property */
	private String fName;
	
	/** name property */
	public final static String NAME_PROPERTY = "Name";
	
	/** The class name property. */
	public static final String CLASS_PROPERTY = "Class".intern();
	
	/** Aperture type */
	protected String fType;

	/** Aperture description */
	protected String fDescription;
	
	/** reference position offset */
	protected Point2D.Double fReferenceOffset = new Point2D.Double(0, 0);

	/** angular offset */
	protected double fApertureAngleOffset;
	
	/** position angle of the composite primary */
	protected double fCompositePrimaryAngle;
	
	/** the siaf name of the composite primary */
	protected String fCompositePrimaryName;
	
	/** The ApertureIF for composite apertures */
	protected ApertureIF fCompositePrimaryAperture = null;
	
	/** 
	 * Reference to the focal plane containing this aperture. May be null 
	 * if the parent has not been assigned. Subclasses allowed access.
	 */
	protected FocalPlane fParentFocalPlane = null;
	
	/** Resources object containing properties read from files */
	protected Resources fResources = null;

	/** Property that designates the group to which aperture belongs. */
	protected String fGroup;

	/** Flag designating this aperture as composite */
	protected boolean fComposite;

	/** visible on chart */
	protected boolean fVisible;

	/** hidden from the list */
	protected boolean fHiddenInList;
	
	/** siaf name */
	protected String fSiafName;
	
	/** VTT aperture name */
	protected String fVTTName;	
	
	/** Aladin name */
	protected String fAladinName;	
	
	/**
	 * Flag designating an aperture as the default FOV description of the
	 * instrument.
	 * 
	 * This flag is set from the "Primary" or "DefaultFOV" property in the
	 * aperture definition.
	 */
	protected boolean fDefaultFOV;
	
	/**
	 * Short list flag.
	 * 
	 * This flag is set from the "Primary" or "VTTShortList" property in the
	 * aperture definition.
	 */
	protected boolean fVTTShortList;
	
	/** Aperture description, property */
	public final static String DESCRIPTION_PROPERTY = "Description".intern();
	
	/** Offset x position property */
	public final static String X_OFFSET_PROPERTY = "XOffset".intern();
	
	/** Offset y position property */
	public final static String Y_OFFSET_PROPERTY = "YOffset".intern();
	
	/** Angular offset property */
	public final static String ANGLE_OFFSET_PROPERTY = "Angle".intern();
	
	/** aperture group */
	public final static String GROUP_PROPERTY = "Group".intern();
	
	/**
	 * Aperture primary, property 
	 * 
	 * Sets the visible, short list and default FOV flags together.
	 */
	public final static String PRIMARY_PROPERTY = "Primary".intern();
	
	/** instrument config */
	public final static String INSTRUMENT_CONFIG_PROPERTY = "Instr".intern();
	
	/** Hidden from the list */
	public final static String HIDDEN_PROPERTY = "Hidden".intern();

	/** Selectable property */
	public static final String SELECTABLE_PROPERTY = "Selectable".intern();
	
	/** Selected color property */
	public static final String SELECTED_COLOR_PROPERTY = "SelectedApertureColor".intern();

	/** Unselected color property */
	public static final String UNSELECTED_COLOR_PROPERTY = "UnselectedApertureColor".intern();

	/** Draw centers property */
	public static final String DRAW_CENTERS_PROPERTY = "DrawCenters".intern();
	
	/** Siaf name property */
	public final static String SIAF_NAME_PROPERTY = "SiafName".intern();

	/** VTT name property */
	public final static String VTT_NAME_PROPERTY = "VTTName".intern();
	
	/** VTT short list property */
	public static final String VTT_SHORT_LIST_PROPERTY = "VTTShortList".intern();
	
	/** Default FOV property */
	public static final String DEFAULT_FOV_PROPERTY = "DefaultFOV".intern();
	
	/** draw P(X,Y) indicator property */
	public static final String DRAW_POSTARG_XY_INDICATOR = "DrawPosTargXYIndicator".intern();

	/** public constructor */
	public Aperture() {
		fType = null;
		fDescription = null;
		fApertureAngleOffset = 0.0;
		fCompositePrimaryAngle = 0.0;
		fComposite = false;
		fGroup = null;
		fVisible = false;
		fHiddenInList = false;
		fSiafName = new String("");
		// Going through setVTTName also sets the Aladin name to the same empty string.
		setVTTName(new String(""));
		fCompositePrimaryName = new String("");
		fVTTShortList = false;
		fDefaultFOV = false;
	}

	/**
	 * Group and type are joined with "/", skipping null or empty parts; group "G" with type "T"
	 * gives "G/T", and neither gives "".
	 */
	public String getSubtitle() {
		String lSubtitle = "";
		String lGroupName = getGroup();
		if (lGroupName != null && lGroupName.length() > 0) {
			if (lSubtitle.length() > 0) {
				lSubtitle += "/";
			}
			lSubtitle += lGroupName;
		}
		String lType = getType();
		if (lType != null && lType.length() > 0) {
			if (lSubtitle.length() > 0) {
				lSubtitle += "/";
			}
			lSubtitle += lType;
		}
		return lSubtitle;
	}
	
	/**
	 * getName never returns null, and its default from createDefaultName is non-empty, so the
	 * subtitle fallback applies only after an empty name has been set.
	 */
	public String getTitle() {
		String lTitle = "";
		String lName = getName();
		if (lName != null && lName.length() > 0) {
			lTitle = lName;
		}
		else {
			lTitle = getSubtitle();
		}
		return lTitle;
	}
	
	public String getFullTitle() {
		String lFullTitle = "";
		String lMainTitle = getTitle();
		String lSubtitle = getSubtitle();
		// Equal title and subtitle are shown once; a name with an empty subtitle gives "Name ()".
		if (lMainTitle.equals(lSubtitle)) {
			lFullTitle = lMainTitle;
		}
		else {
			lFullTitle = lMainTitle + " (" + lSubtitle + ")";
		}
		return lFullTitle;
	}
	
	/** Get the aperture type, implementation specific */
	public String getType() { return fType; }

	/** Set the aperture type, implementation specific */
	public void setType( String t ) { fType = t; }

	/** Get the aperture description, implementation specific */
	public String getDescription() { return fDescription; }

	/** Set the aperture description, implementation specific */
	public void setDescription(String d) { fDescription = d;}

	/**
	 * Get the reference offset. The returned reference offset includes any
	 * instrument offset.
	 */
	public Point2D.Double getReferenceOffset() { 
        // With no instrument offset this returns the field itself, so a caller that mutates the
        // result changes this aperture's reference offset; with one, a new point is returned each
        // time.
        Point2D.Double lRefOffset = fReferenceOffset;
		
		if (fInstrumentOffset != null) {
			lRefOffset = new Point2D.Double(fReferenceOffset.x + fInstrumentOffset.x, fReferenceOffset.y + fInstrumentOffset.y);
		}
		return lRefOffset; 
	}

	/** Set the reference offset. */
	public void setReferenceOffset(Point2D.Double offset) { 
		fReferenceOffset = offset; 
	}

	/** 
	 * Get the aperture's angle offset, implementation specific.
	 */
	 public double getAngleOffset() { return fApertureAngleOffset;}
	/** Set the aperture's angle offset, implementation specific */
	 public void setAngleOffset(double offset) { fApertureAngleOffset = offset;}

	/** Sets the aperture's composite primary angle, implementation specific. */
	public void setCompositePrimaryAngle(double angle) { fCompositePrimaryAngle = angle; }
	
	/** Gets the aperture's composite primary angle, implementation specific. */
	public double getCompositePrimaryAngle() { return fCompositePrimaryAngle; }

	/** Sets the aperture's composite flag, implementation specific. */
	public void setComposite(boolean state) { fComposite = state; }
	
	/** Return a flag indicating the aperture is a composite, implementation specific */
	public boolean isComposite() { return fComposite; }

	/** Set composite primary name, implementation specific */
	public void setCompositePrimaryName(String name) { fCompositePrimaryName = name; }
	/** Retrieve composite primary name, implementation specific */
	public String getCompositePrimaryName() { return fCompositePrimaryName;}

	/** Set the parent focal plane owning this aperture, implementation specific */
	public void setParentFocalPlane(FocalPlane parentFocalPlane) { fParentFocalPlane = parentFocalPlane;}

	/** Return the parent focal plane, possibly null */
	public FocalPlane getParentFocalPlane() { return fParentFocalPlane;}

	/** Set the resources */
	public void setResources(Resources iResources) { fResources = iResources; }

	/** Return the resources; may be null */
	public Resources getResources() { return fResources; }

	/* clone the Aperture object through the parent focal plane */
	public Aperture cloneAperture() {
		
		Aperture lClonedAperture = null;
		
		if (fParentFocalPlane == null) {
			System.err.println("Error cloning aperture " + this + "; null FocalPlane");
		}
		else {
			lClonedAperture = fParentFocalPlane.cloneAperture(this);
		}
		return lClonedAperture;
	}

	public ApertureIF createOffsetCopy(String iName, Point2D.Double iXYInstrumentOffset, boolean iOffsetReferencePoint) {
		
		// This returns null when no parent focal plane is set, so the calls below need one to have
		// been assigned.
		Aperture lOffsetAperture = cloneAperture();
		
		if (iName != null) {
			// The VTT name is set too, and through it the Aladin name used as the element ID.
			lOffsetAperture.setName(iName);
			lOffsetAperture.setVTTName(iName);
		}
		
		lOffsetAperture.offset(iXYInstrumentOffset, iOffsetReferencePoint);
		
		return lOffsetAperture;
	}

	/*
	 * Recompute the V-space vertices with the given instrument offset; the
	 * offset is kept in the reference point only if requested.
	 */
	public void offset(Point2D.Double iXYInstrumentOffset, boolean iOffsetReferencePoint) {
		
		// The offset is stored first so that the forced recomputation below builds the cached
		// vertices while it is set; clearing it afterwards changes only what getReferenceOffset
		// reports, not those vertices, which stay cached until fVSpaceComputed is reset.
		setInstrumentOffset(iXYInstrumentOffset);
		
		// Without resetting the flag, getVSpaceVerteces would return the vertices cached before
		// this offset was applied.
		fVSpaceComputed = false;
		getVSpaceVerteces();
		
		if (!iOffsetReferencePoint) {
			fInstrumentOffset = null;
		}
	}
	
	/**
	 * Set the instument offset to be used when moving the XY points that
	 * define the aperture to V space and back to XY.
	 */
	protected void setInstrumentOffset(Point2D.Double iXYInstrumentOffset) {
		
		fInstrumentOffset = getVOffsetFromXYOffset(iXYInstrumentOffset);		
	}
	
	/** 
	 * Get the aperture's group, implementation specific 
	 */
	public String getGroup() {
		return fGroup;
	}

	/** Set the aperture's group, implementation specific */
	public void setGroup(String group) {
		fGroup = group;
	}

	/** Check if the aperture is visible on the chart, implementation specific */
	public boolean isVisible() { return fVisible; }

	/** Set visibility state */
	public void setVisible(boolean visible)  { fVisible = visible; }

	/** Check if the aperture is hidden from the list, implementation specific */
	public boolean isHidden() { return fHiddenInList; }

	/** Set hidden state */
	public void setHidden(boolean hidden) { fHiddenInList = hidden; }

	/** return the SIAF name */
	public String getSiafName() { return fSiafName; }

	/** sets the SIAF name */
	public void setSiafName(String i_sName) { fSiafName = i_sName; }

	/** returns the VTT name */
	public String getVTTName() { return fVTTName; }

	/** sets the VTT name */
	public void setVTTName(String i_sName) { fVTTName = i_sName; setAladinName(i_sName); }

	/** returns the Aladin name */
	public String getAladinName() { return fAladinName; }

	/** sets the Aladin name */
	public void setAladinName(String iAladinName) {
		
		String lCorrectedName = iAladinName;
		
		if (lCorrectedName != null) {
			// Slashes become dots, e.g. "A/B" becomes "A.B"; null stays null.
			lCorrectedName = lCorrectedName.replace('/', '.');
		}
		
		fAladinName = lCorrectedName; 
	}

	/** returns the short list flag */
	public boolean getVTTShortList() { return fVTTShortList; }

	/** sets the short list flag */
	public void setVTTShortList(boolean i_bool) { fVTTShortList = i_bool; }

	public boolean getDefaultFOV() { return fDefaultFOV; }
	
	public void setDefaultFOV(boolean i_bool) { fDefaultFOV = i_bool; }
	
	/** Display methods */
	public String toString() {
		// getName never returns null, so equals is safe; when the name equals the type and a group
		// exists, the display is "group/type", e.g. name "F1" in group "G" shows "G/F1".
		if (getName().equals(getType()) && getGroup() != null) {
			return getGroup() + "/" + getType();
		} else {
			return getName();
		}
	}

	/**
	 * Utility to return apertures name from its label; eg component
	 * SPU/FuSE_FES returns FuSE_FES
	 */
	static public String nameFromLabel(String label) {
		// A label with no '/' is returned whole, since indexOf gives -1; a null label throws
		// NullPointerException.
		return label.substring(label.indexOf('/') + 1);
	}

	/** Return the aperture's parity; always -1 here. */
	 public int getParity() {
	 	// Parity is fixed at -1 for every aperture of this class.
		return -1;
	 }

	/** Method for initizializing class from contained resources */
	public void initFromResources(DataContainer inDat) {

		// This default is kept only when the name lookup throws InvalidTypeConversionException.
		String lNameProperty = "DefaultApertureName";

		try {
			lNameProperty = inDat.getDataValueAsString(NAME_PROPERTY);
		} catch (InvalidTypeConversionException e) {
			System.err.println("Exception initializing aperture name: " + e);
		}

		setName(lNameProperty);
		
		// Type mirrors the name, which is what lets toString show "group/type" for resource-loaded
		// apertures.
		setType(getName());
		
		try {
			// Both offsets must be present; a lone XOffset or YOffset is ignored.
			if(inDat.containsDataKey(X_OFFSET_PROPERTY) && inDat.containsDataKey(Y_OFFSET_PROPERTY)) {
				double x = inDat.getDataValueAsDouble(X_OFFSET_PROPERTY);
				double y = inDat.getDataValueAsDouble(Y_OFFSET_PROPERTY);
				setReferenceOffset(new Point2D.Double(x,y));
			}
		} catch(IllegalArgumentException e) {
			//do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading position offset.");
		}
		
		
		try {
			if(inDat.containsDataKey(ANGLE_OFFSET_PROPERTY)) {
				double sicsAngle = inDat.getDataValueAsDouble(ANGLE_OFFSET_PROPERTY);
				setAngleOffset(sicsAngle);
			}
		} catch(IllegalArgumentException e) {
			//do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading angle offset.");
		}
		
		try {
			if(inDat.containsDataKey(GROUP_PROPERTY)) {
				String group = inDat.getDataValueAsString(GROUP_PROPERTY);
				setGroup(group);
			}
		} catch(IllegalArgumentException e) {
			//do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading group.");
		}
		
		
		try {
			if(inDat.containsDataKey(HIDDEN_PROPERTY)) {
				boolean hidden = inDat.getDataValueAsBoolean(HIDDEN_PROPERTY);
				setHidden(hidden);
			}
		} catch(IllegalArgumentException e) {
			//do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading hidden.");
		}
		
		
		try {
			if(inDat.containsDataKey(DESCRIPTION_PROPERTY)) {
				String desc = inDat.getDataValueAsString(DESCRIPTION_PROPERTY);
				setDescription(desc);
			}
		} catch(IllegalArgumentException e) {
			//do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading description.");
		}
		
		try {
			if(inDat.containsDataKey(SIAF_NAME_PROPERTY)) {
				// The field is assigned directly, so the Aladin name is not derived from the SIAF
				// name.
				fSiafName = inDat.getDataValueAsString(SIAF_NAME_PROPERTY);
			}
		} catch(IllegalArgumentException e) {
			// do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading description.");
		}

		try {
			if(inDat.containsDataKey(VTT_NAME_PROPERTY)) {
				// setVTTName also resets the Aladin name, so a VTTName key overrides the Aladin
				// name derived from the Name.
				setVTTName(inDat.getDataValueAsString(VTT_NAME_PROPERTY));
			}
		} catch(IllegalArgumentException e) {
			// do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading description.");
		}

		// Primary, VTTShortList and DefaultFOV are read in that order and each later key overrides
		// the flags set by earlier ones; visibility ends as the value of the last of the three
		// present. For example, Primary true with DefaultFOV false gives visible false, short list
		// true and default FOV false.
		boolean bPrimary = false;
		
		try {
			if(inDat.containsDataKey(PRIMARY_PROPERTY)) {

				// "Primary" in the aperture definition sets the visible, short list and default FOV flags
				bPrimary = inDat.getDataValueAsBoolean(PRIMARY_PROPERTY);
				setVisible(bPrimary);
				setVTTShortList(bPrimary);
				setDefaultFOV(bPrimary);
			}
		} catch(IllegalArgumentException e) {
			// do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading description.");
		}

		try {
			if(inDat.containsDataKey(VTT_SHORT_LIST_PROPERTY)) {
				fVTTShortList = inDat.getDataValueAsBoolean(VTT_SHORT_LIST_PROPERTY);
				setVisible(fVTTShortList);
			}
		} catch(IllegalArgumentException e) {
			// do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading description.");
		}
		try {
			if(inDat.containsDataKey(DEFAULT_FOV_PROPERTY)) {
				fDefaultFOV = inDat.getDataValueAsBoolean(DEFAULT_FOV_PROPERTY);
				setVisible(fDefaultFOV);
			}
		} catch(IllegalArgumentException e) {
			// do nothing ...ok if not exist
		} catch(Exception e) {
			MessageLogger.getInstance().writeWarning(this, e.toString() + " reading description.");
		}
	}

	/**
	 * Enumerated type for maxSpread method
	 * <p>
	 * This enumerates the two types of maximum spread the maxSpread method 
	 * can calculate.
	 */
	public enum SpreadType { POS, NEG };
	
    /**
     * Returns the aperture's maximum spread in the specified direction.
	 * 
	 *@param iXRef  The (V-space) x-coordinate of the reference point.
	 *@param iYRef  The (V-space) y-coordinate of the reference point.
	 *@param iAngle The (V-space) angle of the search direction.
	 *@param iAper  The aperture being checked for spread.
	 *@param iSpreadType Type of aperture spread being calculated (POS or NEG).
	 *
	 *@return  the maximum extent of the aperture along the search angle.	 
	 */
    abstract public double maxSpread( 
    	    double iXRef, double iYRef, 
    	    double iAngle, 
    	    ApertureIF iAper,
    	    SpreadType iSpreadType
    );	
	
	/**
	 * Maximum Aperture size.
	 * 
	 *@param iX,iY target position, which may or may not be contained in the aperture
	 */
	abstract public double maxExtent(double iX, double iY);

	/**
	 * Minimum Aperture size in any direction.
	 * 
	 *@param iX,iY target position, which may or may not be contained in the aperture
	 */
	abstract public double minExtent(double iX, double iY);
	
	/**
	 * Largest guaranteed coverage circle radius in any direction from the
	 * target position.
	 * 
	 *@param iX, iY target position, which may or may not be contained in the aperture
	 */
	abstract public double guaranteedCoverageRadius(double iX, double iY);

	/**
	 * Checks if point (x,y) lies within the the aperture.
	 * 
	 *@param iX Point x coordinate
	 *@param iY Point y coordinate
	 *@return true if point is in the aperture, false otherwise
	 */
	abstract public boolean contains(double iX, double iY);
	
	/**
	 * Convert an XY position in any frame to the corresponding position in V 
	 * space. This method assumes we are only converting between parallel
	 * coordinate frames. It also assumes there is a linear relationship
	 * between XY and V.
	 * 
	 * @param iXY position to be converted
	 * @param iVRef reference point in V space (generally V origin)
	 * @param iXYRef reference point in XY frame (generally XY origin)
	 * @param iScaleX scaling factor in the X-direction (arcsec/pixel or microns/pixel)
	 * @param iScaleY scaling factor in the Y-direction (arcsec/pixel or microns/pixel)
	 * @param iBetaX angle between X and VX (degrees)
	 * @param iBetaY angle between Y and VY (degrees)
	 * 
	 * @return V space location corresponding to XY
	 */
	public static Point2D.Double convertXYToV(Point2D.Double iXY, Point2D.Double iVRef, 
			Point2D.Double iXYRef, double iScaleX, double iScaleY, double iBetaX, double iBetaY) {

		Point2D.Double iVReturn = new Point2D.Double();

		double lBetaXRad = Math.toRadians(iBetaX);
		double lBetaYRad = Math.toRadians(iBetaY);

		double lXDiff = iXY.x - iXYRef.x;
		double lYDiff = iXY.y - iXYRef.y;

		// With scales 1, betaX 90 and betaY 0, this reduces to V = VRef + (dx, dy), the identity
		// mapping.
		iVReturn.x = iVRef.x + iScaleX * Math.sin(lBetaXRad) * lXDiff 
		+ iScaleY * Math.sin(lBetaYRad) * lYDiff;
		iVReturn.y = iVRef.y + iScaleX * Math.cos(lBetaXRad) * lXDiff 
		+ iScaleY * Math.cos(lBetaYRad) * lYDiff;

		return iVReturn;
	}

	/**
	 * Get the array of V space vertex  positons
	 * 
	 * @return array of V space Point objects
	 */
	protected Point2D.Double[] getVSpaceVerteces() {

		if (! fVSpaceComputed ) {
			// A null V reference is passed through as-is, so computeVSpacePostion implementations
			// must accept null.
			Point2D.Double lVRef = null; // Default is V-space origin
			Point2D.Double lXYRef = new Point2D.Double(0, 0);  // Default is V-space origin
			double lScaleX = 1; // Units are arcsec/x or micron/x compared to V
			double lScaleY = 1; // Units are arcsec/y or micron/y compared to V

			// X is taken as 90 degrees from Y, so an angle offset of 0 maps XY onto V unrotated.
			double lBetaX = fApertureAngleOffset + 90; // Angle between X and VX
			double lBetaY = fApertureAngleOffset;   // Angle between Y and VY

			computeVSpacePostion(lVRef, lXYRef, lScaleX, lScaleY, lBetaX, lBetaY);
			
			fVSpaceComputed = true;
		}

		// This may be null when a subclass has not filled the vertex array; getRelativeVPosition
		// turns that into an empty array.
		return fVSpaceVerteces;
	}
	
	abstract protected void computeVSpacePostion(Point2D.Double iVRef,
			Point2D.Double iXYRef, double iScaleX, double iScaleY,
			double iBetaX, double iBetaY);
	
	/**
	 * Get the positions of this aperture, relative to the given reference
	 * location.
	 * 
	 * @param iVReference The reference position in V space, 
	 * 
	 * @param iInvert Indicates whether or not to invert the relative positions.
	 * 
	 * @return Array of Point objects for corners of the aperture in V space. 
	 */
	public Point2D.Double[] getRelativeVPosition(Point2D.Double iVReference, boolean iInvert) {
		
		Point2D.Double[] lVSpaceVerteces = getVSpaceVerteces();
		
		if (lVSpaceVerteces == null) {
			return(new Point2D.Double[0]);
		}
		
		int lNumPoints = lVSpaceVerteces.length;
		
		Point2D.Double[] iReturn = new Point2D.Double[lNumPoints];
		
		for (int i = 0; i < lNumPoints; i++) {
			iReturn[i] = new Point2D.Double();
			// iVReference must be non-null whenever vertices exist.
			iReturn[i].x =  lVSpaceVerteces[i].x - iVReference.x;
			iReturn[i].y = lVSpaceVerteces[i].y - iVReference.y;
			
			// Inversion negates the relative offset, i.e. reflects each vertex through the
			// reference point.
			if (iInvert) {
				iReturn[i].x = - iReturn[i].x;
				iReturn[i].y = - iReturn[i].y;
			}
		}
		
		return iReturn;
	}
	
	public Point2D.Double[] getRelativeVPosition(ApertureIF iAperture, 
			Point2D.Double iVReferencePoint, Point2D.Double iVOffset, boolean iInvert) {
		
		Point2D.Double lRefPoint = getVReferencePoint(iAperture, iVReferencePoint, iVOffset);
		
		Point2D.Double[] lRelPos = getRelativeVPosition(lRefPoint, iInvert);
				
		return lRelPos;
	}
	
	/*
	 * Reference point from the given aperture, or from the given point if the
	 * aperture is null, moved by the optional offset.
	 */
	public Point2D.Double getVReferencePoint(ApertureIF iAperture, Point2D.Double iVReferencePoint, Point2D.Double iVOffset) {
		
		Point2D.Double lRefPoint = null;
		
		if (iAperture != null) {
			// The reference offset is copied so that adding iVOffset below never alters the other
			// aperture's own offset.
			lRefPoint = new Point2D.Double(iAperture.getReferenceOffset().x, iAperture.getReferenceOffset().y);
		} else {
			// When iAperture is null, iVReferencePoint must be non-null.
			lRefPoint = new Point2D.Double(iVReferencePoint.x, iVReferencePoint.y);
		}
		
		if (iVOffset != null) {
			lRefPoint.x += iVOffset.x;
			lRefPoint.y += iVOffset.y;
		}
		
		return lRefPoint;
	}
	
	/**
	 * Get a formatted string listing the relative V position of this aperture
	 * relative to the given aperture, centered at the specified point
	 * 
	 * @param iAperture - Reference aperture for offset computation; may be null, in 
	 * which case the reference point is used.
	 * 
	 * @param iReferencePoint - Reference point used when iAperture is null
	 * 
	 * @return Formatted string showing the relative offset
	 */
	public String getRelativeVPositionString(ApertureIF iAperture, Point2D.Double iReferencePoint) {
		
		Point2D.Double lRefPoint = iReferencePoint;
		
		String s = "\nRelative V Position:\n";
		// This label is used whenever no reference aperture is given.
		String lRefName = "V-Origin";
		
		if (iAperture != null) {
			lRefPoint = iAperture.getReferenceOffset();
			lRefName = iAperture.getAladinName();
		}
		
		Point2D.Double[] lRelPos = getRelativeVPosition(iAperture, iReferencePoint, null, false);
					
		s += "   " + getAladinName() + " relative to " + lRefName + " centered at " + lRefPoint + "\n";
			
		for (int i = 0; i < lRelPos.length; i++) {
			s += "      {" + lRelPos[i].x + ", " + lRelPos[i].y + ")\n"; 
		}
		
		return s;
	}
	
	public boolean isAutoInitialize() {
		return true;
	}
	
	/** Order apertures by their display string */
	public int compareTo(Aperture o) {
		// Apertures with the same display string compare as 0, so sorted collections treat them as
		// equal.
		return toString().compareTo(o.toString());
	}
	
	public String toDebugString() {
		
		String s = "\nAperture: " + getAladinName() + "\n";
		
		s += "   Center Offset = (" + fReferenceOffset.x + ", " + fReferenceOffset.y + ")\n";
		s += "   Angle Offset = " + fApertureAngleOffset + "\n";
		
		return s;
	}
	
	public void setCompositePrimaryAperture(ApertureIF iAperture) {
		fCompositePrimaryAperture = iAperture;
	}
	
	/** Returns the composite primary aperture, or this aperture if none is set */
	public ApertureIF getCompositePrimaryAperture() {
		
		// Callers always receive an aperture, this one when no primary is set.
		ApertureIF lRetAperture = this;
		
		if (fCompositePrimaryAperture != null) {
			lRetAperture = fCompositePrimaryAperture;
		}
		
		return lRetAperture;
	}
	
	/* Implementation specific */
	protected double computeThetaDelta() {
		
		// The delta is looked up from the composite primary's SIAF name, or this aperture's own
		// when no primary is set.
		ApertureIF lAp = getCompositePrimaryAperture();
		
		// A null or unlisted SIAF name leaves the delta at 0.
		double lThetaDelta = 0.0; // default (for various)
		
		String lSiafName = lAp.getSiafName();
		
		if (lSiafName == null) {
					
		} else if (lSiafName.equals("UPC1")) {
			
			lThetaDelta = 0.0;
			
		} else if (lSiafName.equals("UPC1")) {
		
			lThetaDelta = 0.0;
			
		} else if (lSiafName.equals("UWF2")) {

			lThetaDelta = (double) -90;
			
		} else if (lSiafName.equals("UWF3")) {

			lThetaDelta = (double) 180;
			
		} else if (lSiafName.equals("UWF4")) {

			lThetaDelta = (double) 90;
			
		} else if (lSiafName.equals("UWFALL")) {
			
			lThetaDelta = (double) 180;

			
		} else if (lSiafName.equals("UPC1FIX")) {
			
			lThetaDelta = 0.0;
			
		} else if (lSiafName.equals("UWF2FIX")) {

			lThetaDelta = (double) -90;
			
		} else if (lSiafName.equals("UWF3FIX")) {

			lThetaDelta = (double) 180;
			
		} else if (lSiafName.equals("UWF4FIX")) {

			lThetaDelta = (double) 90;
			
		} else if (lSiafName.equals("UWFALLFIX")) {
			
			lThetaDelta = (double) 180;

			
		} else if (lSiafName.equals("UF160AN15")) {
			
			lThetaDelta = (double) 180;
			
		} else if (lSiafName.equals("UF160BN15")) {

			lThetaDelta = (double) 180;
			
		} else if (lSiafName.equals("UFQUVN33")) {
			
			lThetaDelta = (double) -90;
			
		} else if (lSiafName.equals("UFQCH4N33")) {

			lThetaDelta = (double) -90;
			
		} else if (lSiafName.equals("UFQCH4N15")) {

			lThetaDelta = (double) 0;
			
			
		} else if (lSiafName.equals("UPOLQN33")) {

			lThetaDelta = (double) -90;
			
		} else if (lSiafName.equals("UPOLQN18")) {

			lThetaDelta = (double) -90;

			
		} else if (lSiafName.equals("UWF2CH4")) {

			lThetaDelta = (double) -90;

		} else if (lSiafName.equals("UWF3CH4")) {

			lThetaDelta = (double) 180;
			
		} else if (lSiafName.equals("UWF4CH4")) {

			lThetaDelta = (double) 90;
	
			
		} else if (lSiafName.equals("UPPOLQP15")) {

			lThetaDelta = (double) 0;

		} else if (lSiafName.equals("UWPOLQP15")) {

			lThetaDelta = (double) -90;
		}

		return lThetaDelta;
	}
	
	public void initializeFromDom(Element iElement) {
		
	}
	
	public Point2D.Double getVOffsetFromXYOffset(Point2D.Double iXYOffset) {
		
		Point2D.Double lVOffset = null;

		if (iXYOffset != null) {
			// The input is copied so the flips below never change the caller's point.
			Point2D.Double iXYOffsetCopy = new Point2D.Double(iXYOffset.x, iXYOffset.y);
			
			double lAngleOffset = fApertureAngleOffset;

			// For a composite aperture, an angle offset of exactly zero counts as unset, and the
			// primary's angle plus the SIAF-based delta is used instead.
			if (fApertureAngleOffset == 0 & isComposite()) {
				lAngleOffset = getCompositePrimaryAngle() + computeThetaDelta();
			}	

			// Rotate by 180 degrees
			lAngleOffset -= 180;

			// Flip the y axis
			iXYOffsetCopy.y = -iXYOffsetCopy.y;

			// Correct for handness
			if (getName().startsWith("OTA") || getName().startsWith("COS")) {
				iXYOffsetCopy.x = -iXYOffsetCopy.x;
			}			

			Point2D.Double lVRef = new Point2D.Double(0,0);    // V-space origin
			Point2D.Double lXYRef = new Point2D.Double(0,0);   // XY-space origin
			double lScaleX = 1;          // Units are arcsec/x or micron/x compared to V
			double lScaleY = 1;          // Units are arcsec/y or micron/y compared to V

			double lBetaX = lAngleOffset + 90; // Angle between X and VX
			double lBetaY = lAngleOffset;   // Angle between Y and VY

			lVOffset = convertXYToV(iXYOffsetCopy, lVRef, lXYRef, lScaleX, lScaleY, lBetaX, lBetaY);

			// A zero V offset is returned as null, so getReferenceOffset and setInstrumentOffset
			// treat it as no instrument offset at all; only an input of exactly (0,0), or one that
			// rounds to it, reaches this.
			if (lVOffset.x == 0 && lVOffset.y == 0) {
				lVOffset = null;
			}
		}
		return lVOffset;
	}
	
	/**
	 * Return Element object containing the element form of this Aperture
	 * object, relative to the given aperture and offset.
	 * 
	 * @param iRelativeAperture - Reference aperture for offset computation; may be null.
	 * @param iVOffset - Offset to be used
	 * 
	 * @return Element object representing this Aperture instance, or null
	 */
	public Element getDomElementVOffset(ApertureIF iRelativeAperture, Point2D.Double iVOffset) {
		
		// Default implementation; the aperture class may decide to create a different
		// type of element.
		Element lElement =	new Element("RESOURCE", VO_TABLE_NAMESPACE);
		
		// Table rows are added by the instrument-specific implementation.
		if (initializeDomElement(lElement, iRelativeAperture, iVOffset)) {
			// The base initializeDomElement always returns true; null comes only from an override
			// returning false.
			return lElement;
		}

		return null;
	}	
	
	/**
	 * Return an XML Element object for this Aperture with no relative
	 * aperture and no offset.
	 * 
	 * @return Element object representing this Aperture instance
	 */
	public Element getDomElement() {
		
		return getDomElementVOffset((ApertureIF) null, (Point2D.Double) null);
	}
	
	/**
	 * Fill in an XML Element object containing the meta data for this Aperture.
	 * 
	 * @return true if the element was initialized
	 */	
	protected boolean initializeDomElement(Element iElement, ApertureIF iRelativeAperture, Point2D.Double iVOffset) {
		
		
		// ID and name both use the Aladin name, in which '/' has been replaced by '.'.
		iElement.setAttribute("ID", getAladinName());
		iElement.setAttribute("name", getAladinName());
		
		Element lDescription = new Element("DESCRIPTION", VO_TABLE_NAMESPACE);
		lDescription.setText(getDescription());
		iElement.addContent(lDescription);
		
		// This needs to be added first, ahead of the 
		// TABLE element.
		iElement.addContent(
				VoTableUtil.getElement("PARAM", new String[][] {{"ShortDescription", getLabel()}})
		);
	
		addTableContent(iElement, iRelativeAperture, iVOffset);
		
		return true;
	}
	
	/**
	 * Default name; settable.
	 */
	protected String createDefaultName() {
		
		// This is Object.toString, i.e. the class name, '@' and the hash code in hex.
		String lDefaultName = super.toString();
		
		return lDefaultName;
	}
	
	/** Get Name  */
	public String getName() { 
		// The default name is created once and kept, so later calls return the same string.
		if(fName==null) fName = createDefaultName();
		// Guards against a subclass createDefaultName returning null.
		return fName == null ? "" : fName; 
	}
	
	/** Set Name */
	public void setName(String inName) {
		fName = inName;
	}
		
	/**
	 * Returns the label used to represent the aperture.
	 *  
	 *@return the label describing the aperture.
	 */
	public String getLabel() {
		return toString();
	}
	
    /**
     * Given a position and orientation, compute P(X,Y) of the position
     * relative to the zero position using the coordinates of the aperture.
     * 
     * @param iPos1 A position 
     * 
     * @param iOrient An orientation in degrees
     * 
     * @return P(X,Y) in arcsecs
     */
    public Point2D.Double rotateCoord(Coords iPos1, double iOrient) {
        double lX = 0;
        double lY = 0;
        
        Coords lCoords1 = iPos1;
        Coords lCoords2 = Coords.ZERO;
        
        Angle lAngle = lCoords1.angleTo(lCoords2);
        
        // When no angle can be formed, the position's own RA and Dec, in arcseconds, are returned
        // unrotated.
        if (lAngle == null) {
            return new Point2D.Double(iPos1.ra().inArcsecs(), iPos1.dec().inArcsecs());
        }
        
        lAngle = lAngle.times(-1);
        double lApertureAngleOffset = fApertureAngleOffset;
        
        if (fApertureAngleOffset == 0 & isComposite()) {
            lApertureAngleOffset = getCompositePrimaryAngle() + computeThetaDelta();
        }        
        
        lAngle = lAngle.plus(Angle.degrees(lApertureAngleOffset));
        lAngle = lAngle.plus(Angle.degrees(iOrient));
        lAngle = lAngle.minus(Angle.degrees(180));
      
        Angle lDistance = lCoords1.distanceTo(lCoords2);

        // Unlike computePosTarg, no OTA/COS handedness correction is applied here.
        lX = lDistance.times(-Angle.sin(lAngle)).inArcsecs();
        lY = lDistance.times(-Angle.cos(lAngle)).inArcsecs();
        	             
        Point2D.Double lPosTarg = new Point2D.Double(lX, lY);
        
        return lPosTarg;
    }
	
	/**
	 * Compute Pos(X,Y) offset in arcsecs from pos1 to pos2 using the 
	 * coordinates of the aperture.
	 * 
	 * @param iPos1 A position string
	 * 
	 * @param iPos2 A position string
	 * 
	 * @param iOrient An orientation in degrees
	 * 
	 * @return Vector of delta x and y offsets in arcsecs.
	 */
	public Point2D.Double computePosTarg(String iPos1, String iPos2, double iOrient) {
		
		double lX = 0;
		double lY = 0;
        
		// Identical strings short-circuit to (0,0) without being parsed.
		if (iPos1.equals(iPos2)) {
			return new Point2D.Double(0, 0);
		}
		
		try {
				
			Coords lCoords1 = Coords.valueOf(iPos1);
			Coords lCoords2 = Coords.valueOf(iPos2);
			
			Angle lAngle = lCoords1.angleTo(lCoords2);
			
			if (lAngle == null) {
				throw new Exception("Unable to compute angle between coordinates: (" + iPos1 + ") and (" + iPos2 + ")");
			}
					
			// The angle used is minus the position angle, plus the aperture offset (or composite
			// angle), plus the orientation, minus 180 degrees.
			lAngle = lAngle.times(-1);
			double lApertureAngleOffset = fApertureAngleOffset;
			
			if (fApertureAngleOffset == 0 & isComposite()) {
				lApertureAngleOffset = getCompositePrimaryAngle() + computeThetaDelta();
			}		
			
			lAngle = lAngle.plus(Angle.degrees(lApertureAngleOffset));
			lAngle = lAngle.plus(Angle.degrees(iOrient));
			lAngle = lAngle.minus(Angle.degrees(180));
			
			Angle lDistance = lCoords1.distanceTo(lCoords2);
	
			// With a final angle of 90 degrees and a separation of 10 arcsec, X is -10 and Y is
			// about 0.
			lX = lDistance.times(-Angle.sin(lAngle)).inArcsecs();
			lY = lDistance.times(-Angle.cos(lAngle)).inArcsecs();
			
			// Correct for handness
			if (getName().startsWith("OTA") || getName().startsWith("COS")) {
				lX = -lX;
			}
		}
		catch (Exception e) {
			// A position that does not parse is thrown on. On any other failure the result is
			// (0,0), the same as for identical positions.
			System.err.println("Error parsing positions to compute offset: pos1 = " + iPos1 + ", pos2 = " + iPos2 + " (in Aperture.computePosTarg).");
			if (e instanceof IllegalArgumentException) {
				throw (IllegalArgumentException) e;
			}
		}
		
		Point2D.Double lPosTarg = new Point2D.Double(lX, lY);
		
		return lPosTarg;
	}
	
	/**
	 * Compute the sky coordinates of the destination corresponding to the
	 * given position-target and origin coordinates and observatory roll.
	 * 
	 * @param iPosTarg Position-Target in XY space
	 * 
	 * @param iOriginPosition Origin position
	 * 
	 * @param iObservatoryRoll Observatory roll angle
	 * 
	 * @return Position in RA/Dec corresponding to origin and PosTarg
	 */
	public Coords computePosTargDestination(Point2D.Double iPosTarg, Coords iOriginPosition, Angle iObservatoryRoll) {
		
		Coords lRaDec = null;
		
		if (iPosTarg != null) {
		
			// getVOffsetFromXYOffset has already negated x for OTA/COS names before rotating, so
			// no further handedness correction is needed here.
			Point2D.Double lXY = getVOffsetFromXYOffset(iPosTarg);
			
            // The detector angle is zero because the aperture rotation is already folded into the
            // V offset above.
            Angle lApertureAngle = new Angle(0, AngleUnits.DEGREES);
			    
			lRaDec = xyToRaDec(lXY, iOriginPosition, iObservatoryRoll, lApertureAngle); 
		}		
		else {
			// A null PosTarg yields a copy of the origin, never the origin object itself.
			lRaDec = new Coords(iOriginPosition);
		}
		
		return lRaDec;
	}

	public static Coords xyToRaDec(Point2D.Double iXY, Coords iOriginPosition, Angle iObservatoryRoll, Angle iDetectorAngle) {
		
		Coords lRaDec = null;
		
		// A null or zero offset returns a copy of the origin instead of calling add with zero
		// distance and an undefined bearing.
		if (iXY != null && (iXY.x != 0 || iXY.y != 0)) {
        
            // The XY length is taken as arcseconds.
            Angle lDistance = new Angle(iXY.distance(0, 0), AngleUnits.ARCSECS);
            // Bearing is measured from the Y axis, so it is 90 degrees minus this angle; for
            // example (0,5) gives bearing 0 plus roll and (5,0) gives 90 plus roll.
            Angle lAngleToXY = Angle.atan2(iXY.y, iXY.x); // This angle is from the X-axis

            // Invert angle to get bearing from Y-axis
            Angle lBearing = new Angle(90, AngleUnits.DEGREES).minus(lAngleToXY);
            
            // Add the offset for Observatory roll
            lBearing = lBearing.plus(iObservatoryRoll);   
		    
            lBearing = lBearing.plus(iDetectorAngle);

            lRaDec = iOriginPosition.add(lDistance, lBearing);
        }       
		else {
			lRaDec = new Coords(iOriginPosition);
		}
		
		return lRaDec;
	}
	
	/**
	 * Add table content to the given element, relative to the given
	 * aperture and offset.
	 */
	abstract public void addTableContent(Element iElement, ApertureIF iRelativeAperture, Point2D.Double iVOffset);
	
	abstract public List<STCShape> getSTCShapes(List<STCShape> iShapes, ApertureIF iRelativeAperture,
			Point2D.Double iVOffset, boolean iInvert, Coords iOriginPosition, Angle iObservatoryRoll);
	
	/**
	 * No SIAF manager is provided at this level.
	 */
	public SiafManager getSiafManager() {
		return null;
	}

	public void addSimpleTableContent(Element iTableContainer, ApertureIF iRelativeAperture, Point2D.Double iVOffset) {
		addTableContent(iTableContainer, iRelativeAperture, iVOffset);
	}
	
}
