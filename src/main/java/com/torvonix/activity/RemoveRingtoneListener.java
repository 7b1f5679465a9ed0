/*
 * On confirm, builds three wav paths from the ringtone name and exports the internal copy twice,
 * once to the ringtones folder and once to the notifications folder. On success it shows a
 * feedback dialog whose button refreshes the activity's list through RefreshListListener.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

import com.torvonix.Log2;
import com.torvonix.voice_changer.R;

import java.io.IOException;

final class RemoveRingtoneListener implements android.content.DialogInterface.OnClickListener{

	final String ringtoneName;
	final RemoveRingtoneRunnable owner;
	
	RemoveRingtoneListener(RemoveRingtoneRunnable owner, String ringtoneName) {
		super();
		this.owner = owner;
		this.ringtoneName = ringtoneName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// No separator is inserted, so each directory field must supply its own; for name "Robot"
		// the source is appDataDir + "Robot.wav".
		final String internalDataName = owner.activity.appDataDir + ringtoneName + ".wav";
		final String outFileRingtone = owner.activity.ringtonesDir + ringtoneName + ".wav";
		final String outFileNotification = owner.activity.notificationsDir + ringtoneName + ".wav";
		try {
			// Both calls share the same source and name and differ only in destination and the
			// last two flags. The fourth argument is false here, while SetRingtoneListener passes
			// true.
			owner.activity.exportToMediaStore(internalDataName, outFileRingtone, ringtoneName, false, true, false);
			owner.activity.exportToMediaStore(internalDataName, outFileNotification, ringtoneName, false, false, true);
			// Reached only when both exports return without throwing.
			owner.activity.createInfoDialog(String.format(owner.activity.getStringById(R.string.ringtone_removed_feedback), ringtoneName), new RefreshListListener(this), owner.activity.getStringById(R.string.informational), 0).show();
		} catch (IOException e) {
			// Failure is logged and shown as an error; the list is not refreshed, and if the first
			// export throws, the second is never attempted.
			Log2.logError( e.getMessage());
			owner.activity.showMessage(e.getMessage());
		}
	}

}
