/*
 * Fills a list with help rows, each showing a HelpItem's title and contents. Rows are recycled
 * with a HelpRowHolder kept in the view's tag, and each item's expanded flag decides whether its
 * contents are shown and which plus or minus icon appears.
 */
package com.torvonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torvonix.voice_changer.R;

import java.util.List;

public final class HelpAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
	List items;

    public HelpAdapter(Context context, int textViewResourceId, List objects) {
        super(context, R.layout.help_item_row, objects);
        // Keeps the same list handed to the superclass, so getView reads the items the adapter
        // counts.
        items = objects;
        inflater = LayoutInflater.from(context);
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HelpRowHolder holder;

        // A row is inflated only when no recycled view is offered; a recycled one already carries
        // its holder as tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_item_row, parent, false);
            holder = new HelpRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HelpRowHolder) convertView.getTag();
        }

        HelpItem item = (HelpItem) items.get(position);
        holder.titleView.setText(item.title);
        holder.contentsView.setText(item.contents);

        holder.iconView.setImageResource(R.drawable.help_icon);

		// Collapsed rows use View.GONE, so the hidden contents take no space.
		if (item.expanded) {
            holder.iconView.setImageResource(R.drawable.minus_icon);
            holder.contentsView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setImageResource(R.drawable.plus_icon);
            holder.contentsView.setVisibility(View.GONE);
        }

        return convertView;
	}
}
