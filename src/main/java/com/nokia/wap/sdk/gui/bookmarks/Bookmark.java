package com.nokia.wap.sdk.gui.bookmarks;

import java.io.Serializable;

/**
 * A bookmark: a name, the location it leads to and a comment. Serializable, because the
 * bookmark tree is stored and snapshotted for undo by serialization.
 */
public class Bookmark implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String location;
	private String comment;

	public Bookmark(String name, String location, String comment)
	{
		set(name, location, comment);
	}

	public String getComment()
	{
		return comment;
	}

	public String getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public void set(String name, String location, String comment)
	{
		this.name = name;
		this.location = location;
		this.comment = comment;
	}

	/**
	 * The name, as shown in the tree and its cell editor.
	 */
	public String toString()
	{
		return name;
	}
}
