/*
 * Plain holder filled by the hangar and read by HangarItemAdapter, which takes the cost colour
 * from state and the background from onBoard and highlighted.
 */
package com.bellefen.overkill;

import android.graphics.drawable.Drawable;

// One hangar row: a weapon or ship icon with its slot, state, cost, tier and marks.

public final class HangarItem
{
	private Drawable	icon;
	/**
	 * Weapon slot (spreadMode), 3 for ships.
	 */
	private int			slot;
	/**
	 * 0 available, 1 bought, 2 on board (in the loadout, or the selected ship).
	 */
	private int			state;
	/**
	 * Shown as "$" and the amount; 0 or less shows nothing.
	 */
	private int			cost;
	/**
	 * Weapon class type, or the ship's index.
	 */
	private int			tier;
	/**
	 * Lit orange by the adapter only while onBoard is false, since onBoard takes precedence.
	 */
	private boolean		highlighted;
	private boolean		onBoard;
	
	public final void setIcon(Drawable icon)
	{
		this.icon = icon;
	}
	
	public final Drawable getIcon()
	{
		return this.icon;
	}
	
	public final void setSlot(int slot)
	{
		this.slot = slot;
	}
	
	public final void setState(int state)
	{
		this.state = state;
	}
	
	public final int getState()
	{
		return this.state;
	}
	
	public final void setCost(int cost)
	{
		this.cost = cost;
	}
	
	public final int getCost()
	{
		return this.cost;
	}
	
	public final void setTier(int tier)
	{
		this.tier = tier;
	}
	
	public final int getTier()
	{
		return this.tier;
	}
	
	public final void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}
	
	public final boolean isHighlighted()
	{
		return this.highlighted;
	}
	
	/**
	 * Marks the row the player picked last.
	 */
	public final void setOnBoard(boolean onBoard)
	{
		this.onBoard = onBoard;
	}
	
	public final boolean isOnBoard()
	{
		return this.onBoard;
	}
}
