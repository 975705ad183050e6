package app.selvivia.androidtv.ui.screens.details
