/*
 * Exposes undo, redo, cut, copy and paste Swing actions so an Edit menu can be bound to them.
 */
package com.nokia.wap.sdk.util;

import javax.swing.AbstractAction;

/**
 * Supports Edit menu activation.
 *
 */
public interface EditMenuSupport {

    public AbstractAction getUndoAction();

    public AbstractAction getRedoAction();

    public AbstractAction getCutAction();

    public AbstractAction getCopyAction();

    public AbstractAction getPasteAction();

}
