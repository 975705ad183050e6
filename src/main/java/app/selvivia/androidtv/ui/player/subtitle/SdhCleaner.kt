package app.selvivia.androidtv.ui.player.subtitle

import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

/**
 * Removes SDH / HI (hard-of-hearing) annotations from subtitle cues.
 *
 * Cleaning rules:
 *   - `[...]` / `［...］` and `(...)` / `（...）` (sound effects, music, descriptions)
 *   - `♪...♪` spans and any remaining `♪` notes
 *   - leading speaker labels `NAME:` or `- NAME:`
 *   - collapse multiple spaces, trim whitespace
 *   - drop lines that cleaning changed and that no longer contain a letter or digit
 *   - drop cues that become empty after cleaning
 *
 * Timing is untouched: cleaned cues are rebuilt via buildUpon and the group keeps
 * its presentation time.
 */
internal object SdhCleaner {
    /**
     * The lazy `.*?` stops at the first closing bracket, so "[a] hi [b]" leaves " hi ". Either
     * bracket width closes either opening, and there is no nesting: "[a [b] c]" leaves " c]".
     */
    private val BRACKET_PATTERN = Regex("[\\[［].*?[]］]")
    private val PAREN_PATTERN = Regex("[(（].*?[)）]")
    /**
     * Whole `♪...♪` spans go first. Stripping single notes first would leave the lyrics between
     * them, and "♪ la la ♪ Hi" becomes " Hi" only in this order.
     */
    private val MUSIC_WRAP_PATTERN = Regex("♪.*?♪")
    private val MUSIC_NOTE_PATTERN = Regex("♪")
    // Speaker label: "NAME:" or "- NAME:" (optional hyphen, upper-case Latin name, colon).
    // Matched at a line start; stripped but the line content is kept.
    private val SPEAKER_LABEL_PATTERN = Regex("^\\s*(-\\s*)?[A-Z][A-Z .'\\d-]+:\\s*")
    // Collapse an internal run of spaces.
    private val MULTI_SPACE_PATTERN = Regex(" {2,}")

    /** Clean all cues in a group, returning a new group (or the group itself when it has no cues). */
    fun cleanCueGroup(group: CueGroup): CueGroup {
        // An empty group is returned as the same instance. Cues that clean to nothing are dropped,
        // so a returned group can be empty while keeping the presentation time.
        val cues = group.cues
        if (cues.isEmpty()) return group
        val out = ArrayList<Cue>(cues.size)
        for (cue in cues) {
            val text = cue.text
            if (text == null) {
                // Cues without text (e.g. bitmap cues) are kept unchanged.
                out.add(cue)
                continue
            }
            val cleaned = cleanCueText(text.toString())
            if (cleaned != null) {
                out.add(cue.buildUpon().setText(cleaned).build())
            }
        }
        return CueGroup(out, group.presentationTimeUs)
    }

    /** Clean one cue's text. Returns null when nothing useful remains. */
    private fun cleanCueText(raw: String): String? {
        val lines = raw.split("\n")
        val kept = ArrayList<String>(lines.size)
        for (line in lines) {
            // Remove music, bracketed and parenthesized annotations inside the line.
            var l = line
            l = MUSIC_WRAP_PATTERN.replace(l, "")
            l = MUSIC_NOTE_PATTERN.replace(l, "")
            l = BRACKET_PATTERN.replace(l, "")
            l = PAREN_PATTERN.replace(l, "")

            // Strip a leading speaker label ("NAME:" or "- NAME:").
            l = SPEAKER_LABEL_PATTERN.replace(l) { "" }
            // This is compared before spaces are collapsed and trimmed, so whitespace-only edits
            // don't count as a change. A plain "..." line is kept, but "[sigh] ..." becomes "..."
            // and is dropped.
            val changed = l != line
            l = MULTI_SPACE_PATTERN.replace(l, " ")
            l = l.trim()

            // Drop empty lines, and lines that cleaning changed and that are left without
            // any letter or digit.
            if (l.isEmpty()) continue
            if (changed && l.none { it.isLetterOrDigit() }) continue
            kept.add(l)
        }
        val joined = kept.joinToString("\n")
        if (kept.isEmpty() || joined.isBlank()) return null
        return joined
    }
}
