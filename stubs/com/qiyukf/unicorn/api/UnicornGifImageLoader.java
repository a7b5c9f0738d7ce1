// Stand-in for the customer-service SDK's GIF loader interface (com.qiyukf.unicorn.api).
package com.qiyukf.unicorn.api;

import android.widget.ImageView;

/** Loads animated images into the SDK's views. */
public interface UnicornGifImageLoader {
    void loadGifImage(String url, ImageView imageView, String imgName);
}
