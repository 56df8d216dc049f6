package edu.belsavel.visitplanner.engine.casm;

import edu.belsavel.socket.SpikeClient;
import edu.belsavel.socket.SpikeCommand;
import edu.belsavel.socket.SpikeCommandListener;
import edu.belsavel.socket.SpikeServer;
import edu.belsavel.utilities.ExitStatus;
import edu.belsavel.visitplanner.engine.casm.fileengine.CasmFileEngine;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class provides an interface for communication between the CasmEngine and the Casm and CasmRunner Lisp processes.  
 */

public class CasmController implements SpikeCommandListener {

    public final String LRP_MESSAGE_INDICATOR = "LRP_Message_Line {";
    private String fHost;
    public int fPort;
    public static File sMenuFile;
    public SpikeClient fClient;
    public SpikeServer fServer;
    private CasmFileEngine fEngine;
    private boolean casmQuery;
    private boolean casmAlive;
    /**
     * Milliseconds passed to wait() in waitForCasm; 100000 gives a 100 second limit per liveness
     * check.
     */
    public long timeout = 100000;
    public long maxConnectAttempts = 30;

    /**
     * Starts the server immediately, so after construction fPort may hold the port actually bound
     * rather than iPort.
     *
     * @throws CasmEngineException if the server cannot be started
     */
    public CasmController(String iHost, int iPort) throws CasmEngineException {
        fHost = iHost;
        fPort = iPort;
        startCasmServer();
    }

    public void setEngine(CasmFileEngine engine) {
        fEngine = engine;
    }

    public void setPort(int iPort) {
        fPort = iPort;
    }

    public int getPort() {
        return fPort;
    }

    public void setHost(String iHost) {
        fHost = iHost;
    }

    public String getHost() {
        return fHost;
    }

    void startCasmClient() {
        try {
            System.out.println("Connecting to Client");
            SpikeClient.setHost(fHost);
            SpikeClient.setPort(fPort);
            fClient = SpikeClient.getInstance();
            fClient.addSpikeCommandListener(this);
        } catch (Exception e) {
            System.out.println("Error thrown in Client Construction " + e
                    + ", starting config panel");
            e.printStackTrace();

        }
    }

    void startCasmServer() throws CasmEngineException {
        try {
            System.out.println("Starting Server");
            SpikeServer.setHost(fHost);
            SpikeServer.setPort(fPort);
            fServer = SpikeServer.getInstance(fPort, this);
            // getPort reports this bound port.
            fPort = fServer.getLocalPort();
        } catch (Exception e) {
            System.out.println("Error thrown in Server Construction " + e);
            throw new CasmEngineException("Error thrown in Server Construction " + e, e);
        }
    }

    /**
     * setEngine must be called first, since fEngine is told about the connection here.
     */
    public void startSpikeCommandListener() {
        fServer.addSpikeCommandListener(this);
        fEngine.connected();
    }

    public void displayConnectMessage() {
    }

    public SpikeClient getClient() {
        return fClient;
    }

    public SpikeServer getServer() {
        return fServer;
    }

    /**
     * A client takes precedence over the server; with neither, the connection counts as not local.
     */
    public boolean isLocal() {
        if (fClient != null) {
            return fClient.isLocal();
        } else if (fServer != null) {
            return fServer.isLocal();
        }
        return false;
    }

    // send a command to the listening process
    public void sendCommand(String command) throws Exception {
        // The client is used whenever one exists; otherwise the server must be set.
        if (fClient != null) {
            fClient.sendCommand(command);
        } else {
            fServer.sendCommand(command);
        }
    }

    /**
     * Send a message to CasmRunner to check for liveness.
     * @return true if connection is alive, otherwise false.
     */
    public synchronized boolean isAlive() {
        // While a query is pending no second probe is sent; this call just waits on the same
        // reply.
        if (!casmQuery) {
            try {
                sendCommand("(alive-p)");
            } catch (Exception e) {
                return false;
            }
        }
        waitForCasm();
        return casmAlive;
    }

    /**
     * wait for listening process
     */
    public synchronized void waitForCasm() {
        // casmAlive is cleared before waiting, so a timeout without a reply reports not alive.
        casmQuery = true;
        casmAlive = false;
        while (casmQuery) {
            try {
                wait(timeout);
                // Any wake-up, whether from a reply or the timeout, ends the wait. An interrupt
                // instead restarts a full timeout.
                casmQuery = false;
            } catch (InterruptedException e) {
                // Ignore
            }
        }
    }

    /**
     * Here when CasmRunner responds.
     * @param success true if we get an Alive response back, otherwise false.
     */
    public synchronized void spikeAlive(boolean success) {
        // Set under the same lock as waitForCasm so the waiter reads this result once notified.
        casmQuery = false;
        casmAlive = success;
        notifyAll();
    }

    /**
     * Here when we want to kill the connection.
     */
    public void close() {
        try {
            if (fClient != null) {
                fClient.close();
            } else {
                fServer.close();
            }
        } catch (Exception m) {
            System.out.println("Caught Exception on command: " + m);
            m.printStackTrace();
        }
    }

    /**
     * Fired when a SpikeCommand is received from somewhere.
     * @param iCommand is the SpikeComand.
     */
    public void spikeCommandReceived(SpikeCommand iCommand) {
        System.out.println("Command Received " + iCommand.getStringCommand());
        String command = iCommand.getDispatchCommand();
        String message = "";

        String progressString = iCommand.getCommandData().trim();
        StringTokenizer stringTok = new StringTokenizer(progressString, " ");

        // Commands are matched by prefix; unrecognised ones are ignored.
        if (command.startsWith("Alive")) {
            spikeAlive(true);
        } else if (command.startsWith("casm-service")) {
            // ignored
        } else if (command.startsWith("casm-final")) {
            fEngine.casmFinished(true, "Casm Execution Finished");
        } else if (command.startsWith("system-error")) {
            // ignored
        } else if (command.startsWith("ServerError")) {
            if (stringTok.hasMoreTokens()) {
                // Switching the delimiter to "}" takes the text up to the first closing brace, not
                // just the first space-separated word.
                message = stringTok.nextToken("}");
                message = message.substring(1); // Trim off the opening brace.
            }
            fEngine.casmFinished(false, "Fatal error encountered while computing schedulabilty!" + message);
            // Exit status is recorded only after the engine has been told of the failure.
            ExitStatus.put(100);
        }
    }
}
