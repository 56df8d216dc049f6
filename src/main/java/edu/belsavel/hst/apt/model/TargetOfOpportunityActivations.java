package edu.belsavel.hst.apt.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ToO activations a Phase I proposal asks for, by kind of ToO.
 */
public class TargetOfOpportunityActivations {

    /** iNumber activations of the ToO kind iType, e.g. 3 of "Disruptive"; iNumber is null when not given. */
    public record Activation(Integer number, String type) {
    }

    private final Phase1ProposalInformation fPhase1Information;

    TargetOfOpportunityActivations(Phase1ProposalInformation iPhase1Information) {
        fPhase1Information = iPhase1Information;
    }

    /** One activation entry per kind of ToO, in the order of {@link Phase1ProposalInformation#TOO_TYPES}. */
    public List<Activation> getActivationTypes() {
        List<Activation> lActivations = new ArrayList<>();
        if (fPhase1Information != null) {
            for (int i = 0; i < Phase1ProposalInformation.TOO_TYPES.size(); i++) {
                lActivations.add(new Activation(fPhase1Information.getTooActivations(i), Phase1ProposalInformation.TOO_TYPES.get(i)));
            }
        }
        return lActivations;
    }
}
