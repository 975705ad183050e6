package app.selvivia.androidtv.ui.components
