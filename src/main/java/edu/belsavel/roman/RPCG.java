/*
 * Reports enabled unless system property rpcg.engine.disabled equals "true", ignoring case.
 */
package edu.belsavel.roman;

public class RPCG {

    public static boolean isEnabled(){
        return !Boolean.getBoolean("rpcg.engine.disabled");
    }
}
