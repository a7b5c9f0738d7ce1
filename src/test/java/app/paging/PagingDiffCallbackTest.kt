package app.paging

import com.netease.buff.widget.adapter.paging.Extras
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The diff that a paging list runs when a reload replaces its items: rows are matched by key, the
 * footer row by place, and a row is redrawn only when its content or its selection state changed.
 */
class PagingDiffCallbackTest {

    private fun diff(old: List<String>, new: List<String>, oldExtras: List<Extras>, newExtras: List<Extras>,
                     changed: (String, String) -> Boolean = { _, _ -> false }) =
        PagingDiffCallback(old, new, oldExtras, newExtras, hasHeader = true, multiPage = true, genId = { it.substringBefore(':') }, contentChanged = changed)

    @Test
    fun reloadKeepsRowsWithTheirStateAndRedrawsTheOthers() {
        val kept = Extras(selected = true)
        val callback = diff(listOf("a", "b"), listOf("b", "a", "c"), listOf(Extras(), kept), listOf(kept, Extras(), Extras()))

        // Header at 0, items from 1, the footer after the last item (3 before, 4 after).
        assertTrue(callback.areItemsTheSame(0, 0))
        assertTrue(callback.areItemsTheSame(2, 1))
        assertTrue(callback.areItemsTheSame(3, 4))
        assertFalse(callback.areItemsTheSame(3, 3))

        // "b" kept its state: nothing to redraw. "a" got a fresh state: redrawn.
        assertTrue(callback.areContentsTheSame(2, 1))
        assertFalse(callback.areContentsTheSame(1, 2))
    }

    @Test
    fun changedContentIsRedrawnEvenWithTheSameState() {
        val state = Extras()
        val callback = diff(listOf("a:1"), listOf("a:2"), listOf(state), listOf(state), changed = { old, new -> old != new })

        assertTrue(callback.areItemsTheSame(1, 1))
        assertFalse(callback.areContentsTheSame(1, 1))
    }
}
