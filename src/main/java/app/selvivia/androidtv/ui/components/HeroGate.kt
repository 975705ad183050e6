package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.stremio.MetaPreview

// Moved from coil/size/Dimension.kt (library-named file).

/** A preview may take the hero before enrichment only when it carries a logo, description and release info. */
fun hasHeroGateFields(preview: MetaPreview): Boolean =
    !preview.logo.isNullOrBlank() && !preview.description.isNullOrBlank() && !preview.releaseInfo.isNullOrBlank()
