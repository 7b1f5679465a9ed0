/*
 * Callback receiving an action code and the file item concerned.
 */
package com.torvonix;

public interface FileItemListener {
	public void onItemAction(int itemType, FileItem item);
}
