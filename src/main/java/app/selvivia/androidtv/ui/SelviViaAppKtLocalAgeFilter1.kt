package app.selvivia.androidtv.ui

import androidx.compose.runtime.compositionLocalOf
import app.selvivia.androidtv.domain.model.AgeFilterMatcher

// Age filter for the composition; by default every title passes.
internal val LocalAgeFilter = compositionLocalOf { AgeFilterMatcher(AgeFilterMatcher.PassThrough) }
