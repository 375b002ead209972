/*
 * Checks ConfigActivity's screen under Robolectric: the alert channel that exists once the app
 * starts, the theme and the permissions asked for on launch, and how the song, artist and songs
 * views are filled. The views are filled either by an UpdateRadioInfo broadcast sent after the
 * activity is open, or by the ShowBillie intent the activity is opened with. The list view shows
 * one "title - artist" line for each Song, in array order.
 */
package fr.welveria.billienotificator

import android.app.NotificationManager
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Song takes the artist first and the title second, so the first entry is shown as "bad guy -
     * billie eilish".
     */
    private val songs = arrayOf(Song("billie eilish", "bad guy"), Song("angele", "balance ton quoi"))

    private fun open(intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)) =
        Robolectric.buildActivity(ConfigActivity::class.java, intent).setup().get()

    private fun ConfigActivity.text(id: Int) = findViewById<TextView>(id)!!

    @Test
    fun appStartRegistersTheAlertChannel() {
        // No activity is opened, so the channel must already be registered when the application
        // starts; if it is missing, the next line throws.
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("BillieChannel")
        assertEquals(app.getString(R.string.channel_name), channel.name)
        assertEquals(app.getString(R.string.channel_description), channel.description)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    @Test
    fun launcherOpensTheScreenAndAsksForThePermissions() {
        val activity = open()
        val material3 = TypedValue()
        activity.theme.resolveAttribute(com.google.android.material.R.attr.isMaterial3Theme, material3, true)
        // resolveAttribute writes the attribute's value into data, and a non-zero value means the
        // theme marks itself as Material 3.
        assertTrue(material3.data != 0)
        assertFalse(activity.findViewById<MaterialSwitch>(R.id.toggle_service)!!.isChecked)
        // The list must match exactly, in this order.
        assertEquals(
            listOf("android.permission.POST_NOTIFICATIONS", "android.permission.FOREGROUND_SERVICE_DATA_SYNC"),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
    }

    @Test
    fun radioInfoBroadcastFillsTheScreen() {
        val activity = open()
        app.sendBroadcast(Intent("UpdateRadioInfo").putExtra("song", "bad guy").putExtra("artist", "billie eilish").putExtra("songs", songs))
        // The broadcast is delivered on the main looper, so it must idle before the views show the
        // new values.
        shadowOf(activity.mainLooper).idle()
        assertEquals("bad guy", activity.text(R.id.song).text.toString())
        assertEquals("billie eilish", activity.text(R.id.artist).text.toString())
        assertEquals("bad guy - billie eilish\nbalance ton quoi - angele", activity.text(R.id.songs).text.toString())

        // An empty playlist comes with songs alone: song and artist are hidden.
        app.sendBroadcast(Intent("UpdateRadioInfo").putExtra("songs", arrayOf<Song>()))
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.GONE, activity.text(R.id.song).visibility)
        assertEquals(View.GONE, activity.text(R.id.artist).visibility)
        assertEquals(View.VISIBLE, activity.text(R.id.songs).visibility)

        // No extras at all leaves every view as it was.
        app.sendBroadcast(Intent("UpdateRadioInfo"))
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.GONE, activity.text(R.id.song).visibility)
        assertEquals(View.VISIBLE, activity.text(R.id.songs).visibility)
    }

    @Test
    fun alertIntentShowsItsSongs() {
        // This is the same action, with the same extras, that the alert's full-screen intent
        // carries, so the views are filled from the opening intent without any broadcast.
        val activity = open(Intent(app, ConfigActivity::class.java).setAction("ShowBillie")
            .putExtra("song", "bad guy").putExtra("artist", "billie eilish").putExtra("songs", songs))
        assertEquals("bad guy", activity.text(R.id.song).text.toString())
        assertEquals("billie eilish", activity.text(R.id.artist).text.toString())
        assertEquals("bad guy - billie eilish\nbalance ton quoi - angele", activity.text(R.id.songs).text.toString())
    }
}
