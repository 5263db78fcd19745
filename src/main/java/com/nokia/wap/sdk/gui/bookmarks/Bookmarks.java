package com.nokia.wap.sdk.gui.bookmarks;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * The bookmark store: the bookmark tree model, serialized to the file "bookmarks.dat" in the
 * working directory, beside toolkit.prefs.
 */
public class Bookmarks
{
	private static final String STORE_FILE = "bookmarks.dat";
	private static final String ICON = "resources/bookmark.png";

	private static File getStoreFile()
	{
		return new File(System.getProperty("user.dir"), STORE_FILE);
	}

	/**
	 * @return the stored tree, or null when there is no store or it cannot be read.
	 */
	public static DefaultTreeModel loadBookmarks()
	{
		File file = getStoreFile();
		if (!file.exists())
		{
			return null;
		}
		try
		{
			FileInputStream fileIn = new FileInputStream(file);
			ObjectInputStream in;
			try
			{
				in = new ObjectInputStream(fileIn);
			}
			catch (IOException e)
			{
				fileIn.close();
				throw e;
			}
			try
			{
				return (DefaultTreeModel)in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			System.err.println("Cannot read bookmarks from " + file + ": " + e.getMessage());
			return null;
		}
	}

	public static void saveBookmarks(DefaultTreeModel model) throws IOException
	{
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getStoreFile()));
		try
		{
			out.writeObject(model);
		}
		finally
		{
			out.close();
		}
	}

	public static Icon getBookmarkIcon()
	{
		return new ImageIcon(Bookmarks.class.getResource(ICON));
	}

	/**
	 * Shows a bookmark by its name, followed by its location while locations are expanded; the
	 * tool tip shows the location and the comment.
	 */
	public static class BookmarkCellRenderer extends DefaultTreeCellRenderer
	{
		private static boolean locationExpanded = false;

		public static void setLocationExpanded(boolean expanded)
		{
			locationExpanded = expanded;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			Object obj = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)value).getUserObject() : null;
			if (obj instanceof Bookmark)
			{
				Bookmark b = (Bookmark)obj;
				if (locationExpanded)
				{
					setText(b.getName() + "  " + b.getLocation());
				}
				String comment = b.getComment();
				setToolTipText(comment == null || comment.length() == 0
					? b.getLocation() : b.getLocation() + " - " + comment);
			}
			else
			{
				setToolTipText(null);
			}
			return this;
		}
	}
}
