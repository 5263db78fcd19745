package com.nokia.wap.sdk.util;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree whose nodes, with their subtrees, are moved by drag and drop within the tree: dropped
 * on a folder (a node that allows children) the node goes into it, dropped on a leaf it goes
 * right after that leaf. Before a move the drop vetoable listeners are asked, and a veto cancels
 * it; after the move the drop property listeners are told. The tree's model must be a
 * DefaultTreeModel of DefaultMutableTreeNodes.
 */
public class DraggableTree extends JTree
{
    public static final String DROP_PROPERTY = "drop";

    private final VetoableChangeSupport dropVeto = new VetoableChangeSupport(this);
    private final PropertyChangeSupport dropChange = new PropertyChangeSupport(this);
    private DefaultMutableTreeNode dragged;

    public DraggableTree()
    {
        setDragEnabled(true);
        setDropMode(DropMode.ON_OR_INSERT);
        setTransferHandler(new TransferHandler() {
            public int getSourceActions(JComponent c) {
                return MOVE;
            }
            protected Transferable createTransferable(JComponent c) {
                TreePath path = getSelectionPath();
                if (path == null) return null;
                dragged = (DefaultMutableTreeNode)path.getLastPathComponent();
                return new StringSelection(dragged.toString());
            }
            protected void exportDone(JComponent source, Transferable data, int action) {
                dragged = null;
            }
            public boolean canImport(TransferSupport support) {
                return support.isDrop() && dragged != null;
            }
            public boolean importData(TransferSupport support) {
                if (!canImport(support)) return false;
                JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
                if (loc.getPath() == null) return false;
                return moveNode(dragged, (DefaultMutableTreeNode)loc.getPath().getLastPathComponent(),
                                loc.getChildIndex());
            }
        });
    }

    public void addDropVetoableChangeListener(VetoableChangeListener l)
    {
        dropVeto.addVetoableChangeListener(l);
    }

    public void addDropPropertyChangeListener(PropertyChangeListener l)
    {
        dropChange.addPropertyChangeListener(l);
    }

    /**
     * Moves node into target at index (-1: at the end), or after target when target is a leaf.
     * @return false when the move is refused: the root, a drop onto the node itself or one of its
     * descendants, or a veto.
     */
    public boolean moveNode(DefaultMutableTreeNode node, DefaultMutableTreeNode target, int index)
    {
        if (!target.getAllowsChildren())
        {
            DefaultMutableTreeNode leaf = target;
            target = (DefaultMutableTreeNode)leaf.getParent();
            if (target == null || leaf == node) return false;
            index = target.getIndex(leaf) + 1;
        }
        if (node.getParent() == null || node.isNodeDescendant(target)) return false;
        try
        {
            dropVeto.fireVetoableChange(DROP_PROPERTY, null, node);
        } catch (PropertyVetoException e)
        {
            return false;
        }
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        if (index < 0) index = target.getChildCount();
        if (node.getParent() == target && target.getIndex(node) < index) index--;
        model.removeNodeFromParent(node);
        model.insertNodeInto(node, target, index);
        dropChange.firePropertyChange(DROP_PROPERTY, null, node);
        return true;
    }
}
