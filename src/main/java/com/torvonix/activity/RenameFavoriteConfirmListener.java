/*
 * Applies a rename when the dialog is confirmed, cleaning the typed name and renaming the .wav
 * file only when the resulting path differs from the old one.
 */
package com.torvonix.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torvonix.Log2;

final class RenameFavoriteConfirmListener implements DialogInterface.OnClickListener {

	private final RenameFavoriteRunnable owner;
	private final EditText nameInput;
	private final String oldName;

	RenameFavoriteConfirmListener(RenameFavoriteRunnable owner, EditText newName,
			String oldFileName) {
		this.owner = owner;
		nameInput = newName;
		oldName = oldFileName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name = nameInput.getText().toString();         								
		name = name.trim();
		// Removes every character from the set ' ! @ # $ % ^ & * + / ? < > | and backslash, e.g. "
		// my*take! " trims to "my*take!" and becomes "mytake"; sanitizeFileName then applies its
		// own rules.
		name = name.replaceAll("['!@#$%^&*+/?<>|\\\\]", "");
		name = MainActivity.sanitizeFileName(name);
		Log2.logInfo("newName = " + name);
		String oldPath = owner.activity.appDataDir + oldName + ".wav";
		String newPath = owner.activity.appDataDir + name + ".wav";					
		// An unchanged name skips the rename, the duration update and the list refresh.
		if(oldPath.equals(newPath) == false) {
			MainActivity.renameFile(oldPath, newPath);
			owner.activity.updateDuration();
			owner.activity.refreshList();
		}     								
	}

}
