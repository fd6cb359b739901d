/*
 * Turns a click on a thumbnail's page field into page navigation. A press marks the view as
 * pressed. The release selects the page only if the pointer is still over the field. Navigation is
 * refused during an active conference unless this client is the presenter. In first-pages-only
 * mode, the thumbnail index counts files and is turned into that file's first page.
 */
package com.alvozo.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ThumbnailMouseHandler extends MouseAdapter
{
    private int index;
    private boolean hovered;
    private final ThumbnailView owner;

    public ThumbnailMouseHandler(ThumbnailView thumbnailview, int i)
    {
        owner = thumbnailview;
        index = i;
        hovered = false;
    }

    public boolean isPressed()
    {
        return ThumbnailView.isPressed(owner);
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
        // Together with mouseExited, this tracks whether the pointer is over the field, so a press
        // that is dragged off the field and released there does nothing.
        hovered = true;
    }

    public void mouseExited(MouseEvent mouseevent)
    {
        hovered = false;
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        ThumbnailView.setPressed(owner, true);
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        if(hovered)
            selectPage();
    }

    private void selectPage()
    {
        // Clicking the thumbnail that is already selected changes nothing and does not notify the
        // viewer.
        if(index == ThumbnailView.getSelectedPage(owner))
            return;
        if(ThumbnailView.getViewer(owner).conference.isConferenceActive() && !ThumbnailView.getViewer(owner).conference.isPresenter())
            return;
        ThumbnailView.setSelectedPage(owner, index);
        synchronized(ThumbnailView.getDocumentLock(owner))
        {
            // For a document that is not multi-page, the selection and the viewer notification
            // still happen, but no page change is made.
            if(ThumbnailView.getDocument(owner).isMultiPage())
                if(ThumbnailView.isFirstPagesOnly(owner))
                {
                    // first page of the file shown by this thumbnail
                    int i = 1;
                    // Index is 1-based and adds the page counts of the index-1 files before it.
                    // For index 3 with counts 4 and 2, it goes to page 1+4+2 = 7.
                    for(int j = 0; j < index - 1; j++)
                        i += ThumbnailView.getPageCounts(owner)[j];

                    ThumbnailView.getDocument(owner).goToPage(i);
                } else
                {
                    ThumbnailView.getDocument(owner).goToPage(index);
                }
        }
        ThumbnailView.getViewer(owner).thumbnailClicked(index);
    }
}
