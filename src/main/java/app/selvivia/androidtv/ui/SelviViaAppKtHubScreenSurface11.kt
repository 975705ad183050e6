/*
 * Runs one of six suspend bodies, chosen by classId, and reads container and hub as different
 * types in each case. The cases load hub items, show a floating text context menu until its
 * session ends, hold a basic text menu session, read a DataStore, fetch a hub screen, or emit a
 * held flow value. Each case casts the two fields to the types it needs, so a mismatched pairing
 * fails with ClassCastException. The two context-menu cases suspend on a session channel and undo
 * their setup in finally blocks, so cancellation restores state too.
 */
package app.selvivia.androidtv.ui

import android.os.Looper
import android.view.ActionMode
import androidx.activity.`ComponentDialog$$ExternalSyntheticLambda0`
import androidx.compose.foundation.text.contextmenu.internal.AndroidTextContextMenuToolbarProvider
import androidx.compose.foundation.text.contextmenu.internal.AndroidTextContextMenuToolbarProvider.TextActionModeCallbackImpl
import androidx.compose.foundation.text.contextmenu.internal.AndroidTextContextMenuToolbarProvider.TextContextMenuSessionImpl
import androidx.compose.foundation.text.contextmenu.internal.`AndroidTextContextMenuToolbarProvider$$ExternalSyntheticLambda3`
import androidx.compose.foundation.text.contextmenu.internal.FloatingTextActionModeCallback
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.media3.common.util.`Util$$ExternalSyntheticLambda3`
import app.selvivia.androidtv.TvAppContainer
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.network.BackendHttpClient
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NULL
import kotlin.jvm.internal.Ref
import okhttp3.Request

// Suspend body shared by several lambdas; classId selects which one runs.
class SelviViaAppKtHubScreenSurface11(private val container: Any?, private val hub: Any?, private val classId: Int) : suspend () -> Any? {

    /**
     * This constructor fixes classId to 3 for the DataStore read and leaves container null.
     */
    constructor(dataStore: DataStoreImpl<*>) : this(null, dataStore, 3)

    /**
     * invoke hands straight off to invokeSuspend, which holds every case.
     */
    override suspend fun invoke(): Any? = invokeSuspend()

    @Suppress("UNCHECKED_CAST")
    suspend fun invokeSuspend(): Any? {
        // Case 0 passes the container's genre screen and catalog repositories, with the hub, to
        // loadHubItems and returns its result.
        return when (classId) { 0 -> app.selvivia.androidtv.ui.screens.hub.loadHubItems((container as TvAppContainer).genreScreenRepository, container.catalogRepository, hub as Hub); 1 -> {
          // In case 1, container is the toolbar provider and hub is the data provider whose
          // lambdas are built into the callback.
          val provider = (container as AndroidTextContextMenuToolbarProvider)
          val view = provider.view
          val observer = provider.snapshotStateObserver
          // Create a TextContextMenuSession.
          val session = TextContextMenuSessionImpl()
          val dataProvider = (hub as TextContextMenuDataProvider)
          // When a callback injector is set, its result replaces the built callback; otherwise the
          // built one is used.
          val callback = TextActionModeCallbackImpl(
              session,
              `AndroidTextContextMenuToolbarProvider$$ExternalSyntheticLambda3`(provider, dataProvider, 0),
              `AndroidTextContextMenuToolbarProvider$$ExternalSyntheticLambda3`(provider, dataProvider, 1),
              view
          ).let { provider.callbackInjector?.invoke(it) ?: it }
          // Show the context menu.
          if (Looper.myLooper() != view.handler?.looper) {
              // Off the view's handler thread, the start is posted rather than run. The runnable
              // is created once and cached on the provider, so later calls reuse it.
              provider.startActionModeRunnable.let { runnable -> if (runnable == null) { `Util$$ExternalSyntheticLambda3`(provider, callback, session, 1).also { provider.startActionModeRunnable = it } } else { runnable } }.also(view::post)
          } else {
              (view.startActionMode(FloatingTextActionModeCallback(callback), ActionMode.TYPE_FLOATING)
                  ?: return Unit).also { provider.actionMode = it }
          }
          // receive suspends until something is sent on the session channel. If startActionMode
          // returned null on the view's thread, this point is never reached and Unit is returned
          // at once.
          try {
              // Wait for the context menu to be dismissed by the system.
              session.channel.receive()
          } finally {
              // Shut down the session.
              observer.clear()
              // Finishing follows the same thread rule as starting: a cached finish runnable is
              // posted off the thread, and the mode is finished directly on it.
              if (Looper.myLooper() != view.handler?.looper) {
                  provider.finishActionModeRunnable.let { runnable -> if (runnable == null) { `ComponentDialog$$ExternalSyntheticLambda0`(2, provider).also { provider.finishActionModeRunnable = it } } else { runnable } }.also(view::post)
              } else {
                  provider.actionMode?.finish()
              }
              // A pending start runnable is removed from the view's queue, and actionMode is
              // cleared so the provider keeps no stale mode.
              provider.startActionModeRunnable?.let(view::removeCallbacks)
              provider.actionMode = null
          }
          Unit
        }
 2 -> {
              // Case 2 sets the session on the provider for as long as its channel waits. The
              // finally block resets it to null, on cancellation as well.
              val session = hub as BasicTextContextMenuProvider.SessionImpl
              val provider = container as BasicTextContextMenuProvider
              try {
                  provider.session = session
                  session.channel.receive()
              } finally {
                  provider.session = null
              }
              Unit
          }
 3 -> {
              // Case 3 reads with readDataOrHandleCorruption(true). Any throwable becomes a
              // ReadException carrying the coordinator's version, so a failure is returned as a
              // state and not thrown. The pair's second value is always true.
              val dataStore = hub as DataStoreImpl<*>
              val state: State<*> = try {
                  dataStore.readDataOrHandleCorruption(true) as State<*>
              } catch (e: Throwable) {
                  ReadException<Any?>(e, dataStore.coordinator.getVersion())
              }
              Pair(state, true)
          }
 // Case 4 takes a BackendHttpClient from the builder's method field and requests the hub screen
 // named by hub.
 4 -> ((container as Request.Builder).method as BackendHttpClient).getHubScreen(hub as String)
 else -> {
              // Any other classId emits the value held in ref. The NULL marker becomes a real null
              // before emit, and ref is cleared afterwards so the value is no longer held.
              val ref = hub as Ref.ObjectRef<Any?>
              val collector = container as FlowCollector<Any?>
              val element = ref.element
              collector.emit(if (element === NULL) null else element)
              ref.element = null
              Unit
          } }
    }
}
