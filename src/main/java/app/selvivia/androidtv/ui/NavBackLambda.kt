package app.selvivia.androidtv.ui

/** Back and trailer navigation actions; [kind] selects which call site this instance serves. */
class NavBackLambda(
    val controller: RootPreservingNavHostController,
    val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                controller.popBackStack()
            }
            // Kinds 1 and 2 lead to the same "trailer_embed" route.
            1 -> RootPreservingNavHostController.`navigate$default`(controller, "trailer_embed", null, 6)
            2 -> RootPreservingNavHostController.`navigate$default`(controller, "trailer_embed", null, 6)
            3 -> {
                controller.popBackStack()
            }
            4 -> {
                // Fall back to the board when there is nothing left to pop.
                if (!controller.popBackStack()) {
                    // This runs only when popBackStack reports that nothing was popped.
                    controller.navigate("board", NavOptionsLambda(0))
                }
                return Unit
            }
            5 -> {
                // Kind 5 goes to "board" with a different option set than the fallback in kind 4.
                val options = NavOptionsLambda(23)
                controller.navigate("board", options)
            }
            else -> {
                // This also covers every kind above 5.
                controller.popBackStack()
            }
        }
        return Unit
    }
}
