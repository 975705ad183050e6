package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.DrillInFamily

import okhttp3.Request

/**
 * Deferred actions:
 * - class id 0: navigate to the companies drill-in route
 * - class id 1: build a request deleting a saved collection on the backend
 * - class id 2: clear a person's focus state and invoke a completion callback
 */
class SelviViaDeferredAction(
    private val p0: Any?,
    private val p1: Int,
    private val p2: Any?,
    private val classId: Int,
) : () -> Any? {
    /**
     * Token is stored as p0, id as p1 and syncId as p2, and the class id is fixed to 1. The casts
     * in invoke depend on this order.
     */
    constructor(id: Int, syncId: String, token: String) : this(token, id, syncId, 1)

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val nav = p0 as RootPreservingNavHostController
                val id = p2 as String
                nav.navigate(drillInRoute(DrillInFamily.Companies, p1.toString(), id))
                return Unit
            }
            1 -> {
                val syncId = p2 as String
                val token = p0 as String
                // This branch only builds the Request, and the caller must execute it. The other
                // branches return Unit.
                return Request.Builder()
                    .url("${"https://api.service.example".trimEnd('/')}/sync/$syncId/saved-collection/$p1")
                    .addHeader("Authorization", "Bearer $token")
                    .delete()
                    .build()
            }
            else -> {
                val vm = p0 as FocusStateViewModel
                @Suppress("UNCHECKED_CAST")
                val onComplete = p2 as () -> Unit
                // Saved and live state for the same id are both cleared before the callback runs.
                vm.savedStateHandle.remove<Any>("person_focus_state:$p1")
                vm._personLiveStates.remove(p1)
                onComplete()
                return Unit
            }
        }
    }
}
