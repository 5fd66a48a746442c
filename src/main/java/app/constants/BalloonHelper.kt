package app.constants

import android.content.Context
import com.skydoves.balloon.Balloon

/** Builds the app's help balloons: a short message shown next to the view it explains. */
object BalloonHelper {

    @JvmStatic
    fun createBalloon(context: Context, message: String): Balloon =
        Balloon.Builder(context).setText(message).setDismissWhenTouchOutside(true).build()
}
