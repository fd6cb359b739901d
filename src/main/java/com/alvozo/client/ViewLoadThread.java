package com.alvozo.client;

/**
 * The Thread implementation of the main document load thread.
 */
class ViewLoadThread extends Thread {
  private final ViewCafe       view;
  private final DocumentApi loader;

  /**
   * The class constructor.
   * 
   * @param loader
   *          - the loader of this thread
   * @param view
   *          - the view that this thread loads
   */
  ViewLoadThread(DocumentApi loader, ViewCafe view) {
    this.loader = loader;
    this.view = view;
  }

  /**
   * Provides the main processing for the load thread.
   */
  public void run() {
    loader.sendPendingProperties(view);
  }
}
