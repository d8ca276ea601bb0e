/*
 * Passes its own pid to Process.killProcess, so the whole process dies at once rather than one
 * activity finishing.
 */
package it.claudio.chimera.viaggiintreno;

import android.os.Process;

/**
 * Ends the app by ending its process.
 */
public class ExitHelper {

    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
