/*
 * Returns the SkipSegmentType serializer from a lazy delegate on that enum, which creates it once
 * and then reuses it.
 */
package app.selvivia.androidtv.domain.model;

import kotlin.Lazy;

import kotlinx.serialization.KSerializer;

public final class SkipSegmentType$Companion {
    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) SkipSegmentType.$cachedSerializer$delegate).getValue();
    }
}
