package app.selvivia.androidtv.ui.takeover;

/** Which language setting a picker row edits. */
public enum LanguagePick { PREFERRED, SECONDARY }
