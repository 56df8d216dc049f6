package edu.belsavel.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * Connects to a scheduling program that listens on a host and port.
 */
public class SpikeClient extends SpikeConnection {
    private static String sHost = "127.0.0.1";
    private static int sPort = 0;
    private static SpikeClient sInstance;

    private SpikeClient() throws IOException {
        attach(new Socket(sHost, sPort));
    }

    public static void setHost(String iHost) {
        sHost = iHost;
    }

    public static void setPort(int iPort) {
        sPort = iPort;
    }

    /** The connection to the set host and port; made on first use. */
    public static synchronized SpikeClient getInstance() throws IOException {
        if (sInstance == null) {
            sInstance = new SpikeClient();
        }
        return sInstance;
    }

    @Override
    public void close() throws IOException {
        super.close();
        synchronized (SpikeClient.class) {
            sInstance = null;
        }
    }
}
