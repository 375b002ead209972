/*
 * Drives BillieListenerService and ConfigActivity under Robolectric against RadioStub, a local
 * HTTP server that rebuilds its answer from the shared playlist file on each request, so every
 * test sets what is on air just by rewriting that file. Some tests start the service with the
 * intent the activity asked for and then let the main looper run until the screen changes. Others
 * create the service bare and call pollApi inside runBlocking, so each poll happens exactly when
 * the test chooses. Notifications are read back from the shadow NotificationManager, and every
 * service built here is destroyed after each test.
 */
package fr.welveria.billienotificator

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import radiostub.RadioStub

@RunWith(RobolectricTestRunner::class)
class ListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds each controller built by start so that stopServices can destroy it; a test that
     * destroys one itself removes it first, so it is not destroyed twice.
     */
    private val services = mutableListOf<ServiceController<BillieListenerService>>()

    @After
    fun stopServices() = services.forEach { it.destroy() }

    /**
     * Writes one play per line, newest first, as "artist | title" or "artist | title | type"; the
     * next poll sees the new lines.
     */
    private fun play(vararg newestFirst: String) = playlist.writeText(newestFirst.joinToString("\n"))

    /**
     * Opens the screen as the launcher would; setup takes the activity through create, start and
     * resume.
     */
    private fun open() = Robolectric.buildActivity(ConfigActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    /** What Android does with the service intent the app started. */
    private fun start(intent: Intent?) = Robolectric.buildService(BillieListenerService::class.java, intent).create()
        .also { services += it }.also { if (intent != null) it.startCommand(0, 1) }.get()

    /** Runs the main looper until the check holds, while the service works on its own threads. */
    private fun waitFor(seconds: Int = 5, check: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        // Idling first delivers whatever the service has posted to the main thread, such as screen
        // updates, before each check is made.
        while (shadowOf(app.mainLooper).idle().let { !check() }) {
            // Fails once the deadline passes; with the default of 5, that is five seconds after
            // the call.
            assertTrue("waited $seconds s", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun titles() = notifications().map { it.extras.getString(Notification.EXTRA_TITLE) }
    /**
     * The extras of the notification the service last gave to startForeground.
     */
    private fun Service.foreground() = shadowOf(this).lastForegroundNotification.extras
    private fun ConfigActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun ConfigActivity.toggle() = findViewById<MaterialSwitch>(R.id.toggle_service)!!

    @Test
    fun switchingOnListensToTheRadioAndFillsTheScreen() {
        // The newest play is the Angele song, so it becomes the current song; the jingle's
        // NRJAUDIODEFAULT type keeps it off the list.
        play("Angele | Balance ton quoi", "Radio | Jingle | NRJAUDIODEFAULT", "Billie Eilish | Bad Guy")
        val activity = open()
        // The click makes the activity start the service; the intent it used is then taken from
        // the shadow app.
        activity.toggle().performClick()
        val service = start(shadowOf(app).nextStartedService)
        assertEquals("Billie Listener Service", service.foreground().getString(Notification.EXTRA_TITLE))
        assertEquals("Listening for Billie", service.foreground().getString(Notification.EXTRA_TEXT))
        assertTrue(BillieListenerService.isRunning)
        // Each line is "title - artist", lowercased and newest first, with the jingle gone.
        waitFor { activity.text(R.id.songs) == "balance ton quoi - angele\nbad guy - billie eilish" }
        assertEquals("balance ton quoi", activity.text(R.id.song))
        assertEquals("angele", activity.text(R.id.artist))

        // A sticky restart brings a null intent, and polling resumes.
        services.removeAt(0).destroy()
        play("Billie Eilish | Happier Than Ever")
        // The service is only created, and onStartCommand is called directly with a null intent;
        // the activity opened earlier still receives the new song.
        assertEquals(Service.START_STICKY, start(null).onStartCommand(null, 0, 2))
        waitFor { activity.text(R.id.song) == "happier than ever" }
    }

    @Test
    fun billieOnAirAlertsOncePerPair() {
        // Without this grant no alert is posted at all, as noAlertWithoutTheNotificationGrant
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = start(null)
        play("Billie Eilish | Bad Guy", "Angele | Balance ton quoi")
        // Two polls of the same playlist: single() fails on zero or on more than one notification,
        // so the repeat poll posts nothing.
        runBlocking { service.pollApi(); service.pollApi() }
        val alert = notifications().single()
        assertEquals("Billie is on Air ! bad guy - billie eilish", alert.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Previous song was balance ton quoi by angele", alert.extras.getString(Notification.EXTRA_TEXT))
        // The full-screen PendingIntent wraps the intent it would send, which opens ConfigActivity
        // on this song.
        val shown = shadowOf(alert.fullScreenIntent).savedIntent
        assertEquals("ShowBillie", shown.action)
        assertEquals(ConfigActivity::class.java.name, shown.component!!.className)
        assertEquals("bad guy", shown.getStringExtra("song"))

        play("Billie Eilish | Ocean Eyes")
        runBlocking { service.pollApi() }
        // Two Billie plays in a row, with the artist's case ignored, give the "DEUX FOIS" title.
        play("billie EILISH | Happier Than Ever", "Billie Eilish | Bad Guy")
        runBlocking { service.pollApi() }
        // Here Billie Eilish is only the title and the artist is angele, and no alert with a new
        // title follows.
        play("Angele | Billie Eilish")
        runBlocking { service.pollApi() }
        // Compared as a set, this check ignores order and allows one title to appear on several
        // notifications.
        assertEquals(setOf("Billie is on Air ! bad guy - billie eilish", "Billie is on Air ! ocean eyes - billie eilish",
            "Billie DEUX FOIS ! happier than ever - billie eilish"), titles().toSet())
        assertTrue(notifications().any { it.extras.getString(Notification.EXTRA_TEXT) == "Billie une FOIS ! ocean eyes - billie eilish" })
    }

    @Test
    fun noAlertWithoutTheNotificationGrant() {
        play("Billie Eilish | Bad Guy")
        runBlocking { start(null).pollApi() }
        assertEquals(0, notifications().size)
    }

    @Test
    fun aPollThatCannotReachTheRadioIsSkipped() {
        playlist.delete() // the stand-in then drops the connection
        runBlocking { start(null).pollApi() }
    }

    /**
     * Clicking the test button starts the service under a foreground title of its own and
     * schedules a fixed alert; waiting up to 15 s leaves room beyond the ten-second delay.
     */
    @Test
    fun testButtonAlertsTenSecondsLater() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open().findViewById<TextView>(R.id.button)!!.performClick()
        val service = start(shadowOf(app).nextStartedService)
        assertEquals("Billie test Service", service.foreground().getString(Notification.EXTRA_TITLE))
        val alert = "Billie is on Air ! NOT Bad Guy - NOT Billie Eilish"
        assertFalse(alert in titles())
        waitFor(15) { alert in titles() }
    }

    @Test
    fun switchingOffStopsTheService() {
        play("Angele | Balance ton quoi")
        // A plain start intent is enough to set isRunning, so the screen opened next shows the
        // switch as on.
        start(Intent(app, BillieListenerService::class.java))
        val activity = open()
        assertTrue(activity.toggle().isChecked)
        activity.toggle().performClick()
        // Clicking the switch while it is on asks Android to stop the service, and the shadow app
        // records that request.
        assertEquals(BillieListenerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        services.removeAt(0).destroy()
        // isRunning only turns false once the service is destroyed.
        assertFalse(BillieListenerService.isRunning)
        assertFalse(open().toggle().isChecked)

        // The StopService action makes the service stop itself when the command arrives.
        val stopped = start(Intent(app, BillieListenerService::class.java).setAction("StopService"))
        assertTrue(shadowOf(stopped).isStoppedBySelf)
    }

    companion object {
        /**
         * One temp file serves every test in the class; play's writeText creates it again after
         * aPollThatCannotReachTheRadioIsSkipped deletes it.
         */
        val playlist: File = File.createTempFile("playlist", ".txt")

        init {
            // Set when the class loads, before any test creates the service that reads this
            // property.
            System.setProperty("billie.radio.url", RadioStub(playlist).url)
        }
    }
}
