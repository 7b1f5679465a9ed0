/*
 * Binds FileItem entries to inflated rows, reusing each row's AppContext holder through the view
 * tag. Every bind sets the label and path, gives the gallery a new icon adapter and resets its
 * selection. Expanded items show the gallery with a click listener for that item, and collapsed
 * items hide it; the row icon marks which state the item is in.
 */
package com.torvonix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torvonix.voice_changer.R;

import java.util.List;

public final class FileListAdapter extends ArrayAdapter {

    List items;

    private LayoutInflater inflater;

    public FileListAdapter(Context context, int resourceId, List items) {
        super(context, R.layout.file_item_row, items);
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppContext holder;
        
        // Reuses a recycled row and its cached views; only a freshly inflated row gets a new
        // holder stored as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_item_row, parent, false);
            holder = new AppContext(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppContext) convertView.getTag();
        }
        
        FileItem itemDTO = (FileItem) items.get(position);

        // assign stuff to views...
        holder.titleView.setText(itemDTO.label);
        holder.iconView.setImageResource(R.drawable.music_icon);
        holder.selectedPath = itemDTO.path;
        
        // A new gallery adapter on each bind, because the icon set depends on this item's
        // hasAlternate flag.
        holder.galleryAdapter = new IconGalleryAdapter(holder.rowView.getContext(), itemDTO.hasAlternate);
        holder.gallery.setAdapter(holder.galleryAdapter);
        
        final int DEFAULT_GALLERY_POSITION = 2;
        // Each bind resets the gallery to position 2, whatever was selected before the row was
        // recycled.
        holder.gallery.setSelection(DEFAULT_GALLERY_POSITION);

        if (itemDTO.expanded) {
            holder.gallery.setVisibility(View.VISIBLE);
            // Keeps the gallery and its children from taking focus while it is shown.
            holder.gallery.setFocusable(false);
            holder.gallery.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            holder.iconView.setImageResource(R.drawable.zoom_minus);
            
            // The listener captures this holder and item, so it is replaced on each bind to match
            // the row's current item.
            holder.gallery.setOnItemClickListener(new GalleryItemClickListener(holder, itemDTO));
            
        } else {
            holder.iconView.setImageResource(R.drawable.zoom_plus);
            holder.gallery.setVisibility(View.GONE);
        }
        return convertView;
    }
}
