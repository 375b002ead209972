/*
 * Shows a control screen that starts, stops and tests BillieListenerService and displays the
 * current song, artist and a song list. Track data arrives in two ways: in the intent that
 * launched the activity, and in "UpdateRadioInfo" broadcasts caught by a receiver that lives from
 * onCreate to onDestroy. Both feed updateFromIntent. onCreate also requests any missing
 * notification or foreground-service permissions.
 */
package fr.welveria.billienotificator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import fr.welveria.billienotificator.databinding.ActivityMainBinding

class ConfigActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val b = intent.extras
        val action = intent.action

        Log.d("MediaPlayer", "Bundle: $savedInstanceState $b $action")
        // The receiver is stored in recv so that onDestroy can unregister the same instance.
        recv = object: BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d("MediaPlayer", "Received broadcast: $intent")
                updateFromIntent(intent)
            }
        }
        // RECEIVER_EXPORTED lets broadcasts from outside this app reach the receiver as well.
        registerReceiver(recv, IntentFilter("UpdateRadioInfo"), Context.RECEIVER_EXPORTED)

        // Applies extras from the launching intent, so values passed at launch appear before any
        // broadcast arrives.
        updateFromIntent(intent)

        ViewCompat.setOnApplyWindowInsetsListener(binding.main) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Edge-to-edge drawing is enabled above, so the root is padded by the system bar
            // insets to keep content from sitting under the bars.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        binding.button.apply {
            setOnClickListener {
                applicationContext.startForegroundService(Intent(this@ConfigActivity, BillieListenerService::class.java).apply {
                    this.action = "TestNotification"
                })
            }
        }

        binding.toggleService.apply {
            // The switch is set before its listener is attached, so this initial state does not
            // start or stop the service.
            isChecked = BillieListenerService.isRunning
            setOnCheckedChangeListener { button, isChecked ->
                if (isChecked) {
                    applicationContext.startForegroundService(Intent(this@ConfigActivity, BillieListenerService::class.java))
                } else {
                    applicationContext.stopService(Intent(this@ConfigActivity, BillieListenerService::class.java).apply {
                        this.action = "StopService"
                    })
                }
            }
        }
        binding.pauseplay.setOnClickListener {

        }

        validatePermissions()
    }

    /**
     * Stays null until onCreate assigns it, which is why onDestroy uses a safe call.
     */
    private var recv: BroadcastReceiver? = null

    override fun onDestroy() {
        recv?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Each of the three views is shown with its value when its key is present and set to GONE when
     * the key is missing. If the intent or its extras are null, nothing changes. For example,
     * extras holding only "song" show the song and hide the artist and song list.
     */
    private fun updateFromIntent(intent: Intent?) {
        intent?.extras?.let { b ->
            b.getString("song")?.let {
                binding.song.text = it
                binding.song.visibility = View.VISIBLE
            } ?: run { binding.song.visibility = View.GONE }

            b.getString("artist")?.let {
                binding.artist.text = it
                binding.artist.visibility = View.VISIBLE
            } ?: run { binding.artist.visibility = View.GONE }

            b.getParcelableArray("songs", Song::class.java)?.let {
                // Each Song becomes one "song - artist" line, so an array of two songs gives two
                // lines.
                binding.songs.text = it.joinToString("\n") { song -> "${song.song} - ${song.artist}" }
                binding.songs.visibility = View.VISIBLE
            } ?: run { binding.songs.visibility = View.GONE }
        }
    }

    /**
     * Only logs; nothing else reacts to re-entry or to activity results.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        Log.d("MediaPlayer", "onActivityReenter: $resultCode, $data")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("MediaPlayer", "onActivityResult: $requestCode, $resultCode, $data")
    }

    /**
     * On versions before Android 14 the conditional entry is null and is removed by filterNotNull,
     * leaving only POST_NOTIFICATIONS.
     */
    private fun validatePermissions() {
        val perms = listOf(
            "android.permission.POST_NOTIFICATIONS",
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                "android.permission.FOREGROUND_SERVICE_DATA_SYNC"
            } else null
        ).filterNotNull()

        // If even one permission is missing, the whole list is requested again with request code
        // 0.
        if (perms.any { permission ->
                ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
            })
            ActivityCompat.requestPermissions(this, perms.toTypedArray(), 0)
    }

}
