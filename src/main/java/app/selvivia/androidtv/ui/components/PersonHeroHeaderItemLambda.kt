/*
 * Holds four kinds of composable content in one function object, chosen by an integer selector. It
 * composes a person's life dates, one lazy list item, one lazy grid item, or an empty-streams
 * notice. target holds whatever the chosen branch casts to. For branches 0 and 3, index seeds the
 * changed flags; for the lazy branches it is the global item position. The lazy branches find the
 * interval containing that position and call its item content with the offset inside the interval.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListInterval
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridInterval
import androidx.compose.foundation.lazy.grid.LazyGridItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridItemScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import app.selvivia.androidtv.domain.stremio.PersonDetails
import app.selvivia.androidtv.ui.takeover.StreamsEmptyNotice
import okio.internal.EocdRecord

/**
 * type must agree with the runtime class of target, or the branch's cast throws
 * ClassCastException.
 */
internal class PersonHeroHeaderItemLambda(
    private val target: Any,
    private val index: Int,
    // Selects which content this lambda composes.
    private val type: Int
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(composer: GapComposer, p1: Int): Unit {
        when (this.type) {
            0 -> {
                val details = this.target as PersonDetails
                PersonLifeDates(
                    details,
                    composer,
                    Stack.updateChangedFlags(this.index or 1)
                )
            }
            1 -> {
                val provider = this.target as LazyListItemProviderImpl
                // shouldExecute receives the low bit of p1 and whether the low two bits differ
                // from 2. When it returns false, the item group is skipped rather than recomposed.
                if (composer.shouldExecute(p1 and 1, (p1 and 3) != 2)) {
                    val interval = provider.intervalContent.intervals.get(this.index)
                    // The position is converted to one local to the interval. For example, index
                    // 13 in an interval starting at 10 gives localIndex 3.
                    val localIndex = this.index - interval.startIndex
                    (interval.value as LazyListInterval).item.invoke(provider.itemScope, localIndex, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                // Branch 2 works like the list branch, but it passes the single
                // LazyGridItemScopeImpl object as scope and 6 as flags.
                val provider = this.target as LazyGridItemProviderImpl
                if (composer.shouldExecute(p1 and 1, (p1 and 3) != 2)) {
                    val interval = provider.intervalContent.intervals.get(this.index)
                    val localIndex = this.index - interval.startIndex
                    (interval.value as LazyGridInterval).item
                        .invoke(
                            LazyGridItemScopeImpl,
                            localIndex,
                            composer,
                            6
                        )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Every selector other than 0, 1 and 2 lands here, so target must then be an
                // EocdRecord.
                val record = this.target as EocdRecord
                StreamsEmptyNotice(
                    record,
                    composer,
                    Stack.updateChangedFlags(this.index or 1)
                )
            }
        }
    }
}
