/*
 * Runs one of several side effects for each emitted element, picked by the int fixed at
 * construction, on a single target whose type depends on that int. Most cases finish at once and
 * return Unit. The data store refresh and the IO context switch may instead return the suspension
 * marker, which must be passed back to the caller. The search case rewrites view model state in a
 * compare-and-set loop, and any other id stores the element in a shared reference and ends
 * collection.
 */
package app.selvivia.androidtv.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.compose.foundation.text.input.internal.Api34StartStylusHandwriting;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.platform.MotionDurationScaleImpl;
import androidx.compose.ui.platform.WeakCache;
import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.Final;

import app.selvivia.androidtv.MainActivity$onCreate$2$1$2$1$2$1;
import app.selvivia.androidtv.ui.components.ModalBackdropDrawable;
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel;
import app.selvivia.androidtv.ui.screens.search.SearchRowState;
import app.selvivia.androidtv.ui.screens.search.SearchUiState;
import app.selvivia.androidtv.ui.screens.search.SearchViewModel;
import app.selvivia.androidtv.utils.CatalogUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref$ObjectRef;

import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;

/** Flow collector shared by several side effects; {@code classId} selects which one runs. */
public final class AppLocaleApplyChangesCollector implements FlowCollector {
    /**
     * Fixed for the collector's lifetime; 0 to 9 select a case in emit, and any other value
     * reaches the capture-and-abort branch.
     */
    public final int classId;
    /**
     * Cast in emit to the type the selected case expects, so a mismatch throws ClassCastException
     * on the first emission.
     */
    public final Object target;

    public AppLocaleApplyChangesCollector(int classId, Object target) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final Object emit(Object element, Continuation continuation) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Unit is returned by each completed effect; only cases 3 and 4 may replace it with the
        // suspension marker.
        Object result = Unit.INSTANCE;
        switch (classId) {
            case 0:
                {
                    // Store the new locale tag and recreate the activity when it changed
                    String tag = (String) element;
                    Activity activity = (Activity) target;
                    String stored = activity.getSharedPreferences("app_locale", 0).getString("locale_tag", "");
                    // A null stored value is compared as the default string; only a differing tag
                    // is written and recreates, so emitting the current tag again does not loop.
                    if (!Intrinsics.areEqual(tag, stored != null ? stored : "")) {
                        activity.getSharedPreferences("app_locale", 0).edit().putString("locale_tag", tag).apply();
                        // apply() writes to disk later, but the in-memory preferences already hold
                        // the new tag when the recreated activity reads them.
                        activity.recreate();
                    }
                    return result;
                }
            case 1:
                {
                    WeakCache cache = (WeakCache) target;
                    // Below API 34 the element is ignored and nothing happens.
                    if (Build.VERSION.SDK_INT >= 34) {
                        Api34StartStylusHandwriting.startStylusHandwriting(cache.getImm(), (View) cache.values);
                    }
                    return result;
                }
            case 2:
                {
                    // The element may be any Number and is narrowed to float before it is written
                    // to the delegate state.
                    float scale = ((Number) element).floatValue();
                    ((MotionDurationScaleImpl) target)._scaleFactor$delegate.setFloatValue(scale);
                    return result;
                }
            case 3:
                {
                    // Refresh the data store cache unless it has already reached its final state
                    DataStoreImpl dataStore = (DataStoreImpl) target;
                    // In the Final state no read is attempted and Unit is returned.
                    if (!(dataStore.inMemoryCache.getCurrentState() instanceof Final)) {
                        Object readResult = DataStoreImpl._access$readDataAndUpdateCache(dataStore, true, continuation);
                        // A suspended read returns the marker so emit resumes later; a completed
                        // read's value is discarded.
                        if (readResult == suspended) {
                            result = readResult;
                        }
                    }
                    return result;
                }
            case 4:
                {
                    boolean enabled = (Boolean) element;
                    // emit waits for the block to finish on the IO scheduler and returns Unit
                    // unless it suspends.
                    Object contextResult = JobKt.withContext(DefaultIoScheduler.INSTANCE,
                            new MainActivity$onCreate$2$1$2$1$2$1((Context) target, enabled, null, 0), continuation);
                    return contextResult == suspended ? contextResult : result;
                }
            case 5:
                {
                    float fade = ((Number) element).floatValue();
                    ModalBackdropDrawable drawable = (ModalBackdropDrawable) target;
                    drawable.fade = fade;
                    // Asks the drawable's callback to redraw with the new fade value.
                    drawable.invalidateSelf();
                    return result;
                }
            case 6:
                {
                    // The function is read from the state on each emission, so a newly stored
                    // callback applies to the next element.
                    Boolean value = (Boolean) element;
                    ((Function1) ((MutableState) target).getValue()).invoke(value);
                    return result;
                }
            // The element is ignored; each emission only invokes the stored callback.
            case 7:
                {
                    ((Function0) target).invoke();
                    return result;
                }
            case 8:
                {
                    // Pair(3, 120) sets railScrollIndex to 3 and railScrollOffset to 120; both are
                    // plain field writes with no notification.
                    Pair position = (Pair) element;
                    int index = ((Number) position.first).intValue();
                    int offset = ((Number) position.second).intValue();
                    HubPosterRowsViewModel model = (HubPosterRowsViewModel) target;
                    model.railScrollIndex = index;
                    model.railScrollOffset = offset;
                    return result;
                }
            case 9:
                {
                    // Drop hidden items from every search row, retrying until the state update succeeds
                    Set hiddenIds = (Set) element;
                    StateFlowImpl uiState = ((SearchViewModel) target)._uiState;
                    Object current;
                    SearchUiState state;
                    ArrayList rows;
                    // Each pass rebuilds rows from a fresh snapshot; compareAndSet fails if
                    // another writer changed the value in between, and the loop retries.
                    do {
                        current = uiState.getValue();
                        state = (SearchUiState) current;
                        Iterable oldRows = state.rows;
                        // Sized to the old row count, or 10 when the rows are not a Collection.
                        rows = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(oldRows, 10));
                        for (SearchRowState row : (Iterable<SearchRowState>) oldRows) {
                            List visible = CatalogUtilsKt.filterHidden(row.items, hiddenIds);
                            // An unfiltered row keeps its original instance, so unchanged rows
                            // stay reference-equal after the update.
                            if (visible.size() != row.items.size()) {
                                row = SearchRowState.copy$default(row, visible);
                            }
                            rows.add(row);
                        }
                    } while (!uiState.compareAndSet(current,
                            SearchUiState.copy$default(state, false, null, null, false, rows, null, false, 0, 0, null,
                            null, 2031)));
                    return result;
                }
            default:
                // Capture the first element and abort the flow
                ((Ref$ObjectRef) target).element = element;
                // The exception carries this collector so the enclosing operator can tell its own
                // abort apart; the captured element stays in the reference.
                throw new AbortFlowException(this);
        }
    }
}
