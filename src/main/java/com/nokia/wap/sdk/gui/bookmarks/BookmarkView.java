/*
 * Shows the SDK's bookmarks as an editable, drag-capable tree of folders and link leaves, loads
 * them at construction and writes them back each time an undo snapshot is taken. Buttons, a popup
 * menu and the Delete and Enter keys drive actions that add, delete, edit or open the selected
 * node. Opening sends a GoRequest to the current device's WML browser, but only when the device
 * reports support for an external go. Each delete, add, edit and move is wrapped in a StateEdit
 * whose snapshots come from storeState, which serializes the whole tree model; undo or redo swaps
 * a deserialized copy back in through restoreState. A drag move is opened by the drop veto
 * listener and closed by the drop property listener.
 */
package com.nokia.wap.sdk.gui.bookmarks;

import com.nokia.wap.sdk.browser.GoRequest;
import com.nokia.wap.sdk.device.DeviceManager;
import com.nokia.wap.sdk.device.WAPTerminal;
import com.nokia.wap.sdk.util.DraggableTree;
import com.nokia.wap.sdk.util.EditMenuSupport;
import com.nokia.wap.sdk.util.LookFactory;
import com.nokia.wap.sdk.util.MessageWriters;
import com.nokia.wap.sdk.util.Resources;
import com.nokia.wap.sdk.util.SDKConfig;
import com.nokia.wap.sdk.util.SDKProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * This class presents a view of <b>all</b> of the bookmarks stored
 * in the SDK.  Protected class functionality is used to edit the list of
 * bookmarks.  Double-clicking on a
 * table entry accesses that entry via the WAPTerminal.  Clicking once, and then
 * clicking on the GoButton has the same effect.  Items may be deleted or added
 * by selecting a table entry and then clicking on the Delete or New buttons.
 * Items added by pressing the New button get the default bookmark title
 * and the location "http://".
 *
 */
