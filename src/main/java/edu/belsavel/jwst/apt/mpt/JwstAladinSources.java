/*
 * Renders catalog sources as a VOTable XML string and hands it, as a named plane, to the first
 * Aladin tool the controller knows. show finds the tool, builds the table with toVoTable, starts
 * Aladin, then hands the send to the FOV thread. When no Aladin tool is registered it returns
 * without doing anything.
 */
package edu.belsavel.jwst.apt.mpt;

import edu.belsavel.aladin.AladinTool;
import edu.belsavel.fov.model.AllFovMember;
import edu.belsavel.libmpt.catalogs.Source;
import edu.belsavel.tina.controller.AbstractTinaController;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Sends MSA catalog sources to Aladin as a plane of their own (a VOTable of ID, name, RA, Dec
 * and weight), starting Aladin first when it is not running.
 */
final class JwstAladinSources {

    private JwstAladinSources() {
    }

    static void show(String iLabel, Collection<? extends Source> iSources) {
        List<AladinTool> lTools = AbstractTinaController.getController().getToolsOfType(AladinTool.class);
        if (lTools.isEmpty()) {
            return;
        }
        // Only the first registered Aladin tool gets the plane, whatever others exist.
        AladinTool lTool = lTools.get(0);
        // The table is finished on the calling thread, so the task given to the FOV thread only
        // passes along a ready string.
        String lTable = toVoTable(iLabel, iSources);
        lTool.startAladin();
        AllFovMember.invokeOnFovThread(() -> lTool.getVisualizer().sendVoTablePlane(lTable, iLabel));
    }

    static String toVoTable(String iLabel, Collection<? extends Source> iSources) {
        StringBuilder lTable = new StringBuilder();
        lTable.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
              .append("<VOTABLE version=\"1.3\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">\n<RESOURCE>\n")
              .append("<TABLE name=\"").append(escape(iLabel)).append("\">\n")
              .append("<FIELD name=\"ID\" datatype=\"int\" ucd=\"meta.id\"/>\n")
              .append("<FIELD name=\"Name\" datatype=\"char\" arraysize=\"*\"/>\n")
              .append("<FIELD name=\"RA\" datatype=\"double\" unit=\"deg\" ucd=\"pos.eq.ra;meta.main\"/>\n")
              .append("<FIELD name=\"Dec\" datatype=\"double\" unit=\"deg\" ucd=\"pos.eq.dec;meta.main\"/>\n")
              .append("<FIELD name=\"Weight\" datatype=\"long\"/>\n")
              .append("<DATA><TABLEDATA>\n");
        for (Source lSource : iSources) {
            // Locale.ROOT keeps a dot as the decimal separator under any default locale;
            // coordinates carry seven decimals of a degree, so an RA of 53.1 prints as 53.1000000.
            lTable.append(String.format(Locale.ROOT, "<TR><TD>%d</TD><TD>%s</TD><TD>%.7f</TD><TD>%.7f</TD><TD>%d</TD></TR>%n",
                    lSource.getId(), escape(lSource.getName()), lSource.position().ra().inDegrees(),
                    lSource.position().dec().inDegrees(), lSource.getWeight()));
        }
        lTable.append("</TABLEDATA></DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
        return lTable.toString();
    }

    /**
     * String.valueOf turns a null name into the text "null"; "&" is replaced first so the entities
     * added afterwards are not escaped again, e.g. "a<b" gives "a&lt;b", not "a&amp;lt;b".
     */
    private static String escape(String iText) {
        return String.valueOf(iText).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
