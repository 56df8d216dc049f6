package edu.belsavel.jwst;

public class PCG {

    /** True unless the system property pcg.engine.disabled is "true" (in any case). */
    public static boolean isEnabled() {
        return !Boolean.getBoolean("pcg.engine.disabled");
    }
}
