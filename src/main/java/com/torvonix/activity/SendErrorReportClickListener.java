/*
 * Opens a chooser for a share intent carrying an initialization error report, with a fixed
 * recipient and subject. The body is the error message, a newline, then the details. The user
 * picks the sending app from the chooser.
 */
package com.torvonix.activity;

import android.content.Intent;
import android.view.View;

final class SendErrorReportClickListener implements View.OnClickListener {
	private final MobirooActivity activity;
	private final String errorMessage;
	private final String details;
	SendErrorReportClickListener(MobirooActivity activity, String errorMessage, String errorDetails) {
		this.activity = activity;
		this.errorMessage = errorMessage;
		this.details = errorDetails;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { 
		"moberror@mobiroo.com" });
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Initialization Error");
		i.putExtra(android.content.Intent.EXTRA_TEXT, 
		errorMessage + "\n" + details);
		activity.appContext.startActivity(Intent.createChooser(i, "Send error details..."));
	}
}
