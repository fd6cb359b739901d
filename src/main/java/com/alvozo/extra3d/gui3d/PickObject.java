package com.alvozo.extra3d.gui3d;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One part of a 3D model that the user can pick: its shape, under a transform
 * group that moves it and a switch that shows or hides it. The model explorer
 * shows it as a node of its tree, under its name.
 */
public class PickObject {

	String name;
	Shape3D shape;
	TransformGroup transformGroup;
	Switch visibility;
	/** The appearance the part was loaded with */
	Appearance appearance;
	DefaultMutableTreeNode node;

	/**
	 * Puts the shape under a switch and a transform group; the switch takes
	 * the shape's place in the scene. The shape must not be live.
	 */
	public PickObject(String name, Shape3D shape) {
		this.name = name;
		this.shape = shape;
		if (shape.getAppearance() == null) {
			Appearance defaultAppearance = new Appearance();
			defaultAppearance.setMaterial(new Material());
			shape.setAppearance(defaultAppearance);
		}
		appearance = shape.getAppearance();
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_READ);
		appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
		appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		appearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);

		transformGroup = new TransformGroup();
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		visibility = new Switch(Switch.CHILD_ALL);
		visibility.setCapability(Switch.ALLOW_SWITCH_READ);
		visibility.setCapability(Switch.ALLOW_SWITCH_WRITE);

		javax.media.j3d.Group parent = (javax.media.j3d.Group)shape.getParent();
		if (parent != null) {
			parent.removeChild(shape);
		}
		transformGroup.addChild(shape);
		visibility.addChild(transformGroup);
		if (parent != null) {
			parent.addChild(visibility);
		}
	}

	public Shape3D getShape() {
		return shape;
	}

	public DefaultMutableTreeNode getNode() {
		return node;
	}

	public void setNode(DefaultMutableTreeNode node) {
		this.node = node;
	}

	public boolean isVisible() {
		return visibility.getWhichChild() == Switch.CHILD_ALL;
	}

	public void setVisibility(boolean visible) {
		visibility.setWhichChild(visible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
	}

	public void toggleVisibility() {
		setVisibility(!isVisible());
	}

	public boolean representsShape(Shape3D other) {
		return shape == other;
	}

	/** The bounds of the part in its own coordinates (before its transform) */
	public BoundingBox getBounds() {
		return new BoundingBox(shape.getBounds());
	}

	public void getTransform(Transform3D transform) {
		transformGroup.getTransform(transform);
	}

	public TransformGroup getTransformGroup() {
		return transformGroup;
	}

	/** Puts the part back where it was loaded */
	public void revertTransform() {
		transformGroup.setTransform(new Transform3D());
	}

	/** The part's appearance with the given material (to highlight it) */
	public Appearance createNewAppearance(Material material) {
		Appearance highlight = (Appearance)appearance.cloneNodeComponent(true);
		highlight.setMaterial(material);
		highlight.setColoringAttributes(null);
		return highlight;
	}

	public void setNewAppearance(Appearance newAppearance) {
		newAppearance.setPolygonAttributes(appearance.getPolygonAttributes());
		shape.setAppearance(newAppearance);
	}

	public void resetAppearance() {
		shape.setAppearance(appearance);
	}

	/** The part's name, shown in the tree */
	public String toString() {
		return name;
	}
}
