package app.selvivia.androidtv.ui.components

/**
 * What a layout settings drawer edits: a sidebar screen, a hub or a drill-in family, shown as
 * [title], with its stored layout [currentValue]. Shared surfaces name their publisher in
 * [attributedTo].
 */
data class LayoutSettingsTarget(
    val kind: Kind,
    val id: Int,
    val title: String,
    val currentValue: String?,
    val isShared: Boolean = false,
    val attributedTo: String? = null,
) {
    enum class Kind { Screen, Hub, DrillIn }

    /** Key under which a surface keeps its focus anchor across a layout swap. */
    val anchorKey: String get() = "${kind.name.lowercase()}:$id"
}
