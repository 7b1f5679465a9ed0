/*
 * Forwards a tap on a row's gallery to the shared listener as the icon code for the tapped
 * position, with code 4 swapped for 6 when the item has an alternate. Nothing happens while no
 * listener is set.
 */
package com.torvonix;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final AppContext holder;
	final FileItem item;
	
	GalleryItemClickListener(AppContext appContext, FileItem fileItem) {
		this.holder = appContext;
		this.item = fileItem;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (AppContext.itemListener != null) {
			int boundIcon = IconGalleryAdapter.getIconCode(position);
			if (boundIcon == 4 && item.hasAlternate) {
				boundIcon = 6;
			}
			AppContext.itemListener.onItemAction(boundIcon, item);
		}
		return;
	}
}
