package app.selvivia.androidtv.ui.focus

/**
 * Key state of a held-direction glide, read and written by [HorizontalGlideController].
 * Key codes are Compose key codes; [Long.MIN_VALUE] means none.
 */
class GlideMachine {
    /** Directions allowed to glide. */
    var directions: Set<GlideDirection> = emptySet()

    /** Key that started the running glide. */
    var startKeyCode: Long = Long.MIN_VALUE

    /** Key whose release is swallowed because its press landed a glide. */
    var swallowKeyCode: Long = Long.MIN_VALUE

    /** Direction of the running glide, or null when none runs. */
    var gliding: GlideDirection? = null

    /** Whether the present hold has glided. */
    var started: Boolean = false

    /** Ends a running glide: lands it when [snap] is set, else cancels it. No glide: [GlideStep.PASS]. */
    fun endInternally(snap: Boolean): GlideStep {
        if (gliding == null) return GlideStep.PASS
        gliding = null
        return if (snap) GlideStep.LAND_PASS else GlideStep.CANCEL
    }
}
