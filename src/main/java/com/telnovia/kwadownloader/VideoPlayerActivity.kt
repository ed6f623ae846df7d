/*
 * Plays a video whose location arrives as the "uri" extra, in a FullscreenVideoLayout placed under
 * a banner ad. onCreate gives the layout the activity, sets the video URI and, after 100 ms,
 * starts playback and hides the controls. onPause and onResume pause and restart the player.
 */
package com.telnovia.kwadownloader

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.github.rtoshiro.view.video.FullscreenVideoLayout
import java.io.IOException

class VideoPlayerActivity : AppCompatActivity() {

    private lateinit var bannerAd: AdView
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private var playerLayout: FullscreenVideoLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        bannerAd = AdView(this, resources.getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50)

        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(bannerAd)
        bannerAd.loadAd()

        playerLayout = findViewById(R.id.player)

        // A missing "uri" key gives an empty string, which is still parsed and passed to the
        // player.
        val filePath = intent.extras.getString("uri", "")

        // The layout gets the activity before the URI is set.
        playerLayout!!.setActivity(this)

        try {
            // An IOException here is printed and swallowed, so the screen stays open without a
            // playable video.
            playerLayout!!.setVideoURI(Uri.parse(filePath))
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Runs on the main thread 100 ms after onCreate: starts playback, then hides the controls.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                playerLayout!!.start()
                playerLayout!!.hideControls()
            }
        }, 100)

    }

    override fun onPause() {
        super.onPause()
        playerLayout?.pause()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so start can be called here before the delayed
        // start runs.
        playerLayout?.start()
    }
}
