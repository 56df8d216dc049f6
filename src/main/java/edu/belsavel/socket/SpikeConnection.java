/*
 * Carries text commands over a socket. A subclass calls attach once it has a connected socket;
 * attach sets up the writer and starts a daemon reader thread. That thread turns each non-blank
 * line into a SpikeCommand and hands it to every listener in turn. sendCommand writes from the
 * caller's thread, and close closes the socket, which ends the reader's loop. Before attach,
 * sendCommand throws and isLocal is false.
 */
package edu.belsavel.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A text connection carrying one command per line each way. Received lines go to the
 * listeners from a reader thread.
 */
abstract class SpikeConnection {
    /**
     * Copy-on-write lets the reader thread iterate while listeners are added from other threads.
     */
    private final List<SpikeCommandListener> fListeners = new CopyOnWriteArrayList<>();
    private volatile Socket fSocket;
    private volatile PrintWriter fWriter;

    public void addSpikeCommandListener(SpikeCommandListener iListener) {
        if (!fListeners.contains(iListener)) {
            fListeners.add(iListener);
        }
    }

    /** Sends one command line. */
    public void sendCommand(String iCommand) throws IOException {
        // The volatile field is read once so that the null check and the use see the same writer.
        PrintWriter lWriter = fWriter;
        if (lWriter == null) {
            throw new IOException("Not connected");
        }
        lWriter.println(iCommand);
        // PrintWriter never throws on a write failure, so checkError is the only way to detect
        // that the autoflushed line was not sent.
        if (lWriter.checkError()) {
            throw new IOException("Could not send " + iCommand);
        }
    }

    /** True when the other end is on this machine. */
    public boolean isLocal() {
        Socket lSocket = fSocket;
        // The connection counts as local when the peer is a loopback address or equals this end's
        // own address.
        return lSocket != null && (lSocket.getInetAddress().isLoopbackAddress() || lSocket.getInetAddress().equals(lSocket.getLocalAddress()));
    }

    public void close() throws IOException {
        Socket lSocket = fSocket;
        if (lSocket != null) {
            lSocket.close();
        }
    }

    /** Starts talking over the socket. */
    protected void attach(Socket iSocket) throws IOException {
        fSocket = iSocket;
        fWriter = new PrintWriter(new java.io.OutputStreamWriter(iSocket.getOutputStream(), StandardCharsets.UTF_8), true);
        BufferedReader lReader = new BufferedReader(new InputStreamReader(iSocket.getInputStream(), StandardCharsets.UTF_8));
        Thread lThread = new Thread(() -> {
            try {
                String lLine;
                while ((lLine = lReader.readLine()) != null) {
                    if (!lLine.isBlank()) {
                        SpikeCommand lCommand = new SpikeCommand(lLine);
                        for (SpikeCommandListener lListener : fListeners) {
                            // This runs on the reader thread, one listener after another; the next
                            // line is not read until every listener has returned.
                            lListener.spikeCommandReceived(lCommand);
                        }
                    }
                }
            } catch (IOException e) {
                // The connection was closed.
            }
        }, "Spike reader");
        // As a daemon, the reader thread does not keep the JVM alive.
        lThread.setDaemon(true);
        lThread.start();
    }
}
