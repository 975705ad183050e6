/*
 * Sorts a content id into an IdRoute by its shape. It checks the IMDb prefix first, then the TMDB
 * pattern or all digits, then letters only.
 */
package app.selvivia.androidtv.data;

import kotlin.text.Regex;

public abstract class MetaRepositoryKt {
    /**
     * The whole id must match: "tmdb", then non-digits, then digits up to the end, as in
     * "tmdb:550". Matching is case-sensitive.
     */
    public static final Regex TMDB_PREFIX_RE = new Regex(".*tmdb\\D*(\\d+)$");

    public static final IdRoute _access$classifyId(String id) {
        if (id.startsWith("tt")) {
            return IdRoute.IMDb;
        }
        if (!TMDB_PREFIX_RE.matches(id)) {
            int i = 0;
            while (true) {
                if (i >= id.length()) {
                    break;
                }
                if (!Character.isDigit(id.charAt(i))) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= id.length()) {
                            break;
                        }
                        if (!Character.isLetter(id.charAt(i2))) {
                            // Any character that is neither letter nor digit, such as the colon in
                            // "kitsu:1", leads here.
                            return IdRoute.Addon;
                        }
                        i2++;
                    }
                    return IdRoute.Ignore;
                } else {
                    i++;
                }
            }
        }
        // An empty id also ends up here, because the digit loop has nothing to reject.
        return IdRoute.TMDB;
    }
}
