/*
 * Panel that draws a symbol's layer scaled uniformly to fit inside a 5 pixel margin, centered in
 * the panel. A click is reported through SymbolClickListener with the owner view and the symbol's
 * index.
 */
package com.alvozo.client;

import com.alvozo.doc2d.layer.Layer;
import com.alvozo.doc2d.layer.LayerViewer;
import com.alvozo.markup.Symbol;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * The picture of a symbol in the Symbols window: its layer drawn to fit.
 */
class SymbolPreview extends JPanel
{
    private static final int MARGIN = 5;
    private final Symbol symbol;

    public SymbolPreview(SymbolsView owner, int index, Symbol symbol)
    {
        this.symbol = symbol;
        addMouseListener(new SymbolClickListener(owner, index));
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Layer layer = symbol.getLayer();
        if(layer == null)
            return;
        Rectangle bounds = layer.computeBounds();
        // Empty bounds would make the scale below divide by a zero width or height, so nothing is
        // drawn.
        if(bounds == null || bounds.isEmpty())
            return;
        // The smaller ratio keeps the whole symbol visible. For example, a 110x60 panel with
        // 200x50 bounds gives min(100/200, 50/50) = 0.5.
        double scale = Math.min((getWidth() - 2 * MARGIN) / bounds.getWidth(),
                                (getHeight() - 2 * MARGIN) / bounds.getHeight());
        // Drawing on a copy keeps the transforms from leaking into the caller's Graphics; the copy
        // is disposed afterwards.
        Graphics2D g2d = (Graphics2D)g.create();
        // The order matters: move to the panel center, scale, then shift the bounds' center to the
        // origin, so the symbol's center lands on the panel's center.
        g2d.translate(getWidth() / 2.0, getHeight() / 2.0);
        g2d.scale(scale, scale);
        g2d.translate(-bounds.getCenterX(), -bounds.getCenterY());
        layer.paint(g2d, new LayerViewer(layer, new Properties(), false));
        g2d.dispose();
    }
}
