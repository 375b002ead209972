/*
 * Registers the app's high-importance notification channel when the process starts, before any
 * service posts to it. It also holds the channel IDs and the vibration pattern that the listener
 * service uses when it builds notifications.
 */
package fr.welveria.billienotificator

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

class BillieApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This runs in onCreate so that the channel exists before any component builds a
        // notification against NOTIF_CHANNEL_ID.
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create the NotificationChannel.
        val name = getString(R.string.channel_name)
        val descriptionText = getString(R.string.channel_description)
        // With high importance, notifications on this channel can make sound and show as heads-up
        // alerts.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(NOTIF_CHANNEL_ID, name, importance)
        mChannel.description = descriptionText

        // Register the channel with the system.
        notificationManager.createNotificationChannel(mChannel)
    }

    companion object {
        const val NOTIF_CHANNEL_ID = "BillieChannel"
        const val NOTIF_CHANNEL_ID_SMALL = "BillieChannelSmall"

        /**
         * Android reads this in milliseconds: wait 0, vibrate 1000, pause 1000, vibrate 1000,
         * pause 1000.
         */
        val VIBRATE_PATTERN = longArrayOf(0, 1000, 1000, 1000, 1000)
    }
}
