package app.selvivia.androidtv.ui.focus;

/**
 * Holds select-key press and long-press state for the TV focus press machine.
 */
public final class SelectPressMachine {

    /**
     * Public mutable state that starts at 0 and false until callers set it.
     */
    public int pressedIndex;

    public boolean longPressFired;

}
