package com.alvozo.client;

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
        job.cafe.notify("PrintCompleted", PrintAction.getJobName(job));
    }
}
