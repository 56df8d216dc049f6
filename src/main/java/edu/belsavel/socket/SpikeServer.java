package edu.belsavel.socket;

import edu.belsavel.visitplanner.engine.casm.CasmController;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Listens for the scheduling program to connect back. When it connects, the controller is told
 * through {@link CasmController#startSpikeCommandListener()}.
 */
public class SpikeServer extends SpikeConnection {
    private static String sHost = "127.0.0.1";
    private static int sPort = 0;
    private static SpikeServer sInstance;

    private final ServerSocket fServerSocket;

    private SpikeServer(int iPort, CasmController iController) throws IOException {
        fServerSocket = new ServerSocket(iPort, 1, InetAddress.getByName(sHost));
        Thread lAcceptor = new Thread(() -> {
            try {
                attach(fServerSocket.accept());
                iController.startSpikeCommandListener();
            } catch (IOException e) {
                // The server was closed before a client came.
            }
        }, "Spike server " + fServerSocket.getLocalPort());
        lAcceptor.setDaemon(true);
        lAcceptor.start();
    }

    public static void setHost(String iHost) {
        sHost = iHost;
    }

    public static void setPort(int iPort) {
        sPort = iPort;
    }

    /** The server listening on the port (0 = any free port) for this controller; made on first use. */
    public static synchronized SpikeServer getInstance(int iPort, CasmController iController) throws IOException {
        if (sInstance == null || sInstance.fServerSocket.isClosed()) {
            sInstance = new SpikeServer(iPort != 0 ? iPort : sPort, iController);
        }
        return sInstance;
    }

    public int getLocalPort() {
        return fServerSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        super.close();
        fServerSocket.close();
    }
}
