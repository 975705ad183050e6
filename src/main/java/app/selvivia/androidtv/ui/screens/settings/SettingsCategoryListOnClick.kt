/*
 * Wraps a click callback and its category in a no-argument function that calls the callback with
 * that category.
 */
package app.selvivia.androidtv.ui.screens.settings

private class SettingsCategoryListOnClick(
    private val onCategoryClicked: (SettingsCategory) -> Unit,
    private val category: SettingsCategory,
) : () -> Unit {
    override fun invoke() {
        onCategoryClicked(category)
    }
}
