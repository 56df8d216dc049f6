/*
 * Adapts one SIAF entry to the aperture interface and to a VO Table binding, so a single entry can
 * be tested for containment, measured, projected onto the sky and written out as VO Table XML.
 * Geometry is done in the V2/V3 plane: the entry supplies its V-space vertices and its V2Ref/V3Ref
 * reference point, vertices are taken relative to a chosen reference point, and getSTCShapes maps
 * them to sky coordinates through a telescope attitude matrix. setDelegate must be called once
 * before anything else, since nearly every method reads the delegate. VO Table output builds a
 * RESOURCE element with one TABLE per aperture that the entry's manager says to draw, or for this
 * adapter alone when there is no such list.
 */
package gov.nasa.gsfc.sea.science;

import Jama.Matrix;

import edu.belsavel.fov.stc.STCPolygon;
import edu.belsavel.fov.stc.STCShape;
import edu.belsavel.tina.adapter.TinaAdapter;
import edu.belsavel.tina.adapter.TinaAdapterFactory;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;
import edu.belsavel.util.coords.Transform;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.util.siaf.SiafJaxbMapper;
import edu.belsavel.util.siaf.SiafManager;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.jdom2.Element;

public class SiafApertureAdapter implements TinaAdapter<SiafEntry>, ApertureIF, VoTableBinding {
	
	/**
	 * The wrapped entry. It is null until setDelegate runs, so calling any method that reads it
	 * before then ends in a NullPointerException.
	 */
	private SiafEntry fSe = null;
	/**
	 * Lazily built by getAperturesToDraw; null means the list has not been computed yet.
	 */
	private ApertureIF[] fAperturesToDraw = null;

	/* TinaAdapter implementation */
	
	@Override
	public void setDelegate(SiafEntry iDelegate) {
		// Only the first non-null delegate is accepted. A null argument or a second call throws,
		// so the entry behind the cached aperture list cannot be swapped later.
		if( iDelegate == null || fSe != null )
			throw new IllegalArgumentException("TinaAdapter.fDelegate is final and may not be null");
		else
			fSe = iDelegate;
	}

	/**
	 * Asks the entry's manager which entries to draw and adapts each one to ApertureIF through the
	 * factory. The result is cached on the first call, so later changes in the manager are not
	 * seen.
	 */
	private ApertureIF[] getAperturesToDraw() {
		
		if( fAperturesToDraw == null ) {
			if( fSe.siafManager != null ) {
				List<SiafEntry> lEntriesToDraw = fSe.siafManager.getDrawnApertures(fSe);
				if( lEntriesToDraw != null ) {
					fAperturesToDraw = new ApertureIF[lEntriesToDraw.size()];
					for( int i=0; i<fAperturesToDraw.length; i++ ) {
						fAperturesToDraw[i] = TinaAdapterFactory.adaptTo(lEntriesToDraw.get(i),ApertureIF.class);
					}
				}
			}
			// Falls back to this adapter alone when there is no manager or the manager returns
			// null. An empty list from the manager gives a zero-length array, which is not null,
			// so in that case nothing is drawn.
			if( fAperturesToDraw == null ) {
				fAperturesToDraw = new ApertureIF[] {this};
			}
		}
		return fAperturesToDraw;
	}
	
	@Override
	public SiafEntry getDelegate() {
		return fSe;
	}

	/* ApertureIF implementation */
	
	@Override
	public Point2D.Double rotateCoord(Coords iPos1, double iOrient) {
		throw new UnsupportedOperationException("SiafApertureAdapter.rotateCoord function is not implemented yet.");
	}

