/*
 * RMI session that looks up a server object by name and caches the bos interface it hands out.
 */
package com.alvozo.jdl;

import java.rmi.Naming;
import java.util.Date;

public class MatrixRMISession extends MatrixSession
{
    private bosInterface inter = null;
    private long timeout = 0;

    /** Construct object */
    public MatrixRMISession(String aServer)
    {
        super();

        if (aServer == null)
        {
            // A null server name falls back to a default registry name on the local host.
            server = "//localhost:1099/eMatrixServer";

        } else {
            server = aServer;
        }
    }// MatrixRMISession()

    /** Get a reference to the server interface */
    public bosInterface getInterface()
            throws Exception
    {
        long now = (new Date()).getTime();

        try {
            // The lookup runs when nothing is cached or the timeout has passed, and every
            // successful call moves the timeout to 300000 ms after now. Example: calls at 0 s and
            // 200 s share one interface, which is then kept until 500 s.
            if ((inter == null) || (now > timeout))
            {
                eMatrixServer eServer = (eMatrixServer)Naming.lookup(server);
                inter = eServer.getInterface();
            }

            // 5 minutes
            timeout = now + (300 * 1000);

        } catch (Exception e) {
            // A failed lookup leaves the timeout unchanged and returns whatever interface was
            // cached before, which may be null.
            e.printStackTrace();
        }// try..catch

        return inter;
    }// getInterface()
}
