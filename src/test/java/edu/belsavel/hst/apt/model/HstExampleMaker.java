/*
 * Builds a two-visit HST Phase II example proposal in the same steps a user takes, then saves it
 * to a file. Every element is created through the same UserActions.create labels that the tree
 * offers, and every value is set as a string through UserActions.set. Targets come first because
 * each exposure refers to its target by name. HstProposalSpecificationTest loads this proposal and
 * expects no diagnostics, six exposures, and two copies of the first exposure.
 */
package edu.belsavel.hst.apt.model;

import static edu.belsavel.tina.model.UserActions.create;
import static edu.belsavel.tina.model.UserActions.set;

import edu.belsavel.apt.model.Target;

import java.io.File;
import java.io.IOException;

/**
 * Makes the example HST proposal (examples/hst-example.apt) the way a user does: through the
 * creation actions of the tree and the fields of the forms.
 * <p>
 * Usage: {@code HstExampleMaker <output.apt>}
 */
public class HstExampleMaker {

    /**
     * With no argument, the example is written to its place under examples, relative to the
     * working directory.
     */
    public static void main(String[] iArgs) throws IOException {
        File lFile = new File(iArgs.length > 0 ? iArgs[0] : "examples/hst-example.apt");
        // Only the save can fail here, and it throws IOException. Building the proposal goes
        // through setters that take strings.
        makeExample().save(lFile);
        System.out.println("Wrote " + lFile);
    }

