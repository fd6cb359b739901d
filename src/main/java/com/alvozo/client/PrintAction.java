package com.alvozo.client;

import com.alvozo.cache2.Document2;
import com.alvozo.cache2.DocumentView;
import com.alvozo.cache2.MarkupLookup;
import com.alvozo.doc.model.DocumentObject;
import com.alvozo.ui.GuiBuilder;
import com.alvozo.ui.ToolManager;
import com.alvozo.ui.ViewContext;
import com.alvozo.ui.ViewPanel;
import com.alvozo.util.Status;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Prints the active document through the PrinterJob Graphics.
 */
public class PrintAction
        extends ViewPanelAction
        implements Runnable {

  /** PrinterJob that can be canceled asynchronously. */
  static volatile PrinterJob printJob = null;

  /** Document name, typically file name or document name. */
  private volatile String jobName;

  /** Bypass the print dialog and print the document. */
  private boolean suppressDialog = false;

  /** Only print the current page. */
  private boolean currentPageOnly = false;

  /** Provides access to images of menus, etc. */
  private GuiBuilder selection;

  /** Base frame of application. */
  private Frame frame;

  /** Printer job for this document. */
  private PrinterJob job;

  /** Print options dialog. */
  private PrintSetupDialog printOptions;

  /**
   * Creates the print action.
   *
   * @param cafe    provides access to document cache.
   * @param selection provides access to GUI menu objects.
   */
  public PrintAction(ViewCafe cafe, GuiBuilder selection,
                     ToolManager doc) {
    super(cafe, doc);
    this.selection = selection;
    frame = JOptionPane.getFrameForComponent(cafe);
  }




  /** Returns the current printer job. */
  public static PrinterJob getPrinterJob() {
    return printJob;
  }




  /** Sets the current printer job. */
  public static void setPrinterJob(PrinterJob job) {
    printJob = job;
  }




  /** Returns the default print dialog for this application. */
  public PrintSetupDialog getPrintOptions() {
    // Created lazily on first use and then reused, which keeps the user's settings.
    if (printOptions == null) {
      printOptions = new PrintSetupDialog(frame, selection);
    }
    return printOptions;
  }




  /** True if this action has printing options associated with it. */
  public boolean hasPrintOptions() {
    // Stays false until getPrintOptions has been called once.
    return printOptions != null;
  }




  /**
   * Resets offscreen dimension and rendering buffer in case
   * the user has made changes to the media.
   */
  void resetPages() {
    for (DocumentObject pd :
     (List<DocumentObject>) activeViewPanel.getView().getLayers())
    {
      pd.reset();
    }
  }




  /**
   * Prints the current page.
   */
  private void printCurrentPage() {
    Status.update("Client", 1, "Printing");
    currentPageOnly = true;
    suppressDialog = true;
    printDocument();
    // Clears status as soon as the print thread starts, not when printing completes.
    Status.update("Client", 1, "");
  }




  /**
   * Prints all pages.
   */
  private void printCurrentDocument() {
    currentPageOnly = false;
    suppressDialog = true;
    printDocument();
  }




  /**
   * Initiates the print request.
   */
  public void printDocument() {
    int pageIndex = 0;

    // Set the job title
    System.getProperty("file.separator");
    // Falls back to a fixed title when the document has no FileName property.
    jobName = (String) activeViewPanel.getDocument().getProperty("FileName");
    if (jobName == null) {
      jobName = "ViewCaf\u00e9 Print";
    }

    // Create a new print job
    job = PrinterJob.getPrinterJob();

    // Print all or current pages?
    DocumentPrinter pageable =
            new DocumentPrinter(activeViewPanel, getPrintOptions());
    pageable.setSinglePage(currentPageOnly);
    job.setPageable(pageable);
    // Layers are reset before the dialog so their buffers match any media change.
    resetPages();

    // Bypass the dialog if confirm turned off or print current page
    boolean accept;
    // The dialog appears only for the menu print commands; current-page and whole-document
    // printing set suppressDialog and print without asking.
    if (!currentPageOnly && !suppressDialog) {
      accept = job.printDialog();
    } else {
      accept = true;
    }

    // Valid job?  Launch the print thread or cancel off the queue
    if (accept) {
      new Thread(this).start();
    } else {
      // A declined dialog drops the job without starting the print thread.
      job = null;
      cafe.notify("PrintCanceled", jobName);
    }
  }




  /**
   * Overrides base class version to set enabled according to permissions.
   */
  protected void setActiveViewPanel(ViewPanel page) {
    super.setActiveViewPanel(page);
    if (page == null || view == null) {
      setEnabled(false);
      return;
    }

    // Enable by server and document permissions
    String perms = (String) view.getDocument().
            getProperty("Permissions");
    // Missing permissions count as empty, which keeps the action disabled.
    if (perms == null) {
      perms = "";
    }
    // Both the server markup ids and the document permissions must contain "print"; the permission
    // check matches any substring.
    if (page.getServer().getMarkupIds().contains("print") &&
            perms.indexOf("print") != -1) {
      setEnabled(true);
    } else {
      setEnabled(false);
    }
  }




  /** Runs if user selects print actions from the menu. */
  public void actionPerformed(ActionEvent e) {

    commitSelection();
    // Flags are reset on every menu command because printCurrentPage and printCurrentDocument
    // leave them set.
    currentPageOnly = false;
    suppressDialog = false;

    String actionCommand = e.getActionCommand();
    if (actionCommand.equals("LaunchDialog.Print")) {
      printDocument();
    } else if (actionCommand.equals("LaunchDialog.PrintSetup")) {
      getPrintOptions().display(true);
      // Printing starts only if the setup dialog reports a print request; closing it otherwise
      // does nothing.
      if (getPrintOptions().isPrintRequested()) {
        printDocument();
      }
    } else if (actionCommand.equals("PrintCurrentPage")) {
      printCurrentPage();
    } else if (actionCommand.equals("PrintCurrentDocument")) {
      printCurrentDocument();
    }
  }




  /**
   * Prints the pages on a separate thread.
   */
  public void run() {
    long startTime = System.currentTimeMillis();

    try {
      Status.update("Client", 1, "Printing");
      cafe.notify("PrintInitiated", jobName);

      // Set job name and track so it can be canceled
      job.setJobName(jobName);
      // Published through the static field so another thread can reach and cancel the blocking
      // print below; it is cleared once printing ends.
      setPrinterJob(job);

      // Disabled until print is complete
      setPrintActionsEnabled(false);
      // Blocks this background thread until the job finishes; any exception is only logged, and
      // the cleanup after the catch still runs.
      job.print();

    } catch (Exception e) {
      Status.log(1, e.toString());
    }
    // The completion notifier is queued on the event dispatch thread because this method runs on
    // the print thread.
    SwingUtilities.invokeLater(new PrintCompletedNotifier(this, true, this));
    Status.update("Client", 1, "");

    // Reset global job
    job = null;
    setPrinterJob((PrinterJob) null);
    Status.logTime(10, startTime, System.currentTimeMillis(),
            jobName);
  }




  /**
   * Enables or disables this and the related print actions.
   */
  private void setPrintActionsEnabled(boolean flag) {

    Object owner = null;
    ViewPanel viewPanel = null;
    DocumentView view = null;
    Document2 doc = null;
    Action action3D = null;

    // Disable this
    setEnabled(flag);

    // Get the 3D mode action only for markup lookup documents
    ViewContext vcx = cafe.getViewPanelManager();
    if (vcx != null) {
      viewPanel = vcx.getActiveView();
    }
    if (viewPanel != null) {
      view = viewPanel.getView();
    }
    if (view != null) {
      doc = view.getDocument();
    }
    // The 3D mode action is toggled only for MarkupLookup documents; a null anywhere in the lookup
    // chain leaves it untouched.
    if (doc != null && doc instanceof MarkupLookup) {
      action3D = selection.getAction("SelectMode.3DMode");
    }
    if (action3D != null) {
      action3D.setEnabled(flag);
    }

    // Open and close files actions
    Action open = selection.getAction("LaunchDialog.OpenFiles");
    Action close = selection.getAction("LaunchDialog.CloseFiles");
    // Either action may be absent from the builder, so each is checked for null.
    if (open != null) {
      open.setEnabled(flag);
    }
    if (close != null) {
      close.setEnabled(flag);
    }
  }


  /** Returns the job name of the given print action. */
  static String getJobName(PrintAction printAction) {
    return printAction.jobName;
  }


  /** Enables or disables the print actions of the given print action. */
  static void enablePrintActions(PrintAction printAction, boolean flag) {
    printAction.setPrintActionsEnabled(flag);
  }
}
