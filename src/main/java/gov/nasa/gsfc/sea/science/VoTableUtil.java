/*
 * Static builders for VOTable XML elements, each made in the VOTable namespace taken from
 * VoTableBinding so that children match the TABLE they are added to. getField builds a FIELD from
 * attribute pairs through getElement, and getPolygonTableData turns an array of vertices into a
 * DATA block that wraps a TABLEDATA block.
 */
package gov.nasa.gsfc.sea.science;

import java.awt.geom.Point2D;

import org.jdom2.Element;

/**
 * Builds the VOTable elements of the FoV tables.
 */
public final class VoTableUtil implements VoTableBinding {

    /**
     * Private because the class offers only static methods.
     */
    private VoTableUtil() {
    }

    /** An element named iName with the given attribute name/value pairs. */
    public static Element getElement(String iName, String[][] iAttributes) {
        Element lElement = new Element(iName, VO_TABLE_NAMESPACE);
        // Each inner array is {name, value}; one shorter than two throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps the last value because
        // setAttribute replaces it.
        for (String[] lAttribute : iAttributes) {
            lElement.setAttribute(lAttribute[0], lAttribute[1]);
        }
        return lElement;
    }

    public static Element getField(String iId, String iName, String iDatatype, String iUnit, String iUtype) {
        return getElement("FIELD", new String[][] {{"ID", iId}, {"name", iName}, {"datatype", iDatatype}, {"unit", iUnit}, {"utype", iUtype}});
    }

    /** A DATA element with one row (x, y) per vertex. */
    public static Element getPolygonTableData(String iName, Point2D.Double[] iVertices) {
        Element lTableData = new Element("TABLEDATA", VO_TABLE_NAMESPACE);
        // Rows follow the array order, so the vertex sequence sets the polygon's edges; an empty
        // array gives a TABLEDATA with no rows.
        for (Point2D.Double lVertex : iVertices) {
            Element lRow = new Element("TR", VO_TABLE_NAMESPACE);
            lRow.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(Double.toString(lVertex.x)));
            lRow.addContent(new Element("TD", VO_TABLE_NAMESPACE).setText(Double.toString(lVertex.y)));
            lTableData.addContent(lRow);
        }
        Element lData = new Element("DATA", VO_TABLE_NAMESPACE);
        lData.addContent(lTableData);
        return lData;
    }
}
