/*
 * Drives MainActivity under Robolectric through its real buttons, dialogs and favourites list.
 * Each test starts the activity with a mounted card and writes PlayTest.RECORDING as the current
 * recording, so saving passes checkReady. save picks an effect, presses save, types a name into
 * the prompt and confirms, then waits for onDismissed's signs before the file is read. The tests
 * then check WAV headers and samples, the favourites' labels and gallery actions, the share
 * intent, and the media store rows and defaults that setting a ringtone leaves.
 */
package com.torvonix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;

import com.torvonix.voice_changer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Saving favourites, the favourites list with its actions, and ringtones. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	MainActivity activity;

	@Before
	public void start() throws Exception {
		activity = AppTestSupport.startMain();
		AppTestSupport.writeWav(activity.appDataDir + activity.currentRecordingName, PlayTest.RECORDING);
	}

	/** Presses save with the effect picked, types the name (null keeps the proposed one) and confirms. */
	String save(int effect, String typed) throws Exception {
		PlayTest.pick(activity, effect);
		activity.findViewById(R.id.save_button).performClick();
		AppTestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The name prompt's view is the EditText, which holds the proposed name until typing
		// replaces it.
		EditText name = (EditText) shadowOf(dialog).getView();
		String proposed = name.getText().toString();
		if (typed != null) {
			name.setText(typed);
		}
		confirm(dialog);
		// The job is done once onDismissed has cleared pendingAction and the reset dialog is no
		// longer showing.
		AppTestSupport.waitFor(() -> activity.pendingAction == null && !activity.resetDialog.isShowing());
		return proposed;
	}

	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
	}

	ListView favoritesTab() {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("favorites");
		// Idling lets the tab switch build FavoritesFragment, whose view reloads the list.
		AppTestSupport.idle();
		return (ListView) activity.findViewById(R.id.favorites_list);
	}

	String[] labels(ListView list) {
		String[] labels = new String[list.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = AppTestSupport.texts(list.getAdapter().getView(i, null, list)).trim();
		}
		return labels;
	}

	/** Taps the row open and then its gallery's icon at the position. */
	void galleryClick(ListView list, int row, int position) {
		// A click toggles the row, so it is clicked only while closed; clicking an open row would
		// close it.
		if (!((com.torvonix.FileItem) list.getAdapter().getItem(row)).expanded) {
			list.performItemClick(null, row, row);
		}
		// A fresh row view from the adapter reflects the item's current expanded state.
		View rowView = list.getAdapter().getView(row, null, list);
		Gallery gallery = (Gallery) rowView.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		gallery.performItemClick(null, position, position);
		AppTestSupport.idle();
	}

	@Test
	public void savesTheRecordingThroughTheEffectUnderACleanName() throws Exception {
		String proposed = save(11, "my<voice>!");
		// The proposed name is the effect's name followed by a space.
		assertEquals(activity.getResources().getStringArray(R.array.effects)[11] + " ", proposed);
		String saved = activity.appDataDir + "myvoice.wav";
		// Sample rate 11025, byte rate 22050 for 16-bit mono, and 44100 data bytes, which is 22050
		// samples or two seconds.
		assertEquals(11025, AppTestSupport.headerInt(saved, 24));
		assertEquals(22050, AppTestSupport.headerInt(saved, 28));
		assertEquals(44100, AppTestSupport.headerInt(saved, 40));
		short[] samples = AppTestSupport.readSamples(saved);
		for (int i = 0; i < 1000; i++) {
			// Gain 2.5 on each sample, allowing 2 for rounding.
			assertEquals(2.5f * PlayTest.RECORDING[i], samples[i], 2);
		}
		// the save's progress reached the recording's two seconds, in tenths
		assertEquals(20, activity.dialogProgress, 1);
		// a name that is empty once cleaned still makes a visible file; chipmunk's holds 2/3 of the
		// recording, up to a sample a block of the resampler's rounding, and no stale last block
		save(0, "?!");
		int length = AppTestSupport.readSamples(activity.appDataDir + "favorite.wav").length;
		// (COUNT + 511) / 512 is the number of 512-sample blocks rounded up, giving one sample of
		// slack per block.
		assertEquals(PlayTest.COUNT * 2 / 3f, length, (PlayTest.COUNT + 511) / 512);
		// ".wav" alone would be a hidden file with no name; cleaning sends "?!" to favorite.wav
		// instead.
		assertFalse(new File(activity.appDataDir + ".wav").exists());
	}

	@Test
	public void favouritesListPlaysRenamesSharesAndDeletes() throws Exception {
		save(11, null);
		save(4, "robot");
		ListView list = favoritesTab();
		String loud = activity.getResources().getStringArray(R.array.effects)[11];
		assertArrayEquals(new String[] { "robot", loud }, labels(list));

		list.performItemClick(null, 0, 0);
		assertTrue(((com.torvonix.FileItem) list.getAdapter().getItem(0)).expanded);
		list.performItemClick(null, 0, 0);
		assertFalse(((com.torvonix.FileItem) list.getAdapter().getItem(0)).expanded);

		// Registered before playing, so it hears every AudioTrack write of the favourite.
		AppTestSupport.Speaker speaker = new AppTestSupport.Speaker();
		galleryClick(list, 0, 0);
		AppTestSupport.waitFor(() -> activity.pendingAction == null && !activity.resetDialog.isShowing());
		// Played as saved, the speaker receives exactly the file's samples with no effect applied.
		assertArrayEquals(AppTestSupport.readSamples(activity.appDataDir + "robot.wav"), speaker.samples());

		galleryClick(list, 0, 2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started activity is the chooser; the send intent travels inside it as EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(activity.appDataDir + "robot.wav")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		galleryClick(list, 0, 1);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(rename).getView();
		// The rename prompt starts with the favourite's current name.
		assertEquals("robot", name.getText().toString());
		name.setText("android");
		confirm(rename);
		assertTrue(new File(activity.appDataDir + "android.wav").exists());
		assertFalse(new File(activity.appDataDir + "robot.wav").exists());
		// The list reloads under the new name and keeps the other favourite.
		assertArrayEquals(new String[] { "android", loud }, labels(list));

		galleryClick(list, 1, 4);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		AppTestSupport.idle();
		// Confirming the delete removes the file named after the effect.
		assertFalse(new File(activity.appDataDir + loud + ".wav").exists());
		assertArrayEquals(new String[] { "android" }, labels(list));
	}

	@Test
	public void setsAndRemovesARingtone() throws Exception {
		save(4, "robot");
		ListView list = favoritesTab();
		galleryClick(list, 0, 3);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		File ringtone = new File(activity.ringtonesDir + "robot.wav");
		File notification = new File(activity.notificationsDir + "robot.wav");
		assertTrue(ringtone.exists() && notification.exists());
		assertEquals(new File(activity.appDataDir + "robot.wav").length(), ringtone.length());

		// Each copy's row carries only its own flag, so the notification flag is absent from the
		// Ringtones/ row.
		assertEquals(1, mediaRows(MediaStore.Audio.Media.IS_RINGTONE, "Ringtones/"));
		assertEquals(1, mediaRows(MediaStore.Audio.Media.IS_NOTIFICATION, "Notifications/"));
		assertEquals(0, mediaRows(MediaStore.Audio.Media.IS_NOTIFICATION, "Ringtones/"));
		// Both defaults point at rows whose streams hold the copies' bytes.
		assertSound(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE), ringtone);
		assertSound(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION), notification);

		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.set_ringtone_feedback, "robot"), shadowOf(feedback).getMessage().toString());
		confirm(feedback);
		// After the feedback is confirmed, the reloaded row sees the ringtone copy and is marked.
		assertTrue(((com.torvonix.FileItem) list.getAdapter().getItem(0)).hasAlternate);

		// The first confirm removes both copies and their rows; the next dialog is confirmed
		// before the list shows the mark gone.
		galleryClick(list, 0, 3);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ringtone.exists() || notification.exists());
		assertEquals(0, mediaRows(MediaStore.Audio.Media.IS_RINGTONE, "Ringtones/") + mediaRows(MediaStore.Audio.Media.IS_NOTIFICATION, "Notifications/"));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(((com.torvonix.FileItem) list.getAdapter().getItem(0)).hasAlternate);
	}

	/** How many audio rows named robot.wav in the folder have the flag set. */
	int mediaRows(String flag, String folder) {
		Cursor rows = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DISPLAY_NAME + "='robot.wav' AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + flag + "=1",
				new String[] { folder }, null);
		int count = rows.getCount();
		rows.close();
		return count;
	}

	/** The default's row holds the same sound as the copy. */
	void assertSound(Uri row, File copy) throws Exception {
		java.io.InputStream in = activity.getContentResolver().openInputStream(row);
		// One byte larger than the copy, so a row holding more sound than the file would make n
		// exceed its length.
		byte[] sound = new byte[(int) copy.length() + 1];
		int n = 0;
		for (int r; (r = in.read(sound, n, sound.length - n)) > 0;) {
			n += r;
		}
		in.close();
		assertEquals(copy.length(), n);
		org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(copy.toPath()), java.util.Arrays.copyOf(sound, n));
	}

	static void assertArrayEquals(Object expected, Object actual) {
		// Dispatches to JUnit's short[] or Object[] overload, so sample arrays and label arrays
		// share one name.
		if (expected instanceof short[]) {
			org.junit.Assert.assertArrayEquals((short[]) expected, (short[]) actual);
		} else {
			org.junit.Assert.assertArrayEquals((Object[]) expected, (Object[]) actual);
		}
	}
}
