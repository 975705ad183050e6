package app.selvivia.androidtv.ui.screens.details.v2;

/** Which level of the reviews settings menu is currently rendered. */
public enum ReviewsSettingsLevel { Root, Sort, Spoilers }
