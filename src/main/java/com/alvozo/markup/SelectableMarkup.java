package com.alvozo.markup;

/**
 * A markup that is edited in place through its selection tool once it
 * has been placed.
 */
public interface SelectableMarkup extends PointProcessingMarkup {
    MarkupTool getSelectionTool();
}
