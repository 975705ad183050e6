package app.selvivia.androidtv.ui.components;

/**
 * One level of the drawer's navigation. */
public enum DrawerLevel { Actions, ListPicker, ListTypeChoice, Settings, SettingItem }
