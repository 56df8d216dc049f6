package edu.belsavel.utilities;

/**
 * The program's run modes, read from system properties: <code>-Ddeveloper.mode=true</code> turns
 * on developer mode (debugging settings in the forms), <code>-Dpc.mode=true</code> the mode for
 * program coordinators, who may edit approved programs.
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    public static boolean isDeveloperMode() {
        return Boolean.getBoolean("developer.mode");
    }

    public static boolean isPcMode() {
        return Boolean.getBoolean("pc.mode");
    }
}
