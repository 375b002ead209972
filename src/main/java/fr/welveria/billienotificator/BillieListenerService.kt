/*
 * Runs a foreground Android service that polls a radio metadata endpoint every 10 seconds and
 * raises a high-priority notification with a full-screen intent when the song on air has an artist
 * containing both "billie" and "eilish". onStartCommand picks a mode from the intent action: stop,
 * a test that posts one fake notification after 10 s, or the polling loop. pollApi fetches songs
 * through the lazily built Retrofit client, broadcasts them, and passes the current and previous
 * entries to showNotification. showNotification drops repeats through lastNotif. onDestroy clears
 * isRunning and cancels the Job shared by every launched coroutine.
 */
package fr.welveria.billienotificator

import android.Manifest
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import fr.welveria.billienotificator.BillieApplication.Companion.NOTIF_CHANNEL_ID
import fr.welveria.billienotificator.BillieApplication.Companion.VIBRATE_PATTERN

import java.io.IOException

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

class BillieListenerService : Service() {
    /**
     * The (current, previous) pair last notified. The same song seen on consecutive polls notifies
     * once, but the same song after a different previous song notifies again.
     */
    private var lastNotif: Pair<Song, Song?>? = null

    /**
     * Parent of every coroutine launched in scope, so cancelling it in onDestroy stops both the
     * poll loop and a pending test notification.
     */
    private val theJob = Job()
    private val scope = CoroutineScope(Dispatchers.Default + theJob)
    private val radioId = 190L

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("BillieListenerService", "onStartCommand")
        // Stopping needs no startForeground call, because the service ends before any notification
        // is shown.
        if ("StopService" == intent?.action) {
            Log.d("BillieListenerService", "Stopping service")
            stopSelf()
            return START_NOT_STICKY
        } else if ("TestNotification" == intent?.action) {
            // Test mode returns START_NOT_STICKY, so the system will not recreate the service to
            // repeat the test.
            startForeground(1, NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Billie test Service").build()
            )
            scope.launch {
                delay(10_000)
                showNotification(Song("NOT Billie Eilish", "NOT Bad Guy"), null)
            }
            return START_NOT_STICKY
        } else {
            // Every start that is neither stop nor test lands here, including a null intent from a
            // sticky restart.
            startForeground(
                1, NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle("Billie Listener Service")
                    .setContentText("Listening for Billie").build()
            )
            isRunning = true
            scope.launch {
                while (isRunning) {
                    pollApi()
                    delay(10_000)
                }
            }
            return START_STICKY
        }


    }

    override fun onDestroy() {
        Log.d("BillieListenerService", "onDestroy")
        isRunning = false
        theJob.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.d("BillieListenerService", "onBind")
        return null
    }

    /**
     * This is a blocking call, so it must run off the main thread. A response with a null body
     * gives an empty list.
     */
    fun getSongs(): List<Song> = radioService.getMetadata(radioId).execute().body()?.songs ?: emptyList()

    /**
     * The async plus await makes pollApi return only after the check completes, so the loop's 10 s
     * delay counts from the end of each poll.
     */
    suspend fun pollApi() = withContext(Dispatchers.IO) {
        Log.d("BillieCheck", "Checking for Billie")
        val job = async {
            // With the network down or the server unreachable the call throws: this poll is skipped
            // and the loop tries again 10 s later.
            val songs = try { getSongs() } catch (e: IOException) { return@async }
            // This broadcast is sent even for an empty list, with an empty songs array and no song
            // or artist extras.
            sendBroadcast(Intent("UpdateRadioInfo").also {
                it.putExtra("songs", songs.toTypedArray())
                songs.firstOrNull()?.let { current ->
                    it.putExtra("song", current.song)
                    it.putExtra("artist", current.artist)
                }
            })
            // Nothing on air to check
            if (songs.isEmpty()) return@async
            // For example, the list [A, B, C, D] gives first A, previous B and rest [C, D]. The
            // list [A] gives a null previous and an empty rest.
            val (first, previous, rest) = Triple(songs.first(), songs.getOrNull(1), songs.drop(2))

            // Both words are checked separately and without case, so "Billie Eilish & Khalid"
            // matches and "Billie Holiday" does not.
            if (first.artistMatch { it.contains("billie", true) && it.contains("eilish", true) }) {
                Log.d("BillieCheck", "Billie is on Air ! ${first.song} - ${first.artist}")
                showNotification(first, previous, rest)
            }
        }
        job.await()
    }

    fun showNotification(first: Song, previous: Song?, rest: List<Song> = emptyList()) {
        if (lastNotif?.first == first && lastNotif?.second == previous) {
            return
        }
        // This is recorded before the permission check, so a song skipped for lack of permission
        // is not retried on later polls.
        lastNotif = first to previous
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(
                applicationContext,
                NOTIF_CHANNEL_ID
            )
                .setSmallIcon(R.drawable.notification_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setVibrate(VIBRATE_PATTERN)

        builder.setContentTitle("Billie is on Air ! ${first.song} - ${first.artist}")
        if (previous != null) {
            // The artists are compared without case, so two songs by "billie eilish" and "Billie
            // Eilish" give the DEUX FOIS title.
            if (first.artistEquals(previous)) {
                builder.setContentTitle("Billie DEUX FOIS ! ${first.song} - ${first.artist}")
            }
            builder.setContentText("Previous song was ${previous.song} by ${previous.artist}")
                .setStyle(NotificationCompat.BigTextStyle().bigText("Previous song was ${previous.song} by ${previous.artist}"))
        } else {
            builder.setContentText("Billie une FOIS ! ${first.song} - ${first.artist}")
                .setStyle(NotificationCompat.BigTextStyle().bigText("Billie une FOIS ! ${first.song} - ${first.artist}"))
        }

        val fullScreenIntent = Intent(this, ConfigActivity::class.java).also {
            it.action = "ShowBillie"
            it.putExtra("song", first.song)
            it.putExtra("artist", first.artist)
            // A null previous is dropped, so the array keeps the API's order: current song first,
            // then older songs.
            val songs = listOf(first, previous).plus(rest).filterNotNull()
            it.putExtra("songs", songs.toTypedArray())
        }
        // Request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent and replace its extras.
        // Older notifications then open with the latest songs.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            this, 0,
            fullScreenIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        builder.setFullScreenIntent(fullScreenPendingIntent, true)

        val notificationManager = NotificationManagerCompat.from(applicationContext)
        if (ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // we currently do not use the ID, every notification is a new one
            notificationManager.notify(Random.nextInt(), builder.build())
        }
    }

    companion object {
        /**
         * Only the service writes this flag. Other code can read whether the poll loop is active.
         */
        var isRunning: Boolean = false
            private set

        /**
         * Built on first access. The system property "billie.radio.url" overrides the base URL.
         */
        val radioService: RadioService by lazy {
            Retrofit.Builder().baseUrl(System.getProperty("billie.radio.url", "https://players.nrjaudio.fm/wr_api/"))
                .addConverterFactory(Json.asConverterFactory("application/json".toMediaType()))
                .build().create()
        }
    }
}

fun Song.artistMatch(predicate: (String) -> Boolean): Boolean = predicate(artist)
/**
 * Applies a case-insensitive equality test to this song's artist against the other song's artist.
 */
fun Song.artistEquals(other: Song) = artistMatch { other.artist.equals(it, ignoreCase = true) }
