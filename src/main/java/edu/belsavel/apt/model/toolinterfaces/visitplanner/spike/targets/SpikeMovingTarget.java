package edu.belsavel.apt.model.toolinterfaces.visitplanner.spike.targets;

import java.io.File;

/** A solar system target described by three levels. */
public interface SpikeMovingTarget extends SpikeScienceTarget {
    String SPIKE_LEVEL_1_PROPERTY_NAME = "Spike Level 1";
    String SPIKE_LEVEL_2_PROPERTY_NAME = "Spike Level 2";
    String SPIKE_LEVEL_3_PROPERTY_NAME = "Spike Level 3";

    String getSpikeLevel1();
    String getSpikeLevel1PropertyName();
    String getSpikeLevel2();
    String getSpikeLevel2PropertyName();
    String getSpikeLevel3();
    String getSpikeLevel3PropertyName();

    /** Writes the MOSS files the scheduler needs for this target into the directory. */
    void writeMossFiles(File iDirectory, String iProposalId);
}
