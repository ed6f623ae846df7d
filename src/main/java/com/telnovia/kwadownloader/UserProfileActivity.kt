/*
 * Shows a user's profile picture, name and id, which arrive as intent extras, with a banner and an
 * interstitial ad, and lets the user save the picture to external storage. onCreate reads the
 * extras, builds the target folder and file name, and wires the download button to PRDownloader.
 * When a download completes, the saved file is passed to the media scanner, and the interstitial,
 * loaded back in onCreate, is shown if it is ready. AdListener only logs ad events.
 */
package com.telnovia.kwadownloader

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import java.io.File

class UserProfileActivity : AppCompatActivity() {
    private lateinit var profilePic: ImageView
    private lateinit var interstitialAd: InterstitialAd
    private lateinit var bannerAd: AdView
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Finishes the activity before delegating, so the toolbar's up arrow closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // The double-bang throws if the theme gives this activity no action bar; the up arrow
        // enabled here is handled by onSupportNavigateUp.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        // The banner is built from the resource unit id at 50dp height, added to banner_container,
        // then loaded.
        bannerAd = AdView(this, resources.getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50)

        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(bannerAd)
        bannerAd.loadAd()

        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_full_screen))
        interstitialAd.setAdListener(AdListener())
        // Loaded here, at creation, so it may be ready when a download ends; the success callback
        // calls show() only when isAdLoaded is true.
        interstitialAd.loadAd()

        val userImageUrl = intent.getStringExtra("imgUrl")
        val userId = intent.getStringExtra("userId")
        val userName = intent.getStringExtra("username")

        // PRDownloader must be initialized before any download call; doing it here, before the
        // button is wired, keeps that order.
        PRDownloader.initialize(applicationContext)

        val path = Environment.getExternalStorageDirectory().absolutePath + "/" +
                resources.getString(R.string.folderNameImage)

        // The name is fixed once per onCreate, so for example username alice at millis 1234 gives
        // alice1234.jpeg, and every click on this screen reuses that same name.
        val name = userName + System.currentTimeMillis() + ".jpeg"
        // Built from the same path and name given to the downloader, so the media scanner is
        // pointed at the file actually written.
        val destinationUri =
            Uri.parse("$path/$name")

        profilePic = findViewById(R.id.userProfilePic)

        // Glide loads the picture asynchronously, so the image may appear after the screen is
        // shown.
        Glide.with(this).load(userImageUrl).into(profilePic)


        findViewById<TextView>(R.id.nameTV).text = userName
        findViewById<TextView>(R.id.usernameTV).text = userId

        // Each click starts a new download into the same folder under the same name.
        findViewById<ImageView>(R.id.downloadBTN).setOnClickListener {
            PRDownloader.download(
                userImageUrl, path, name
            )
                .build()
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        Toast.makeText(
                            applicationContext,
                            "Image Saved Please check your Gallery..",
                            Toast.LENGTH_LONG
                        )
                            .show()

                        // The parsed Uri has no scheme, so its string is the plain path, which
                        // scanMediaFile turns into a file Uri.
                        scanMediaFile(destinationUri.toString())

                        if(interstitialAd.isAdLoaded)
                            interstitialAd.show()
                    }

                    override fun onError(error: com.downloader.Error) {

                        // Only a toast is shown; the error details are not logged.
                        Toast.makeText(applicationContext, "Error! Image Not Saved!", Toast.LENGTH_LONG)
                            .show()
                    }

                })

        }


    }

    // Function to tell the media scanner that new file has been created or updated
    private fun scanMediaFile(path: String?) {
        val file = File(path)
        val uri = Uri.fromFile(file)
        // The broadcast asks the media scanner to index this file so gallery apps can list it.
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }

    /**
     * A nested class, not inner, so it holds no reference to the activity; it only logs, and
     * showing the ad is left to the download callback.
     */
    class AdListener : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad) {
            // Interstitial ad is loaded and ready to be displayed!
            Log.d("FBADTAG", "Interstitial ad is loaded and ready to be displayed!")
        }

        override fun onError(ad: Ad, adError: AdError) {
            // Ad failed to load
            Log.e("FBADTAG", "Interstitial ad failed to load: " + adError.errorMessage)
        }

        override fun onAdClicked(ad: Ad) {
            // Ad clicked callback
            Log.d("FBADTAG", "Interstitial ad clicked!")
        }

        override fun onLoggingImpression(ad: Ad) {
            // Ad impression logged callback
            Log.d("FBADTAG", "Interstitial ad impression logged!")
        }

        override fun onInterstitialDisplayed(ad: Ad) {
            // Ad displayed callback
            Log.e("FBADTAG", "Interstitial ad displayed.")
        }

        override fun onInterstitialDismissed(ad: Ad) {
            // Ad dismissed callback
            Log.e("FBADTAG", "Interstitial ad dismissed.")
        }
    }
}