	@Override
	public Point2D.Double computePosTarg(String iPos1, String iPos2, double iOrient) {
		
		// Equal strings give a zero offset (0, 0) without any parsing. Only exact string equality
		// counts, so the same position written differently still goes through the full
		// computation.
		if( iPos1.equals(iPos2)) {	// Don't go through the computation if no change
			return new Point2D.Double();
		} else {
	        Coords lRaDecStart, lRaDecEnd;
	        try {
	            lRaDecStart = Coords.valueOf(iPos1);
	            lRaDecEnd = Coords.valueOf(iPos2);
	        } catch (NumberFormatException ex) {
	           // The exception is logged with both inputs and then rethrown unchanged, so callers
	           // still see the parse failure.
	           System.err.format("Error parsing positions to compute offset: pos1 = %s , pos2 = %s (in SiafApertureAdapter.computePosTarg).", iPos1, iPos2);
	           throw ex;
	        }

	        Angle lRoll = Angle.degrees(iOrient);
	        // The attitude places the end position at the aperture's V2Ref/V3Ref, with the
	        // orientation taken in degrees. The start position is then located in V space under
	        // that attitude and converted to ideal coordinates, and the result is the offset
	        // returned.
	        Matrix tamStart = Transform.createTelescopeAttitudeMatrix(fSe.V2Ref, fSe.V3Ref, lRaDecEnd.ra(), lRaDecEnd.dec(), lRoll);
	        Coords lV2v3EndComputed = Transform.vCoordAtSkyPosition(lRaDecStart, tamStart);	        
	        return fSe.vToIdlPrecise(lV2v3EndComputed);
		}
	}
	
	@Override
	public Coords computePosTargDestination(Point2D.Double iPosTarg, Coords iOriginPosition, Angle iObservatoryRoll) {
		// Not supported until the computation is verified.
		throw new UnsupportedOperationException("This implementation needs to be checked for correctness.");
	}

	@Override
	public boolean contains(final double x, final double y) {
		double[] xVertices = fSe.XIdlVert;
		double[] yVertices = fSe.YIdlVert;
		// The point is tested against the entry's V-space vertices, so x and y must be V2/V3
		// values in the same units as those vertices.
		return Transform.polygonContains(x, y, fSe.getVSpaceVerteces());
	}

	@Override
	public ApertureIF createOffsetCopy(String iName, Point2D.Double iXYInstrumentOffset, boolean iOffsetReferencePoint) {
		// Only copies whose reference point moves are supported; passing false always throws.
		if( iOffsetReferencePoint == false )
			throw new UnsupportedOperationException("createOffsetCopy() with iOffsetReference==false is not supported for SiafEntry due to complications with the distorion coefficients.");
		
		/* Make a clone SiafEntry */
		SiafEntry lClonedSiafEntry = SiafJaxbMapper.jaxb2SiafEntry(SiafJaxbMapper.siafEntry2Jaxb(fSe));
		// The copy comes from a round trip through the JAXB mapping, so the original entry stays
		// separate; only the name is then replaced.
		lClonedSiafEntry.AperName = iName;
		
		// Set the V2Ref and V3Ref properly
		Coords lNewVRef = fSe.idlToV(iXYInstrumentOffset);
		// The new reference point is the V-space position of the ideal-frame offset, computed with
		// the original entry's transform.
		lClonedSiafEntry.V2Ref = lNewVRef.lon();
		lClonedSiafEntry.V3Ref = lNewVRef.lat();
		fSe.resetVSpaceVerteces();
		
		// The copy is wrapped in a fresh adapter made by the factory, so it gets its own delegate
		// and its own draw cache.
		return TinaAdapterFactory.adaptTo(lClonedSiafEntry, SiafApertureAdapter.class);
	}

	@Override
	public String getAladinName() {
		return fSe.AperName;
	}

	/**
	 * Returns the V3IdlYAng of the SIAF entry, in degrees.
	*/
	@Override
	public double getAngleOffset() {
		return fSe.V3IdlYAng.inDegrees();
	}

	@Override
	public double getCompositePrimaryAngle() {
		// The aperture is treated as primitive, so the composite angle is its own V3IdlYAng.
		return this.getAngleOffset();
	}

	@Override
	public ApertureIF getCompositePrimaryAperture() {
		return this;
	}

	@Override
	public String getGroup() {
		return fSe.InstrName;
	}

	@Override
	public String getName() {
		return fSe.AperName;
	}

	@Override
	/**
	 * Returns this apertures position, which should be the nominal center of the aperture.
	 * This will be Ref instead of Idl for compound apertures.
	 * This can be overridden if necessary.
	 * This method should only be called on primitive apertures.
	 *
	 * Note that despite that fact it's labeled
	 * "Offset," there is no origin, so this is actually a position.
	 */
	public Point2D.Double getReferenceOffset() {

		// Use reference coordinates instead of ideal coordinates because
		// we need to stay in V space.
		return new Point2D.Double(fSe.V2Ref.inArcsecs(), fSe.V3Ref.inArcsecs());
	}

