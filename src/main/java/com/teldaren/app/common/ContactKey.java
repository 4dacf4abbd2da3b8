/*
 * Identifies a contact in one of three ways, each set up by its own factory: by UUID (kind 1), by
 * text (kind 2) or by group UUID plus text (kind 3). Fields are set only by the factories.
 * Equality first needs matching kinds, then compares only the field for that kind, with text
 * compared ignoring case.
 */
package com.teldaren.app.common;

import java.io.Serializable;
import java.util.UUID;

public final class ContactKey implements Serializable
{
	private int kind;
	private UUID uuid;
	private String text;
	private UUID groupUuid;
	
	private ContactKey()
	{
		
	}
	
	public static ContactKey ofText(String text)
	{
		ContactKey instance = new ContactKey();
		instance.kind = 2;
		instance.text = text;
		
		return instance;
	}
	
	public static ContactKey ofUuid(UUID uuid)
	{
		ContactKey instance = new ContactKey();
		instance.kind = 1;
		instance.uuid = uuid;
		
		return instance;
	}
	
	public static ContactKey ofGroupText(UUID groupUuid, String text)
	{
		ContactKey instance = new ContactKey();
		instance.kind = 3;
		instance.groupUuid = groupUuid;
		instance.text = text;
		
		return instance;
	}
	
	public final int getKind()
	{
		return this.kind;
	}
	
	public final UUID getUuid()
	{
		return this.uuid;
	}
	
	public final String getText()
	{
		return this.text;
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		
		if (!(obj instanceof ContactKey))
			return false;
		
		ContactKey other = (ContactKey)obj;
		
		if (other.kind != this.kind)
			return false;
		
		switch (this.kind)
		{
			case 1:
				return this.uuid.equals(other.uuid);
			case 2:
				return this.text.equalsIgnoreCase(other.text);
			case 3:
				// Kind 3 keys compare only by group UUID, so two keys with the same group and
				// different text are equal.
				return this.groupUuid.equals(other.groupUuid);
			default:
				return false;
		}
	}
	
	@Override
	public final int hashCode()
	{
		// Offsets of 31, 62 and 93 separate the kinds; each hash uses the same field that equals
		// compares for that kind.
		switch (this.kind)
		{
			case 1:
				return 31 + this.uuid.hashCode();
			case 2:
				return 62 + foldedHash(this.text);
			case 3:
				return 93 + this.groupUuid.hashCode();
			default:
				return this.kind;
		}
	}
	
	/**
	 * Folds each char through upper then lower case, as equalsIgnoreCase does, so "Ann" and "ANN"
	 * hash alike.
	 */
	private static int foldedHash(String s)
	{
		int h = 0;
		for (int i = 0; i < s.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		return h;
	}
}
