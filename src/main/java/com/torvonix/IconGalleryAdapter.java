/*
 * Supplies five icons as image views for a gallery, choosing a set whose fourth icon differs when
 * removeRingtone is true. Both the item and the id of each entry are its position, and getIconCode
 * turns a position into an action code.
 */
package com.torvonix;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torvonix.misc.GalleryStyles;
import com.torvonix.voice_changer.R;

public final class IconGalleryAdapter extends BaseAdapter {
	private Context context;
    private Integer[] icons;
    private static Integer[] defaultIcons = {
        R.drawable.play_icon_xml,
		R.drawable.ic_edit_icon_xml,
		R.drawable.attach_xml,
		R.drawable.ringtone_xml,
		R.drawable.trash_xml
    };

	private static Integer[] ringtoneIcons = {
        R.drawable.play_icon_xml,
		R.drawable.ic_edit_icon_xml,
		R.drawable.attach_xml,
		R.drawable.remove_ringtone_xml,
		R.drawable.trash_xml
    };

	int styleResId;
	private boolean removeRingtone;

	// action code for each gallery position
	static int[] iconCodes = {1, 2, 5, 4, 3};

	public static int getIconCode(int index) {
		return iconCodes[index];
	}

	public IconGalleryAdapter(Context context, boolean removeRingtone) {
		this.context = context;
		// Reads the first attribute of the style array, 0 if unset, then recycles the TypedArray
		// as the API requires.
		TypedArray a = this.context.obtainStyledAttributes(GalleryStyles.MyButtonGallery);
		styleResId = a.getResourceId(0, 0);
		a.recycle();
		this.removeRingtone = removeRingtone;
		if (removeRingtone) {
			icons = ringtoneIcons;
		} else {
			icons = defaultIcons;
		}
	}

    @Override
    public final int getCount() {
        return icons.length;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on each call; its side is 75 times AudioUtils.getScale(), e.g.
        // 150 at scale 2.
        ImageView imageView = new ImageView(context);

        imageView.setImageResource(icons[position]);
        imageView.setLayoutParams(new Gallery.LayoutParams(Math.round(75 * AudioUtils.getScale()), Math.round(75 * AudioUtils.getScale())));

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return imageView;
    }
}
