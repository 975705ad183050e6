package app.selvivia.androidtv.ui

/** Which library list is shown. The objects' JVM names are the `LibraryFilter$Movies` etc. of the older Java renderings. */
sealed class LibraryFilter {
    data object Movies : LibraryFilter()
    data object Series : LibraryFilter()
    data object MyWatchlists : LibraryFilter()
    data object WatchHistory : LibraryFilter()
}

/** Library sort order. */
sealed class LibrarySort {
    data object DateAdded : LibrarySort()
    data object LastWatched : LibrarySort()
}
