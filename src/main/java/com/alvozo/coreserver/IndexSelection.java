/*
 * Holds an optional array of selected indices, where a null array means there is no selection.
 */
package com.alvozo.coreserver;

/**
 * Holds the selected indices.
 */
public class IndexSelection  {
    int[] indices;

    public IndexSelection(int[] indices) {
        this.indices = indices;
    }

    public IndexSelection() {
        indices = null;
    }

    public void setIndices(int[] indices) {
        this.indices = indices;
    }

    public int[] getIndices() {
        return indices;
    }

    /**
     * An empty array still counts as having indices; only null reports false.
     */
    public boolean hasIndices() {
        if(indices != null)
            return true;
        return false;
    }
}
