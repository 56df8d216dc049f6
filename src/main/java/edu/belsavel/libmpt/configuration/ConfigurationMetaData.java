package edu.belsavel.libmpt.configuration;

/**
 * What the planner knew about a configuration when it made it; carried along with each exposure.
 */
public class ConfigurationMetaData {
}
