/*
 * Shows a modal message dialog with a confirm button and an ignore button. Each button runs its
 * optional listener and then dismisses the dialog. statusType, compared against the SDKManager
 * status constants, decides whether the status icon, its red colour, the ignore button and the
 * separator are made visible. Back press and outside touches are suppressed, so the buttons are
 * the only way to close it.
 */
package com.lanmedor.sdk.hybrid.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanmedor.sdk.hybrid.rahyab.R;

public class AnnounceDialog extends Dialog {

	private String message;
	private View.OnClickListener confirmListener;
	private View.OnClickListener ignoreListener;
	/**
	 * Only values matching SDKManager.STATUS_OK, STATUS_OVERHEAT, STATUS_LOWVOL or STATUS_PAPERJAM
	 * change any view; every other value leaves the layout's default visibility.
	 */
	private int statusType;

	/**
	 * announce dialog constructor
	 * 
	 * @param context The context of the calling system
	 */
	public AnnounceDialog(Context context, String message, View.OnClickListener confirmListener, int statusType, View.OnClickListener ignoreListener) {
		super(context);
		this.message = message;
		this.confirmListener = confirmListener;
		this.ignoreListener = ignoreListener;
		this.statusType = statusType;
	}

	/**
	 * Left empty so the back key cannot dismiss the dialog; together with
	 * setCanceledOnTouchOutside(false), only the two buttons close it.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Colour 0 is fully transparent, so only the layout's own drawing shows around the
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_announce);
		setCanceledOnTouchOutside(false);

		final View separator = findViewById(R.id.horizontal_separator);
		TextView bodyTextView = (TextView) findViewById(R.id.body_txt);
		bodyTextView.setText(message);

		final Button ignoreButton = (Button) findViewById(R.id.dialog_ignore_button);
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener may be null; either way the dialog dismisses after it runs.
				if (ignoreListener != null)
					ignoreListener.onClick(view);
				dismiss();
			}
		});

		Button confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (confirmListener != null)
					confirmListener.onClick(view);
				dismiss();
			}
		});

		TextView statusIcon = (TextView) findViewById(R.id.status_icon);

		// Example: STATUS_PAPERJAM (5) shows a red icon plus the ignore button and separator.
		// STATUS_LOWVOL (4) shows the same views but keeps the icon's layout colour. STATUS_OK (1)
		// shows only the ignore button and separator.
		switch (statusType) {
			case SDKManager.STATUS_NO_PAPER:
				break;
			case SDKManager.STATUS_OK:
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				break;
			case SDKManager.STATUS_HARDERR:
				break;
			case SDKManager.STATUS_OVERHEAT:
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setTextColor(Color.RED);
				break;
			case SDKManager.STATUS_LOWVOL:
				statusIcon.setVisibility(View.VISIBLE);
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				break;
			case SDKManager.STATUS_PAPERJAM:
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.setTextColor(Color.RED);
				ignoreButton.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
