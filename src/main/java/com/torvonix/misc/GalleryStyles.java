package com.torvonix.misc;

/**
 * Styleable attributes that IconGalleryAdapter reads from the theme.
 */
public final class GalleryStyles {
	public static final int[] MyButtonGallery = { android.R.attr.galleryItemBackground };
}
