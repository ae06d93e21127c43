/*
 * Renders HangarItems from a list it shares with its owner: each row shows the icon, the cost in
 * the menu font coloured by state, and a background for the picked or highlighted row. A recycled
 * view is filled again in place of a new inflation.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of one hangar section. The list is read on every call, so refilling it in place and
 * notifying the section adapter shows the new rows.
 */
public final class HangarItemAdapter
extends BaseAdapter
{
	/**
	 * Text colours by state: available, bought, on board.
	 */
	private static final int[] stateColors = { 0xFF888888, 0xFFFFFFFF, 0xFF66FF66 };
	
	private Context		context;
	private ArrayList	items;
	
	public HangarItemAdapter(Context context, ArrayList items)
	{
		this.context = context;
		this.items = items;
	}
	
	@Override
	public final int getCount()
	{
		return this.items.size();
	}
	
	@Override
	public final Object getItem(int position)
	{
		return this.items.get(position);
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		HangarItem item = (HangarItem)this.items.get(position);
		View view = convertView != null ? convertView
				: LayoutInflater.from(this.context).inflate(R.layout.hangar_item, parent, false);
		
		((ImageView)view.findViewById(R.id.hangar_item_icon)).setImageDrawable(item.getIcon());
		TextView cost = (TextView)view.findViewById(R.id.hangar_item_cost);
		cost.setTypeface(MenuActivity.font);
		// A cost of 250 in state 1 shows "$250" in white; 0 shows an empty field.
		cost.setText(item.getCost() > 0 ? "$" + item.getCost() : "");
		cost.setTextColor(stateColors[item.getState()]);
		// The picked row is lit white, a newly unlocked weapon orange.
		view.setBackgroundColor(item.isOnBoard() ? 0x55FFFFFF : item.isHighlighted() ? 0x55FF8800 : 0);
		return view;
	}
}
