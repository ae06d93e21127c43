/*
 * Flattens several section adapters into one list adapter. headers and sections are parallel lists
 * filled together by addSection, and every position lookup walks them in order, subtracting each
 * section's size. Section sizes are read on every call, so a section whose rows change shifts the
 * positions after it without being added again.
 */
package com.bellefen.overkill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Joins the hangar sections into one list: each section is a header image row followed by the
 * rows of its adapter. Header rows are Integers (the drawable), not HangarItems, and can't be
 * picked.
 */
public final class HangarSectionAdapter
extends BaseAdapter
{
	private Context		context;
	private ArrayList	headers = new ArrayList();
	private ArrayList	sections = new ArrayList();
	
	public HangarSectionAdapter(Context context)
	{
		this.context = context;
	}
	
	@SuppressWarnings("unchecked")
	public final void addSection(int headerDrawable, Adapter adapter)
	{
		this.headers.add(Integer.valueOf(headerDrawable));
		this.sections.add(adapter);
	}
	
	@Override
	public final int getCount()
	{
		int count = 0;
		for (int i = 0; i < this.sections.size(); i++)
		{
			// Example: sections of 2 and 3 rows give 7 positions: header 0, rows 1 and 2, header
			// 3, rows 4 to 6.
			count += 1 + ((Adapter)this.sections.get(i)).getCount();
		}
		return count;
	}
	
	@Override
	public final Object getItem(int position)
	{
		for (int i = 0; i < this.sections.size(); i++)
		{
			Adapter section = (Adapter)this.sections.get(i);
			if (position == 0)
			{
				return this.headers.get(i);
			}
			if (position <= section.getCount())
			{
				return section.getItem(position - 1);
			}
			// Position 4 in that example exceeds 2, becomes 1 after subtracting 3, and maps to row
			// 0 of the second section. A position past the end gives null.
			position -= 1 + section.getCount();
		}
		return null;
	}
	
	@Override
	public final long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public final int getViewTypeCount()
	{
		// Two view types keep header ImageViews and row views in separate recycling pools, which
		// is what lets getView cast convertView to ImageView for a header.
		return 2;
	}
	
	@Override
	public final int getItemViewType(int position)
	{
		// Section rows must not be Integers, or they would be taken for headers.
		return getItem(position) instanceof Integer ? 0 : 1;
	}
	
	@Override
	public final boolean areAllItemsEnabled()
	{
		// Returning false makes the list ask isEnabled for each position, which is how the headers
		// become unpickable.
		return false;
	}
	
	@Override
	public final boolean isEnabled(int position)
	{
		return getItemViewType(position) == 1;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		for (int i = 0; i < this.sections.size(); i++)
		{
			Adapter section = (Adapter)this.sections.get(i);
			if (position == 0)
			{
				ImageView header = (ImageView)(convertView != null ? convertView
						: LayoutInflater.from(this.context).inflate(R.layout.hangar_header, parent, false));
				header.setImageResource(((Integer)this.headers.get(i)).intValue());
				return header;
			}
			if (position <= section.getCount())
			{
				return section.getView(position - 1, convertView, parent);
			}
			position -= 1 + section.getCount();
		}
		return null;
	}
}
