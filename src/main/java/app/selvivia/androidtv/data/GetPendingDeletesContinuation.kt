package app.selvivia.androidtv.data
