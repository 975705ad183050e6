package app.selvivia.androidtv.ui.screens.grid

import app.selvivia.androidtv.domain.model.ScreenSpecResult

/** Loads the screen spec (its catalog rows) of a grid or of one grid section. */
typealias GridLoader = suspend () -> ScreenSpecResult

/** Loads the sections of a sectioned grid. */
typealias SectionLoader = suspend () -> Result<List<GridSection>>

/**
 * What feeds the grid screen: either one page loader or a hierarchy of sections with its own
 * loader.
 */
sealed interface GridScreenSource {
  /** Single flat grid fed by one [loader]. */
  data class Single(val loader: GridLoader) : GridScreenSource

  /** Sectioned source; [title] is the root header, sections come from [loader]. */
  data class Sectioned(val title: String, val loader: SectionLoader) : GridScreenSource
}
