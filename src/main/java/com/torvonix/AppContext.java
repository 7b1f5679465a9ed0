/*
 * Caches the title, icon and gallery views of one inflated file row so an adapter can reuse them,
 * along with the row's path and gallery adapter. The static listener is shared by every row.
 */
package com.torvonix;

import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonix.voice_changer.R;

final public class AppContext {
	
	TextView titleView;
	
	ImageView iconView;
	
	Gallery gallery;
	
	View rowView;
	
	String selectedPath;
	
	IconGalleryAdapter galleryAdapter;
	
	/**
	 * Read by every gallery click handler; while it is null, gallery taps are ignored.
	 */
	public static FileItemListener itemListener;
	
	AppContext(View rowView) {
		this.rowView = rowView;
        titleView = (TextView)rowView.findViewById(R.id.file_title);
        iconView = (ImageView) rowView.findViewById(R.id.file_icon);
        gallery = (Gallery) rowView.findViewById(R.id.gallery);
    }
}
