/*
 * Reads a tv-desc forms file through FormsFile and sorts its raw forms by name, ignoring case,
 * into one visit description, a list of orbit descriptions and a list of orbital-event
 * descriptions. getDomDocument then builds a JDOM document for a timeline model: one element per
 * orbital event, followed by one unused-visibility element per orbit. It expects a
 * Visit-Description form to have been found.
 */
package edu.belsavel.apt.hst.hst.rps2.transdescriptions;

import edu.belsavel.apt.hst.hst.rps2.lispforms.Form;
import edu.belsavel.apt.hst.hst.rps2.lispforms.FormsFile;
import edu.belsavel.apt.hst.hst.rps2.lispforms.Rps2LispFormException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Vector;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Reads the data in tv-desc files.
 */
public class TransDescriptionFile extends FormsFile
{
    /**
     * Expected orbit duration for HST, used in the unused vis displays
     */
    public static int HST_ORBIT_DURATION = 5665;

    /**
     * If the file holds several Visit-Description forms, the last one read is kept; the field
     * stays null if there is none.
     */
    private VisitDescription fVisitDescription = null;
    private Vector fOrbitDescriptions = new Vector();
    /**
     * Kept in file order, which becomes the order of the Members children in the document.
     */
    private Vector fOrbitMemberDescriptions = new Vector();

    public TransDescriptionFile(File iTvDescFile) throws FileNotFoundException, Rps2LispFormException,
            TransDescriptionException
    {
        super(iTvDescFile);
        fOrbitDescriptions.clear();
        fOrbitMemberDescriptions.clear();
        Form[] lTransForms = getRawDataForms();
        // The three name checks are independent ifs, but the names differ, so each form lands in
        // at most one place; forms with other names are ignored.
        for (int i = 0; i < lTransForms.length; i++)
        {
            String lName = lTransForms[i].getName();
            if (VisitDescription.NAME.equalsIgnoreCase(lName))
                fVisitDescription = new VisitDescription(lTransForms[i]);
            if (OrbitDescription.NAME.equalsIgnoreCase(lName))
                fOrbitDescriptions.add(new OrbitDescription(lTransForms[i]));
            if (OrbitalEventDescription.NAME.equalsIgnoreCase(lName))
                fOrbitMemberDescriptions.add(new OrbitalEventDescription(lTransForms[i]));
        }
    }

    public VisitDescription getVisitDescription()
    {
        return fVisitDescription;
    }

    public Vector getOrbitDescriptions()
    {
        return fOrbitDescriptions;
    }

    /**
     * Returns the stored list itself, so a caller's changes show up in later getDomDocument
     * output.
     */
    public Vector getOrbitMemberDescriptions()
    {
        return fOrbitMemberDescriptions;
    }

    /**
     * Produce the JDOM Document for this TransDescriptionFile, with the
     * properties mapped to what the timeline model expects
     */
    public Document getDomDocument()
    {
        Element lElement = new Element("OrbitPlannerVisitImpl");
        Document lDoc = new Document(lElement);
        // Starts at the orbit duration and is replaced by the start offset of each occultation
        // event met, so the last one wins and caps unused visibility in every orbit.
        int lOccultation = HST_ORBIT_DURATION;
        int lNumOrbits = 1;

        Object lAttribute = this.getRpsStamp().getVersion();
        if (lAttribute != null)
            lElement.addContent((new Element("TransVersion")).setText(lAttribute.toString()));

        lAttribute = fVisitDescription.getParameterValue(VisitDescription.NUMORBITS);
        if (lAttribute != null)
        {
            lElement.addContent((new Element("NumRows")).setText(lAttribute.toString()));
            // A non-integer num-orbits throws NumberFormatException; without the parameter, one
            // orbit is assumed and NumRows is omitted.
            lNumOrbits = Integer.parseInt(lAttribute.toString());
        }
        // Written before the event loop, so RowDuration always shows the orbit duration, not an
        // occultation start.
        lElement.addContent((new Element("RowDuration")).setText("" + lOccultation));
        // Init max vis array
        int[] lVis = new int[lNumOrbits];
        int i = 0;
        while (i < lNumOrbits)
            lVis[i++] = 0;

        Element lMembers = new Element("Members");
        lElement.addContent(lMembers);

        Iterator lIter = fOrbitMemberDescriptions.iterator();
        int lOrbitNum;
        OrbitalEventDescription lOEDesc;
        int lMaxVis;
        while (lIter.hasNext())
        {
            lOEDesc = (OrbitalEventDescription) lIter.next();
            lMembers.addContent(lOEDesc.getDomElement());

            lOrbitNum = lOEDesc.getOrbitNumber();
            lMaxVis = lOEDesc.getMaxVisibility();
            // Visibility reaching the orbit duration is treated as 0; for example, an external
            // event at 100 lasting 5600 ends at 5700, which is at least 5665, so it adds nothing.
            lVis[lOrbitNum - 1] = Math.max(lVis[lOrbitNum - 1],
                    lMaxVis >= HST_ORBIT_DURATION ? 0 : lMaxVis);

            if (lOEDesc.getEventType() == "OrbitMemberOccultation")
                lOccultation = lOEDesc.getStartOffset();
        }
        // For each orbit, create an unused vis element
        for (int i1 = 0; i1 < lNumOrbits; ++i1)
        {
            Element lUnusedVis = new Element("OrbitMemberUnusedVis");
            // Example: with visibility ending at 3000 and no occultation, startTime is 3000,
            // duration 2665 and Overrun false; with an occultation at 2000, startTime is 2000,
            // duration 1000 and Overrun true.
            lUnusedVis.addContent((new Element("startTime")).setText(String.valueOf(Math.min(lVis[i1], lOccultation))));
            lUnusedVis.addContent((new Element("duration")).setText(String.valueOf(Math.abs(lOccultation - lVis[i1]))));
            lUnusedVis.addContent((new Element("timeLineRow")).setText(String.valueOf(i1 + 1)));
            lUnusedVis.addContent((new Element("layer")).setText("0"));
            lUnusedVis.addContent((new Element("Overrun")).setText(String.valueOf(lVis[i1] > lOccultation)));
            lMembers.addContent(lUnusedVis);
        }

        return lDoc;
    }

    /**
     * For testing.
     */
    public static void main(String[] args)
    {
        try
        {
            TransDescriptionFile lDesc = new TransDescriptionFile(new File("/Users/example/Downloads/11491-02.tv-desc"));
            lDesc.getDomDocument();
        }
        catch (TransDescriptionException e)
        {
            e.printStackTrace();
        }
        catch (Rps2LispFormException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

    }
}
