/*
 * Turns a two-argument callback into a new control list for callbacks.onControlsChange. classId
 * fixes the action at construction, and the untyped arguments are cast to that action's types.
 * Both actions build a new list, so the captured controls list stays as it was.
 */
package app.selvivia.androidtv.ui.takeover

import app.selvivia.androidtv.domain.model.PlayerControlEntry
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks

// Id 0 moves a control from one position to another, the other ids toggle a control.
internal class PlayerControlsReorderHandler(
    private val callbacks: PlayerSettingsCallbacks,
    private val controls: ArrayList<PlayerControlEntry>,
    private val classId: Int,
) : (Any, Any) -> Unit {
    override fun invoke(first: Any, second: Any) {
        when (classId) {
            0 -> move(first as Int, second as Int)
            else -> toggle(first as PlayerControlEntry, second as Boolean)
        }
    }

    private fun toggle(entry: PlayerControlEntry, enabled: Boolean) {
        val onControlsChange = callbacks.onControlsChange
        onControlsChange(
            controls.map {
                // Entries are matched by id and keep their positions; only matching entries get
                // the new enabled value.
                if (it.id == entry.id) PlayerControlEntry(it.id, enabled) else it
            },
        )
    }

    private fun move(from: Int, to: Int) {
        val onControlsChange = callbacks.onControlsChange
        val updated = controls.toMutableList()
        // With [a, b, c], moving from 0 to 2 removes a to give [b, c], then inserts it at 2,
        // giving [b, c, a].
        val moved = updated.removeAt(from)
        updated.add(to, moved)
        onControlsChange(updated)
    }
}
