/*
 * A file-list entry: label, path, expanded state and alternate flag.
 */
package com.torvonix;

final public class FileItem {
	public boolean hasAlternate;
	String label;
	public String path;
	public boolean expanded;
	
	public FileItem(String label) {
		this.label = label;
	}
	
}