	@Override
	public Point2D.Double[] getRelativeVPosition(Point2D.Double iVReference, boolean iInvert) {
		Point2D.Double[] lVSpaceVerteces = fSe.getVSpaceVerteces();
		// Vertices come back as V-plane differences from the reference, in the units of the
		// reference point (getReferenceOffset gives arcseconds); inverted, they are negated.
		double lSign = iInvert ? -1.0 : 1.0;
		// Example: vertex (10, 20) with reference (4, 5) gives (6, 15); with iInvert it gives (-6,
		// -15).
		return Arrays.stream(lVSpaceVerteces)
	            .map(vtx -> new Point2D.Double(lSign * (vtx.x - iVReference.x), lSign * (vtx.y - iVReference.y)))
	            .toArray(Point2D.Double[]::new);	
	}

	@Override
	public String getRelativeVPositionString(ApertureIF iAperture, Point2D.Double iReferencePoint) {
		Point2D.Double lRefPoint = iReferencePoint;
		String s = "\nRelative V Position:\n";
		String lRefName = "V-Origin";
		// getVReferencePoint also uses the aperture's reference offset whenever iAperture is
		// non-null, so the header and the listed numbers share one reference. With a null
		// aperture, iReferencePoint must be non-null, or getVReferencePoint throws.
		if( iAperture != null ) {
			lRefPoint = iAperture.getReferenceOffset();
			lRefName = iAperture.getAladinName();
		}
		Point2D.Double[] lRelPos = getRelativeVPosition(iAperture,iReferencePoint,null,false);
		s += "   "+getAladinName()+" relative to "+lRefName+" centered at "+lRefPoint+"\n";
		for( int i=0; i<lRelPos.length; i++ ) {
			s += "      {"+lRelPos[i].x+", "+lRelPos[i].y+")\n";
		}
		return s;
	}

