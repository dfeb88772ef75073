// Stand-in for the 2D engine (headless): an image in the app's assets; only its size is read.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.InputStream;

import org.anddev.andengine.util.Debug;

import android.content.Context;
import android.graphics.BitmapFactory;

public class AssetBitmapTextureAtlasSource {
	private int mWidth, mHeight;

	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		try {
			final InputStream in = pContext.getAssets().open(pAssetPath);
			try {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, options);
				// Android sets outWidth and outHeight to -1 when the image cannot be decoded, but
				// this stub clamps such a size to 0.
				mWidth = Math.max(0, options.outWidth);
				mHeight = Math.max(0, options.outHeight);
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			Debug.e("Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
		}
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }
}
