package com.alvozo.markup;

/**
 * Interface defines object that can contain children (MarkupObject instances)
 */
public interface MarkupContainer extends MarkupObject {

	/**
	 * Method retrieves child count
	 *
	 * @return Number of children
	 */
	int getChildCount();

	/**
	 * Method retrieves children
	 *
	 * @return Array of all children
	 */
	MarkupObject[] getChildren();

	/**
	 * Method inserts a child item at an index
	 *
	 * @param itemCount Index for the child
	 * @param mcurrent  Item to be added at index
	 */
	void insertChild(int itemCount, MarkupObject mcurrent);

	/**
	 * Method adds a markup object to the children
	 *
	 * @param mcurrent Markup object that is added
	 */
	void addChild(MarkupObject mcurrent);

	/**
	 * Method removes a markup object from the children
	 *
	 * @param item
	 */
	void removeChild(MarkupObject item);

	/**
	 * Method adds a structure event listener
	 *
	 * @param structureListener
	 */
	void addListener(MarkupListener structureListener);

	/**
	 * Method removes a structure event listener
	 *
	 * @param structureListener
	 */
	void removeListener(MarkupListener structureListener);
}
