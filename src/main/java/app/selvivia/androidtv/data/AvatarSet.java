/*
 * Pairs a string resource id for a set's title with its avatar keys.
 */
package app.selvivia.androidtv.data;

import java.util.List;

public final class AvatarSet {
    public final int title;
    public final List<String> keys;

    public AvatarSet(int title, List keys) {
        this.title = title;
        this.keys = keys;
    }
}
