/*
 * Revalidates and repaints the ViewCafe's menu bar, toolbar, tools interface, bottom panel, split
 * pane and content pane, skipping any that are still null. Only the toolbar, split pane and
 * content pane are validated before they are repainted.
 */
package com.alvozo.client;

class RepaintTask implements Runnable {
    private final ViewCafe view;

    RepaintTask( ViewCafe view ) {
        this.view = view;
    }

    public void run() {
        if ( view.menuManager != null ) {
            view.menuManager.getMenuBar().repaint();
        }
        if ( view.toolbar != null ) {
            view.toolbar.validate();
            view.toolbar.repaint();
        }

        if ( view.getToolsInterface() != null ) {
            view.getToolsInterface().repaint();
        }

        if ( view.bottomPanel != null ) {
            view.bottomPanel.repaint();
        }
        if ( view.splitPane != null ) {
            view.splitPane.validate();
            view.splitPane.repaint();
        }
        if ( view.contentPane != null ) {
            view.contentPane.validate();
            view.contentPane.repaint();
        }
    }
}
