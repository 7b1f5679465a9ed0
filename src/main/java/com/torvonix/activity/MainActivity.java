/*
 * Runs the voice changer's screen. onCreate prepares the storage folders, the help items and three
 * tabs; onTabChanged attaches and detaches their fragments, and the fragments write their views
 * back into this activity's fields. Recording, rendering, playing and saving each build a
 * WaveRecorder or AudioFilterPlayer, keep it in recorder or player, set pendingAction and start
 * it. The job reports back through onProgress, onFileReady and onDismissed, which hop to the UI
 * thread, and shownDialog decides which ProgressDialog2 those calls update and reset. Favourites
 * are the WAVs in appDataDir: refreshList reloads them, onItemAction acts on them, and ringtones
 * are copied into the media store.
 */
package com.torvonix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;
import com.google.ads.AdView;
import com.torvonix.AppContext;
import com.torvonix.AudioFilterPlayer;
import com.torvonix.AudioUtils;
import com.torvonix.FileItem;
import com.torvonix.FileItemListener;
import com.torvonix.FileListAdapter;
import com.torvonix.HelpAdapter;
import com.torvonix.HelpItem;
import com.torvonix.MessageDialogTask;
import com.torvonix.PlaybackListener;
import com.torvonix.ProgressCallback;
import com.torvonix.ProgressDialog2;
import com.torvonix.ProgressListener;
import com.torvonix.Visualizer;
import com.torvonix.WaveRecorder;
import com.torvonix.effects.BandNormalizerFilter;
import com.torvonix.effects.EchoFilter;
import com.torvonix.effects.FileAverageFilter;
import com.torvonix.effects.FileDifferenceFilter;
import com.torvonix.effects.FlangerFilter;
import com.torvonix.effects.GainFilter;
import com.torvonix.effects.NoiseReductionFilter;
import com.torvonix.effects.RingModulatorFilter;
import com.torvonix.effects.TremoloFilter;
import com.torvonix.voice_changer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: three tabs (record and play, favourites, help), the progress dialogs of the
 * record, play and save jobs, and the favourites' file and ringtone work.
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
		PlaybackListener, ProgressCallback, ProgressListener, FileItemListener {

	/**
	 * Read from resources in onCreate. It is the effect list's title, and the effect button's text
	 * while no effect is picked.
	 */
	static String selectEffectPrompt;

	/**
	 * The dialog prepareProgressDialog picked from shownDialog; getShowingDialog hands it out only
	 * while shownDialog is not 0.
	 */
	ProgressDialog2 progressDialog;
	/**
	 * The three dialogs below are stored by onCreateDialog when Android first builds dialog 5, 1
	 * or 6; until then they are null.
	 */
	ProgressDialog2 waitDialog;
	ProgressDialog2 recordProgressDialog;
	ProgressDialog2 resetDialog;
	String dialogTitle = "";
	String dialogMessage = "";
	int dialogMax;
	/**
	 * Set by onFileReady and onProgress before they post the dialog update, and reset to 0 by
	 * doPlay.
	 */
	int dialogProgress;
	/**
	 * Set before each job starts and cleared on the UI thread by onDismissed, so null means no job
	 * is waiting to finish; the tests wait on that.
	 */
	Runnable pendingAction;

	/**
	 * Filled in onCreate from the external storage folder, each ending in a slash so file names
	 * are appended directly.
	 */
	String appDataDir;
	String ringtonesDir;
	String notificationsDir;
	/**
	 * The recorder writes the raw name; doRecord renders it into the current name, which
	 * checkReady, updateDuration and playback read.
	 */
	String currentRecordingName = "current_recording.wav";
	String rawRecordingName = "raw_recording.wav";

	/**
	 * Non-null from onRecordClick on; while it is set, further record clicks are ignored.
	 */
	WaveRecorder recorder;
	boolean cleanNoise;
	int recordVolume = 5;
	TextView recordedDuration;
	TextView volumeValue;
	AdView adView;

	/**
	 * The id last given to showDialogSafe, 0 for none; it selects the dialog that
	 * prepareProgressDialog and onDismissed work on.
	 */
	private int shownDialog;
	/**
	 * Index into R.array.effects and the case chosen in createEffectPlayer; -1 means nothing has
	 * been picked yet.
	 */
	private int selectedEffect = -1;
	private Button effectButton;
	private AudioFilterPlayer player;
	private PowerManager.WakeLock wakeLock;
	private TabHost tabHost;
	private TabInfo lastTab;
	private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	/**
	 * Refilled in place by refreshList, so the adapter built over this same list sees each reload.
	 */
	private final List<FileItem> favorites = new ArrayList<FileItem>();
	private FileListAdapter favoritesAdapter;
	private final List<HelpItem> helpItems = new ArrayList<HelpItem>();
	private HelpAdapter helpAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		selectEffectPrompt = getStringById(R.string.select_effect);

		File storage = Environment.getExternalStorageDirectory();
		appDataDir = storage + "/voice_changer/";
		ringtonesDir = storage + "/" + Environment.DIRECTORY_RINGTONES + "/";
		notificationsDir = storage + "/" + Environment.DIRECTORY_NOTIFICATIONS + "/";
		String state = Environment.getExternalStorageState();
		// With the card unmounted, only a message is posted and no folder is created.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			runOnUiThread(new SdCardMessageRunnable(this, state));
		} else {
			for (String dir : new String[] { appDataDir, ringtonesDir, notificationsDir }) {
				new File(dir).mkdirs();
			}
			// Under 5 posts the low-space message, 5 to 49 only a warning, and 50 or more nothing;
			// for example, 30 gives the warning.
			long freeSpace = AudioUtils.getAvailableStorageMb();
			if (freeSpace < 5) {
				runOnUiThread(new LowSpaceRunnable(this, freeSpace));
			} else if (freeSpace < 50) {
				runOnUiThread(new LowSpaceWarningRunnable(this, freeSpace));
			}
		}
		AudioUtils.setScale(getResources().getDisplayMetrics().density);
		WaveRecorder.findViableConfigs();
		AppContext.itemListener = this;

		// Titles and contents are paired by index, so the contents array must be at least as long
		// as the titles array.
		String[] titles = getResources().getStringArray(R.array.help_titles);
		String[] contents = getResources().getStringArray(R.array.help_contents);
		for (int i = 0; i < titles.length; i++) {
			HelpItem item = new HelpItem(titles[i]);
			item.contents = contents[i];
			helpItems.add(item);
		}

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		addTab("main", R.string.tab_main, MainFragment.class);
		addTab("favorites", R.string.tab_favorites, FavoritesFragment.class);
		addTab("help", R.string.tab_help, HelpFragment.class);
		tabHost.setOnTabChangedListener(this);
		// The listener was set after the tabs were added, so it missed the first tab's selection;
		// calling onTabChanged directly attaches the main fragment.
		onTabChanged("main");

		adView = new AdView(this);
		((FrameLayout) findViewById(R.id.ad_container)).addView(adView);
		runOnUiThread(new AdLoadRunnable(this));
		new LicenseChecker().checkAccess(new LicenseCheckCallback(this, this));
	}

	private void addTab(String tag, int label, Class clazz) {
		// Every tab shares the stub content view; the real content is the fragment onTabChanged
		// puts into R.id.realtabcontent.
		tabs.put(tag, new TabInfo(tag, clazz, null));
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getStringById(label)).setContent(R.id.tab_stub));
	}

	@Override
	public void onTabChanged(String tag) {
		TabInfo newTab = tabs.get(tag);
		if (lastTab == newTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old fragment is detached, not removed, so its instance is kept and reattached later
		// instead of being instantiated again.
		if (lastTab != null && lastTab.fragment != null) {
			ft.detach(lastTab.fragment);
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(this, newTab.clazz.getName(), newTab.args);
			ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		lastTab = newTab;
		ft.commit();
		// Runs the commit at once instead of on a later pass of the main loop.
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, MyPreferencesActivity.class));
		return true;
	}

	@Override
	protected void onDestroy() {
		stopAll();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each built dialog is also stored in its field, which prepareProgressDialog chooses from;
		// other ids go to the superclass.
		switch (id) {
		case 1:
			resetDialog = new ProgressDialog2(this, false, 1);
			return resetDialog;
		case 5:
			waitDialog = new ProgressDialog2(this, false, 0);
			return waitDialog;
		case 6:
			recordProgressDialog = new ProgressDialog2(this, false, 2);
			return recordProgressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/** Shows dialog id, or none for 0, and remembers it. */
	final void showDialogSafe(int id) {
		shownDialog = id;
		// shownDialog changes even when nothing is shown, so id 0, or a finishing activity, still
		// steers onDismissed.
		if (id != 0 && !isFinishing()) {
			showDialog(id);
		}
	}

	final void prepareProgressDialog() {
		// Any id but 1 and 5, including 0 and 6, selects recordProgressDialog.
		progressDialog = shownDialog == 1 ? resetDialog : shownDialog == 5 ? waitDialog : recordProgressDialog;
	}

	final ProgressDialog2 getShowingDialog() {
		return shownDialog != 0 ? progressDialog : null;
	}

	final void acquireWakeLock() {
		// Built once and reused. The isHeld check keeps a second job from acquiring the lock
		// twice; a counted lock would then need two releases, while onDismissed releases it once.
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "voice_changer:job");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/** The end of a job: its dialog is reset on the UI thread and the favourites are reloaded. */
	@Override
	public final void onDismissed() {
		// The work is posted with runOnUiThread, so it runs on the UI thread whichever thread
		// reports the end.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pendingAction = null;
				// Chooses the reset by shownDialog: 1, 5 and 6 each have their own, and the
				// primary reset runs only for another id with a dialog set.
				if (shownDialog == 1) {
					new QuaternaryProgressResetRunnable(MainActivity.this).run();
				} else if (shownDialog == 5) {
					new SecondaryProgressResetRunnable(MainActivity.this).run();
				} else if (shownDialog == 6) {
					new TertiaryProgressResetRunnable(MainActivity.this).run();
				} else if (progressDialog != null) {
					new PrimaryProgressResetRunnable(MainActivity.this).run();
				}
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				// Reloads the favourites so that a file just saved, renamed or deleted shows.
				refreshList();
			}
		});
	}

	final void onPlaybackComplete(Runnable next) {
		// onDismissed posts its runnable first, so next runs after the dialog reset.
		onDismissed();
		if (next != null) {
			runOnUiThread(next);
		}
	}

	@Override
	public final void onFileReady(String title, String artist, int progress, int total) {
		// Stored before posting, so the update reads this progress together with the given total.
		dialogProgress = progress;
		runOnUiThread(new DialogUpdateRunnable(this, total, title, null));
	}

	@Override
	public final void onProgress(int curr, int max) {
		dialogProgress = curr;
		// curr counts tenths of a second, so 25 shows as 2.5 seconds.
		runOnUiThread(new DialogUpdateRunnable(this, max, getStringById(R.string.recording),
				getString(R.string.seconds, curr / 10f)));
	}

	/** The recording dialog's clean-noise box. */
	@Override
	public final void onStateChanged(boolean checked) {
		cleanNoise = checked;
	}

	final void onRecordClick() {
		if (recorder != null) {
			return;
		}
		String config = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(MyPreferencesActivity.RECORDING_CONFIG, "auto");
		WaveRecorder newRecorder = new WaveRecorder(appDataDir + rawRecordingName, rawRecordingName, null, config);
		newRecorder.setGain(recordVolume);
		newRecorder.setErrorListener(new MainActivityMessageForwarder(this));
		newRecorder.setProgressCallback(this);
		newRecorder.setCompletionListener(new TaskCompletionCallback(this, newRecorder));
		// Assigned before start, so a click arriving during the recording returns early.
		recorder = newRecorder;
		pendingAction = new UiUpdateRunnable(this, true, this, 0, false, true);
		newRecorder.setCapturing(true);
		newRecorder.start();
	}

	/** Renders the raw recording into the current one, noise-reduced when the box was ticked. */
	final void doRecord() {
		// The raw recording is the source, and the optional noise reduction is its only filter.
		AudioFilterPlayer render = new AudioFilterPlayer(appDataDir + rawRecordingName, 512, true, 1);
		if (cleanNoise) {
			render.addFilter(new NoiseReductionFilter());
		}
		render.setOutputFile(appDataDir + currentRecordingName);
		render.setDescription(getStringById(R.string.processing), "");
		render.setSink(this);
		render.setListener(new CompletionCallback2(this, render, new MainActionRunnable(this)));
		// Kept in player so that stopAll and doPause reach the render.
		player = render;
		pendingAction = new UiUpdateRunnable(this, false, this, 0, false, true);
		render.start();
	}

	/** Shows the current recording's length. */
	final void updateDuration() {
		String text = "";
		try {
			RandomAccessFile file = new RandomAccessFile(appDataDir + currentRecordingName, "r");
			// The 44-byte canonical WAV header: bytes 40 to 43 hold the data size and 28 to 31 the
			// byte rate, so 44100 / 22050 gives 2.0 seconds.
			byte[] header = new byte[44];
			// A file shorter than 44 bytes throws EOFException, which is an IOException, so the
			// label clears just as for a missing file.
			file.readFully(header);
			file.close();
			text = getString(R.string.seconds, AudioUtils.readIntLE(header, 40) / (float) AudioUtils.readIntLE(header, 28));
		} catch (IOException e) {
			// no recording yet: the label is cleared
		}
		runOnUiThread(new AnimatedTextRunnable(this, text));
	}

	final void showMessage(String message) {
		runOnUiThread(new ErrorToastRunnable(this, message));
	}

	final void stopAll() {
		if (recorder != null) {
			// The recorder is only asked to stop and stays in its field, while the player is also
			// dropped, so doPause no longer reaches it.
			recorder.setStopRequested(true);
		}
		if (player != null) {
			player.setStopRequested(true);
			player = null;
		}
	}

	final void doPause() {
		if (player != null) {
			if (player.isPaused()) {
				player.resumePlayback();
			} else {
				player.pause();
			}
		}
	}

	final boolean recordedFileExists() {
		return new File(appDataDir + currentRecordingName).exists();
	}

	final void showRecordingRequired() {
		runOnUiThread(new MessageDialogTask(this, getStringById(R.string.record_first), null));
	}

	final void onMainActionClick() {
		new AlertDialog.Builder(this).setTitle(selectEffectPrompt)
				.setItems(R.array.effects, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selectedEffect = which;
						showSelectedEffect();
					}
				}).show();
	}

	private void showSelectedEffect() {
		effectButton.setText(selectedEffect < 0 ? selectEffectPrompt : getFavoriteDescFull());
	}

	/** The picked effect's name, or "" before one is picked. */
	final String getFavoriteDescFull() {
		return selectedEffect < 0 ? "" : getResources().getStringArray(R.array.effects)[selectedEffect];
	}

	/** A recording and an effect are needed to play or save; otherwise says which is missing. */
	final boolean checkReady(String effectName) {
		if (!recordedFileExists()) {
			showRecordingRequired();
			return false;
		}
		// An empty name is what getFavoriteDescFull returns while selectedEffect is -1.
		if (effectName.length() == 0) {
			runOnUiThread(new PickEffectWarningRunnable(this));
			return false;
		}
		return true;
	}

	final void handleActionClick() {
		runOnUiThread(new SaveFavoriteRunnable(this));
	}

	/**
	 * Plays the current recording through the picked effect (name null), renders it into the
	 * favourite name, or with asIs plays that favourite as saved.
	 */
	final void doPlay(String name, boolean asIs, Runnable onDone) {
		// Favourites played as saved skip the checks; playing or rendering the recording needs
		// both a recording and an effect.
		if (!asIs && !checkReady(getFavoriteDescFull())) {
			return;
		}
		// Any running player is asked to stop before the new one replaces it in the field.
		stopAll();
		AudioFilterPlayer newPlayer;
		try {
			if (asIs) {
				newPlayer = new AudioFilterPlayer(appDataDir + name + ".wav", 512, true, 1);
				newPlayer.setListener(new SimpleCompletionCallback(this, newPlayer));
			} else {
				newPlayer = createEffectPlayer(appDataDir + currentRecordingName);
				newPlayer.setListener(new CompletionCallback(this, newPlayer, onDone));
			}
		} catch (IOException e) {
			// A player that cannot be built shows the exception's message and leaves player null,
			// since stopAll already cleared it.
			showMessage(e.getMessage());
			return;
		}
		// streaming is true for both kinds of playback and false only when rendering the recording
		// into name.wav; for example, doPlay("robot", false, r) writes appDataDir/robot.wav.
		boolean streaming = asIs || name == null;
		if (!streaming) {
			newPlayer.setOutputFile(appDataDir + name + ".wav");
		}
		newPlayer.setDescription(asIs ? name : getFavoriteDescFull(), "");
		newPlayer.setSink(this);
		player = newPlayer;
		dialogProgress = 0;
		pendingAction = new ButtonVisibilityRunnable(this, streaming);
		newPlayer.start();
	}

	/** One entry per effect of R.array.effects, in its order. */
	private AudioFilterPlayer createEffectPlayer(String source) throws IOException {
		AudioFilterPlayer effectPlayer = new AudioFilterPlayer(source, 512, true, 1);
		// Any other index gets the plain player with setSeekable(true).
		switch (selectedEffect) {
		case 0:
			// FavoritesTest expects chipmunk's output to hold about 2/3 of the recording's
			// samples, so the ratio 3, 2 shortens the sound.
			effectPlayer.setResampleRatio(3, 2);
			break;
		case 1:
			effectPlayer.setResampleRatio(2, 3);
			break;
		case 2:
			effectPlayer.setPlaybackRate(1.5f);
			break;
		case 3:
			effectPlayer.setPlaybackRate(0.7f);
			break;
		case 4:
			effectPlayer.addPreFilter(new RingModulatorFilter(0.8f, 1000f));
			break;
		case 5:
			effectPlayer.addPreFilter(new EchoFilter(0.25f, 0.5f));
			break;
		case 6:
			effectPlayer.addPreFilter(new FlangerFilter(0.5f, 4f, 0f));
			break;
		case 7:
			effectPlayer.addPreFilter(new TremoloFilter(0.2f, 5f, 1f));
			break;
		case 8:
			// Both file filters read the source path again while the player reads it.
			effectPlayer.addPreFilter(new FileAverageFilter(source, 0.98f, 98, 100, 1.02f, 102, 100));
			break;
		case 9:
			effectPlayer.addPreFilter(new FileDifferenceFilter(source));
			break;
		case 10:
			// Unlike the other effects, this one adds its filter with addFilter rather than
			// addPreFilter, and it gets a visualizer from the carrier.wav asset.
			effectPlayer.addFilter(new BandNormalizerFilter());
			effectPlayer.setVisualizer(new Visualizer(getAssets(), "carrier.wav"));
			break;
		case 11:
			// FavoritesTest expects each output sample to be within 2 of 2.5 times the input.
			effectPlayer.addPreFilter(new GainFilter(2.5f));
			break;
		default:
			effectPlayer.setSeekable(true);
			break;
		}
		return effectPlayer;
	}

	final MainActivity getHostActivity() {
		return this;
	}

	final String getStringById(int id) {
		return getResources().getString(id);
	}

	final AlertDialog createInfoDialog(String message, DialogInterface.OnClickListener okListener, String title, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, okListener);
		if (icon != 0) {
			builder.setIcon(icon);
		}
		return builder.create();
	}

	final AlertDialog createConfirmDialog(String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String title) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, cancelListener).create();
	}

	final void setAdsHidden(boolean hidden) {
		adView.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/** Leading dots would hide the file, and an empty name would leave only ".wav". */
	static String sanitizeFileName(String name) {
		// Only leading dots go: "..mine" becomes "mine", "..." becomes "favorite", and other
		// characters pass through unchanged.
		name = name.replaceAll("^\\.+", "");
		return name.length() == 0 ? "favorite" : name;
	}

	static void renameFile(String oldPath, String newPath) {
		new File(oldPath).renameTo(new File(newPath));
	}

	static void deleteFavoriteFile(String path) {
		new File(path).delete();
	}

	/** Reloads the favourites: appDataDir's WAVs but the recordings. */
	final void refreshList() {
		favorites.clear();
		// list gives null when the folder is missing or unreadable, which leaves the list empty.
		String[] names = new File(appDataDir).list(new WavFileFilter(this));
		if (names != null) {
			// Sorted in String order, so capitals come before lower case.
			Arrays.sort(names);
			for (String fileName : names) {
				FileItem item = new FileItem(AudioUtils.stripExtension(fileName));
				item.path = fileName;
				// Marks a favourite whose same-named copy exists in the ringtones folder.
				item.hasAlternate = new File(ringtonesDir + fileName).exists();
				favorites.add(item);
			}
		}
		// The adapter is null until the favourites tab's view is first built.
		if (favoritesAdapter != null) {
			favoritesAdapter.notifyDataSetChanged();
		}
	}

	final void onListItemClick(int position) {
		FileItem item = favorites.get(position);
		// Only the expanded flag changes; the adapter redraws the row from it.
		item.expanded = !item.expanded;
		favoritesAdapter.notifyDataSetChanged();
	}

	final void onHelpItemClick(int position) {
		HelpItem item = helpItems.get(position);
		item.expanded = !item.expanded;
		helpAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemAction(int itemType, FileItem item) {
		// 1 plays as saved, 2 renames, 3 deletes, 4 sets a ringtone, 5 shares and 6 removes a
		// ringtone; other values are ignored.
		switch (itemType) {
		case 1:
			// The stored path ends in .wav, which doPlay adds back.
			doPlay(AudioUtils.stripExtension(item.path), true, null);
			break;
		case 2:
			runOnUiThread(new RenameFavoriteRunnable(this, item));
			break;
		case 3:
			runOnUiThread(new DeleteFavoriteRunnable(this, item));
			break;
		case 4:
			runOnUiThread(new ConfirmSetRingtoneTask(this, item));
			break;
		case 5:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("audio/x-wav");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(appDataDir + item.path)));
			startActivity(Intent.createChooser(share, getStringById(R.string.share)));
			break;
		case 6:
			runOnUiThread(new RemoveRingtoneRunnable(this, item));
			break;
		}
	}

	/**
	 * With set, copies src to dst, adds its audio row (named by dst's folder and file name, as the
	 * media store places files itself) flagged as ringtone or notification, with the sound, and
	 * makes it that default; without, removes the row and the copy.
	 */
	final void exportToMediaStore(String src, String dst, String title, boolean set, boolean ringtone,
			boolean notification) throws IOException {
		Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		File copy = new File(dst);
		// For a dst in ringtonesDir this is "Ringtones/", the relative path matched in the query
		// and stored in the row.
		String folder = copy.getParentFile().getName() + "/";
		Cursor rows = getContentResolver().query(audio, new String[] { BaseColumns._ID },
				MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
				new String[] { copy.getName(), folder }, null);
		// Every row with that name and folder is deleted first, so setting again leaves one row
		// and removing leaves none.
		while (rows != null && rows.moveToNext()) {
			getContentResolver().delete(ContentUris.withAppendedId(audio, rows.getLong(0)), null, null);
		}
		if (rows != null) {
			rows.close();
		}
		if (!set) {
			copy.delete();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, copy.getName());
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
		Uri row = getContentResolver().insert(audio, values);
		// The sound is written twice: to the plain file at dst and into the row's own stream.
		copyFile(src, new FileOutputStream(copy));
		copyFile(src, getContentResolver().openOutputStream(row));
		RingtoneManager.setActualDefaultRingtoneUri(this,
				ringtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION, row);
	}

	private static void copyFile(String src, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(src);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	/** The record-and-play tab. */
	public static final class MainFragment extends Fragment {
		final MainActivity getMainActivity() {
			return (MainActivity) getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MainActivity activity = getMainActivity();
			View view = inflater.inflate(R.layout.main_tab, container, false);
			view.findViewById(R.id.record_button).setOnClickListener(new MainFragmentAltActionClickListener(this));
			activity.effectButton = (Button) view.findViewById(R.id.effect_button);
			activity.effectButton.setOnClickListener(new MainFragmentActionClickListener(this));
			activity.showSelectedEffect();
			view.findViewById(R.id.play_button).setOnClickListener(new PlayToggleClickListener(activity));
			view.findViewById(R.id.stop_play_button).setOnClickListener(new StopClickListener(activity));
			view.findViewById(R.id.save_button).setOnClickListener(new ActivityActionClickListener(activity));
			activity.recordedDuration = (TextView) view.findViewById(R.id.recorded_duration);
			activity.volumeValue = (TextView) view.findViewById(R.id.volume_value);
			SeekBar volume = (SeekBar) view.findViewById(R.id.volume_bar);
			// The bar starts at the volume kept in the activity, so the value survives the view
			// being rebuilt.
			volume.setProgress(activity.recordVolume);
			volume.setOnSeekBarChangeListener(new PitchSeekBarListener(this));
			activity.updateDuration();
			return view;
		}
	}

	/** The favourites tab. */
	public static final class FavoritesFragment extends Fragment {
		final MainActivity getMainActivity() {
			return (MainActivity) getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MainActivity activity = getMainActivity();
			ListView list = (ListView) inflater.inflate(R.layout.favorites_tab, container, false);
			// A new adapter is built over the activity's shared list each time the view is built;
			// refreshList runs afterwards so its notify reaches this adapter.
			activity.favoritesAdapter = new FileListAdapter(activity, R.layout.file_item_row, activity.favorites);
			list.setAdapter(activity.favoritesAdapter);
			list.setOnItemClickListener(new FavoritesItemClickListener(this));
			activity.refreshList();
			return list;
		}
	}

	/** The help tab. */
	public static final class HelpFragment extends Fragment {
		final MainActivity getMainActivity() {
			return (MainActivity) getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MainActivity activity = getMainActivity();
			ListView list = (ListView) inflater.inflate(R.layout.help_tab, container, false);
			// The help items are built once in onCreate, so their expanded state is kept when the
			// view is rebuilt.
			activity.helpAdapter = new HelpAdapter(activity, R.layout.help_item_row, activity.helpItems);
			list.setAdapter(activity.helpAdapter);
			list.setOnItemClickListener(new HelpItemClickListener(this));
			return list;
		}
	}
}
