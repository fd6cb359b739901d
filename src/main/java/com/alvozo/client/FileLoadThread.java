package com.alvozo.client;

import com.alvozo.serverapi.ClientFile;
import com.alvozo.ui.ViewPanel;

import java.util.Properties;

/**
 * The Thread implementation of the document file load thread.
 */
class FileLoadThread extends Thread {
  private final ViewCafe       view;
  private final Properties props;
  private final ClientFile[]      files;
  private final DocumentApi loader;

  /**
   * The class constructor.
   * 
   * @param loader
   *          - the loader of this thread
   * @param view
   *          - the view that this thread loads
   * @param properties
   *          - the Properties used during the load process
   * @param clientFiles
   *          - the ClientFile[] used during the load process
   */
  FileLoadThread(DocumentApi loader, ViewCafe view, Properties properties, ClientFile[] clientFiles) {
    this.loader = loader;
    this.view = view;
    this.props = properties;
    this.files = clientFiles;
  }

  /**
   * Provides the main processing for the load thread.
   */
  public void run() {
    boolean status = false;
    try {
      status = view.openDocument(props, true, files);
    } catch (Exception e) {
      loader.documentOpening = false;
    }

    // wait for the document to finish loading
    ViewPanel doc = loader.getCurrentDocument(view);
    if (doc != null) {
      if (status) {
        boolean done = false;
        done = doc.isLoaded();

        while (!done) {
          loader.pauseBriefly();
          done = doc.isLoaded();
        }
      }
    }
    loader.documentOpening = false;
    view.runDocumentLoadedAsync(status, props);
  }
}
