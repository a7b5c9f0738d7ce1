/*
 * Glide target that keeps a loading view in step with the image. Loading start shows the loading
 * state, success hides it and sets the drawable, and failure shows the loading-failed text.
 * Clearing only removes the drawable.
 */
package app.jaltavik

import android.content.Context
import android.graphics.drawable.Drawable
import com.netease.buff.databinding.JaltaVikImageBinding
import resources.ResourceIds
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Custom Glide target that updates ImageView and loading states.
 */
internal class JaltaVikImageTarget(
    private val binding: JaltaVikImageBinding,
    private val context: Context
) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        binding.loadingView.hideLoading()
        binding.imageView.setImageDrawable(resource)
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        binding.loadingView.showLoading()
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // Sets null so the view stops holding a drawable Glide may reuse; the loading view is left
        // as it was.
        binding.imageView.setImageDrawable(null)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        binding.loadingView.setFailed(context.getString(ResourceIds.loadingFailed))
    }
}
