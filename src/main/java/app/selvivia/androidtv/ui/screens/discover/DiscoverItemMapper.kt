/*
 * Small function values: a catalog's label, a string returned unchanged, a no-op for previews, and
 * a preview's type with its age.
 */
package app.selvivia.androidtv.ui.screens.discover

import app.selvivia.androidtv.domain.stremio.MetaPreview

internal val catalogLabel: (CatalogOption) -> String = { it.label }

internal val stringIdentity: (String) -> String = { it }

internal val metaPreviewIgnored: (MetaPreview) -> Unit = {}

/** Content type and derived age of a preview. */
internal val metaPreviewTypeAge: (MetaPreview) -> Pair<String?, Int?> = { it.type to it.derivedAge }
