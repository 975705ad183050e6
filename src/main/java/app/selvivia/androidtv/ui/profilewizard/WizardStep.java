/*
 * Eleven constants naming the profile wizard's steps, declared from Addons through Finish.
 */
package app.selvivia.androidtv.ui.profilewizard;

/** Profile wizard steps. */
public enum WizardStep {
    Addons,
    Name,
    Avatar,
    Color,
    ContentFilters,
    PinQuestion,
    PinEntry,
    EmailQuestion,
    EmailEntry,
    Creating,
    Finish;
}
