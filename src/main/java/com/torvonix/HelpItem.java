/*
 * Holds one help entry: its title, body text and whether it is expanded.
 */
package com.torvonix;

public final class HelpItem {
	String title;
	public String contents;
	public boolean expanded;

	public HelpItem(String title) {
		this.title = title;
	}
}
