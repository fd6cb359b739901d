/*
 * Extends a float line segment with the slope and y-intercept of its infinite line, computed once
 * from the end points, and flags for vertical and horizontal segments. pointAtDistance uses that
 * slope-intercept form to step along the line.
 */
package com.alvozo.doc2d.layer;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

class SlopeLine extends Line2D.Float {
	private float slope;

	private float intercept;

	private boolean horizontal;

	private boolean vertical;

	SlopeLine(float pts1[], float pts2[]) {
		super(pts1[0], pts1[1], pts2[0], pts2[1]);
		slope = 0.0F;
		intercept = 0.0F;
		horizontal = false;
		vertical = false;
		computeSlope(pts1, pts2);
		computeIntercept(pts1);
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public boolean isVertical() {
		return vertical;
	}

	private void computeSlope(float pts1[], float pts2[]) {
		float deltaX = pts2[0] - pts1[0];
		float deltaY = pts2[1] - pts1[1];
		// Vertical is tested first, so a zero-length segment counts as vertical; for (0,1) to
		// (2,5) the slope is 4/2 = 2.
		if (deltaX == 0.0) {
			vertical = true;
		} else if (deltaY == 0.0) {
			horizontal = true;
		} else {
			slope = deltaY / deltaX;
		}
	}

	private void computeIntercept(float pts[]) {
		if (!vertical) {
			intercept = pts[1] - slope * pts[0];
		}
	}

	public double length() {
		double deltaX = getX2() - getX1();
		double deltaY = getY2() - getY1();
		double len;
		if (deltaX == 0.0) {
			len = Math.abs(deltaY);
		} else if (deltaY == 0.0) {
			len = Math.abs(deltaX);
		} else {
			len = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		}
		return len;
	}

	public double angle() {
		if (horizontal) {
			if (getX2() > getX1()) {
				return 0.0;
			} else {
				return Math.toRadians(180.0);
			}
		}
		if (vertical) {
			if (getY2() > getY1()) {
				return Math.toRadians(90.0);
			} else {
				return Math.toRadians(270.0);
			}
		} else if (getX2() < getX1()) {
			return Math.atan(slope) + Math.PI;
		} else {
			return Math.atan(slope);
		}
	}

	public Point2D.Float pointAtDistance(Point2D.Float pt, double distance) {
		Point2D.Float p = new Point2D.Float();
		double ptX = pt.getX();
		double ptY = pt.getY();
		if (horizontal) {
			if (getX2() > getX1()) {
				p.x = (float) (ptX + distance);
			} else {
				p.x = (float) (ptX - distance);
			}
			p.y = (float) ptY;
		} else if (vertical) {
			p.x = (float) ptX;
			if (getY2() > getY1()) {
				p.y = (float) (ptY + distance);
			} else {
				p.y = (float) (ptY - distance);
			}
		} else {
			// Substituting y = slope*x + intercept into the circle of radius distance around pt
			// gives A*x*x + B*x + K = 0, with C the square root of its discriminant. For the line
			// above, pt (0,1) and distance sqrt(5), A = 5, B = 0 and C = 10, with roots 1 and -1.
			double A = 1.0F + slope * slope;
			double B = 2D * ((double) (slope * intercept) - ptX - (double) (slope * ptY));
			double C = Math.sqrt(B * B - 4D * A * (ptX * ptX + (double) (intercept * intercept)
					- (double) (2.0F * intercept * ptY) + (double) (ptY * ptY) - distance
					* distance));
			double X1 = (-B + C) / (2D * A);
			double X2 = (-B - C) / (2D * A);
			double px2 = getX2();
			// The root strictly between pt.x and the second end point's x is kept, so the step
			// moves toward that end: here x = 1 and y = 3.
			if (ptX < X1 && X1 < px2) {
				p.x = (float) X1;
			} else if (px2 < X1 && X1 < ptX) {
				p.x = (float) X1;
			} else {
				p.x = (float) X2;
			}
			p.y = slope * p.x + intercept;
		}
		return p;
	}
}
