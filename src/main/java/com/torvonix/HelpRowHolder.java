/*
 * Finds a help row's title, contents and icon views once, so HelpAdapter can reuse them from the
 * row's tag instead of looking them up again.
 */
package com.torvonix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.voice_changer.R;

public final class HelpRowHolder {
	TextView titleView;
	TextView contentsView;
	ImageView iconView;

	private View rowView;

	HelpRowHolder(View rowView) {
		this.rowView = rowView;
		titleView = (TextView) rowView.findViewById(R.id.help_title);
		contentsView = (TextView) rowView.findViewById(R.id.help_contents);
		iconView = (ImageView) rowView.findViewById(R.id.help_icon);
	}
}
