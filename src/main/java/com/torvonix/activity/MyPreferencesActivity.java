/*
 * Builds the recording-config choice at run time: "auto" first, then each config
 * WaveRecorder.findViableConfigs returns. The same strings serve as labels and stored values, so
 * MainActivity.onRecordClick receives the config text itself. The button only closes the screen.
 */
package com.torvonix.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.torvonix.WaveRecorder;
import com.torvonix.voice_changer.R;

import java.util.ArrayList;

/**
 * Lets the user choose the recording config: "auto" or one of the configs the hardware takes.
 */
public class MyPreferencesActivity extends PreferenceActivity {
	/**
	 * The key of the list preference in R.xml.preferences, and of the value onRecordClick reads.
	 */
	static final String RECORDING_CONFIG = "recording_config";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		addPreferencesFromResource(R.xml.preferences);
		ArrayList<String> configs = new ArrayList<String>();
		configs.add("auto");
		configs.addAll(WaveRecorder.findViableConfigs());
		String[] choices = configs.toArray(new String[configs.size()]);
		ListPreference config = (ListPreference) findPreference(RECORDING_CONFIG);
		config.setEntries(choices);
		config.setEntryValues(choices);
		findViewById(R.id.preferences_button).setOnClickListener(new PreferencesClickListener(this));
	}

	final void onPreferenceButtonClick() {
		finish();
	}
}
