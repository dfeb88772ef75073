// Stand-in for the smart-image library's task: gets the image's Bitmap and hands it to the main thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class SmartImageTask implements Runnable {
  public interface OnCompleteHandler {
    void onComplete(Bitmap bitmap);
  }

  private final Context context;
  private final SmartImage image;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private volatile boolean cancelled;
  private OnCompleteHandler onComplete;

  public SmartImageTask(Context context, SmartImage image) {
    this.context = context;
    this.image = image;
  }

  public void setOnCompleteHandler(OnCompleteHandler handler) {
    this.onComplete = handler;
  }

  /** Nothing is delivered after this. */
  public void cancel() {
    cancelled = true;
  }

  @Override
  public void run() {
    Bitmap bitmap = null;
    // A null image or a failing getBitmap still delivers a null bitmap here; the library's task
    // delivers nothing for a null image.
    if (image != null && !cancelled) {
      try {
        bitmap = image.getBitmap(context);
      } catch (RuntimeException e) {
        bitmap = null;
      }
    }
    final Bitmap result = bitmap;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!cancelled && onComplete != null) {
          onComplete.onComplete(result);
        }
      }
    });
  }
}
