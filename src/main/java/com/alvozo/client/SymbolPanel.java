/*
 * One entry in the symbols view: a preview of the symbol above a read-only, word-wrapped text area
 * showing its text. Clicks on the text go to a SymbolClickListener for this index. When painted,
 * the text area is highlighted if this index is the view's selected index, and the check and the
 * painting both run under the view's selection lock.
 */
package com.alvozo.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.alvozo.markup.Symbol;

class SymbolPanel
    extends JPanel
{
    private final SymbolsView owner;
    private SymbolPreview preview;
    private JTextArea textArea;
    private JScrollPane scrollPane;
    private int index;

    public SymbolPanel(SymbolsView owner, int i)
    {
        this.owner = owner;
        // The index must be valid for the view's symbol list. The same index identifies this panel
        // in paint and in the click listener.
        Symbol symbol = (Symbol)SymbolsView.getSymbols(owner).get(i);
        setBackground(SymbolsView.getBackgroundColor(owner));
        preview = new SymbolPreview(owner, i, symbol);
        preview.setPreferredSize(new Dimension(SymbolsView.getPreviewWidth(owner), SymbolsView.getPreviewHeight(owner)));
        preview.setBackground(Color.white);

        textArea = new JTextArea(symbol.getText());
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setCaretPosition(0);
        textArea.setBackground(Color.white);
        textArea.setEditable(false);
        // With no highlighter, dragging over the text shows no selection, so only the selection
        // colours set in paint mark the entry.
        textArea.setHighlighter(null);
        textArea.addMouseListener(new SymbolClickListener(owner, i));
        Font font = new Font("SansSerif", 0, 12);
        textArea.setFont(font);
        // 20 and 31 are the Swing constants for a vertical scrollbar shown as needed and no
        // horizontal scrollbar. No horizontal scrollbar is needed because the text wraps.
        scrollPane = new JScrollPane(textArea, 20, 31);
        scrollPane.setPreferredSize(new Dimension(SymbolsView.getTextWidth(owner), SymbolsView.getTextHeight(owner)));
        // Axis 1 is BoxLayout.Y_AXIS, which stacks the preview above the text.
        setLayout(new BoxLayout(this, 1));
        add(preview);
        add(scrollPane);
        index = i;
    }

    public void paint(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;
        synchronized(SymbolsView.getSelectionLock(owner))
        {
            // The colours are set before super.paint, so the text area paints in them during this
            // same pass.
            if(SymbolsView.getSelectedIndex(owner) == index)
            {
                textArea.setBackground(Color.blue);
                textArea.setForeground(Color.white);
            } else
            {
                textArea.setBackground(Color.white);
                textArea.setForeground(Color.black);
            }
            super.paint(g2d);
        }
    }
}
