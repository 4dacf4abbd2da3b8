/*
 * Plain mutable holder for a sync entry's id, name, label and timestamp, set and read through
 * accessors with no checks and no defaults beyond Java's zero and null.
 */
package com.teldaren.app.common;

import java.util.Date;

public final class SyncInfo
{
	private int id;
	private String name;
	private String label;
	private Date timestamp;

	public final void setId(int value)
	{
		id = value;
	}
	
	public final int getId()
	{
		return id;
	}
	
	public final void setName(String value)
	{
		name = value;
	}
	
	public final void setLabel(String value)
	{
		label = value;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final void setTimestamp(Date value)
	{
		timestamp = value;
	}
	
	public final Date getTimestamp()
	{
		return timestamp;
	}
}
