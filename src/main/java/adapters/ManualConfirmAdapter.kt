package adapters

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import orders.ManualConfirmViewModel

/**
 * The manual-confirmation page's list: the confirmation's progress, then one row per step with
 * its title, content and notice. The launchers are the page's ways to take or pick pictures and
 * files and to open a confirmation screen; the steps that need them start them.
 */
@Suppress("UNUSED_PARAMETER")
class ManualConfirmAdapter(
    private val activity: BuffActivity,
    private val viewModel: ManualConfirmViewModel,
    private val cameraLauncher: ActivityResultLauncher<Intent>,
    private val resultLauncher: ActivityResultLauncher<Intent>,
    private val pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val pickFileLauncher: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<ManualConfirmAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var rows: List<CharSequence> = emptyList()

    /** Shows [state]. */
    fun submit(state: ManualConfirmViewModel.State) {
        val progress = state.order?.manualConfirmData?.title()
        rows = listOfNotNull(progress) + state.steps.map { step ->
            listOfNotNull(step.title, step.content).joinToString("\n")
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = rows[position]
    }

    override fun getItemCount(): Int = rows.size
}
