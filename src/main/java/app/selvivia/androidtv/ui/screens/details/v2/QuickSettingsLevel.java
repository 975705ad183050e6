package app.selvivia.androidtv.ui.screens.details.v2;

/** Which level of the Quick Settings menu is currently rendered. */
public enum QuickSettingsLevel { Root, EpisodeProvider, Blur, AutoplayAddon, MaxBitrate }
