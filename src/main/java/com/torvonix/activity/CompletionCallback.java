package com.torvonix.activity;

final class CompletionCallback implements com.torvonix.PlaybackListener2
{
	final MainActivity activity;
	final com.torvonix.AudioFilterPlayer task;
	final Runnable runnable;

	CompletionCallback(final MainActivity inActivity,
                final com.torvonix.AudioFilterPlayer inTask, final Runnable inRunnable)
	{
		activity = inActivity;
		task = inTask;
		runnable = inRunnable;
	}

	@Override
	public final void onComplete()
	{
		task.cancel();
		task.release();
		if (runnable != null)
		{
			activity.runOnUiThread(runnable);
		}
	}
}
