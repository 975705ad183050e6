package app.selvivia.androidtv.ui.screens.search

import androidx.emoji2.text.EmojiProcessor
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.selvivia.androidtv.data.MetaRepository

class SearchViewModelFactory(
    private val addonRepository: EmojiProcessor,
    private val metaRepository: MetaRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and always builds a SearchViewModel, so the cast holds only when that
        // class is requested.
        @Suppress("UNCHECKED_CAST")
        return SearchViewModel(addonRepository, metaRepository) as T
    }
}
