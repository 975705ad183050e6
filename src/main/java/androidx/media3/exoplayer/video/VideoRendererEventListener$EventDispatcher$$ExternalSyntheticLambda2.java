/*
 * Each instance holds a service, an object and a long for one run. run turns them into an
 * analytics event on the player behind the service. When the object is the player's current video
 * output, run also notifies the player's own listeners.
 */
package androidx.media3.exoplayer.video;

import androidx.media3.common.Format$$ExternalSyntheticLambda0;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.ExoPlayerImpl$ComponentListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener$EventTime;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import coil.request.RequestService;

import org.mozilla.javascript.optimizer.OptRuntime$$ExternalSyntheticLambda0;

public final class VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ RequestService f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ long f$2;

    public /* synthetic */ VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda2(RequestService requestService, Object obj, long j) {
        this.f$0 = requestService;
        this.f$1 = obj;
        this.f$2 = j;
    }

    @Override
    public final void run() {
        // The hardwareBitmapService field must hold an ExoPlayerImpl$ComponentListener, or the
        // cast below throws ClassCastException before any event is sent.
        VideoRendererEventListener videoRendererEventListener = (VideoRendererEventListener) this.f$0.hardwareBitmapService;
        String str = Util.DEVICE_DEBUG_INFO;
        ExoPlayerImpl exoPlayerImpl = ((ExoPlayerImpl$ComponentListener) videoRendererEventListener).this$0;
        DefaultAnalyticsCollector defaultAnalyticsCollector = exoPlayerImpl.analyticsCollector;
        AnalyticsListener$EventTime generateReadingMediaPeriodEventTime = defaultAnalyticsCollector.generateReadingMediaPeriodEventTime();
        // The event time is computed once above, passed to sendEvent and captured here with f$1
        // and f$2, so the callback reports the same time used for sending.
        OptRuntime$$ExternalSyntheticLambda0 optRuntime$$ExternalSyntheticLambda0 = new OptRuntime$$ExternalSyntheticLambda0(generateReadingMediaPeriodEventTime, this.f$1, this.f$2);
        defaultAnalyticsCollector.sendEvent(generateReadingMediaPeriodEventTime, 26, optRuntime$$ExternalSyntheticLambda0);
        // This is a reference comparison, not equals. Analytics always get event 26, but player
        // listeners get it only when f$1 is the exact object set as video output.
        if (exoPlayerImpl.videoOutput == this.f$1) {
            Format$$ExternalSyntheticLambda0 format$$ExternalSyntheticLambda0 = new Format$$ExternalSyntheticLambda0(16);
            exoPlayerImpl.listeners.sendEvent(26, format$$ExternalSyntheticLambda0);
        }
    }
}
