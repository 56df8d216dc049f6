package edu.belsavel.schedulability.model;

/** A row of the schedulability display that stands for something with data (a visit). */
public interface StSchedulabilityData {
    String getName();
}
