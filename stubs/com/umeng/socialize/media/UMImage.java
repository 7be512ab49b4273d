// Stand-in for the UMeng share SDK (com.umeng.socialize.media): an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap mBitmap;

    /** The bitmap may be null. */
    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
