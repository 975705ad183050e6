/*
 * Connects the player's video output to a SurfaceView in one of two modes chosen by classId. Mode
 * 0 builds a new SurfaceView from the given Context, attaches it to player and returns it. Any
 * other mode re-attaches the SurfaceView it is given and returns Unit.
 */
package app.selvivia.androidtv.ui.screens

import android.content.Context
import android.view.SurfaceView

import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenLambda14 (
    val player: ExoPlayer,
    val classId: Int
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (classId) {
            0 -> {
                val context = arg as Context
                val surface = SurfaceView(context)
                player.setVideoSurfaceView(surface)
                return surface
            }
            else -> {
                val surface = arg as SurfaceView
                player.setVideoSurfaceView(surface)
                return Unit
            }
        }
    }
}
