package com.bellefen.overkill;

// One entry of the menu list: label, caption, a selection code and whether it is locked.

public final class MenuItem
{
	private boolean	locked;
	/**
	 * Empty defaults mean the getters return null only if a setter was given null.
	 */
	private String	caption = "";
	private String	label = "";
	/**
	 * -1 means no code has been assigned.
	 */
	private int		code = -1;
	
	public MenuItem()
	{
	}
	
	public final void setLabel(String label)
	{
		this.label = label;
	}
	
	public final String getLabel()
	{
		return this.label;
	}
	
	public final void setCaption(String caption)
	{
		this.caption = caption;
	}
	
	public final String getCaption()
	{
		return this.caption;
	}
	
	public final void setCode(int code)
	{
		this.code = code;
	}
	
	public final int getCode()
	{
		return this.code;
	}
	
	/**
	 * Locking is one way; this class has no call that clears it.
	 */
	public final void lock()
	{
		this.locked = true;
	}
	
	public final boolean isLocked()
	{
		return this.locked;
	}
}
