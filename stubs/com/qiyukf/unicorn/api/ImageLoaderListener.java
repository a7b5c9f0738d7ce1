// Stand-in for the customer-service SDK's image load listener (com.qiyukf.unicorn.api).
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/** Receives the result of an image load started by the SDK. */
public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
