/*
 * Describes one title to enrich, its wanted videos, and whether full metadata is wanted.
 */
package app.selvivia.androidtv.data

data class CwNeed(
    val type: String,
    val id: String,
    val videoIds: List<String>,
    val wantFull: Boolean,
)
