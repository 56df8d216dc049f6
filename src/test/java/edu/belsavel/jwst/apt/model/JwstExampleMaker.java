/*
 * Builds a sample JWST proposal through the same creation actions and field setters that the tree
 * and the forms use, and can save it to a file. The proposal holds two named fixed targets, three
 * observations that refer to those targets by name, and an after link that refers to visits as
 * observation:visit. It also holds an MSA catalog whose text msaCatalog generates from a fixed
 * seed, so every run gives the same sources. Targets are created before the observations that name
 * them.
 */
package edu.belsavel.jwst.apt.model;

import static edu.belsavel.tina.model.UserActions.create;
import static edu.belsavel.tina.model.UserActions.set;

import edu.belsavel.apt.model.FixedTarget;
import edu.belsavel.apt.model.Target;
import edu.belsavel.jwst.apt.mpt.JwstCandidateList;
import edu.belsavel.jwst.apt.mpt.JwstMsaCatalog;
import edu.belsavel.jwst.apt.mpt.JwstMsaCatalogs;

import java.io.File;
import java.io.IOException;

/**
 * Makes the example JWST proposal (examples/jwst-example.apt) the way a user does: through the
 * creation actions of the tree and the fields of the forms.
 * <p>
 * Usage: {@code JwstExampleMaker <output.apt>}
 */
public class JwstExampleMaker {

    public static void main(String[] iArgs) throws IOException {
        // With no argument the file goes to the example's usual path.
        File lFile = new File(iArgs.length > 0 ? iArgs[0] : "examples/jwst-example.apt");
        makeExample().save(lFile);
        System.out.println("Wrote " + lFile);
    }

    /**
     * A proposal with two targets; observation 1 (NIRCam imaging, a V3PA range) in two visits,
     * observation 2 (MIRI imaging, a time window) in three, and a link putting visit 2:1 after 1:2;
     * observation 3 (NIRSpec MOS on NGC3324, no visits yet) and an MSA catalog of 30 sources there
     * with candidate lists All, Primaries (1-12) and Fillers (13-30).
     */
    public static JwstProposalSpecification makeExample() {
        JwstProposalSpecification lProposal = new JwstProposalSpecification();
        JwstProposalInformation lInfo = lProposal.getProposalInformation();
        set(lInfo, JwstProposalInformation.TITLE, "Dusty star formation in the Carina Nebula and NGC 6822");
        set(lInfo, JwstProposalInformation.PROPOSAL_ID, "4321");
        set(lInfo, JwstProposalInformation.CYCLE, "5");
        set(lInfo, JwstProposalInformation.CATEGORY, "GO");
        set(lInfo, JwstProposalInformation.PI, "A. Observer");
        set(lInfo, JwstProposalInformation.ABSTRACT, "We image a young cluster in Carina and a dwarf galaxy in the near and mid infrared.");

        // create runs the parent's creation action with that label and returns the new element,
        // which set then fills field by field from text.
        Target lCarina = create(lProposal.getTargets(), "New Fixed Target");
        set(lCarina, Target.NAME, "NGC3324");
        set(lCarina, FixedTarget.COORDINATES, "10:37:20.000 -58:38:00.00");

        Target lDwarf = create(lProposal.getTargets(), "New Fixed Target");
        set(lDwarf, Target.NAME, "NGC6822");
        set(lDwarf, FixedTarget.COORDINATES, "19:44:57.740 -14:48:12.40");
        set(lDwarf, JwstFixedTarget.RA_PM, "0.03");
        set(lDwarf, JwstFixedTarget.DEC_PM, "-0.05");
        set(lDwarf, JwstFixedTarget.EPOCH, "2000.0");

        // The V3PA bounds 40 and 120 come back as the first visit's orient range. The durations
        // are seconds, so 5400 is read back as 5400000 ms.
        JwstObservation lImaging = create(lProposal.getObservations(), "New Observation");
        set(lImaging, JwstObservation.LABEL, "Carina mosaic");
        set(lImaging, JwstObservation.TARGET, "NGC3324");
        set(lImaging, JwstObservation.INSTRUMENT, "NIRCam");
        set(lImaging, JwstObservation.TEMPLATE, "NIRCam Imaging");
        set(lImaging, JwstObservation.FILTERS, "F090W, F200W, F444W");
        set(lImaging, JwstObservation.V3PA_MIN, "40");
        set(lImaging, JwstObservation.V3PA_MAX, "120");
        set(create(lImaging, "New Visit"), JwstVisit.DURATION, "5400");
        set(create(lImaging, "New Visit"), JwstVisit.DURATION, "5400");

        // AFTER and BEFORE give this observation a time window instead of an orient range.
        JwstObservation lMid = create(lProposal.getObservations(), "New Observation");
        set(lMid, JwstObservation.LABEL, "Dwarf galaxy");
        set(lMid, JwstObservation.TARGET, "NGC6822");
        set(lMid, JwstObservation.INSTRUMENT, "MIRI");
        set(lMid, JwstObservation.TEMPLATE, "MIRI Imaging");
        set(lMid, JwstObservation.FILTERS, "F770W, F1130W");
        set(lMid, JwstObservation.AFTER, "2026-09-01");
        set(lMid, JwstObservation.BEFORE, "2027-06-30");
        set(create(lMid, "New Visit"), JwstVisit.DURATION, "3600");
        set(create(lMid, "New Visit"), JwstVisit.DURATION, "3600");
        set(create(lMid, "New Visit"), JwstVisit.DURATION, "7200");

        // Visits are numbered observation:visit, so 2:1 is the first visit of the MIRI observation
        // and 1:2 the second NIRCam visit. The separations are in days: 10 becomes a minimum
        // interval of 10 * 86400000 ms.
        JwstAfterLink lAfter = create(lProposal.getLinks(), "New After Link");
        set(lAfter, JwstAfterLink.VISIT, "2:1");
        set(lAfter, JwstAfterLink.AFTER_VISIT, "1:2");
        set(lAfter, JwstAfterLink.MIN_SEPARATION, "10");
        set(lAfter, JwstAfterLink.MAX_SEPARATION, "60");

        // No visits are created here.
        JwstObservation lMos = create(lProposal.getObservations(), "New Observation");
        set(lMos, JwstObservation.LABEL, "Carina MOS");
        set(lMos, JwstObservation.TARGET, "NGC3324");
        set(lMos, JwstObservation.INSTRUMENT, "NIRSpec");
        set(lMos, JwstObservation.TEMPLATE, "NIRSpec MultiObject Spectroscopy");

        // Uses the proposal's first MSA catalogs container; get(0) throws if the proposal has
        // none.
        JwstMsaCatalogs lCatalogs = lProposal.getChildren(JwstMsaCatalogs.class).get(0);
        JwstMsaCatalog lCatalog = create(lCatalogs, "Import MSA Catalog");
        set(lCatalog, JwstMsaCatalog.NAME, "NGC3324 sources");
        set(lCatalog, JwstMsaCatalog.DATA, msaCatalog());
        set(create(lCatalog, "New Candidate List"), JwstCandidateList.NAME, "All");
        // The ranges 1-12 and 13-30 match the catalog's IDs, which split into bright and faint
        // sources at the same place.
        JwstCandidateList lPrimaries = create(lCatalog, "New Candidate List");
        set(lPrimaries, JwstCandidateList.NAME, "Primaries");
        set(lPrimaries, JwstCandidateList.SOURCE_IDS, "1-12");
        JwstCandidateList lFillers = create(lCatalog, "New Candidate List");
        set(lFillers, JwstCandidateList.NAME, "Fillers");
        set(lFillers, JwstCandidateList.SOURCE_IDS, "13-30");
        return lProposal;
    }

