/*
 * Plain value for one Twitter list; BookmarkDb stores it as JSON and uses id as part of its key.
 */
package net.galnorio.janetter.android.core.model.list;

/**
 * Twitter のリスト
 */
public class ListItem
{
	public long id;
	public String name;
	public String description;
	public boolean isPublic;

	public ListItem(long id, String name, String description, boolean isPublic)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.isPublic = isPublic;
	}
}
