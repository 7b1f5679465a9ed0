package com.torvonix.activity;

final class TaskCompletionCallback implements com.torvonix.CompletionListener
{
	final MainActivity activity;
	final com.torvonix.WaveRecorder task;

	TaskCompletionCallback(final MainActivity inActivity,
                final com.torvonix.WaveRecorder inTask)
	{
		activity = inActivity;
		task = inTask;
	}

	@Override
	public final void onComplete()
	{
		final boolean wasFailed = task.isFailed();

		activity.recorder = null;
		activity.onDismissed();
		if (!wasFailed)
		{
			activity.runOnUiThread(new ThreadStarterRunnable(this));
		} else
		{
			activity.runOnUiThread(new RecordingErrorRunnable(this));
		}
	}
}
