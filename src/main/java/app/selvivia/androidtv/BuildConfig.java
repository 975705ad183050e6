package app.selvivia.androidtv;

/** Build constants, as the Android build would generate them for this app. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "app.selvivia.androidtv";
    public static final String VERSION_NAME = "0.9.6-beta";

    private BuildConfig() {
    }
}