public class BookmarkView extends JPanel
	implements StateEditable, EditMenuSupport,
		   PropertyChangeListener, VetoableChangeListener, MessageWriters
{
	/**
	 * Placeholder name for bookmarks added without a name; it is read through getString during
	 * static initialization, which also fills the cached class used for resource lookups.
	 */
	private static final String defTitle__ = getString("bookmarks.title.default");
	private static final String SHORT_TITLE             = "bookmarks.title.short";
	private static final String LONG_TITLE             = "bookmarks.title.long";
	private static final String NAME_TITLE              = "bookmarks.name.title";
	private static final String LOCATION_TITLE          = "bookmarks.location.title";
	private static final String EDIT_BUTTON_LABEL      = "bookmarks.edit.label";
	private static final String NEW_BUTTON_LABEL       = "bookmarks.new.label";
	private static final String NEW_FOLDER_BUTTON_LABEL= "bookmarks.new_folder.label";
	private static final String GO_BUTTON_LABEL        = "bookmarks.go.label";
	private static final String DELETE_BUTTON_LABEL    = "bookmarks.delete.label";
	private static final String COMMENT_RESOURCE	   = "bookmarks.comment.text";
	private static final String BOOKMARKS_FILE_KEY		= "bookmarks.resource.file";
  private static final String ROOT_NODE_NAME        = "bookmarks.root.name";
	private static final String NAME_RESOURCE           = "bookmarks.resource.name";
	private static final String LOCATION_RESOURCE       = "bookmarks.resource.location";
	private static final String BOOKMARK_NUMBER         = "bookmarks.number";

	private JScrollPane tableScroller;

  protected DraggableTree		tree_;
  protected DefaultTreeModel    model_;
  protected DefaultMutableTreeNode    rootNode_;

  /**
   * Hashtable key under which storeState puts the serialized tree model and from which
   * restoreState reads it back.
   */
  private static final String MODEL = "DRAG_TREE_MODEL";

  /**
   * Sends finished StateEdits to registered listeners; the constructor registers undoManager_, so
   * each delete, add, edit and move becomes undoable.
   */
  protected UndoableEditSupport support_ = new UndoableEditSupport(this);
	/**
	 * Overridden so the Undo and Redo actions' names and enabled flags are refreshed after every
	 * undo, after every redo and after each newly recorded edit.
	 */
	protected UndoManager   undoManager_ = new UndoManager()
	{
		public void redo() throws javax.swing.undo.CannotRedoException
		{
			super.redo();
			setUndoRedo();
		}


		public void undo() throws javax.swing.undo.CannotRedoException
		{
			super.undo();
			setUndoRedo();
		}


		public void undoableEditHappened(UndoableEditEvent e)
		{
			super.undoableEditHappened(e);
			setUndoRedo();
		}


	};
	private final UndoAction				undoAction_ = new UndoAction();
	private final RedoAction				redoAction_ = new RedoAction();
	private final AbstractAction deleteAction_ = new AbstractAction(
		getString("bookmarks.delete.label"))
	{
		public void actionPerformed(ActionEvent ev)
		{
			doDelete();
		}


	};
	private final AbstractAction goAction_ = new AbstractAction(
		getString("bookmarks.go.label"))
	{
		public void actionPerformed(ActionEvent ev)
		{
			doGo();
		}


	};
	/**
	 * Starts in-place editing on the lead selection; the tree's cell editor then picks a bookmark
	 * panel or a category panel for that node.
	 */
	private final AbstractAction editAction_ = new AbstractAction(
		getString("bookmarks.edit.label"))
	{
		TreePath	path;

		public void actionPerformed(ActionEvent ev)
		{
			if( (path = tree_.getLeadSelectionPath())!= null)
			{
				tree_.startEditingAtPath(path);
			}
		}


	};

	private final JButton				editButton   = new JButton(getString("bookmarks.edit.label"));
	private final JButton				newButton   = new JButton(getString("bookmarks.new.label"));
	private final JButton				newFolderButton   = new JButton(getString("bookmarks.new_folder.label"));
	private final JButton				goButton     = new JButton(getString("bookmarks.go.label"));
	private final JButton				deleteButton = new JButton(getString("bookmarks.delete.label"));
	private final JCheckBox			expandLocation = new JCheckBox("Show Location");
  /**
   * Shown by the tree's mouse listener; it holds the same edit, go and delete actions as the
   * buttons, so enabling an action also enables its menu item.
   */
  final JPopupMenu      rightClick = new JPopupMenu();
	/**
	 * Snapshot opened by vetoableChange when a drop starts, then closed and posted by
	 * propertyChange once the drop has changed the tree.
	 */
	private StateEdit								edit_ = null;
	/**
	 * True when the current device's browser supports an external go; kept current by the
	 * DeviceManager listener set up in createControlPanel and checked by doGo and the selection
	 * listener.
	 */
	private boolean  								allowGo = false;


	/**
	 * Construct a BookmarkView within which a user can save URLs for
	 * future visits.
	 */
	public BookmarkView()
	{
		super(new BorderLayout(0, 0));

		tree_ = new com.nokia.wap.sdk.util.DraggableTree();
		tree_.setEditable(true);
		DefaultTreeCellRenderer	basis = new Bookmarks.BookmarkCellRenderer();
		basis.setLeafIcon(Bookmarks.getBookmarkIcon());
		tree_.setCellRenderer(basis);
		// DefaultTreeCellEditor wraps the custom editor so the shared renderer still supplies the
		// icon while TreeCellEditor supplies the fields.
		tree_.setCellEditor(new DefaultTreeCellEditor(tree_, basis, new TreeCellEditor(this)));
		// Keeps buttons and actions in step with the selection: Go needs allowGo and a leaf, that
		// is, a node that does not allow children, while Delete and Edit need only some selection.
		TreeSelectionListener	listener = new TreeSelectionListener()	{
			public void valueChanged(TreeSelectionEvent e)
			{
				DefaultMutableTreeNode		node = (DefaultMutableTreeNode) tree_.getLastSelectedPathComponent();

				if(node == null)
				{
					// nothing is selected.
					goAction_.setEnabled(false);
					goButton.setEnabled(false);
					deleteAction_.setEnabled(false);
					deleteButton.setEnabled(false);
					editAction_.setEnabled(false);
					editButton.setEnabled(false);

				}
				else
				{
					goAction_.setEnabled(allowGo &&
						!node.getAllowsChildren());
					goButton.setEnabled(allowGo &&
						!node.getAllowsChildren());
					deleteAction_.setEnabled(true);
					deleteButton.setEnabled(true);
					editAction_.setEnabled(true);
					editButton.setEnabled(true);
				}
			}


		};

		tree_.addTreeSelectionListener(listener);
		tree_.addDropVetoableChangeListener(this);
		tree_.addDropPropertyChangeListener(this);
		tree_.setFont(LookFactory.getStandardBoldFont());
		ToolTipManager.sharedInstance().registerComponent(tree_);

		// Registered before anything is loaded, so the undo history starts empty; setUndoRedo then
		// sets the initial disabled Undo and Redo labels.
		addUndoableEditListener(undoManager_);
		setUndoRedo();

		// Sets model_ and rootNode_, which every later edit method works on.
		loadBookmarks();
		tableScroller = new JScrollPane(tree_);

		add(tableScroller, BorderLayout.CENTER);
		add(createControlPanel(), BorderLayout.SOUTH);
		// Applies the checkbox's initial state to the renderer's shared location flag.
		Bookmarks.BookmarkCellRenderer.setLocationExpanded(expandLocation.isSelected());
		tree_.registerKeyboardAction(deleteAction_, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);
		tree_.registerKeyboardAction(goAction_, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

		tree_.addMouseListener(new MouseAdapter()
		{
			// Called on both press and release because platforms differ on which of the two is the
			// popup trigger; it makes the row under the pointer the only selection so the popup's
			// actions act on it.
			public void maybePress(MouseEvent e)
			{
				if(e.isPopupTrigger())
				{
					tree_.clearSelection();
					tree_.addSelectionPath(tree_.getPathForLocation(e.getX(), e.getY()));
					rightClick.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			public void mouseClicked(MouseEvent ev)
			{
				// A double click opens the bookmark; doGo ignores folders and refuses when the
				// device lacks support.
				if(ev.getClickCount() == 2)
				{
					doGo();
				}
			}

			public void mousePressed(MouseEvent ev)
			{
				maybePress(ev);
			}
			public void mouseReleased(MouseEvent ev)
			{
				maybePress(ev);
			}
		});
		rightClick.add(editAction_);
		rightClick.add(goAction_);
		rightClick.add(deleteAction_);
		rightClick.setInvoker(tree_);
	}

	/**
	 * This method can be used in order to programmtically add a new item to the Bookmarks using the API.  If
	 * name parameter is <code>null</code> or blank, the location string is made the name and the default bookmark
	 * title is used if the location is also null or blank.
	 *
	 * @param name a meaningful name to name the bookmark entry that will be displayed in the view
	 * @param location the URL of the link that will be associated with the bookmark entry when accessed
	 */
	public void addBookmark(String name, String location)
	{
		String 		title  = name;

		if(title == null || title.trim().equals(""))
		{
			title = location;
			if(title == null || title.trim().equals(""))
			{
				title = defTitle__;
			}
		}

		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new Bookmark(title, location, ""));

		// Marks the node as a link; the model asks allowsChildren, so the tree shows it as a leaf
		// and Go can use it.
		newNode.setAllowsChildren(false);
		doNewAdd(newNode);
  }
	/**
	 * Add a listener to the list that's notified each time a change
	 * to the model occurs.
	 *
     * @param l the UndoableEditListener
     */
	public void addUndoableEditListener(UndoableEditListener l)
	{
        support_.addUndoableEditListener(l);
    }


	/**
	 * Filled lazily by getString and passed to Resources on every lookup.
	 */
	private static Class		bookmarkViewClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so static initializers
	 * that call getString need no try block.
	 */
	static Class classForName(String s)
	{
	    try
	    {
	        return Class.forName(s);
	    }
	    catch(ClassNotFoundException cnfe)
	    {
	        throw new NoClassDefFoundError(cnfe.getMessage());
	    }
	}

	private JPanel createControlPanel()
	{
		expandLocation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				Bookmarks.BookmarkCellRenderer.setLocationExpanded(((JCheckBox) ev.getSource()).isSelected());
				// Makes the tree re-render so its rows pick up the new location setting.
				SwingUtilities.updateComponentTreeUI(tree_);
			}
		});
	 	JPanel				result = new JPanel();

	 	result.setBorder(LookFactory.wideBorder());
	 	result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
		newButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				doNew();
			}
		});

		newFolderButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
			  doNewFolder();
			}
		});

	 	// All selection-dependent controls start disabled because nothing is selected yet; the
	 	// selection listener enables them later.
	 	editAction_.setEnabled(false);
		editButton.setEnabled(false);
    editButton.addActionListener(editAction_);
		goButton.addActionListener(goAction_);
		deleteButton.addActionListener(deleteAction_);
		deleteAction_.setEnabled(false);
		goAction_.setEnabled(false);
		deleteButton.setEnabled(false);
		goButton.setEnabled(false);
		result.add(goButton);
		result.add(editButton);
		result.add(Box.createHorizontalGlue());
	 	result.add(newButton);
	 	result.add(newFolderButton);
		result.add(Box.createHorizontalGlue());
		result.add(deleteButton);
		result.add(Box.createHorizontalGlue());
		result.add(expandLocation);

		PropertyChangeListener	changeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent ev)
			{
				// Follows the device property as it changes; the cast expects a Boolean new value.
				allowGo = ((Boolean) ev.getNewValue()).booleanValue();
			}


		};

		DeviceManager.addPropertyChangeListener("device.browser.supports-external-generic-go",
			changeListener);
		// Initial value from the device properties, with false when the property is absent.
		allowGo = ((Boolean) DeviceManager.getProperties().getValue("device.browser.supports-external-generic-go",
			new Boolean(false))).booleanValue();
		return result;
	}


	/**
	 * Removes the selected node together with its subtree as one undoable Delete edit; an empty
	 * selection and the root, which has no parent, are ignored.
	 */
	final synchronized void doDelete()
	{
		DefaultMutableTreeNode	node = (DefaultMutableTreeNode) tree_.getLastSelectedPathComponent();

		if(node == null || node.getParent() == null)
		{
			return;
		}

		// The StateEdit is created before the removal so its first snapshot holds the tree as it
		// was; end() then takes the after snapshot.
		StateEdit			edit = new StateEdit(this, "Delete");
		model_.removeNodeFromParent(node);
		edit.end();
		support_.postEdit(edit);
	}

	final synchronized void doGo()
	{
		// Without device support the go is refused and the Go button is switched off.
		if(!allowGo)
		{
			goButton.setEnabled(false);
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree_.getLastSelectedPathComponent();

		// Empty selections and folders are ignored; only a leaf carries a Bookmark user object.
		if(node != null && !node.getAllowsChildren())
		{
			Bookmark            elem = (Bookmark) node.getUserObject();
			String		location = elem.getLocation();

            // A missing or empty location is reported through ErrorMsg and nothing is sent.
            if(location == null || location.length() <=0)
	        {
		      ErrorMsg.println("The location for this bookmark has not been entered into the table." + location );
			  return;
            }
            else
            {
                URL gotoURL = null;
                try
                {
                    // A location that the URL constructor rejects, such as text with no known
                    // protocol, is reported and nothing is sent.
                    gotoURL = new URL(location);
				}
				catch(Exception e)
				{
					ErrorMsg.println("An error occurred trying to create a URL from location:\n" + location);
					return;
				}
				if(gotoURL != null)
				{
					// The request asks for a reload in a new context on its own thread and without
					// a referrer; nothing is sent when no device is current.
					GoRequest		gr = new GoRequest(gotoURL);

					gr.setReload(true);
					gr.setNewContext(true);
					gr.setThreading(true);
					gr.setHaveReferrer(false);
					WAPTerminal			device;
					if((device = DeviceManager.getCurrentDevice())!= null)
					{
						 device.getWMLBrowser().go(gr);

					}
				}
	        }
	    }
	}

 	private synchronized void doNew()
 	{
		DefaultMutableTreeNode    newNode = new DefaultMutableTreeNode(new Bookmark(defTitle__, "http://", ""));

		newNode.setAllowsChildren(false);
		doNewAdd(newNode);
	}

  /**
   * Places newNode relative to the selection and posts the insertion as one undoable New edit:
   * with no selection it becomes the root's first child, under a selected folder it becomes that
   * folder's first child, and after a selected link it becomes the next sibling.
   */
  private final synchronized void doNewAdd(DefaultMutableTreeNode newNode)
  {
    DefaultMutableTreeNode    lastSelected = (DefaultMutableTreeNode) tree_.getLastSelectedPathComponent();
    StateEdit			             edit = new StateEdit(this, "New");

		if(lastSelected == null)
		{
		  // add at top
      model_.insertNodeInto(newNode, rootNode_, 0);
		}
		else
    {
		  if(lastSelected.getAllowsChildren())
      {
        // add new below a folder
        lastSelected.insert(newNode, 0);
        model_.insertNodeInto(newNode, lastSelected, 0);
			}
      else
      {
				DefaultMutableTreeNode      parent = (DefaultMutableTreeNode) lastSelected.getParent();
        // For example, a selected link at index 2 in its parent puts the new node at index 3.
        int                         index = parent.getIndex(lastSelected);

              // add new below a link
        model_.insertNodeInto(newNode, parent, index+1);
      }
    }
	  // Expands the ancestors so the new node is visible.
	  tree_.makeVisible(new TreePath(model_.getPathToRoot(newNode)));
	  edit.end();
	  support_.postEdit(edit);
	}

  private synchronized void doNewFolder()
  {
    // A folder keeps a plain String as its user object, which the cell editor shows and edits as
    // the category name.
    DefaultMutableTreeNode    newNode = new DefaultMutableTreeNode("New Category");

    newNode.setAllowsChildren(true);
		doNewAdd(newNode);
	}

	public AbstractAction getCopyAction()
	{
 	   	return null;
	}

	public AbstractAction getCutAction()
	{
  	    return null;
	}


	/**
	 * Obtain a long version of the title for this tab/view.
	 */
	public static String getLongTitle()
	{
		return getString(LONG_TITLE);
	}


	public AbstractAction getPasteAction()
	{
  	    return null;
	}


	public final AbstractAction getRedoAction()
	{
        return redoAction_;
    }


	/**
	 * Looks up a resource string for this class, resolving the Class on first use. It first runs
	 * while defTitle__ is initialized, before bookmarkViewClass is reached in declaration order;
	 * that field has no initializer, so the cached value is not reset.
	 */
	private static String getString(String s)
	{
	    return Resources.getString(bookmarkViewClass != null ? bookmarkViewClass
	        : (bookmarkViewClass = classForName("com.nokia.wap.sdk.gui.bookmarks.BookmarkView")), null, s);
	}


	/**
	 * Obtain a short version of the title for this tab/view.
	 */
	public static String getTitle()
	{
		return getString(SHORT_TITLE);
	}


	public final AbstractAction getUndoAction()
	{
        return undoAction_;
    }

	/**
	 * Installs the tree model by trying, in order, the current Bookmarks store, a serialized tree
	 * file named by a resource, and the older configuration properties; every path leaves model_
	 * and rootNode_ set to the installed model.
	 */
	private void loadBookmarks()
	{
			DefaultTreeModel      model = Bookmarks.loadBookmarks();

			if(model != null)
			{
				tree_.setModel(model);
				model_ = (DefaultTreeModel)tree_.getModel();
				rootNode_ = (DefaultMutableTreeNode) model_.getRoot();
			}
			else
			{	// try to get old-style bookmarks
				// if none found, create new empty root
				String			filename = getString(BOOKMARKS_FILE_KEY);
				File 				file = new File(filename);
				if(!file.exists())
				{	// empty tree
          rootNode_ = new DefaultMutableTreeNode(getString(ROOT_NODE_NAME));
					// The model is built to ask each node's allowsChildren, so an empty folder
					// still shows as a folder.
					tree_.setModel(model_ = new DefaultTreeModel(rootNode_, true));
					// Only reached when no file exists; it fills the new empty root from
					// configuration properties.
					loadOldBookmarks ();
				}
				else
				{
					FileInputStream 	fis = null;
					try
					{
						fis = new FileInputStream(file);
						ObjectInputStream	ois = new ObjectInputStream(fis);

						// The file holds nested Hashtables mapping a folder name to its child
						// Vector, which makeNode turns into tree nodes.
						DefaultMutableTreeNode  node = makeNode(ois.readObject());

						model = new DefaultTreeModel(node, true);
						fis.close();
						// The old file is deleted once read; saveBookmarks below writes the tree
						// back through Bookmarks.
						file.delete();	// delete old file

					}
					catch(Exception ex)
					{
						System.err.println("Problem reading in bookmark tree. Message: "+ ex.getMessage());
					}
					finally
					{
						if(fis != null)
						{
							try
							{
								fis.close();
							}
							catch(Exception closeEx)
							{
							}
						}
					}
					// A read failure leaves model null, so an empty root is installed and the file
					// stays in place.
					if(model == null)
					{
						rootNode_ = new DefaultMutableTreeNode(getString(ROOT_NODE_NAME));
						tree_.setModel(model_ = new DefaultTreeModel(rootNode_, true));
					}
					else
					{
						tree_.setModel(model);
						model_ = (DefaultTreeModel)tree_.getModel();
						rootNode_ = (DefaultMutableTreeNode) model_.getRoot();
						saveBookmarks();
					}
				}
			}
	}

	/**
	 * Appends links from numbered configuration properties. The count property gives n, and each
	 * key is a resource prefix with the index appended; for example, a count of "2" reads the name
	 * and location keys for indices 0 and 1. Reading stops at the first missing name, and an entry
	 * with no location is skipped.
	 */
	private void loadOldBookmarks()
	{
		StringBuffer                name;
		String			    value;
		SDKConfig          conf = SDKConfig.getInstance();
		SDKProperty	           numberofBookmarks = null;
		SDKProperty                resource = null;
		int 			    i;
		int 			    bookmarks;

		name = new StringBuffer();

		numberofBookmarks = new SDKProperty(getString(BOOKMARK_NUMBER), null, (byte) 1, true, "");
		if(numberofBookmarks == null)
	    {
			return;
	    }
		value = conf.getProperty(numberofBookmarks);
		if(value == null || value.length() == 0)
	    {
			return;
	    }

		new Integer (value);

		// A non-numeric count throws NumberFormatException, which is not caught here.
		bookmarks = Integer.parseInt(value);

		for(i = 0; i< bookmarks; i++)
	    {
			name.append(getString(NAME_RESOURCE));
			name.append(i);
			resource = new SDKProperty(name.toString(), "", (byte) 1, true, "");
			value = conf.getProperty(resource);
			if(value == null)
		    {
				return;
		    }
			// The buffer is emptied before each key is built so prefixes and indices do not pile
			// up.
			name.replace(0, name.length(),"");
			name.append(getString(LOCATION_RESOURCE));
			name.append(i);
			resource = new SDKProperty(name.toString(), "", (byte) 1, true, "");
			String loc = conf.getProperty(resource);
            if(loc != null)
            {
			    Bookmark b = new Bookmark(value, loc, "");
                DefaultMutableTreeNode    node = new DefaultMutableTreeNode(b);

			    node.setAllowsChildren(false);
				// Appended at the end so entries keep their numbered order.
				model_.insertNodeInto(node, rootNode_, rootNode_.getChildCount());

            }
			name.replace(0, name.length(),"");
		}
	}


	/**
	 * Rebuilds a subtree recursively. A Hashtable becomes a folder named by its first key, with
	 * children taken from the Vector stored under that key, and anything else becomes a leaf
	 * holding the object itself. Only the first key is used, and an empty Hashtable yields a node
	 * with no user object that still allows children.
	 */
	private final DefaultMutableTreeNode makeNode(Object predata)
  {
    Object                data;
		DefaultMutableTreeNode    node = new DefaultMutableTreeNode();

    if(predata instanceof Hashtable)
    {
			Hashtable         h = (Hashtable)predata;
			Enumeration       keys = h.keys();
			Vector            v;

			if(keys.hasMoreElements())
			{
				data = keys.nextElement();
				v = (Vector) h.get(data);
			}
      else
      {
				return node;
      }
      node.setUserObject(data);
      node.setAllowsChildren(true);
			keys = v.elements();
			while(keys.hasMoreElements())
			{
				data = keys.nextElement();
				node.add(makeNode(data));
			}
    }
    else
    {
      node.setUserObject(predata);
      node.setAllowsChildren(false);
    }
    return node;
  }

	public void propertyChange(PropertyChangeEvent e)
	{
		// Closes the Move snapshot opened by vetoableChange and posts it, so a drag can be undone;
		// nothing happens if no drop has started.
		if(edit_ != null)
		{
			edit_.end();
			support_.postEdit(edit_);
        }
	}

	// Remove a listener from the list that's notified each time a
    // change to the model occurs.
    public void removeUndoableEditListener(UndoableEditListener l)
	{
        support_.removeUndoableEditListener(l);
    }


	// Restores the tree model from the serialized copy kept in the
    // specified state.
    public void restoreState(Hashtable hashtable)
    {
        // StateEdit calls this on undo and redo with one of its snapshots. The whole model is
        // replaced, so model_ and rootNode_ are refreshed, and any node reference held from before
        // now points into the discarded tree. The restored tree is saved at once.
        try
	{
           	byte []bytes = (byte[])hashtable.get(MODEL);
            ByteArrayInputStream	bais = new ByteArrayInputStream(bytes);
            ObjectInputStream       ois = new ObjectInputStream(bais);
            TreeModel               model = (TreeModel) ois.readObject();

            bais.close();
            tree_.setModel(model);
			model_ = (DefaultTreeModel)tree_.getModel();
			rootNode_ = (DefaultMutableTreeNode) model_.getRoot();
			saveBookmarks();
        }
        catch(Exception e)
	{
                System.err.println("Could not restore undone state. Message: "+ e.getMessage());
        }

    }


	private void saveBookmarks()
    {
	    try
		{
	    	// Failures are printed rather than thrown, so callers such as the snapshot methods
	    	// carry on.
	    	Bookmarks.saveBookmarks(model_);
        }
		catch(Exception e)
		{
		    System.err.println("Could not save bookmarks. Message: "+ e.getMessage());
		}
    }


	final void setUndoRedo()
	{
		// Copies the manager's presentation names and can-undo and can-redo flags onto the two
		// actions that menus show.
		redoAction_.putValue(Action.NAME, undoManager_.getRedoPresentationName());
		redoAction_.setEnabled(undoManager_.canRedo());
		undoAction_.putValue(Action.NAME, undoManager_.getUndoPresentationName());
		undoAction_.setEnabled(undoManager_.canUndo());
	}


	public void storeState(Hashtable hashtable)
    {
        // StateEdit calls this when it is created and again from end(), giving the before and
        // after snapshots. Each call serializes the whole tree model, which needs every user
        // object to be serializable, and also saves the bookmarks, so each recorded change is
        // written to storage.
        try
	{
             	ByteArrayOutputStream           baos = new ByteArrayOutputStream();
                ObjectOutputStream              out = new ObjectOutputStream(baos);

                out.writeObject(tree_.getModel());
                out.flush();
                baos.close();
                hashtable.put(MODEL, baos.toByteArray());
				saveBookmarks();
         }
         catch(Exception e)
	{
   		 System.err.println("Could not create undoable state. Message: "+ e.getMessage());
         }
    }

    public void vetoableChange(PropertyChangeEvent evt)
	throws PropertyVetoException
	{
		// Never vetoes; it only opens a Move snapshot before the drop changes the tree, so the
		// veto listener has to be told before the property listener.
		edit_ = new StateEdit(this, "Move");
	}

	private class UndoAction extends AbstractAction
	{
		UndoAction()
		{
			putValue(Action.SHORT_DESCRIPTION, "Undo");
			putValue(Action.NAME, "Undo");

		}


		public void actionPerformed(ActionEvent ev)
		{
			// Failures such as having nothing to undo are swallowed; the action's name and enabled
			// state come from setUndoRedo.
			try
			{
				undoManager_.undo();
			}
			catch(Exception e)
			{}
        }
	}
	/**
	 * Edits a node in place with one of two panels: name, location and comment fields for a link
	 * leaf, or one name field for a folder. It opens an Edit snapshot when the editor component is
	 * requested and posts it only when editing stops, so a cancelled edit records nothing.
	 */
	private class TreeCellEditor implements javax.swing.tree.TreeCellEditor
	{
		/**
		 * Cell editor listeners, told when editing stops or is cancelled.
		 */
		private Vector				listeners_ = new Vector(2);
		private JTextField			nameTxt_ = new JTextField(40);
		private JTextField 			locTxt_ = new JTextField(40);
		private JTextField			categoryTxt_ = new JTextField(30);
		private JTextField 			commentTxt_ = new JTextField(40);
		private JScrollPane			commentView_ = new JScrollPane(commentTxt_);
		/**
		 * User object of the node being edited; null when no edit is in progress.
		 */
		private Object				val_ = null;
		/**
		 * Snapshot taken before the fields change; it shadows the outer class's edit_, which is
		 * used for moves.
		 */
		private StateEdit			edit_ = null;
		/**
		 * Object whose state the Edit snapshots capture; the outer constructor passes the
		 * BookmarkView itself.
		 */
		private StateEditable		bv_;
		private JPanel 				editor_ = new JPanel();
		private JPanel 				categoryPanel_ = new JPanel();
		private JPanel 				bookmarkPanel_ = new JPanel();

		public TreeCellEditor(StateEditable bv)
		{
			Container	 	okBkt = Box.createHorizontalBox();
			JButton 		ok = new JButton("Ok");
			JButton 		cancel = new JButton("Cancel");
			Container 	okCat = Box.createHorizontalBox();
			JButton 		okCatButton = new JButton("Ok");
			JButton 		cancelCatButton = new JButton("Cancel");
			ActionListener 	onok = new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					stopCellEditing();
               	}


			};

			ActionListener 	oncancel = new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					cancelCellEditing();
               	}


			};

			editor_.setLayout(new BoxLayout(editor_, BoxLayout.Y_AXIS));
			bv_ = bv;
			nameTxt_.setFont(LookFactory.getStandardBoldFont());
			categoryTxt_.setFont(LookFactory.getStandardBoldFont());
			commentTxt_.setFont(locTxt_.getFont());
			LookFactory.equalizeSize(cancel, ok, 0, LookFactory.getSmallestHeight(nameTxt_, ok, cancel));
			ok.addActionListener(onok);
			cancel.addActionListener(oncancel);
			okBkt.add(Box.createHorizontalGlue());
			okBkt.add(cancel);
			okBkt.add(ok);
			bookmarkPanel_.setLayout(new BoxLayout(bookmarkPanel_, BoxLayout.Y_AXIS));
			bookmarkPanel_.add(nameTxt_);
			bookmarkPanel_.add(locTxt_);
			bookmarkPanel_.add(commentView_);
			bookmarkPanel_.add(okBkt);
			LookFactory.equalizeSize(cancelCatButton, okCatButton, 0,
				LookFactory.getSmallestHeight(categoryTxt_, okCatButton, cancelCatButton));
			okCatButton.addActionListener(onok);
			cancelCatButton.addActionListener(oncancel);
			okCat.add(Box.createHorizontalGlue());
			okCat.add(cancelCatButton);
			okCat.add(okCatButton);
			categoryPanel_.setLayout(new BoxLayout(categoryPanel_, BoxLayout.X_AXIS));
			categoryPanel_.add(categoryTxt_);
			categoryPanel_.add(okCat);
          }

        public void addCellEditorListener(CellEditorListener l)
		{
			listeners_.add(l);
		}


        public void cancelCellEditing()
		{
			Enumeration en = listeners_.elements();

			while(en.hasMoreElements())
            {
				((CellEditorListener) en.nextElement()).editingCanceled(new ChangeEvent(val_));
            }
			// Clearing val_ without ending edit_ means nothing is posted for a cancelled edit.
			val_ = null;
		}


		public Object getCellEditorValue()
		{
			// return the tree node's value
			if(val_ == null)
			{
				return ("");
			}
			return (val_);
		}


        public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean isSelected, boolean expanded,
			boolean leaf, int row)
		{
			// Both panels are removed first so only the one that fits this node is shown.
			editor_.remove(categoryPanel_);
			editor_.remove(bookmarkPanel_);

			DefaultMutableTreeNode		node = (DefaultMutableTreeNode) value;
			String 			comment;
            val_ = node.getUserObject();

			if(!node.getAllowsChildren())
			{
				comment = ((Bookmark) val_).getComment();
				nameTxt_.setText(((Bookmark) val_).getName());
				locTxt_.setText( ((Bookmark) val_).getLocation());
				// An empty comment shows DEFAULT_COMMENT as a hint; stopCellEditing turns it back
				// into an empty string.
				if(comment == null || "".equals(comment))
				{
					comment = DEFAULT_COMMENT;
				}
				commentTxt_.setText(comment);
				editor_.add(bookmarkPanel_);
            }
			else
			{
				// Folder user objects are Strings; the cast fails for any other type.
				categoryTxt_.setText((String) val_);
				editor_.add(categoryPanel_);
            }
			// Snapshot before any field changes; a later request replaces it, so one node is
			// edited at a time.
			edit_ = new StateEdit(bv_, "Edit");
			return editor_;
          }


		public boolean isCellEditable(java.util.EventObject event)
		{
			return true;
		}


        public void removeCellEditorListener(CellEditorListener l)
		{
			listeners_.remove(l);
		}


        public boolean shouldSelectCell(java.util.EventObject event)
		{
			// Starting an edit does not change the tree's selection.
			return false;
		}


        /**
         * Writes a link's fields into its existing Bookmark, or takes the folder name as the new
         * value. It then tells the listeners, which lets the tree store the value in the node, and
         * only after that closes and posts the Edit snapshot, so the after state includes the
         * change.
         */
        public boolean stopCellEditing()
		{
			if(val_ instanceof Bookmark)
			{
				String 			comment = commentTxt_.getText();

				if(DEFAULT_COMMENT.equals(comment))
				{
					comment = "";
				}
				((Bookmark) val_).set(nameTxt_.getText(), locTxt_.getText(), comment);
			}
	    else
			{
				// The folder name is replaced rather than changed in place, since its user object
				// is a String.
				val_ = categoryTxt_.getText();
	    }
			Enumeration    		en = listeners_.elements();

			while(en.hasMoreElements())
            {
			    ((CellEditorListener) en.nextElement()).editingStopped(new ChangeEvent(val_));
            }
			val_ = null;

			// edit_ stays null if no editor component was ever requested, and then nothing is
			// posted.
			if(edit_ != null)
			{
  			    edit_.end();
				support_.postEdit(edit_);
			}
			return (true);
		}


	}


	private class RedoAction extends AbstractAction
	{
		RedoAction()
		{
			putValue(Action.SHORT_DESCRIPTION, "Redo");
			putValue(Action.NAME, "Redo");

		}


		public void actionPerformed(ActionEvent ev)
		{
			// Failures such as having nothing to redo are swallowed; the action's name and enabled
			// state come from setUndoRedo.
			try
			{
				undoManager_.redo();
			}
			catch(Exception e)
			{}
        }
	}
	public static final String SELECTION_MADE_PROPERTY = "bookmarkViewSelectionMade";
	private URL         prevUrl_ = null;

	/**
	 * Hint text for an empty comment field; stopCellEditing compares against it so it is never
	 * stored as a comment.
	 */
	private static final String DEFAULT_COMMENT = getString(COMMENT_RESOURCE);
}
