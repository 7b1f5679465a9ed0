package com.torvonix.activity;

import java.io.File;
import java.io.FilenameFilter;

final class WavFileFilter implements FilenameFilter
{
	final MainActivity activity;
	
	WavFileFilter(final MainActivity inActivity)
	{
		activity = inActivity;
	}
	
	@Override
	public final boolean accept(final File dir,
			final String name)
	{
		return ((name.endsWith(".wav"))
				&& (!name.equals(activity.currentRecordingName)) && (!name
				.equals(activity.rawRecordingName)));
	}
}
