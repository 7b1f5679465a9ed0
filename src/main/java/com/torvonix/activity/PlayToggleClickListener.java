package com.torvonix.activity;

import android.view.View;

final class PlayToggleClickListener implements View.OnClickListener
{
	final MainActivity activity;
	
	PlayToggleClickListener(final MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
	public final void onClick(View paramView)
	{
		if (!activity.recordedFileExists())
		{
      activity.showRecordingRequired();
		} else
		{
      activity.doPlay2(null,
					false, null);
		}
	}
}
