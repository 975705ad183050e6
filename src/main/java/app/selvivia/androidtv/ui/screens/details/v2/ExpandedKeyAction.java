package app.selvivia.androidtv.ui.screens.details.v2;

/** What a key press does inside the expanded details pane: Exit, MoveTo(row, index), Pass or Swallow. */
public abstract class ExpandedKeyAction {
}
