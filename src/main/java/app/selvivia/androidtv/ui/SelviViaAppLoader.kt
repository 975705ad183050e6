package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.stremio.MetaPreview

/** Loads one page of items for a grid section. */
typealias SelviViaAppLoader = suspend (Int) -> List<MetaPreview>
