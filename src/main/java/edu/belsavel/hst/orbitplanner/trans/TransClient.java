/*
 * Starts or attaches to an orbit planner server and holds a Trans stub for talking to it. Every
 * client shares one static ORB, created once with a TransImpl server named "trans". The internal
 * constructor then builds the stub at once. The external one launches a process that is given the
 * ORB's local port, echoes that process's output on a reader thread, and polls each second until
 * the ORB reports a connection or the timeout runs out. Every setup failure goes through
 * errorStartingTrans, which leaves isAlive false; stopTrans drops the stub and destroys the
 * process.
 */
package edu.belsavel.hst.orbitplanner.trans;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.OrbImpl;
import edu.belsavel.hst.orbitplanner.tdf.TdfProcessor;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbInit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.stubs.TransStub;
import edu.belsavel.hst.orbitplanner.trans.pseudo.model.TransImpl;
import edu.belsavel.orbitplanner.Opms;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TransClient {
	public static ORB sStaticOrb;

	private Process fTransProcess = null;
	private ThreadReader fTransReader = null;

	private Trans fTrans;
	private boolean fIsAlive = false;
	private boolean fPopupErrors = false;
	
	// in seconds
	private int fConnectTimeout = 0;
	
	// Connecting to "internal Trans"
	public TransClient(boolean iPopupErrors) {
		fPopupErrors = iPopupErrors;
		// The ORB is static, so once one client creates it, later clients reuse it and its port.
		if (sStaticOrb == null) {
			try {
				// Setup failures leave the client not alive.
				sStaticOrb = new OrbImpl(0);
				sStaticOrb.initServer(new TransImpl(), "trans");
				OrbInit.registerTypes(sStaticOrb);
			} catch (Exception e) {
				// Resetting to null lets a later client try again to create the ORB, and returning
				// early skips setTransObject, so fIsAlive stays false.
				sStaticOrb = null;
				errorStartingTrans("Cannot initialize Orbit Planner server.  Please restart APT and try again.", e);
				return;
			}
		}
		// No connection wait happens here; the stub is created right away.
		setTransObject();
	}
	
	// Starts up an external process and connects to it
	public TransClient(String iOutputLog, String iOutputDir, String iTransImage, boolean iPopupErrors, int iConnectTimeout) {
		fPopupErrors = iPopupErrors;
		fConnectTimeout = iConnectTimeout;
		if (sStaticOrb == null) {
			try {
				sStaticOrb = new OrbImpl(0);
				sStaticOrb.initServer(new TransImpl(), "trans");
				OrbInit.registerTypes(sStaticOrb);
			} catch (Exception e) {
				sStaticOrb = null;
				errorStartingTrans("Cannot initialize Orbit Planner server.  Please restart APT and try again.", e);
				return;
			}
		}
		ensureDirectory(iOutputDir);
		// On Windows an extra "+cx" option follows the image name.
		final boolean lMsWindows = System.getProperty("os.name").startsWith("Windows");
		
		final List<String> lStartCommand = new ArrayList<>();
		lStartCommand.add(iTransImage);
		if (lMsWindows) {
			lStartCommand.add("+cx");
		}
		lStartCommand.add("-qq");
		lStartCommand.add("-batch");
		lStartCommand.add("-backtrace-on-error");
		lStartCommand.add("-d");
		lStartCommand.add(iOutputLog);
		lStartCommand.add("--");
		lStartCommand.add(":transserver");
		lStartCommand.add(":port");
		// The child process gets the ORB's local port so it can connect back; the loop below
		// watches for that connection.
		lStartCommand.add(String.valueOf(sStaticOrb.getLocalPort()));
		lStartCommand.add(":outputdir");
		lStartCommand.add(iOutputDir);

		try {
			boolean lOrbConnected = false;
			Runtime lRuntime = Runtime.getRuntime();
			fTransProcess = lRuntime.exec(lStartCommand.toArray(new String[0]));
			
			// The reader thread reads the child's fTransProcess, so it has to start only after
			// exec has assigned it.
			fTransReader = new ThreadReader();
			fTransReader.start();
			// With a timeout of 30 this checks at most 30 times, about one second apart; a timeout
			// of 0 skips the loop and goes straight to the timeout error.
			for (int i = 0; (i < fConnectTimeout) && (! lOrbConnected); i++) {
				lOrbConnected = sStaticOrb.isConnected();
				if (lOrbConnected) {
					System.err.println("Trans detected after " + i + "s");
				} else {
					System.err.println("Trans not detected after " + i + "s (timeout = " + fConnectTimeout + "s)");
				}
				Thread.sleep(1000);
			}

			if (!lOrbConnected) {
				errorStartingTrans("Time out waiting for Orbit Planner server.  Please restart APT and try again.", null);
			} else {
				setTransObject();
			}
		} catch (IOException e) {
			errorStartingTrans("IO exception in starting Orbit Planner server.  Please restart APT and try again.", e);
		} catch (InterruptedException f) {
			errorStartingTrans("Interrupted exception in starting Orbit Planner server.  Please restart APT and try again.", f);
		}
	}

	// centralize error handling.
	private void errorStartingTrans(String iMessage, Exception iException) {
		// fIsAlive is reset here on every failure path, and MessageLogger is asked to show a popup
		// only when fPopupErrors was passed as true.
		fIsAlive = false;
		System.err.println("TransClient error: " + iMessage);
		if (iException != null) {
			iException.printStackTrace();
		}
		MessageLogger.getInstance().writeError(this, iMessage, fPopupErrors);
	}
	
	public boolean isAlive() {
		return fIsAlive;
	}
	
	public void ensureDirectory(String iDirectory) {
        if (iDirectory != null) {
        	File lDirFile = new File(iDirectory);
        	if (!lDirFile.isDirectory()) {
        		// mkdirs also creates missing parent directories; a failure is only logged and
        		// startup continues.
        		boolean lSuccess = lDirFile.mkdirs();
        		if (!lSuccess) {
        			MessageLogger.getInstance().writeError(Opms.getSource(), "Cannot create directory " + iDirectory);
        		}
        	}
        }
    }
	
	private void setTransObject() {
		fTrans = new TransStub(sStaticOrb, "trans");
		System.err.println("Initialized Trans with port = " + sStaticOrb.getLocalPort());
		// fIsAlive becomes true only here, after the stub exists.
		fIsAlive = true;
	}

	public Trans trans() {
		return fTrans;
	}

	public void stopTrans() {
		TdfProcessor.verbosePrintln("Stopping Trans process...");
		// After this, trans() returns null and isAlive() returns false, even before the process is
		// destroyed.
		fTransReader = null;
		fTrans = null;
		fIsAlive = false;
		if (fTransProcess != null) {
			try {
				fTransProcess.destroy();
			} catch (Exception e) {
				System.err.println("Error destroying Trans process:");
				e.printStackTrace();
			}
			fTransProcess = null;
		}
	}
	
	protected class ThreadReader extends Thread {
		BufferedReader fReader = null;

		@Override
		public void run() {
			InputStream is = fTransProcess.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			fReader = new BufferedReader(isr);
			String lLine = "";
			boolean lError = false;
			// Ends at end of stream or on the first IO error; readLine's final null is still
			// printed once, as "Transoutput: null".
			while ((lError == false) && (lLine != null)) {
				try {
					lLine = fReader.readLine();
					System.err.format("Transoutput: %s%n", lLine);
				} catch (IOException e) {
					lError = true;
					// Read errors are reported only while the client is alive, so errors after
					// stopTrans has cleared fIsAlive are silent.
					if (fIsAlive) {
						System.err.println("IO Exception reading Trans output:" + e);
						e.printStackTrace();
					}
				}
			}
			System.err.println("Trans reader exiting.");
		}

		/**
		 * fReader is set only inside run, so this needs the thread to have started; IO errors on
		 * closing are ignored.
		 */
		public void close() {
			try {
				fReader.close();
			} catch (IOException e) {
			}
		}
	}
}