	/**
	 * This method may be overridden if necessary.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<STCShape> getSTCShapes(List<STCShape> iShapes, ApertureIF iReferenceAperture, Point2D.Double iVOffset,
									   boolean iInvert, Coords iOriginPosition, Angle iObservatoryRoll) {
		// Shapes are appended to the caller's list when one is given, so repeated calls build up
		// in that list. Otherwise a new Vector is used.
		List<STCShape> lRetShapes = (iShapes == null) ? new Vector<STCShape>() : iShapes;
		// A zero V reference makes the V-plane origin land on iOriginPosition at the given roll,
		// so relative V positions map straight to the sky around that origin.
		Matrix lTelescopeAttitudeMatrix =
				Transform.createTelescopeAttitudeMatrix(Angle.arcsecs(0.0), Angle.arcsecs(0.0), iOriginPosition.ra(), iOriginPosition.dec(),
						iObservatoryRoll);

		// No explicit point is passed, so iReferenceAperture must be non-null here. The reference
		// is that aperture's reference offset plus iVOffset.
		Point2D.Double lRefPoint = getVReferencePoint(iReferenceAperture, null, iVOffset);
		Point2D.Double[] lRelPos = getRelativeVPosition(lRefPoint, iInvert);
		Coords[] lCoords = new Coords[lRelPos.length];
		for (int i = 0; i < lRelPos.length; i++) {
			// Each relative position is read as arcseconds and becomes one polygon vertex on the
			// sky, in the same order as the entry's vertices.
			Coords lRelPosInCoords = new Coords(Angle.arcsecs(lRelPos[i].x), Angle.arcsecs(lRelPos[i].y));
			lCoords[i] = Transform.skyPositionAtVCoord(lRelPosInCoords, lTelescopeAttitudeMatrix);
		}
		lRetShapes.add(new STCPolygon(lCoords));
		return lRetShapes;
	}


	@Override
	public String getSiafName() {
		return fSe.AperName;
	}

	@Override
	public String getType() {
		return fSe.AperName;
	}

	@Override
	public java.awt.geom.Point2D.Double getVOffsetFromXYOffset(java.awt.geom.Point2D.Double iXYOffset) {
		Point2D.Double lVOffset = null;

		// A null or all-zero offset returns null rather than (0, 0), so callers must handle null.
		if (iXYOffset != null && (iXYOffset.x != 0 || iXYOffset.y != 0)) {
			Coords lVSpace = fSe.idlToV(iXYOffset);

			// The sign is the reference minus the mapped point. For example, V2Ref of 100 arcsec
			// and a mapped V2 of 103 arcsec give -3 arcsec.
			Angle lV2Offset = fSe.V2Ref.minus(lVSpace.lon());
			Angle lV3Offset = fSe.V3Ref.minus(lVSpace.lat());

			lVOffset = new Point2D.Double(lV2Offset.inArcsecs(), lV3Offset.inArcsecs());
		}
		return lVOffset;
	}


	@Override
	public Point2D.Double getVReferencePoint(ApertureIF iAperture, Point2D.Double iVReferencePoint, Point2D.Double iVOffset) {
		Point2D.Double lRefPoint = null;
		// A reference aperture takes precedence over an explicit point. Either way a new Point2D
		// is built, so adding the offset below never changes the aperture's point or the caller's
		// point.
		if (iAperture != null) {
			lRefPoint = new Point2D.Double(iAperture.getReferenceOffset().x, iAperture.getReferenceOffset().y);
		} else {
			lRefPoint = new Point2D.Double(iVReferencePoint.x, iVReferencePoint.y);
		}
		// The offset is added per component. For example, (100, 200) plus (1, -2) gives (101,
		// 198).
		if (iVOffset != null) {
			lRefPoint.x += iVOffset.x;
			lRefPoint.y += iVOffset.y;
		}
		return lRefPoint;
	}


	@Override
	public String getVTTName() {
		return fSe.AperName;
	}

	@Override
	public double guaranteedCoverageRadius(final double iCenterX, final double iCenterY) {
		double lCoverageRadius = 0.0;
		// A center outside the polygon gets a coverage radius of 0.
		if( contains(iCenterX,iCenterY) ) {
			double lComputedMin = Transform.distanceToEdge(iCenterX, iCenterY, fSe.getVSpaceVerteces());
			// Double.MAX_VALUE from distanceToEdge is treated as a failed computation; it is
			// logged and 0 is returned.
			if( lComputedMin < Double.MAX_VALUE ) {
				lCoverageRadius = lComputedMin;
			} else {
				System.err.println("Error computing guaranteed coverage from point "+iCenterX+", "+iCenterY+" for aperture"+this);
			}
		}
		return lCoverageRadius;
	}


	@Override
	public double maxExtent(final double iX, final double iY) {
		double lMaxExtent = 0.0;
		// Returns the largest distance from the point to any vertex, which is 0 when the entry has
		// no vertices.
		Point2D.Double[] lVSpaceVerteces = fSe.getVSpaceVerteces();
		if( lVSpaceVerteces != null ) {
			for( final Point2D.Double p : lVSpaceVerteces ) {
				lMaxExtent = Math.max(lMaxExtent,p.distance(iX, iY));
			}
		}
		return lMaxExtent;
	}
	
	@Override
	public double maxSpread(double iV2Ref, double iV3Ref, double iPad, ApertureIF iRelativeAperture, Aperture.SpreadType iType) {
		// Stays at 180 when the reference point lies inside the aperture, because the vertices
		// then surround it.
		double lPaddedSpread = 180;
		double lMaxSpread = 0;
		double lSpread = 0;
		double lPadAngle = 0;
		double lDistToMaxVertex = 0;
		Point2D.Double lMaxSpreadVertex = null;
		if (!contains(iV2Ref, iV3Ref)) {
			if (iRelativeAperture == null) {
				iRelativeAperture = this;
			}
			// Spreads are measured from the fiducial direction of the relative aperture, which
			// defaults to this one.
			final double lFiducualAngle = iRelativeAperture.angleToFiducial(iV2Ref, iV3Ref);
			final Point2D.Double[] lVSpaceVerteces = fSe.getVSpaceVerteces();
			if (lVSpaceVerteces != null) {
				for (final Point2D.Double p : lVSpaceVerteces) {
					lSpread = (ApertureIF.angleTo(iV2Ref, iV3Ref, p.x, p.y)) - lFiducualAngle;
					// For NEG the sign is flipped, so the same maximum search finds the vertex
					// farthest round on the negative side.
					if (iType == Aperture.SpreadType.NEG) {
						lSpread = (-lSpread);
					}
					// Wraps the spread into (-180, 180]. For example, 190 becomes -170 and -180
					// becomes 180.
					if (lSpread <= -180) {
						lSpread = lSpread + 360.0;
					}
					if (lSpread > 180) {
						lSpread = lSpread - 360.0;
					}
					// The maximum starts at 0, so only vertices with a positive spread are picked.
					// If none has one, no vertex is chosen, the pad angle stays 0 and the result
					// is 0.
					if (lSpread > lMaxSpread) {
						lMaxSpread = lSpread;
						lMaxSpreadVertex = p;
					} else if (lSpread == lMaxSpread) {
						if (lMaxSpreadVertex == null) {
						} else {
							// On a tie, the vertex farther from the reference point wins, since
							// the padding below depends on that distance.
							if ((lMaxSpreadVertex.distance(iV2Ref, iV3Ref)) < (p.distance(iV2Ref, iV3Ref))) {
								lMaxSpread = lSpread;
								lMaxSpreadVertex = p;
							}
						}
					}
				}
			}
			if (lMaxSpreadVertex != null) {
				lDistToMaxVertex = lMaxSpreadVertex.distance(iV2Ref, iV3Ref);
			}
			if (lDistToMaxVertex > 0.0) {
				// The pad is turned into the angle it subtends at the chosen vertex. For example,
				// pad 10 at distance 20 gives asin(0.5), which is 30 degrees. asin needs iPad to
				// be no larger than the distance.
				lPadAngle = Math.toDegrees(Math.asin(iPad / lDistToMaxVertex));
			}
			lPaddedSpread = lPadAngle + lMaxSpread;
		}
		return lPaddedSpread;
	}

	@Override
	public double minExtent(final double iX, final double iY) {
		double lMinExtent = 0.0;
		// A point inside the aperture has a minimum extent of 0. Outside, it is the distance to
		// the nearest edge, with the same MAX_VALUE failure case as guaranteedCoverageRadius.
		if( !contains(iX,iY) ) {
			double lComputedMin = Transform.distanceToEdge(iX, iY, fSe.getVSpaceVerteces());
			if( lComputedMin < Double.MAX_VALUE ) {
				lMinExtent = lComputedMin;
			} else {
				System.err.println("Error computing minExtent from point "+iX+", "+iY+" for aperture"+this);
			}
		}
		return lMinExtent;
	}

	@Override
	public void setSiafName(String iSName) {
		throw new UnsupportedOperationException("This method has not been implemented.");
	}

	@Override
	public String toDebugString() {
		throw new UnsupportedOperationException("This method has not been implemented.");
	}
	
	@Override
	public SiafManager getSiafManager() {
		return fSe.siafManager;
	}

	/**
	 * This should be overridden if you want to understand anything about the
	 * expected elements in the DOM
	 */
	public void initializeFromDom(Element iElement) {
		throw new UnsupportedOperationException("This method has not been implemented.");
	}

