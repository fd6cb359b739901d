/*
 * Drives a loading ProgressMonitor for the ViewCafe on each action event while a document is
 * requested and loaded. The first call creates the monitor, and later calls advance the bar and
 * set the note from the documentFetched flag. Calls stop the view's progress timer once the user
 * cancels, phase two starts or loading fails.
 */
package com.alvozo.client;

import com.alvozo.util.Status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;

class ProgressAction implements ActionListener {
    int progress;
    int step;
    int limit;
    int resetValue;
    private final ViewCafe view;

    ProgressAction(ViewCafe view) {
        this.view = view;
        progress = 0;
        step = 5;
        limit = 90;
        resetValue = 50;
    }

    public void actionPerformed(ActionEvent e) {
        // progress is 0 only before the first advance and never drops back below resetValue, so
        // the monitor is created once.
        if (progress == 0) {
            view.progressMonitor = new ProgressMonitor(view,
                    null, "", 0, 100);
            view.progressMonitor.setMillisToDecideToPopup(100);
            view.progressMonitor.setMillisToPopup(100);
            view.progressMonitor.setProgress(15);
        }
        if (view.progressMonitor.isCanceled() || view.phaseTwoStarted
                || view.failed) {
            view.progressMonitor.close();
            // Only a user cancel sets cancelRequested and clears the client status; a phase-two
            // start or a failure just closes the monitor.
            if (!view.phaseTwoStarted && !view.failed) {
                view.cancelRequested = true;
                Status.update("Client", 1, "");
            }
            view.progressTimer.stop();
        } else {
            if (view.documentFetched)
                view.progressMonitor.setNote(view.guiBuilder.getStringOrDefault("Status.Client.GetDocument", "Loading Document..."));
            else
                view.progressMonitor.setNote(view.guiBuilder.getStringOrDefault("Status.Client.OpenSession", "Requesting Document..."));
            // The bar cycles instead of finishing: with step 5 it shows 0, 5 up to 85, then at 90
            // drops back to 50 and repeats, with dots as the note.
            if (progress >= limit) {
                progress = resetValue;
                view.progressMonitor.setNote("..........");
            }
            view.progressMonitor.setProgress(progress);
            progress += step;
        }
    }
}
