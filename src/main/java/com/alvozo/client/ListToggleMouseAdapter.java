/*
 * Flips the selected flag of the clicked entry in a close-files dialog's list, then repaints the
 * list.
 */
package com.alvozo.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Referenced classes of package com.alvozo.client:
//            CloseFilesDialog

class ListToggleMouseAdapter extends MouseAdapter
{
    private final CloseFilesDialog owner;

    ListToggleMouseAdapter(CloseFilesDialog closefilesdialog)
    {
        owner = closefilesdialog;
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        // Every click event has a count of at least 1, so each click toggles. A double click sends
        // two events and toggles the entry twice.
        if(mouseevent.getClickCount() > 0)
        {
            // JList gives the nearest entry, so a click below the last item toggles that item. It
            // gives -1 only for an empty list.
            int i = owner.fileList.locationToIndex(mouseevent.getPoint());
            if(i != -1)
                owner.selected[i] = !owner.selected[i];
            owner.fileList.repaint();
        }
    }
}
