// Stand-in for the customer-service SDK's image loader interface (com.qiyukf.unicorn.api): the app
// supplies the loader that the SDK's screens load pictures with.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/** Loads images for the SDK. */
public interface UnicornImageLoader {
    /** The bitmap if it can be had at once, else null. */
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
