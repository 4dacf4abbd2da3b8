package com.teldaren.forms.model;

/**
* A node in a singly linked list.
*/
final class LinkedNode
{
	/**
	 * Fields are public and mutable; nodes are chained through next.
	 */
	public int flags;
	public String text;
	public int row;
	public int column;
	public int width;
	public int height;

	public LinkedNode next;
}
