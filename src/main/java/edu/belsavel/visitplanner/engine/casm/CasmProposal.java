/*
 * Holds the proposal data handed to Casm and CasmRunner: the proposal id, its visits, its working
 * directory and seven kinds of link arrays. The constructor reads everything from the
 * SpikeProposal once, copying each array through the protected setters. Every getter returns a
 * fresh array, so callers can rearrange their copy without touching this object's arrays. The
 * array elements themselves are shared, not cloned. Proposals sort by id through compareTo.
 */
package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.SpikeProposal;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeEphemerisCorrectionLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeGroupWithinLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeOrientFromLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSameOrientLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSaveOffsetLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialLink;
import edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.links.SpikeSequentialWithinLink;

import java.io.File;
import java.io.IOException;

/**
 * This class is a container for the data from a Proposal that Casm and CasmRunner need.
 */

public class CasmProposal implements Comparable<CasmProposal> {

    protected int fId = -1;
    /**
     * Same visit objects as the caller passed, in the same order; getVisits hands out copies of
     * this array.
     */
    protected CasmVisit[] fVisits = null;
    protected File fDirectory = null;
    protected SpikeEphemerisCorrectionLink[] fEphemerisCorrectionLinks = null;
    protected SpikeGroupWithinLink[] fGroupWithins = null;
    protected SpikeOrientFromLink[] fOrientFromLinks = null;
    protected SpikeSameOrientLink[] fSameOrientLinks = null;
    protected SpikeSaveOffsetLink[] fSaveOffsetLinks = null;
    protected SpikeSequentialLink[] fSequentialLinks = null;
    protected SpikeSequentialWithinLink[] fSequentialWithins = null;
    protected SpikeProposal fSpikeProposal = null;

    /**
     * iVisits must hold at least one visit, since the directory is read from the first one; an
     * empty array throws ArrayIndexOutOfBoundsException before any link is copied.
     */
    public CasmProposal(SpikeProposal iProposal, CasmVisit[] iVisits) {
        
        fSpikeProposal = iProposal;
        fId = iProposal.getSpikeId();
        
        // Copied into a new array rather than kept, so the caller can reuse or change its array
        // afterwards.
        fVisits = new CasmVisit[iVisits.length];
        for (int i = 0; i < iVisits.length; i++) fVisits[i] = iVisits[i];

        try {
            // The directory comes from the first visit's own proposal, not from iProposal, and is
            // resolved to its canonical form.
            fDirectory = iVisits[0].getProposal().getSpikeDirectory().getCanonicalFile();
        } catch (IOException lException) {
            // getCanonicalFile() throws this when it doesn't work so we make
            // sure fDirectory is not null. This makes error conditions less
            // noisy.
            fDirectory = new File(iVisits[0].getProposal().getSpikeDirectory().getAbsolutePath());
        }

        // Each setter reads its argument's length, so every link getter on iProposal must return
        // an array, possibly empty, not null; an empty array gives an empty field.
        setEphemerisCorrectionLinks(iProposal.getEphemerisCorrectionLinks());
        setGroupWithins(iProposal.getGroupWithinLinks());
        setOrientFromLinks(iProposal.getOrientFromLinks());
        setSameOrientLinks(iProposal.getSameOrientLinks());
        setSaveOffsetLinks(iProposal.getSaveOffsetLinks());
        setSequentialLinks(iProposal.getSequentialLinks());
        setSequentialWithins(iProposal.getSequentialWithinLinks());
    
}

    /**
     * Returns the same File each time; File is immutable, so no copy is needed.
     */
    public final File getDirectory() {
        return fDirectory;
    }

    /**
     * Like the other array getters, builds a new array of the same length holding the same link
     * objects; a field of three links yields a new three-element array, and replacing an element
     * in it leaves the field unchanged.
     */
    public final SpikeEphemerisCorrectionLink[] getEphemerisCorrectionLinks() {
        SpikeEphemerisCorrectionLink[] lExportLinks = new SpikeEphemerisCorrectionLink[fEphemerisCorrectionLinks.length];
        for (int i = 0; i < lExportLinks.length; i++) {
            lExportLinks[i] = fEphemerisCorrectionLinks[i];
        }
        return lExportLinks;
    }

    public final SpikeGroupWithinLink[] getGroupWithins() {
        SpikeGroupWithinLink[] lExportWithins = new SpikeGroupWithinLink[fGroupWithins.length];
        for (int i = 0; i < lExportWithins.length; i++) {
            lExportWithins[i] = fGroupWithins[i];
        }
        return lExportWithins;
    }

    public final int getId() {
        return fId;
    }

    public final SpikeOrientFromLink[] getOrientFromLinks() {
        SpikeOrientFromLink[] lExportLinks = new SpikeOrientFromLink[fOrientFromLinks.length];
        for (int i = 0; i < lExportLinks.length; i++) {
            lExportLinks[i] = fOrientFromLinks[i];
        }
        return lExportLinks;
    }

