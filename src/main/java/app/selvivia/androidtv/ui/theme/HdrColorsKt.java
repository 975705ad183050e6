package app.selvivia.androidtv.ui.theme;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.jvm.functions.Function0;

public abstract class HdrColorsKt {
    // Dim grey (0xFFA0A0A0) used in place of white.
    public static final long HDR_DIM_WHITE = ColorKt.Color(-6250336);

    // The player's white, defaulting to pure white.
    public static final DynamicProvidableCompositionLocal LocalPlayerWhite =
            new DynamicProvidableCompositionLocal((Function0) () -> new Color(Color.White));

    /**
     * The value is a packed Color long, not a Color object.
     */
    public static final long getHDR_DIM_WHITE() {
        return HDR_DIM_WHITE;
    }

    /**
     * A dynamic local, so changing a provided value recomposes only the composables that read it.
     */
    public static final DynamicProvidableCompositionLocal getLocalPlayerWhite() {
        return LocalPlayerWhite;
    }
}
