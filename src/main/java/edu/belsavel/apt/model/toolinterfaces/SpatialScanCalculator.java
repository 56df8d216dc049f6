package edu.belsavel.apt.model.toolinterfaces;

/**
 * Marks a tool that computes spatial scans for exposures.
 */
public interface SpatialScanCalculator
{
}
