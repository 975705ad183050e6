package app.selvivia.androidtv

import android.app.Application
import android.content.ComponentCallbacks2
import android.os.SystemClock

import app.selvivia.androidtv.playback.trickplay.TrickplayCache
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.CrashReporter

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder

import java.io.File
import kotlinx.coroutines.cancel

class SelviViaApplication : Application(), ImageLoaderFactory {
    companion object {
        /** Whether the splash animates, from the show_splash_on_start preference */
        var shouldAnimateSplash = true
        /** Whether the startup splash should show at all this launch */
        var shouldShowSplash = true
        /** Captured at class-load time */
        val processStartTime: Long = SystemClock.elapsedRealtime()
    }

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var container: TvAppContainer
    lateinit var crashReporter: CrashReporter

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                add(SvgDecoder.Factory())
                add(BlurredArtCacheInterceptor(this@SelviViaApplication))
                add(HealUndecodableImagesInterceptor())
            }
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        // Installed before the container is built, so a crash while constructing it also reaches
        // the reporter.
        crashReporter = CrashReporter(File(filesDir, "crash_reports"), processStartTime).also { reporter ->
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            // Route uncaught exceptions through the crash reporter,
            // which also gets the previously installed handler.
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                reporter.handleCrash(thread, throwable, previous)
            }
        }
        container = TvAppContainer(this)
        // The LAN remote: listen on a free port and advertise it over NSD.
        container.remoteAdvertiser.register(container.remoteServer.start())
        // Defaults to true when the preference has never been written.
        shouldAnimateSplash = getSharedPreferences("app_startup", MODE_PRIVATE)
            .getBoolean("show_splash_on_start", true)
    }

    /**
     * Stops the LAN remote's listener, which otherwise holds one of the IO threads for good, and the
     * container's jobs (its store collectors, Watch Next, refreshes), which would go on beside the next
     * Application's where one process hosts several, as the test host does.
     */
    override fun onTerminate() {
        container.remoteServer.stop()
        container.applicationScope.cancel()
        super.onTerminate()
    }

    /**
     * Clears the trickplay cache on every trim level except
     * UI_HIDDEN.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLog.w(
            "Lifecycle",
            "onTrimMemory level=$level",
            null
        )
        if (level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // Clearing entries and zeroing totalBytes under one lock keeps the byte count matching
            // the empty map for other code holding the same lock.
            synchronized(TrickplayCache.shared) {
                TrickplayCache.shared.entries.clear()
                TrickplayCache.shared.totalBytes = 0L
            }
        }
    }
}
