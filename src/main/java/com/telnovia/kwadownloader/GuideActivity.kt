/*
 * Shows a two-step guide that swaps an image and its caption every four seconds, plus a menu
 * action that opens another installed app by its package name. onCreate sets up the banner and
 * interstitial ads and gives the ImageSwitcher its view factory and animations. It then posts a
 * Runnable on a main-thread handler, and that Runnable keeps reposting itself. onDestroy clears
 * the handler, so the loop stops with the activity. Leaving by back or up shows the interstitial
 * if it has loaded.
 */
package com.telnovia.kwadownloader

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class GuideActivity : AppCompatActivity() {

    private lateinit var guideImage: ImageSwitcher
    private lateinit var guideText: TextView

    private lateinit var interstitialAd: InterstitialAd
    private lateinit var bannerAd: AdView

    // Create the Handler object on the main thread
    private val handler = Handler(Looper.getMainLooper())

    private fun openKwai() {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, and that case leads to the toast.
        val i = packageManager.getLaunchIntentForPackage("com.kwai.video");
        if (i != null) {
            startActivity(i)
        } else {
            // Kwai is not installed
            Toast.makeText(this, resources.getString(R.string.notHaveApp), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (interstitialAd.isAdLoaded) {
            interstitialAd.show()
        }
        finish()
        return true
    }

    override fun onBackPressed() {
        if (interstitialAd.isAdLoaded) {
            interstitialAd.show()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        guideImage = findViewById(R.id.guideIV)
        guideText = findViewById(R.id.guideTV)

        bannerAd = AdView(this, resources.getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(bannerAd)
        bannerAd.loadAd()

        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_full_screen))
        interstitialAd.setAdListener(AdListener())
        interstitialAd.loadAd()

        // The factory must be set before setImageResource is called; the switcher builds its
        // ImageViews from it, each stretched with FIT_XY.
        guideImage.setFactory(ViewSwitcher.ViewFactory {
            val myView = ImageView(applicationContext)
            myView.scaleType = ImageView.ScaleType.FIT_XY
            myView
        })
        val slideInRightAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.flip_in_left)
        val slideOutLeftAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.flip_in_right)
        guideImage.inAnimation = slideInRightAnimation
        guideImage.outAnimation = slideOutLeftAnimation

        // slide is 1 or 2 at the start of each run. Example: a run shows slide 1 and slide becomes
        // 2. The next run shows slide 2 and slide becomes 3, then 3 % 3 = 0 resets it to 1.
        var slide = 1
        // Define the code block to be executed
        // Repeat every 4 seconds
        handler.post(object : Runnable {
            // The first run happens at once through post, and each later run 4000 ms after the
            // previous one.
            override fun run() {
                // slide++ matches on the old value and only then increments it.
                when (slide++) {
                    1 -> run {
                        guideImage.setImageResource(R.drawable.screenshot_2)
                        guideText.text = resources.getString(R.string.guideTV1)
                    }
                    2 -> run {
                        guideImage.setImageResource(R.drawable.screenshot_6)
                        guideText.text = resources.getString(R.string.guideTV2)
                    }
                }
                slide %= 3
                if (slide == 0) {
                    slide = 1
                }
                // Reposting this same Runnable keeps the loop alive until onDestroy removes it.
                handler.postDelayed(this, 4000)
            }
        })
    }

    override fun onDestroy() {
        // Passing null removes all pending callbacks and messages on this handler, so the repost
        // loop stops and no longer touches the views after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // This item is handled here and reported as consumed; all other items go to the
            // superclass.
            R.id.launchMlyBTN -> {
                //Launch App
                openKwai()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only logs each ad event. Showing the ad is decided by isAdLoaded in the back and up
     * handlers.
     */
    private class AdListener : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad) {
            // Interstitial ad is loaded and ready to be displayed
            Log.d("FBADTAG", "Interstitial ad is loaded and ready to be displayed!")
        }

        override fun onAdClicked(ad: Ad) {
            Log.d("FBADTAG", "Interstitial ad clicked!")
        }

        override fun onLoggingImpression(ad: Ad) {
            Log.d("FBADTAG", "Interstitial ad impression logged!")
        }

        override fun onInterstitialDisplayed(ad: Ad) {
            Log.e("FBADTAG", "Interstitial ad displayed.")
        }

        override fun onInterstitialDismissed(ad: Ad) {
            Log.e("FBADTAG", "Interstitial ad dismissed.")
        }

        override fun onError(ad: Ad, adError: AdError) {
            Log.e("FBADTAG", "Interstitial ad failed to load: " + adError.errorMessage)
        }

    }
}
