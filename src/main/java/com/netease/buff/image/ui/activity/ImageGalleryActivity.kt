package com.netease.buff.image.ui.activity

import android.graphics.Color
import android.os.Bundle
import app.imagegallery.ImageGalleryAdapter
import app.listing.router.GridItemsPagerLaunchable
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.widget.view.BuffViewPager

/**
 * The image gallery: pages full screen through the pictures of its argument
 * ([GridItemsPagerLaunchable.GalleryArgs] under "_arg"), starting at the one asked for; a tap on a
 * picture closes it.
 */
class ImageGalleryActivity : BuffActivity() {

    private val args: GridItemsPagerLaunchable.GalleryArgs by lazy {
        intent.getSerializableExtra("_arg") as GridItemsPagerLaunchable.GalleryArgs
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewPager = BuffViewPager(this).apply {
            id = R.id.viewPager
            setBackgroundColor(Color.BLACK)
        }
        setContentView(viewPager)
        viewPager.adapter = ImageGalleryAdapter(
            this, viewPager, args.params,
            onClickImageFunc = { finish() },
            onFailLoadFileFunc = { toastShort(getString(R.string.gallery_load_failed)) },
            onSuccessLoadFileFunc = {}
        )
        viewPager.currentItem = args.initPosition
    }
}
