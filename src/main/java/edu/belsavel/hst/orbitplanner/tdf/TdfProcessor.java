/*
 * Keeps one shared preferences object, set by setPreferences, and prints text to standard error
 * only when it reports verbose mode.
 */
package edu.belsavel.hst.orbitplanner.tdf;

import edu.belsavel.orbitplanner.OrbitPlannerPreferences;

/**
 * Holds the OrbitPlannerPreferences used for verbose output.
 */
public class TdfProcessor {
	static OrbitPlannerPreferences pref = null;
    
	public static void setPreferences(OrbitPlannerPreferences newPref) {
    	pref = newPref;
    }
    
    public static void verbosePrintln(String text) {
    	// setPreferences must be called before this, since pref starts as null.
    	if (pref.getVerbose()) {
    		System.err.println(text);
    	}
    }
}
