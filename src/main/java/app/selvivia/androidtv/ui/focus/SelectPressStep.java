package app.selvivia.androidtv.ui.focus;

/**
 * Outcome of handling a select key press.
 */
public enum SelectPressStep {
    PASS(),
    CONSUME(),
    /**
     * START_TIMER, CLICK and LONG_PRESS are the outcomes beyond plain pass or consume.
     */
    START_TIMER(),
    CLICK(),
    LONG_PRESS()
}
