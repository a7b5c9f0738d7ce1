package com.netease.buff.inspection.csgo2.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.InspectImageGalleryBinding
import extensions.loadImage
import gallery.GalleryModels
import java.io.Serializable

/**
 * The inspection pictures of one asset, one below the other; a tap on a picture closes the
 * screen. [Params] names the asset and its inspection state; the 3D button opens the asset's 3D
 * inspection ([Inspect3dActivity]).
 */
class InspectImageGalleryActivity : BuffActivity() {

    /** The asset whose inspection is shown, and its inspection state. */
    data class Params(val assetId: String, val classId: String, val inspectState: String?) : Serializable

    private val binding by lazy { InspectImageGalleryBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        @Suppress("UNCHECKED_CAST")
        val pictures = (intent.getSerializableExtra(EXTRA_PICTURES) as? ArrayList<GalleryModels>).orEmpty()
        val urls = pictures.mapNotNull {
            when (it) {
                is GalleryModels.EmojiPreviewParams -> it.url
                is GalleryModels.UrlPreviewParams -> it.url
            }
        }
        binding.images.layoutManager = LinearLayoutManager(this)
        binding.images.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = urls.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    adjustViewBounds = true
                    setOnClickListener { finish() }
                }
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as ImageView).loadImage(urls[position], fitCenter = true)
            }
        }
        val params = intent.getSerializableExtra(EXTRA_PARAMS) as? Params
        binding.inspect3d.setOnClickListener {
            params?.let { startActivity(Inspect3dActivity.createIntent(this, it.assetId, it.classId)) }
        }
    }

    companion object {
        private const val EXTRA_PICTURES = "pictures"
        private const val EXTRA_PARAMS = "params"

        fun createIntent(context: Context, pictures: List<GalleryModels>, params: Params): Intent =
            Intent(context, InspectImageGalleryActivity::class.java)
                .putExtra(EXTRA_PICTURES, ArrayList(pictures))
                .putExtra(EXTRA_PARAMS, params)
    }
}