	@Override
	public Element getDomElementVOffset(ApertureIF iRelativeAperture, Point2D.Double iVOffset) {
		// The result is null only when initializeDomElement returns false. The version in this
		// class always returns true.
		Element lElement = new Element("RESOURCE", VO_TABLE_NAMESPACE);
		if (initializeDomElement(lElement, iRelativeAperture, iVOffset)) {
			return lElement;
		} else {
			return null;
		}
	}

	public Element getDomElement() {
		// Called with no relative aperture and no offset, so each table is relative to its own
		// aperture's reference point.
		return getDomElementVOffset((ApertureIF) null, (Point2D.Double) null);
	}


	protected boolean initializeDomElement(final Element iElement, final ApertureIF iRelativeAperture, final Point2D.Double iVOffset) {
		// Both ID and name come from the SIAF aperture name.
		iElement.setAttribute("ID", this.getAladinName());
		iElement.setAttribute("name", this.getAladinName());
		Element lDescription = new Element("DESCRIPTION", VO_TABLE_NAMESPACE);
		lDescription.setText(this.getName());
		iElement.addContent(lDescription);

		iElement.addContent(
				VoTableUtil.getElement("PARAM", new String[][]{
						{"ShortDescription", this.getName()}
					}
				)
		);
		// The tables are added after the description and the ShortDescription PARAM, which keeps
		// them last in the RESOURCE element.
		addTableContent(iElement, iRelativeAperture, iVOffset);
		return true;
	}

	public void addTableContent(final Element iTableContainer, final ApertureIF iRelativeAperture, final Point2D.Double iVOffset) {
		// Each drawn aperture adds its own TABLE; in the fallback case that is only this adapter's
		// addSimpleTableContent.
		for( ApertureIF lApToDraw : getAperturesToDraw() ) {
			lApToDraw.addSimpleTableContent(iTableContainer, iRelativeAperture, iVOffset);
		}
	}

