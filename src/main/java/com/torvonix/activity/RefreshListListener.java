/*
 * Button handler for the removal feedback dialog that reaches the activity through the removal
 * listener's owner and reloads its list.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

final class RefreshListListener implements android.content.DialogInterface.OnClickListener {

	final RemoveRingtoneListener parent;
	
	RefreshListListener(RemoveRingtoneListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		parent.owner.activity.refreshList();
	}

}
