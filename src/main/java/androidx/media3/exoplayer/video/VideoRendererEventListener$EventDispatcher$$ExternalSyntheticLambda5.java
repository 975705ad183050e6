/*
 * Runs one of two analytics reports on the player behind the captured service, chosen by which
 * constructor built the instance. Both branches resolve the component listener in
 * hardwareBitmapService and take the player's analytics collector. Each then builds an event time
 * for the media period held by the collector's queue tracker and sends a fixed event id with a
 * callback built from a fixed int.
 */
package androidx.media3.exoplayer.video;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayerImpl$ComponentListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener$EventTime;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector$$ExternalSyntheticLambda2;
import androidx.media3.exoplayer.source.MediaSource$MediaPeriodId;

import coil.request.RequestService;

public final class VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda5 implements Runnable {
    /**
     * This is 0 for the (RequestService, int, long) constructor and 1 for the (RequestService,
     * long, int) one, and run switches on it.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ RequestService f$0;

    public /* synthetic */ VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda5(RequestService requestService, int i, long j) {
        this.$r8$classId = 0;
        this.f$0 = requestService;
    }

    @Override
    public final void run() {
        int i = this.$r8$classId;
        RequestService requestService = this.f$0;
        switch (i) {
            case 0:
                VideoRendererEventListener videoRendererEventListener = (VideoRendererEventListener) requestService.hardwareBitmapService;
                String str = Util.DEVICE_DEBUG_INFO;
                DefaultAnalyticsCollector defaultAnalyticsCollector = ((ExoPlayerImpl$ComponentListener) videoRendererEventListener).this$0.analyticsCollector;
                // The tracker field is cast to MediaSource$MediaPeriodId, so it must hold one or
                // null, and any other type throws ClassCastException.
                AnalyticsListener$EventTime generateEventTime = defaultAnalyticsCollector.generateEventTime((MediaSource$MediaPeriodId) defaultAnalyticsCollector.mediaPeriodQueueTracker.TINT_COLOR_CONTROL_STATE_LIST);
                defaultAnalyticsCollector.sendEvent(generateEventTime, 1018, new DefaultAnalyticsCollector$$ExternalSyntheticLambda2(7));
                return;
            // This branch is reached for every id other than 0. The constructors only ever set 1,
            // which gives event 1021 with callback int 8 instead of event 1018 with 7.
            default:
                VideoRendererEventListener videoRendererEventListener2 = (VideoRendererEventListener) requestService.hardwareBitmapService;
                String str2 = Util.DEVICE_DEBUG_INFO;
                DefaultAnalyticsCollector defaultAnalyticsCollector2 = ((ExoPlayerImpl$ComponentListener) videoRendererEventListener2).this$0.analyticsCollector;
                AnalyticsListener$EventTime generateEventTime2 = defaultAnalyticsCollector2.generateEventTime((MediaSource$MediaPeriodId) defaultAnalyticsCollector2.mediaPeriodQueueTracker.TINT_COLOR_CONTROL_STATE_LIST);
                defaultAnalyticsCollector2.sendEvent(generateEventTime2, 1021, new DefaultAnalyticsCollector$$ExternalSyntheticLambda2(8));
                return;
        }
    }

    /**
     * Argument order alone selects branch 1 of run.
     */
    public /* synthetic */ VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda5(RequestService requestService, long j, int i) {
        this.$r8$classId = 1;
        this.f$0 = requestService;
    }
}
