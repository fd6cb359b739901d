package com.alvozo.client;

import com.alvozo.util.Status;

/**
 * Run on the event thread when a print job ends: enables the print actions again
 * and tells the listeners that the job completed.
 */
class PrintCompletedNotifier implements Runnable
{
    private final PrintAction action;
    private final boolean enabled;
    private final PrintAction job;

    PrintCompletedNotifier(PrintAction action, boolean enabled, PrintAction job)
    {
        this.action = action;
        this.enabled = enabled;
        this.job = job;
    }

    public void run()
    {
        PrintAction.enablePrintActions(action, enabled);
        // the print thread may still be in Status.update, which shows the status through the viewer:
        // take Status's lock before the viewer's, in the order that thread takes them
        synchronized(Status.class)
        {
            job.cafe.notify("PrintCompleted", PrintAction.getJobName(job));
        }
    }
}
