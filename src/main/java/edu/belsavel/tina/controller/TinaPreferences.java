package edu.belsavel.tina.controller;

import java.util.prefs.Preferences;

/**
 * The user's settings that last from one session to the next (kept with java.util.prefs).
 */
public class TinaPreferences {

    private static final String ORBIT_PLANNER_DISPLAY_UNITS = "orbitPlannerDisplayUnits";

    private final Preferences fPreferences;

    public TinaPreferences(Preferences iPreferences) {
        fPreferences = iPreferences;
    }

    /** The units the Orbit Planner last showed times in, or null. */
    public String getOrbitPlannerDisplayUnits() {
        return fPreferences.get(ORBIT_PLANNER_DISPLAY_UNITS, null);
    }

    public void setOrbitPlannerDisplayUnits(String iUnits) {
        fPreferences.put(ORBIT_PLANNER_DISPLAY_UNITS, iUnits);
    }
}