    /**
     * A proposal with a fixed and a solar system target, a visit of three exposures and a second
     * visit of three that must follow the first.
     */
    public static HstProposalSpecification makeExample() {
        // The new specification already has its proposal information, target list and visit list,
        // so they are fetched here rather than created.
        HstProposalSpecification lProposal = new HstProposalSpecification();
        HstProposalInformation lInfo = lProposal.getProposalInformation();
        set(lInfo, HstProposalInformation.TITLE, "Variable stars in 47 Tucanae and the clouds of Jupiter");
        set(lInfo, HstProposalInformation.PHASE2_ID, "17001");
        set(lInfo, HstProposalInformation.CYCLE, "33");
        set(lInfo, HstProposalInformation.CATEGORY, "GO");
        set(lInfo, HstProposalInformation.PI, "A. Observer");
        set(lInfo, HstProposalInformation.ABSTRACT, "We image the core of 47 Tuc twice and take a short look at Jupiter.");

        // The second argument is the label of the creation action in the tree. The result is
        // assigned to Target, and the target-specific fields are set by their HstFixedTarget field
        // names.
        Target lCluster = create(lProposal.getTargets(), "New Fixed Target");
        set(lCluster, Target.NAME, "NGC104");
        set(lCluster, HstFixedTarget.COORDINATES, "00:24:05.360 -72:04:53.20");
        set(lCluster, HstFixedTarget.RA_PM, "5.25");
        set(lCluster, HstFixedTarget.DEC_PM, "-2.53");
        set(lCluster, HstFixedTarget.EPOCH, "2016.0");
        set(lCluster, HstFixedTarget.MAGNITUDE, "4.09");
        set(lCluster, HstFixedTarget.FLUXES, "B-V=0.88");

        // The ephemeris is a single string of three entries split by semicolons. Each entry is a
        // time, an RA and a Dec, twelve hours apart.
        Target lJupiter = create(lProposal.getTargets(), "New Solar System Target");
        set(lJupiter, Target.NAME, "JUPITER");
        set(lJupiter, HstSolarSystemTarget.DESCRIPTION, "Planet");
        set(lJupiter, HstSolarSystemTarget.LEVEL1, "STD=JUPITER");
        set(lJupiter, HstSolarSystemTarget.EPHEMERIS,
                "2027-03-01T00:00 07:52:10 +20:41:30; 2027-03-01T12:00 07:52:04 +20:41:42; 2027-03-02T00:00 07:51:58 +20:41:54");

        // Visits are numbered as they are created, so this visit is 01. The second visit refers
        // back to it by that number.
        HstVisitSpecification lVisit = create(lProposal.getVisits(), "New Visit");
        set(lVisit, HstVisitSpecification.PCS_MODE, "Fine");

        // Exposures are created on the visit itself. The TARGET value must match a target name set
        // above, "NGC104" here, for the reference to resolve.
        HstExposureSpecification lFirst = create(lVisit, "New Exposure");
        set(lFirst, HstExposureSpecification.TARGET, "NGC104");
        set(lFirst, HstExposureSpecification.CONFIG, "WFC3/UVIS");
        set(lFirst, HstExposureSpecification.OPMODE, "ACCUM");
        set(lFirst, HstExposureSpecification.APERTURE, "UVIS");
        set(lFirst, HstExposureSpecification.SPECTRAL_ELEMENT, "F606W");
        set(lFirst, HstExposureSpecification.EXPOSURE_TIME, "350");
        set(lFirst, HstExposureSpecification.ITERATIONS, "2");

        // The second exposure shows a subarray aperture name and the solar system target. The test
        // expects it to print as "Visit 01/Exp 2".
        HstExposureSpecification lSecond = create(lVisit, "New Exposure");
        set(lSecond, HstExposureSpecification.TARGET, "JUPITER");
        set(lSecond, HstExposureSpecification.CONFIG, "WFC3/UVIS");
        set(lSecond, HstExposureSpecification.OPMODE, "ACCUM");
        set(lSecond, HstExposureSpecification.APERTURE, "UVIS2-C512C-SUB");
        set(lSecond, HstExposureSpecification.SPECTRAL_ELEMENT, "F631N");
        set(lSecond, HstExposureSpecification.EXPOSURE_TIME, "30");

        // The third exposure switches to ACS with the WFC aperture, so the visit mixes
        // instruments.
        HstExposureSpecification lThird = create(lVisit, "New Exposure");
        set(lThird, HstExposureSpecification.TARGET, "NGC104");
        set(lThird, HstExposureSpecification.CONFIG, "ACS/WFC");
        set(lThird, HstExposureSpecification.OPMODE, "ACCUM");
        set(lThird, HstExposureSpecification.APERTURE, "WFC");
        set(lThird, HstExposureSpecification.SPECTRAL_ELEMENT, "F814W");
        set(lThird, HstExposureSpecification.EXPOSURE_TIME, "400");

        // AFTER_VISIT "01" ties this visit to the first one, the visit number given by creation
        // order.
        HstVisitSpecification lSecondVisit = create(lProposal.getVisits(), "New Visit");
        set(lSecondVisit, HstVisitSpecification.PCS_MODE, "Fine");
        set(lSecondVisit, HstVisitSpecification.AFTER_VISIT, "01");

        // The second visit's exposures are numbered from 1 again inside this visit. This one uses
        // the MULTIACCUM mode with an IR aperture and two iterations.
        HstExposureSpecification lInfrared = create(lSecondVisit, "New Exposure");
        set(lInfrared, HstExposureSpecification.TARGET, "NGC104");
        set(lInfrared, HstExposureSpecification.CONFIG, "WFC3/IR");
        set(lInfrared, HstExposureSpecification.OPMODE, "MULTIACCUM");
        set(lInfrared, HstExposureSpecification.APERTURE, "IR");
        set(lInfrared, HstExposureSpecification.SPECTRAL_ELEMENT, "F160W");
        set(lInfrared, HstExposureSpecification.EXPOSURE_TIME, "600");
        set(lInfrared, HstExposureSpecification.ITERATIONS, "2");

        // This exposure repeats the first exposure's UVIS setup but with a different filter and a
        // longer time.
        HstExposureSpecification lShort = create(lSecondVisit, "New Exposure");
        set(lShort, HstExposureSpecification.TARGET, "NGC104");
        set(lShort, HstExposureSpecification.CONFIG, "WFC3/UVIS");
        set(lShort, HstExposureSpecification.OPMODE, "ACCUM");
        set(lShort, HstExposureSpecification.APERTURE, "UVIS");
        set(lShort, HstExposureSpecification.SPECTRAL_ELEMENT, "F336W");
        set(lShort, HstExposureSpecification.EXPOSURE_TIME, "800");

        // The third exposure of the second visit brings the total to six.
        HstExposureSpecification lUltraviolet = create(lSecondVisit, "New Exposure");
        set(lUltraviolet, HstExposureSpecification.TARGET, "NGC104");
        set(lUltraviolet, HstExposureSpecification.CONFIG, "ACS/SBC");
        set(lUltraviolet, HstExposureSpecification.OPMODE, "ACCUM");
        set(lUltraviolet, HstExposureSpecification.APERTURE, "SBC");
        set(lUltraviolet, HstExposureSpecification.SPECTRAL_ELEMENT, "F140LP");
        set(lUltraviolet, HstExposureSpecification.EXPOSURE_TIME, "100");
        // The proposal is returned unsaved, so callers can save it to their own file or check it
        // in memory.
        return lProposal;
    }
}
