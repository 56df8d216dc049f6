/*
 * Builds one tile footprint at class load from the vertices of the WFI_TILE aperture and exposes
 * its width and height in arcsec, arcmin and degrees. Each size also has an adjusted form, shrunk
 * by that axis's overlap fraction. Static fields initialize in textual order, so the tile must be
 * built before any width field reads it.
 */
package edu.belsavel.mosaic.util;

import edu.belsavel.roman.prd.RomanPrdManager;
import edu.belsavel.util.siaf.SiafEntry;
import edu.belsavel.utilities.pattern.PatternTile;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class General {

    /**
     * AngleUtils subtracts this to turn an aperture angle into V3PA and adds it back to invert, so
     * aperture 0 gives V3PA 60.
     */
    public static final double GAMMA_DEGREES = -60.0;
 
    private General() {
    }
    
    // fraction of the tile size that overlaps its neighbour
    private static final double WX_OVERLAP = 2460.0 / 60000.0;
    /**
     * The adjusted width keeps 1 − 2460/60000 = 0.959 of the tile, and the adjusted height keeps 1
     * − 3840/60000 = 0.936.
     */
    private static final double WY_OVERLAP = 3840.0 / 60000.0;

    private static final PatternTile lPatternTile = tileFromAperture();
    public static final double WX_UNADJUSTED_ARCSEC = lPatternTile.getWidth();
    public static final double WY_UNADJUSTED_ARCSEC = lPatternTile.getHeight();
    public static final double WX_UNADJUSTED_ARCMIN = AngleUtils.arcsecsToArcmin(WX_UNADJUSTED_ARCSEC);
    public static final double WY_UNADJUSTED_ARCMIN = AngleUtils.arcsecsToArcmin(WY_UNADJUSTED_ARCSEC);
    /**
     * Example: 3600 arcsec gives 60 arcmin, then 1 degree, which is reduced into [0, 360).
     */
    public static final double WX_UNADJUSTED_DEGREES = AngleUtils.arcminToDegrees(WX_UNADJUSTED_ARCMIN);
    public static final double WY_UNADJUSTED_DEGREES = AngleUtils.arcminToDegrees(WY_UNADJUSTED_ARCMIN);

    public static final double WX_ADJUSTED_ARCSEC = WX_UNADJUSTED_ARCSEC * (1 - WX_OVERLAP);
    public static final double WY_ADJUSTED_ARCSEC = WY_UNADJUSTED_ARCSEC * (1 - WY_OVERLAP);
    public static final double WX_ADJUSTED_ARCMIN = AngleUtils.arcsecsToArcmin(WX_ADJUSTED_ARCSEC);
    public static final double WY_ADJUSTED_ARCMIN = AngleUtils.arcsecsToArcmin(WY_ADJUSTED_ARCSEC);
    public static final double WX_ADJUSTED_DEGREES = AngleUtils.arcminToDegrees(WX_ADJUSTED_ARCMIN);
    public static final double WY_ADJUSTED_DEGREES = AngleUtils.arcminToDegrees(WY_ADJUSTED_ARCMIN);

    // default footprint size in degrees.
    public static final double WX = 0.78965;
    public static final double WY = 0.39480;

    // builds the tile from the vertices of the WFI_TILE aperture
    private static PatternTile tileFromAperture() {
        SiafEntry WFI_TILE = RomanPrdManager.getInstance().getAperture("WFI_TILE");
        // Vertex pairs are indexed by the length of XIdlVert, so YIdlVert must be at least as
        // long.
        return new PatternTile(
            List.of(
                IntStream.range(0,WFI_TILE.XIdlVert.length)
                    .mapToObj(i -> new Point2D.Double(WFI_TILE.XIdlVert[i],WFI_TILE.YIdlVert[i]))
                    .collect(Collectors.toList())));
    }
}
