/*
 * Reports decoder counters to the player's analytics collector in one of two ways, chosen by the
 * int passed at construction. Either branch resolves the player through the component listener in
 * the captured service's hardwareBitmapService field. It then builds an event time and sends a
 * fixed event id with a callback capturing that time and the counters.
 */
package androidx.media3.exoplayer.video;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.ExoPlayerImpl$ComponentListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener$EventTime;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector$$ExternalSyntheticLambda2;
import androidx.media3.exoplayer.source.MediaSource$MediaPeriodId;

import coil.request.RequestService;

import okhttp3.internal.Util$$ExternalSyntheticLambda0;

public final class VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda7 implements Runnable {
    /**
     * This is taken directly from the constructor's last argument: 0 selects the first branch of
     * run and any other value selects the second.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ RequestService f$0;
    public final /* synthetic */ DecoderCounters f$1;

    public /* synthetic */ VideoRendererEventListener$EventDispatcher$$ExternalSyntheticLambda7(RequestService requestService, DecoderCounters decoderCounters, int i) {
        this.$r8$classId = i;
        this.f$0 = requestService;
        this.f$1 = decoderCounters;
    }

    @Override
    public final void run() {
        int i = this.$r8$classId;
        RequestService requestService = this.f$0;
        DecoderCounters decoderCounters = this.f$1;
        switch (i) {
            case 0:
                VideoRendererEventListener videoRendererEventListener = (VideoRendererEventListener) requestService.hardwareBitmapService;
                String str = Util.DEVICE_DEBUG_INFO;
                ExoPlayerImpl exoPlayerImpl = ((ExoPlayerImpl$ComponentListener) videoRendererEventListener).this$0;
                // This throws NullPointerException if the listener's outer player reference is
                // null, before the collector is touched.
                exoPlayerImpl.getClass();
                DefaultAnalyticsCollector defaultAnalyticsCollector = exoPlayerImpl.analyticsCollector;
                // Case 0 times the event against the media period currently being read, while the
                // other branch uses the period held by the queue tracker.
                AnalyticsListener$EventTime generateReadingMediaPeriodEventTime = defaultAnalyticsCollector.generateReadingMediaPeriodEventTime();
                defaultAnalyticsCollector.sendEvent(generateReadingMediaPeriodEventTime, 1015, new DefaultAnalyticsCollector$$ExternalSyntheticLambda2(generateReadingMediaPeriodEventTime, decoderCounters, 18));
                return;
            default:
                synchronized (decoderCounters) {
                }
                VideoRendererEventListener videoRendererEventListener2 = (VideoRendererEventListener) requestService.hardwareBitmapService;
                String str2 = Util.DEVICE_DEBUG_INFO;
                DefaultAnalyticsCollector defaultAnalyticsCollector2 = ((ExoPlayerImpl$ComponentListener) videoRendererEventListener2).this$0.analyticsCollector;
                // The tracker field is cast to MediaSource$MediaPeriodId, and a value of another
                // type throws ClassCastException here.
                AnalyticsListener$EventTime generateEventTime = defaultAnalyticsCollector2.generateEventTime((MediaSource$MediaPeriodId) defaultAnalyticsCollector2.mediaPeriodQueueTracker.TINT_COLOR_CONTROL_STATE_LIST);
                // The callback captures the same event time passed to sendEvent, together with the
                // counters object itself, tagged 11.
                defaultAnalyticsCollector2.sendEvent(generateEventTime, 1020, new Util$$ExternalSyntheticLambda0(generateEventTime, decoderCounters, 11));
                return;
        }
    }
}
