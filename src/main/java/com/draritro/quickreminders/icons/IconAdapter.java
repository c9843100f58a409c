/*
 * Backs the icon picker's grid: each cell is a plain ImageView that shows the item's small icon.
 */
package com.draritro.quickreminders.icons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One cell per icon item, showing its icon.
 */
public class IconAdapter extends ArrayAdapter<IconItem> {

	public IconAdapter(Context context, List<IconItem> icons) {
		// Layout id 0 is never inflated, because getView builds the cells itself.
		super(context, 0, icons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as an ImageView, and only its image changes.
		ImageView imageView = convertView == null ? new ImageView(getContext())
				: (ImageView) convertView;
		imageView.setImageResource(getItem(position).getIcon());
		return imageView;
	}
}
