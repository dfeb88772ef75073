/*
 * Builds the SDK's custom dialog from the belnelor_dialog layout. The Builder collects texts,
 * listeners and an optional ProfileImage. create inflates the layout, fills in or hides each view,
 * and starts the picture download on a new thread. The dialog keeps that download task so that
 * onStop can cancel it.
 */
package com.belnelor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.R;
import com.belnelor.view.ProfileImage;
import com.loopj.android.image.SmartImageTask;

/** The SDK's dialog: a title, a message, an optional profile picture and up to two buttons. */
public class BelnelorDialog extends Dialog {
	/**
	 * Set only by Builder.create when an image was given; null otherwise and after onStop.
	 */
	private SmartImageTask imageTask;

	public BelnelorDialog(Context context) {
		super(context);
	}

	@Override
	protected void onStop() {
		// A picture still downloading is not set on a closed dialog.
		if (imageTask != null) {
			imageTask.cancel();
			// Clearing the field keeps a later stop from cancelling the same task again.
			imageTask = null;
		}
		super.onStop();
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private ProfileImage image;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setImage(ProfileImage image) {
			this.image = image;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public BelnelorDialog create() {
			final BelnelorDialog dialog = new BelnelorDialog(context);
			// A window feature has to be requested before setContentView, which is why this call
			// comes first.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.belnelor_dialog, null);
			dialog.setContentView(layout);

			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.message);
			// A null message hides the view so that it takes no space. An empty string still shows
			// an empty line.
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			// Each button is bound to its dialog constant, which is what its listener receives as
			// which.
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			final ImageView imageView = (ImageView) layout.findViewById(R.id.smartImage);
			// The picture stays hidden unless a bitmap arrives. A failed or undecodable download
			// leaves it hidden.
			imageView.setVisibility(View.GONE);
			if (image != null) {
				// The task is stored on the dialog before the thread starts, so a dialog stopped
				// during the download can cancel it.
				dialog.imageTask = new SmartImageTask(context, image);
				dialog.imageTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
					@Override
					public void onComplete(Bitmap bitmap) {
						// ProfileImage gives null on a missing URL, a non-200 response or an
						// unreadable image.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setVisibility(View.VISIBLE);
						}
					}
				});
				new Thread(dialog.imageTask).start();
			}
			return dialog;
		}

		/** A button without text is hidden; one without a listener just closes the dialog. */
		private void bindButton(final BelnelorDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button; an empty string shows a blank button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						// With a listener set, the dialog is not dismissed here, so the listener
						// must dismiss it itself if it should close.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
