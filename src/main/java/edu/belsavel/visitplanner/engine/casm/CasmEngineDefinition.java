package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.schedulability.model.StConstraintList;

/**
 * Where the CASM program is installed and what it supports.
 */
public interface CasmEngineDefinition {
    /** The root string control file names are derived from. */
    String getControlFileNameRoot();

    /** The observing cycle the definition is for. */
    String getCycle();

    /** The directory CASM is installed in. */
    String getInstallationDirectory();

    /** The CASM program's file name inside the installation directory. */
    String getProgramFileName();

    /** The constraints CASM reports on. */
    StConstraintList getSupportedConstraints();
}
