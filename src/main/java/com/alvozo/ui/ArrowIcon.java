/*
 * Paints a small downward arrow centred in a host button, sized to the whole button. When the host
 * is not hovered, it first fills the button's background.
 */
package com.alvozo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class ArrowIcon implements Icon {
		
		Color color;
		ToolToggleButton host;
		private final PopupToolBar owner;
		
		public ArrowIcon(PopupToolBar owner_,Color color_, ToolToggleButton host_){
			owner = owner_;
			color=color_;
			host = host_;
		}

		public void paintIcon (Component c,Graphics g, int x, int y) {
			Color old = g.getColor();
			if (host.isHovered()==false){
				g.setColor(host.getBackground());
				g.fillRect (x, y, getIconWidth(), getIconHeight());
			}
			g.setColor (color);
			// For a 12x25 host the arrow starts 4 pixels in and 11 down; rows of 5, 3 and 1 pixels
			// then narrow to a point.
			y += getIconHeight()/2-1;
			x += getIconWidth()/2-2;
			g.drawLine(x  ,y  ,x+4,y  );
			g.drawLine(x+1,y+1,x+3,y+1);
			g.drawLine(x+2,y+2,x+2,y+2);
			g.setColor(old);
		}
		
		public int getIconWidth(){
			return host.getWidth();
		}
		
		public int getIconHeight(){
			return host.getHeight();
		}
	}
