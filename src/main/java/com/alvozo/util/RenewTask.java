/*
 * Timer task that renews a wrapper by its id. When a GenericAppServerHolder instance exists, it
 * renews through WrapperHolder; otherwise it looks up the client wrapper server for vcKey through
 * ViewCafe and renews there, skipping the renewal if no server is found.
 */
package com.alvozo.util;

import com.alvozo.client.ViewCafe;
import com.alvozo.jdl.ClientWrapperServer;

import java.util.TimerTask;

class RenewTask extends TimerTask {
    String wrapperId;
    Integer vcKey;

    public RenewTask(String wrapperId, Integer vcKey) {
        this.wrapperId = wrapperId;
        this.vcKey = vcKey;
    }

    public void run() {
        try {
            if (GenericAppServerHolder.getInstance() != null) {
                WrapperHolder.renew(wrapperId);
            } else {
                ClientWrapperServer wrapServer = ViewCafe.getClientWrapperServer(vcKey);
                if (wrapServer != null) wrapServer.renewWrapper(wrapperId);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so an exception cannot end the Timer's thread
            // and cancel its other tasks.
            e.printStackTrace();
        }
    }

    /**
     * run reads vcKey each time, so a new key takes effect on the next run.
     */
    public void setVCKey(Integer vcKey) {
        this.vcKey = vcKey;
    }
}
