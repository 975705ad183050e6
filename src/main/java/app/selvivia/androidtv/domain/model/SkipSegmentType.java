package app.selvivia.androidtv.domain.model;

import app.selvivia.androidtv.domain.stremio.Meta$$ExternalSyntheticLambda0;

import kotlin.LazyThreadSafetyMode;
import kotlin.ResultKt;

public enum SkipSegmentType {
    INTRO,
    RECAP,
    OUTRO;

    public static final SkipSegmentType$Companion Companion = new SkipSegmentType$Companion();
    /**
     * The serializer is built on first use. PUBLICATION lets racing threads build one each, but
     * all of them get the first one published.
     */
    public static final Object $cachedSerializer$delegate = ResultKt.lazy(LazyThreadSafetyMode.PUBLICATION, new Meta$$ExternalSyntheticLambda0(1));
}
