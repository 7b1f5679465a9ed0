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
	public final boolean accept(final File paramFile,
			final String paramString)
	{
		return ((paramString.endsWith(".wav"))
				&& (!paramString.equals(activity.currentRecordingName)) && (!paramString
				.equals(activity.rawRecordingName)));
	}
}