    public final SpikeSameOrientLink[] getSameOrientLinks() {
        SpikeSameOrientLink[] lExportLinks = new SpikeSameOrientLink[fSameOrientLinks.length];
        for (int i = 0; i < lExportLinks.length; i++) {
            lExportLinks[i] = fSameOrientLinks[i];
        }
        return lExportLinks;
    }

    public final SpikeSaveOffsetLink[] getSaveOffsetLinks() {
        SpikeSaveOffsetLink[] lExportLinks = new SpikeSaveOffsetLink[fSaveOffsetLinks.length];
        for (int i = 0; i < lExportLinks.length; i++) {
            lExportLinks[i] = fSaveOffsetLinks[i];
        }
        return lExportLinks;
    }

    /**
     * Unlike most getters here this one is not final, so a subclass may replace how sequential
     * links are exported.
     */
    public SpikeSequentialLink[] getSequentialLinks() {
        SpikeSequentialLink[] lExportLinks = new SpikeSequentialLink[fSequentialLinks.length];
        for (int i = 0; i < lExportLinks.length; i++) {
            lExportLinks[i] = fSequentialLinks[i];
        }
        return lExportLinks;
    }

    public final SpikeSequentialWithinLink[] getSequentialWithins() {
        SpikeSequentialWithinLink[] lExportWithins = new SpikeSequentialWithinLink[fSequentialWithins.length];
        for (int i = 0; i < lExportWithins.length; i++) {
            lExportWithins[i] = fSequentialWithins[i];
        }
        return lExportWithins;
    }

    public final SpikeProposal getSpikeProposal() {
        return fSpikeProposal;
    }

    /**
     * Not final; returns a new array of the stored visits in constructor order.
     */
    public CasmVisit[] getVisits() {
        CasmVisit[] lExportVisits = new CasmVisit[fVisits.length];
        for (int i = 0; i < lExportVisits.length; i++) {
            lExportVisits[i] = fVisits[i];
        }
        return lExportVisits;
    }

    /**
     * Replaces the field with a fresh copy of iLinks, so copies handed out earlier by the getter
     * keep the old contents.
     */
    protected final void setEphemerisCorrectionLinks(SpikeEphemerisCorrectionLink[] iLinks) {
        fEphemerisCorrectionLinks = new SpikeEphemerisCorrectionLink[iLinks.length];
        for (int i = 0; i < fEphemerisCorrectionLinks.length; i++) {
            fEphemerisCorrectionLinks[i] = iLinks[i];
        }
    }

    protected final void setGroupWithins(SpikeGroupWithinLink[] iWithins) {
        fGroupWithins = new SpikeGroupWithinLink[iWithins.length];
        for (int i = 0; i < fGroupWithins.length; i++) {
            fGroupWithins[i] = iWithins[i];
        }
    }

    protected final void setOrientFromLinks(SpikeOrientFromLink[] iLinks) {
        fOrientFromLinks = new SpikeOrientFromLink[iLinks.length];
        for (int i = 0; i < fOrientFromLinks.length; i++) {
            fOrientFromLinks[i] = iLinks[i];
        }
    }

    protected final void setSameOrientLinks(SpikeSameOrientLink[] iLinks) {
        fSameOrientLinks = new SpikeSameOrientLink[iLinks.length];
        for (int i = 0; i < fSameOrientLinks.length; i++) {
            fSameOrientLinks[i] = iLinks[i];
        }
    }

    protected final void setSaveOffsetLinks(SpikeSaveOffsetLink[] iLinks) {
        fSaveOffsetLinks = new SpikeSaveOffsetLink[iLinks.length];
        for (int i = 0; i < fSaveOffsetLinks.length; i++) {
            fSaveOffsetLinks[i] = iLinks[i];
        }
    }

    /**
     * Not final, so a subclass override is what the constructor calls, and it runs before that
     * subclass's own field initializers.
     */
    protected void setSequentialLinks(SpikeSequentialLink[] iLinks) {
        fSequentialLinks = new SpikeSequentialLink[iLinks.length];
        for (int i = 0; i < fSequentialLinks.length; i++) {
            fSequentialLinks[i] = iLinks[i];
        }
    }

    protected final void setSequentialWithins(SpikeSequentialWithinLink[] iWithins) {
        fSequentialWithins = new SpikeSequentialWithinLink[iWithins.length];
        for (int i = 0; i < fSequentialWithins.length; i++) {
            fSequentialWithins[i] = iWithins[i];
        }
    }

    /**
     * Subtracts ids, so a negative result puts this proposal first; ids 5 and 12 give -7, ordering
     * proposal 5 before 12, and equal ids give 0.
     */
    @Override
    public int compareTo(CasmProposal o) {
        // We want to order these by id
        return this.getId() - o.getId();
    }
}
