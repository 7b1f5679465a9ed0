/*
 * Runs when the set-ringtone confirmation is accepted. It exports the app's internal wav for the
 * chosen name into both the ringtones and notifications folders, then shows a feedback dialog.
 */
package com.torvonix.activity;

import android.content.DialogInterface;

import com.torvonix.Log2;
import com.torvonix.voice_changer.R;

import java.io.IOException;

final class SetRingtoneListener implements android.content.DialogInterface.OnClickListener {
	
	final String ringtoneName;
	final ConfirmSetRingtoneTask parent;
	
	SetRingtoneListener(ConfirmSetRingtoneTask parent, String ringtoneName) {
		this.parent = parent;
		this.ringtoneName = ringtoneName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Paths are plain concatenations, e.g. ringtonesDir + "Robot" + ".wav", so the directory
		// strings must already end in a separator.
		final String internalDataName = parent.activity.appDataDir + ringtoneName + ".wav";
		final String outFileRingtone = parent.activity.ringtonesDir + ringtoneName + ".wav";
		final String outFileNotification = parent.activity.notificationsDir + ringtoneName + ".wav";
		try {
			// Same source file exported twice, differing only in destination and the last two
			// flags; the fourth flag is true here, unlike the removal listener.
			parent.activity.exportToMediaStore(internalDataName, outFileRingtone, ringtoneName, true, true, false);
			parent.activity.exportToMediaStore(internalDataName, outFileNotification, ringtoneName, true, false, true);
			// The feedback dialog's button is handled by OuterActionClickListener, which receives
			// this listener.
			parent.activity.createInfoDialog(String.format(parent.activity.getStringById(R.string.set_ringtone_feedback), ringtoneName), new OuterActionClickListener(this), parent.activity.getStringById(R.string.informational), 0).show();
		} catch (IOException e) {
			// Logged and shown as an error; if the first export throws, the second is never attempted.
			Log2.logError( e.getMessage());
			parent.activity.showMessage(e.getMessage());
		}
	}

}
