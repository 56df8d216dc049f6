/*
 * Starts a server that exposes a TransImpl under the name "trans" on the port following a ":port"
 * argument, then registers the interface types with that ORB; without ":port" it prints a message
 * and returns.
 */
package edu.belsavel.hst.orbitplanner.trans.pseudo;

import edu.belsavel.cobra.ORB;
import edu.belsavel.cobra.OrbImpl;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.OrbInit;
import edu.belsavel.hst.orbitplanner.trans.optransinterface.Trans;
import edu.belsavel.hst.orbitplanner.trans.pseudo.model.TransImpl;

import java.io.IOException;

public class PseudoTrans
{
    public static void main(String[] args) throws IOException
    {
        // Get the port argument
        Integer remotePort = null;
        for (int i = 0; i < args.length; i++)
        {
            if (":port".equals(args[i]))
            {
                // Scanning goes on after a match, so the last ":port" wins; as the final argument,
                // args[i + 1] throws ArrayIndexOutOfBoundsException, and non-numeric text throws
                // NumberFormatException.
                remotePort = Integer.parseInt(args[i + 1]);
            }
        }

        // Initialize the server
        if (remotePort != null)
        {
            Trans trans = new TransImpl();
            ORB transOrb = new OrbImpl(0, remotePort.intValue());
            transOrb.initServer(trans, "trans");
            OrbInit.registerTypes(transOrb);
        }
        else
        {
            System.out.println("No :port was specified: Exiting.");
        }
    }
}
