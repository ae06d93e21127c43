/*
 * Adapter that shows MenuItem objects in a list view. A row layout is inflated only when no
 * recycled row is passed in. Each row's two text views get the item's label and caption, a shared
 * font, and a colour dimmed for locked items.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public final class MenuListAdapter
extends BaseAdapter
{
	/**
	 * Static, so every adapter instance shares it. It is loaded from assets once, on the first
	 * inflate.
	 */
	private static Typeface	typeface;
	
	// Displays a list of MenuItem objects.
	
	private Context	context;
	private List	items;
	
	@Override
	public final Object getItem(int position)
	{
		// Every element of items must be a MenuItem, or this cast and the one in getView fail.
		return (MenuItem)items.get(position);
	}
	
	public MenuListAdapter(Context context, List items)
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
	public final long getItemId(int position)
	{
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		MenuItem item = (MenuItem)items.get(position);

		RelativeLayout view;
		
		if (convertView == null)
		{
			// Passing parent with false applies the parent's layout params without attaching the
			// row, which the list does itself.
			view = (RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.menulistitem, parent, false);
			
			if (typeface == null)
			{
				typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/6809CHAR.TTF");
			}
		}
		else
		{
			// A recycled row may still show another item. Text, font and colour are all reset
			// below, so nothing carries over.
			view = (RelativeLayout)convertView;
		}

		((TextView)view.findViewById(R.id.listitem_name2)).setText( item.getLabel() );
		((TextView)view.findViewById(R.id.listitem_name)).setTypeface(typeface);
		((TextView)view.findViewById(R.id.listitem_name2)).setTypeface(typeface);
		
		// Locked items are dimmed: alpha 0x55 (85 of 255, about one third opaque) against 0xFF for
		// the rest, with the same base colour.
		if (item.isLocked())
		{
			((TextView)view.findViewById(R.id.listitem_name)).setText( item.getCaption() );
			((TextView)view.findViewById(R.id.listitem_name)).setTextColor(0x55FFF5D4);
			((TextView)view.findViewById(R.id.listitem_name2)).setTextColor(0x55FFF5D4);
		}
		else
		{
			((TextView)view.findViewById(R.id.listitem_name)).setText( item.getCaption() );
			((TextView)view.findViewById(R.id.listitem_name)).setTextColor(0xFFFFF5D4);
			((TextView)view.findViewById(R.id.listitem_name2)).setTextColor(0xFFFFF5D4);
		}
		
		return view;
	}
}
