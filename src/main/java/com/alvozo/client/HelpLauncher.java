/*
 * Opens context help pages through an applet context when runCommand receives a command name.
 * topicToPage turns names such as Dialog_PrintSetup or Menu_Print into a page path relative to the
 * help folder. resolveHelpPath picks the folder by probing the server relative to the base URL and
 * caches it. runCommand joins base URL, folder and page and asks the applet context to show the
 * result in a new window. The folder is looked up lazily, on the first command, and kept for later
 * calls.
 */
package com.alvozo.client;

import com.alvozo.ui.ShortcutHandler;
import com.alvozo.util.Status;

import java.applet.AppletContext;
import java.awt.Frame;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class HelpLauncher implements ShortcutHandler {
    /**
     * Base against which both the probe URLs and the final help page URL are resolved.
     */
    URL baseUrl;
    AppletContext appletContext;
    Frame frame;
    String helpTitle;
    /**
     * Cached help folder with a trailing slash; null until resolveHelpPath has probed once.
     */
    String helpPath;
    /**
     * Product and version parts of the preferred help folder name; both must be non-null, because
     * resolveHelpPath calls equals on them.
     */
    String product;
    String version;

    public HelpLauncher(URL baseUrl, AppletContext appletContext, Frame frame, String helpTitle, String product, String version) {
        this.baseUrl = baseUrl;
        this.appletContext = appletContext;
        this.frame = frame;
        this.helpTitle = helpTitle;
        this.product = product;
        this.version = version;
        helpPath = null;
    }

    // Probes for a product/version specific help folder, falling back to the generic one.
    String resolveHelpPath() {
        // The cache is filled only on the probing path. With empty product and version, the
        // generic folder is returned without being stored, so this check and that early return
        // repeat on every call.
        if (helpPath == null) {
            if (product.equals("") && version.equals("")) {
                return "WebHelp/";
            } else {
                // Most specific folder first: product X with version 2 gives WebHelp_X_2/.
                // Fetching viewcafe.htm from it is the existence test, and any exception, not only
                // a missing page, counts as the folder being absent.
                helpPath = "WebHelp_" + product + "_" + version + "/";
                try {
                    URL examplePageURL = new URL(baseUrl, helpPath + "viewcafe.htm");
                    examplePageURL.getContent();
                } catch (Exception err) {
                    try {
                        // Second choice drops the version, for example WebHelp_X/, and is probed
                        // the same way.
                        helpPath = "WebHelp_" + product + "/";
                        URL examplePageURL = new URL(baseUrl, helpPath + "viewcafe.htm");
                        examplePageURL.getContent();
                    } catch (Exception err1) {
                        // Both probes failed, so the generic folder is used and cached, and no
                        // further probes are made by this object.
                        helpPath = "WebHelp/";
                    }
                }
            }
        }
        return helpPath;
    }

    public int getShortcutKey() {
        return 113;
    }

    public void runCommand(String command) {
        // Without an applet context there is nowhere to show the page, so the command is ignored
        // without logging.
        if (appletContext == null) {
            return;
        }
        URL url;
        // The page is resolved first; a command name with too few tokens makes topicToPage throw
        // before any URL is built, and that exception leaves runCommand.
        String page = topicToPage(command);
        try {
            // The folder and page are resolved as a relative reference against baseUrl; the _blank
            // target requests a new browser window.
            url = new URL(baseUrl, resolveHelpPath() + page);
            if (url != null) {
                appletContext.showDocument(url, "_blank");
            }
        } catch (MalformedURLException err) {
            Status.log(1, "Malformed URL: " + err.toString());
        } catch (IOException err) {
            Status.log(1, "Malformed URL: " + err.toString());
        }
    }

    /**
     * Maps a command name to a help page by splitting it on underscores and matching only the
     * first two tokens; tokens after the second are ignored. When the first token is Dialog or
     * Menu, a second token must exist, or Vector.elementAt throws ArrayIndexOutOfBoundsException.
     * An empty name fails the same way on the first token.
     */
    static String topicToPage(String name) {
        String defaultPage, retval;
        StringTokenizer st;
        Vector tokens;
        StringTokenizer priortokens = null;

        st = new StringTokenizer(name, "_");
        tokens = new Vector();
        defaultPage = "home_page_help.htm";
        // The default page depends on the first space-separated word of the os.name property:
        // Windows gives viewcafe.htm, and anything else keeps home_page_help.htm.
        priortokens = new StringTokenizer(System.getProperty("os.name"), " ");
        if (priortokens.nextToken().equals("Windows")) {
            defaultPage = "viewcafe.htm";
        }
        while (st.hasMoreTokens()) {
            tokens.addElement(st.nextToken());
        }
        // Dialog names map into the dialogs/ folder, so Dialog_PrintSetup becomes
        // dialogs/print_setup_dialog_box.htm.
        if (tokens.elementAt(0).equals("Dialog")) {
            retval = "dialogs/";
            if (tokens.elementAt(1).equals("BannerSetup")) {
                retval += "banner_setup_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("PrintSetup")) {
                retval += "print_setup_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("CustomPaperSize")) {
                retval += "custom_paper_size_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("ColorChooser")) {
                // Assignment rather than append: this one dialog page lives under procedures/
                // instead of dialogs/.
                retval = "procedures/choosing_a_color.htm";
            } else if (tokens.elementAt(1).equals("Hotlink")) {
                retval += "hotlink_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("Calibration")) {
                retval += "calibrate_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("Measurement")) {
                retval += "measure_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("SelectSize")) {
                retval += "select_size_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("TextSearch")) {
                retval += "find_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("CloseFiles")) {
                retval += "close_files_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("FileProperties")) {
                retval += "file_properties_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("NewConference")) {
                retval += "new_conference_dialog_box.htm";
            } else if (tokens.elementAt(1).equals("JoinConference")) {
                retval += "join_conference_dialog_box.htm";
            } else {
                // An unknown dialog name falls back to the OS-dependent default page, without the
                // dialogs/ prefix.
                retval = defaultPage;
            }
        } else if (tokens.elementAt(0).equals("Menu")) {
            retval = "procedures/";
            if (tokens.elementAt(1).equals("OpenFiles")) {
                retval += "document/opening_a_file.htm";
            } else if (tokens.elementAt(1).equals("CloseFiles")) {
                retval += "document/closing_a_file.htm";
            } else if (tokens.elementAt(1).equals("FileProperties")) {
                retval += "viewing_file_properties.htm";
            } else if (tokens.elementAt(1).equals("NewMarkupSession")) {
                retval += "markup_sessions/creating_markup_sessions.htm";
            } else if (tokens.elementAt(1).equals("SaveMarkupSessions")) {
                retval += "markup_sessions/saving_a_markup_session.htm";
            } else if (tokens.elementAt(1).equals("OpenMarkupSessions")) {
                retval += "markup_sessions/opening_a_markup_session.htm";
            } else if (tokens.elementAt(1).equals("PrintSetup")) {
                retval += "printing/changing_print_options.htm";
            } else if (tokens.elementAt(1).equals("Print")) {
                retval += "printing/printing_documents.htm";
            } else if (tokens.elementAt(1).equals("BannerSetup")) {
                retval += "banners/defining_banners.htm";
            } else if (tokens.elementAt(1).equals("Cut")) {
                retval += "markups/cutting_markups.htm";
            } else if (tokens.elementAt(1).equals("Copy")) {
                retval += "markups/copying_markups.htm";
            } else if (tokens.elementAt(1).equals("Paste")) {
                retval += "markups/pasting_markups.htm";
            } else if (tokens.elementAt(1).equals("Delete")) {
                retval += "markups/deleting_markups.htm";
            } else if (tokens.elementAt(1).equals("SelectAll")) {
                retval += "markups/selecting_and_deselecting_markups.htm";
            } else if (tokens.elementAt(1).equals("BringToFront")) {
                retval += "markups/ordering_markups.htm";
            } else if (tokens.elementAt(1).equals("SendToBack")) {
                retval += "markups/ordering_markups.htm";
            } else if (tokens.elementAt(1).equals("BringForward")) {
                retval += "markups/ordering_markups.htm";
            } else if (tokens.elementAt(1).equals("SendBackward")) {
                retval += "markups/ordering_markups.htm";
            } else if (tokens.elementAt(1).equals("Find")) {
                retval += "finding_text.htm";
            } else if (tokens.elementAt(1).equals("ToggleBanner")) {
                retval += "banners/displaying_and_hiding_banners.htm";
            } else if (tokens.elementAt(1).equals("ToggleHyperlink")) {
                retval += "hotlink/using_hotlinks.htm";
            } else if (tokens.elementAt(1).equals("ToggleRetainTransform")) {
                retval += "retaining_transformations.htm";
            } else if (tokens.elementAt(1).equals("ToggleScaleToGray")) {
                retval += "scaling_to_gray.htm";
            } else if (tokens.elementAt(1).equals("ToggleBilevel")) {
                retval += "changing_display_color.htm";
            } else if (tokens.elementAt(1).equals("ToggleMonochrome")) {
                retval += "changing_display_color.htm";
            } else if (tokens.elementAt(1).equals("BackgroundWhite")) {
                retval += "document/changing_the_background_color.htm";
            } else if (tokens.elementAt(1).equals("BackgroundBlack")) {
                retval += "document/changing_the_background_color.htm";
            } else if (tokens.elementAt(1).equals("ZoomMagnify")) {
                retval += "zooming_in_and_out.htm";
            } else if (tokens.elementAt(1).equals("ZoomReduce")) {
                retval += "zooming_in_and_out.htm";
            } else if (tokens.elementAt(1).equals("ZoomFit")) {
                retval += "document/fitting_the_image_to_the_window.htm";
            } else if (tokens.elementAt(1).equals("ZoomActualSize")) {
                retval += "document/displaying_the_image_at_its_actual_size.htm";
            } else if (tokens.elementAt(1).equals("Rotate90Right")) {
                retval += "rotating_the_image.htm";
            } else if (tokens.elementAt(1).equals("Rotate90Left")) {
                retval += "rotating_the_image.htm";
            } else if (tokens.elementAt(1).equals("Rotate180")) {
                retval += "rotating_the_image.htm";
            } else if (tokens.elementAt(1).equals("MirrorHorizontal")) {
                retval += "mirroring_the_document.htm";
            } else if (tokens.elementAt(1).equals("MirrorVertical")) {
                retval += "mirroring_the_document.htm";
            } else if (tokens.elementAt(1).equals("GotoPage")) {
                retval += "document/going_to_a_specific_page_number.htm";
            } else if (tokens.elementAt(1).equals("First")) {
                retval += "document/going_to_the_first_or_last_page.htm";
            } else if (tokens.elementAt(1).equals("Previous")) {
                retval += "document/paging_through_a_document.htm";
            } else if (tokens.elementAt(1).equals("Next")) {
                retval += "document/paging_through_a_document.htm";
            } else if (tokens.elementAt(1).equals("Last")) {
                retval += "document/going_to_the_first_or_last_page.htm";
            } else if (tokens.elementAt(1).equals("FastAnimation")) {
                retval += "3D/using_fast_animation.htm";
            } else if (tokens.elementAt(1).equals("PerspectiveProjection")) {
                retval += "3D/viewing_3d_models_in_perspective.htm";
            } else if (tokens.elementAt(1).equals("BoundingBox")) {
                retval += "3D/displaying_and_hiding_the_bounding_box.htm";
            } else if (tokens.elementAt(1).equals("SmoothShading")) {
                retval += "3D/changing_the_display_style.htm";
            } else if (tokens.elementAt(1).equals("FlatShading")) {
                retval += "3D/changing_the_display_style.htm";
            } else if (tokens.elementAt(1).equals("Wireframe")) {
                retval += "3D/changing_the_display_style.htm";
            } else if (tokens.elementAt(1).equals("Points")) {
                retval += "3D/changing_the_display_style.htm";
            } else if (tokens.elementAt(1).equals("ToggleLayers")) {
                retval += "displaying_or_hiding_the_layers_window.htm";
            } else if (tokens.elementAt(1).equals("ToggleMarkups")) {
                retval += "displaying_the_Markups_window.htm";
            } else if (tokens.elementAt(1).equals("ToggleModelExplorer")) {
                retval += "displaying_or_hiding_the_Model_Explorer_window.htm";
            } else if (tokens.elementAt(1).equals("ToggleThumbnails")) {
                retval += "using_thumbnails.htm";
            } else if (tokens.elementAt(1).equals("ToggleSymbols")) {
                retval += "displaying_or_hiding_the_symbols_window.htm";
            } else if (tokens.elementAt(1).equals("TileHorizontal") || tokens.elementAt(1).equals("TileVertical")) {
                retval += "documents/arranging_document_windows.htm";
            } else if (tokens.elementAt(1).equals("FileListItem")) {
                retval += "window_menu_commands.htm";
            } else if (tokens.elementAt(1).equals("Help")) {
                retval = defaultPage;
            } else if (tokens.elementAt(1).equals("About")) {
                retval += "displaying_release_and_copyright_information.htm";
            } else {
                retval = defaultPage;
            }
        } else {
            // Any other first token, including a single-token name, yields the default page; the
            // second token is never read on this path.
            retval = defaultPage;
        }

        // The result is relative to the help folder chosen by resolveHelpPath, which runCommand
        // prepends.
        return retval;
    }
}
