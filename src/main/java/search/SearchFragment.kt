/*
 * Lets the user pick an image, opens it as a stream and hands it to the view model's image search,
 * then lists the results or shows a message in the same spot. The picker's callback stores the
 * chosen URI in the view model and calls search, which reads it back from there. The search's
 * success and failure callbacks each start a new task to update the screen. The binding exists
 * only between onCreateView and onDestroyView, so every step that touches views returns early
 * without it.
 */
package search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import app.camera.ui.CameraPreviewFragment
import app.scan.model.ListItem
import app.scan.ui.SearchResultsAdapter
import app.ui2.ViewPool
import com.netease.buff.R
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.databinding.FragmentSearchByImageBinding
import com.netease.buff.image_recognition.response.SearchByImageResponse
import extensions.hide
import extensions.launchTask
import extensions.show
import image.search.SearchImageViewModel
import utils.clicks
import utils.withBackground

/**
 * The image-search page of the camera screen: the user picks a picture, it is uploaded and
 * searched, and the items recognised in it and goods that look alike are listed. A tap opens the
 * goods page.
 */
class SearchFragment : CameraPreviewFragment() {

    companion object {
        fun newInstance() = SearchFragment()
    }

    private val searchViewModel: SearchImageViewModel by viewModels()

    private var binding: FragmentSearchByImageBinding? = null

    /**
     * Registered as a property initializer because the launcher must be registered before the
     * fragment is created. A null URI means the user closed the picker without choosing, so
     * nothing is searched.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { imageUri ->
        if (imageUri == null) return@registerForActivityResult
        searchViewModel.imageUri = imageUri
        search()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSearchByImageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here makes a search that finishes after the view is gone skip its
        // screen update.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.results.layoutManager = GridLayoutManager(requireContext(), 1)
        binding.pickImage.clicks {
            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }

    private fun search() {
        val uri = searchViewModel.imageUri ?: return
        val binding = binding ?: return
        // The results list is hidden while searching so that old results don't stay under the
        // searching message.
        binding.message.text = getString(R.string.search_by_image_searching)
        binding.message.show()
        binding.results.hide()
        lifecycleScope.launchTask {
            // The stream is opened off the main thread; a null stream is reported as "no result"
            // rather than as an error.
            val input = withBackground { requireContext().contentResolver.openInputStream(uri) }
            if (input == null) {
                showMessage(getString(R.string.search_by_image_no_result))
                return@launchTask
            }
            withBackground {
                // The stream is closed as soon as searchImage returns.
                input.use {
                    searchViewModel.searchImage(it, onSuccess = { response ->
                        launchTask { showResults(response) }
                    }, onFailure = { message ->
                        launchTask { showMessage(message) }
                    })
                }
            }
        }
    }

    private fun showMessage(message: String) {
        val binding = binding ?: return
        binding.message.text = message
        binding.message.show()
        binding.results.hide()
    }

    private fun showResults(response: SearchByImageResponse) {
        val binding = binding ?: return
        val data = response.data
        val items = mutableListOf<ListItem>()
        // A recognised item is dropped when goodsInfos has no entry for its goodsId: with items
        // for goods A and B and info only for A, one row is listed.
        val recognised = data.items.mapNotNull { target ->
            data.goodsInfos[target.goodsId]?.let { ListItem.SteamAssetItem(target, it) }
        }
        // Each section gets a header only when it has rows, and when both sections are empty the
        // "no result" message is shown instead.
        if (recognised.isNotEmpty()) {
            items += ListItem.HeaderItem(getString(R.string.search_by_image_recognised))
            items += recognised
        }
        if (data.similarGoods.isNotEmpty()) {
            items += ListItem.HeaderItem(getString(R.string.search_by_image_similar))
            items += data.similarGoods.map { ListItem.GoodsItem(it) }
        }
        if (items.isEmpty()) {
            showMessage(getString(R.string.search_by_image_no_result))
            return
        }
        // The placeholder is appended last, and only when there is at least one result row.
        items += ListItem.PlaceholderItem
        binding.message.hide()
        binding.results.show()
        // A new adapter replaces the previous results on every search, and both kinds of row open
        // the goods page by the goods' id.
        binding.results.adapter = SearchResultsAdapter(
            items,
            ViewPool.create(requireContext()),
            onSteamAssetResultItemClick = { openGoods(it.goodsInfo.id) },
            onGoodsResultItemClick = { openGoods(it.goodsInfo.id) }
        )
    }

    private fun openGoods(goodsId: String) {
        startActivity(MarketGoodsRouter.createIntent(requireContext(), goodsId))
    }
}
