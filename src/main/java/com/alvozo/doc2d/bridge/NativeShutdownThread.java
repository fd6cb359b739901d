/*
 * Thread whose only work, when run, is calling NativeWrapper.shutdown.
 */
package com.alvozo.doc2d.bridge;

import com.alvozo.doc.bridge.NativeWrapper;

class NativeShutdownThread extends Thread
{

    @Override
    public void run()
    {
        NativeWrapper.shutdown();
    }

}