	@Override
	public void addSimpleTableContent(final Element iTableContainer, final ApertureIF iRelativeAperture, final Point2D.Double iVOffset) {
        Element lTable = new Element("TABLE", VO_TABLE_NAMESPACE);
        // The ID uses the title, which is the name or the subtitle when the name is empty; the
        // name attribute uses the subtitle.
        lTable.setAttribute("ID", this.getTitle());
        lTable.setAttribute("name", this.getSubtitle());
        lTable.addContent(VoTableUtil.getElement("PARAM", new String[][]{
                    {"name", "Region"},
                    {"value", "Polygon"}
                }
        ));
        lTable.addContent(VoTableUtil.getField("VXO", "VertexXOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[1]"));
        lTable.addContent(VoTableUtil.getField("VYO", "VertexYOffset", "float", "arcsec", "stc:AstroCoordArea/Region/reg:Polygon/Vertex/Position[2]"));
	    // With no relative aperture, the reference is this aperture's own V2Ref/V3Ref plus
	    // iVOffset. The vertices are inverted, so a vertex 5 arcsec above the reference is written
	    // as -5.
	    Point2D.Double[] lRelativePosition = getRelativeVPosition(iRelativeAperture, getReferenceOffset(), iVOffset, true);
        lTable.addContent(VoTableUtil.getPolygonTableData(this.getTitle(), lRelativePosition));
        iTableContainer.addContent(lTable);
	}

	/**
	 * Get positions of the vertices polygons of this (primitive) aperture relative to a fiducial location.
	 * The reference may be an aperture, or it may be a point on the VV plane.
	 * This method may be overridden if necessary.
	 * <p/>
	 * Note POSITIONS not OFFSETS.  This will be Idl for compound apertures.
	 * This method may be overridden if necessary
	 *
	 * @param iAperture        Aperture describing a fiducale position.
	 * @param iVReferencePoint Specific point describing a fiducale. This is ignored if a reference aperture is specified.
	 * @param iVOffset         Offset added to the fiducale position in the VV plane
	 * @param iInvert          Passed on to getRelativeVPosition(Point2D.Double, boolean)
	 * @return array of vertices
	 */
	@Override
	public Point2D.Double[] getRelativeVPosition(ApertureIF iAperture, Point2D.Double iVReferencePoint, Point2D.Double iVOffset, boolean iInvert) {
		// Resolves the reference point first, then takes each vertex relative to it.
		Point2D.Double lRefPoint = getVReferencePoint(iAperture, iVReferencePoint, iVOffset);
		return getRelativeVPosition(lRefPoint, iInvert);
	}

	/**
	 * <A> This is the name by which this aperture will be known in the
	 * VO Table.
	 * <P/>
	 * <A> For non-array apertures, this is the "aperture type."
	 * For arrays of apertures, this is the parent name.
	 * <p/>
	 */

	public String getSubtitle() {
		String lSubtitle = "";
		String lParentName = null;
		if (lParentName != null) {
			if (lParentName.length() > 0) {
				if(lSubtitle.length() > 0) {
					lSubtitle += "/";
				}
				lSubtitle += lParentName;
			}
		}
		// Non-empty parts are joined with "/". For example, group G and type T give "G/T", and an
		// empty group gives just "T".
		String lGroupName = getGroup();
		if (lGroupName != null) {
			if (lGroupName.length() > 0) {
				if(lSubtitle.length() > 0) {
					lSubtitle += "/";
				}
				lSubtitle += lGroupName;
			}
		}
		// In this adapter the type is the SIAF aperture name, so the subtitle ends with that name.
		String lType = this.getType();
		if (lType != null) {
			if (lType.length() > 0) {
				if(lSubtitle.length() > 0) {
					lSubtitle += "/";
				}
				lSubtitle += lType;
			}
		}
		return lSubtitle;
	}

	public String getTitle() {
		String lTitle = "";
		// The subtitle is used only when the name is null or empty; otherwise the title is just
		// the name.
		String lName = this.getName();
		if (lName != null && lName.length() > 0) {
			lTitle = lName;
		} else {
			lTitle = getSubtitle();
		}
		return lTitle;
	}

}
