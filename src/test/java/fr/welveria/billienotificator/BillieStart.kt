package fr.welveria.billienotificator

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import radiostub.RadioStub

/**
 * Starts the app under Robolectric, its host here, against the radio stand-in, and does the host's
 * part: the screen opens from the launcher, the user allows notifications and switches listening on,
 * the started service runs. Prints the app's log, each notification posted and what the screen
 * shows. Not part of `mvn test`: `mvn -q test -Dtest=BillieStart -Dplaylist=FILE -Dseconds=N`.
 */
@RunWith(RobolectricTestRunner::class)
class BillieStart {
    @Test
    fun start() {
        val radio = RadioStub(File(System.getProperty("playlist", "stubs/radio/playlist.txt")))
        System.setProperty("billie.radio.url", radio.url)
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ConfigActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.findViewById<View>(R.id.toggle_service)!!.performClick()
        val service = Robolectric.buildService(BillieListenerService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = mutableSetOf<Notification>()
        var shown = ""
        val end = System.currentTimeMillis() + System.getProperty("seconds", "30").toLong() * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(app.mainLooper).idle()
            notifications.allNotifications.filter { posted.add(it) }.forEach {
                println("Notification: ${it.extras.getString(Notification.EXTRA_TITLE)} | ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
            }
            val screen = mapOf("song" to R.id.song, "artist" to R.id.artist, "songs" to R.id.songs).map { (name, id) ->
                activity.findViewById<TextView>(id)!!.let { "$name: " + if (it.visibility == View.VISIBLE) it.text else "(hidden)" }
            }.joinToString("\n")
            if (screen != shown) println("Screen:\n$screen").also { shown = screen }
            Thread.sleep(100)
        }
        service.destroy()
        radio.close()
    }
}
