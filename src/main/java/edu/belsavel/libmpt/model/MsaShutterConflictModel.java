package edu.belsavel.libmpt.model;

/**
 * The shutters whose spectra would overlap those of the open shutters of a configuration.
 */
public class MsaShutterConflictModel {
}
