/*
 * One row of control buttons, with equality, hash and text all delegated to the wrapped list.
 */
package app.selvivia.androidtv.ui.player;

import java.util.ArrayList;

/** One row of resolved control buttons. */
public final class ResolvedControlRow {
    public final ArrayList buttons;

    /**
     * The list is stored as given, so later changes to it show through this row and can change its
     * hash. A null list would make equals and hashCode throw.
     */
    public ResolvedControlRow(ArrayList buttons) {
        this.buttons = buttons;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolvedControlRow)) {
            return false;
        }
        return this.buttons.equals(((ResolvedControlRow) obj).buttons);
    }

    public final int hashCode() {
        return this.buttons.hashCode();
    }

    public final String toString() {
        return "ResolvedControlRow(buttons=" + this.buttons + ")";
    }
}