    /**
     * 30 sources within about 40 arcsec of NGC3324: 1-12 bright (weights 10-120), 13-30 faint
     * fillers (weights 1-3), some with a wavelength range of interest.
     */
    static String msaCatalog() {
        // Every row must give the seven header columns, including the two wavelength columns when
        // they are empty.
        StringBuilder lText = new StringBuilder("ID,Name,RA,Dec,Weight,startwave1,endwave1\n");
        // The centre is NGC3324's coordinates in degrees: 10:37:20 is 10.6222 h * 15 = 159.3333,
        // and -58:38:00 is -58.6333.
        double lRa = 159.3333333;
        double lDec = -58.6333333;
        // A fixed seed makes the offsets, and so the catalog, the same on every run.
        long lSeed = 12345;
        for (int i = 1; i <= 30; i++) {
            // This is a 64-bit linear congruential step; long overflow wraps modulo 2^64, which
            // the generator relies on.
            lSeed = (lSeed * 6364136223846793005L + 1442695040888963407L);
            // The unsigned shift drops the weak low bits and keeps the value non-negative. The
            // remainder mod 8000, divided by 100 and less 40, gives an offset from -40.00 to 39.99
            // arcsec; a remainder of 4000 gives 0.0.
            double lX = ((lSeed >>> 11) % 8000) / 100.0 - 40.0;
            lSeed = (lSeed * 6364136223846793005L + 1442695040888963407L);
            double lY = ((lSeed >>> 11) % 8000) / 100.0 - 40.0;
            // Sources 1-12 get 10 * i, from 10 to 120. The rest get 1 + i % 3: i = 13 gives 2, i =
            // 14 gives 3 and i = 15 gives 1.
            long lWeight = (i <= 12) ? 10L * i : 1 + i % 3;
            // Every fourth source gets a range; i = 4 gives 1.13,1.73. The others get a bare
            // comma, which leaves both fields empty. Locale.ROOT keeps the decimal point from
            // turning into a CSV comma.
            String lWaves = (i % 4 == 0) ? String.format(java.util.Locale.ROOT, "%.2f,%.2f", 1.0 + i / 30.0, 1.6 + i / 30.0) : ",";
            // The offsets are arcsec, so dividing by 3600 gives degrees. The RA offset is also
            // divided by cos(dec), about 0.52 here, so that an x offset stays an on-sky distance.
            lText.append(String.format(java.util.Locale.ROOT, "%d,src%d,%.7f,%.7f,%d,%s\n", i, i,
                    lRa + lX / 3600.0 / Math.cos(Math.toRadians(lDec)), lDec + lY / 3600.0, lWeight, lWaves));
        }
        return lText.toString();
    }
}
