package app.selvivia.androidtv.playback

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

import app.selvivia.androidtv.ui.player.selectedFormat
import app.selvivia.androidtv.ui.player.subtitle.AssDrawingPathFilterKt.ASS_DRAWING_PATH
import app.selvivia.androidtv.ui.player.subtitle.AssDrawingPathFilterKt.ASS_OVERRIDE_BLOCK
import app.selvivia.androidtv.utils.AppLog

/** Player listener of [TrackController]: cleans up embedded subtitle cues and logs track changes. */
internal class TrackControllerPlayerListener(private val controller: TrackController) : Player.Listener {
    /**
     * Order matters: drawing cues are dropped first, then override tags are stripped, then short
     * positioned cues are filtered. A group is always published, so an empty group clears the
     * subtitles on screen.
     */
    override fun onCues(group: CueGroup) {
        val allCues = group.cues
        if (allCues.isNotEmpty()) {
            val total = allCues.size
            val textCount = allCues.count { it.text != null }
            // Any cue without text counts as a bitmap cue. The two counts always add up to the
            // total.
            val bitmapCount = allCues.count { it.text == null }
            AppLog.w("SdhDebug", "onCues: $total cues (text=$textCount, bitmap=$bitmapCount)", null)
            // Log each cue briefly so we can see the text content
            if (total <= 10) {
                allCues.forEachIndexed { i, cue ->
                    val text = cue.text
                    if (text != null) {
                        AppLog.w("SdhDebug", "  cue[$i] TEXT: \"$text\"", null)
                    } else {
                        AppLog.w("SdhDebug", "  cue[$i] BITMAP (image-based, unclenable)", null)
                    }
                }
            }

            // Scan raw cue text for ASS/SSA leaks before any filter.
            var assTagSuspect = 0
            var assDrawSuspect = 0
            var dumpedCount = 0
            allCues.forEachIndexed { cueIdx, cue ->
                val s = cue.text?.toString() ?: return@forEachIndexed
                val drawHit = ASS_DRAWING_PATH.containsMatchIn(s)
                val tagHit = s.contains('{')
                val backslashHit = s.contains('\\')
                val colorHit = s.contains("&H", ignoreCase = true)
                if (drawHit) assDrawSuspect++
                if (tagHit || backslashHit || colorHit || drawHit) {
                    assTagSuspect++
                    if (dumpedCount < 5) { // only the first five suspects are dumped
                        dumpedCount++
                        val tags = buildString {
                            if (tagHit) append("{")
                            if (backslashHit) append("\\")
                            if (colorHit) append("&H")
                            if (drawHit) append("draw")
                        }
                        // Each logged preview is capped at 200 characters plus an ellipsis, so one
                        // long drawing cue cannot flood the log.
                        val preview = if (s.length > 200) s.take(200) + "…" else s
                        AppLog.w(
                            "AnimeSubDebug",
                            "  cue[$cueIdx] SUSPECT[$tags] len=${s.length} pos=${cue.position} line=${cue.line} text=\"$preview\"",
                            null,
                        )
                    }
                }
            }
            AppLog.w(
                "AnimeSubDebug",
                "onCues: total=$total suspects=$assTagSuspect draw=$assDrawSuspect (drawn cues filtered out)",
                null,
            )
        }

        // Drop ASS drawing cues (vector shapes) before stripping override
        // blocks; once the tags are gone the drawing coordinates would be
        // left behind as loose characters that look like real text.
        val drawFiltered = allCues.filterNot { cue ->
            val s = cue.text?.toString() ?: return@filterNot false
            ASS_DRAWING_PATH.containsMatchIn(s)
        }
        val drawDropped = allCues.size - drawFiltered.size
        // A new CueGroup is built only when something was dropped. Otherwise the original group
        // passes through unchanged.
        val postDraw = if (drawDropped > 0) {
            androidx.media3.common.text.CueGroup(
                drawFiltered,
                group.presentationTimeUs,
            )
        } else group

        // Cue text normalizer — strip ASS override blocks left inline in the
        // cue text, turn ASS hard line-breaks (\N) into real newlines and
        // \h / \n into spaces.
        val mappedCues = postDraw.cues.map { cue ->
            val text = cue.text?.toString() ?: return@map cue
            // A cue with no backslash or brace has nothing to clean, so the same instance is
            // returned untouched.
            if ('\\' !in text && '{' !in text) return@map cue
            val cleaned = text
                .replace(ASS_OVERRIDE_BLOCK, "")
                .replace("\\N", "\n")
                .replace("\\h", " ")
                .replace("\\n", " ")
            // Cleaned cues are rebuilt with the new text (a text cue carries no bitmap). Cues
            // whose text did not change keep their original instance.
            if (cleaned == text) cue
            else cue.buildUpon().setText(cleaned).build()
        }
        // This is element-wise list equality, so a fresh group is only created when at least one
        // cue was rewritten.
        val normalized = if (mappedCues != postDraw.cues) {
            androidx.media3.common.text.CueGroup(
                mappedCues,
                postDraw.presentationTimeUs,
            )
        } else postDraw

        // SDH filter — when the cue has an explicit position or line AND the
        // text is ≤2 characters, drop it.
        val positioned = normalized.cues.count { cue ->
            cue.position != Cue.DIMEN_UNSET.toFloat() ||
                cue.line != Cue.DIMEN_UNSET.toFloat()
        }
        val totalCues = normalized.cues.size
        // Each positioned cue counts once, whatever its length. For example, 12 positioned cues
        // including three one-character ones lose those three. With only 9 positioned cues,
        // nothing is dropped.
        val filtered = if (positioned >= 10) {
            // Only filter when at least 10 cues are positioned.
            val stripped = normalized.cues.filterNot { cue ->
                val tx = cue.text
                // Length is measured after normalization, so "\N" is already a single newline
                // here. Cues without text, such as bitmap cues, are never dropped.
                tx != null && tx.length <= 2 && (
                    cue.position != Cue.DIMEN_UNSET.toFloat() ||
                        cue.line != Cue.DIMEN_UNSET.toFloat()
                    )
            }
            if (stripped.size != totalCues) {
                CueGroup(stripped, normalized.presentationTimeUs)
            } else {
                normalized
            }
        } else {
            normalized
        }

        // This is the only place the embedded cues are published, and it runs once per onCues
        // call.
        controller._embeddedCueGroup.value = filtered
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Log every text track the player currently exposes and whether it is selected.
        val textGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
        AppLog.w("AnimeSubDebug", "onTracksChanged: ${textGroups.size} TEXT groups", null)
        tracks.groups.forEachIndexed { g, group ->
            if (group.type != C.TRACK_TYPE_TEXT) return@forEachIndexed
            for (t in 0 until group.length) {
                val selected = group.isTrackSelected(t)
                val f = group.getTrackFormat(t)
                val sel = if (selected) "*" else " "
                AppLog.w(
                    "AnimeSubDebug",
                    "  $sel track g=$g t=$t mime=${f.sampleMimeType} codecs=${f.codecs} " +
                        "lang=${f.language} label='${f.label}' selFlags=${f.selectionFlags} " +
                        "roleFlags=${f.roleFlags}",
                    null,
                )
            }
        }
        // Log every audio track and whether it is selected.
        tracks.groups.forEachIndexed { g, group ->
            if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
            for (t in 0 until group.length) {
                val f = group.getTrackFormat(t)
                val selected = group.isTrackSelected(t)
                val sel = if (selected) "*" else " "
                AppLog.w(
                    "AudioTrackDebug",
                    "  $sel track g=$g t=$t mime=${f.sampleMimeType} lang=${f.language} " +
                        "ch=${f.channelCount} label='${f.label}' roleFlags=${f.roleFlags}",
                    null,
                )
            }
        }
        // Both fields are refreshed on every track change, after all the logging above.
        controller.session.currentTracks = tracks
        controller.session.latestVideoFormat = tracks.selectedFormat(C.TRACK_TYPE_VIDEO)
    }

}
