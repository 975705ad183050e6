package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.MetaPreview

// Moved from coil/size/Dimension.kt (library-named file).

fun SavedCollection.toMetaPreview(): MetaPreview = MetaPreview(
  id = collectionTmdbId.toString(),
  type = "collection",
  name = name,
  poster = poster,
  background = backdrop,
  description = overview,
)
