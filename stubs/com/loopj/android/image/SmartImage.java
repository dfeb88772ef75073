// Stand-in for the smart-image library: an image source that yields a Bitmap.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
  Bitmap getBitmap(Context context);
}
