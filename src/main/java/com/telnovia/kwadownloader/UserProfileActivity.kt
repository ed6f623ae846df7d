package com.telnovia.kwadownloader

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.e
import android.util.Log
import android.view.View
import android.webkit.DownloadListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.a.f.d
import com.facebook.ads.f
import com.facebook.ads.g
import com.facebook.ads.j
import com.facebook.ads.l
import java.io.File

/**
 * Shows the profile picture, name and id passed in the "imgUrl", "userId" and "username" extras,
 * and saves the picture to external storage when the download button is tapped.
 */
class UserProfileActivity : e() {
    private lateinit var profilePic: ImageView
    private lateinit var interstitialAd: j
    private lateinit var bannerAd: g
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Finishes this activity before returning the parent's result.
     */
    override fun h(): Boolean {
        finish()
        return super.h()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        val actionBar = g()!!
        actionBar.a(true)

        bannerAd = g(this, resources.getString(R.string.banner_ad_unit_id), f.c)

        val adContainer = findViewById<View>(R.id.banner_container) as LinearLayout
        adContainer.addView(bannerAd)
        bannerAd.a()

        interstitialAd = j(this, resources.getString(R.string.interstitial_full_screen))
        interstitialAd.a(AdListener())
        // Loaded here, at creation, so it may be ready when a download ends; the success callback
        // calls c() only when b() returns true.
        interstitialAd.a()

        val userImageUrl = intent.getStringExtra("imgUrl")
        val userId = intent.getStringExtra("userId")
        val userName = intent.getStringExtra("username")

        com.a.a.a(applicationContext)

        // The file is saved under this folder inside the external storage root.
        val path = Environment.getExternalStorageDirectory().absolutePath + "/" +
                resources.getString(R.string.folderNameImage)

        // The millisecond timestamp keeps repeated saves of one user from overwriting each other,
        // e.g. "user" at 1234 ms gives "user1234.jpeg".
        val name = userName + System.currentTimeMillis() + ".jpeg"
        // This holds a plain path with no scheme, so its string form can be handed straight to
        // scanMediaFile.
        val destinationUri =
            Uri.parse("$path/$name")

        profilePic = findViewById(R.id.userProfilePic)

        val glideLoadProfile = com.b.a.c.a(this).a(userImageUrl)

        glideLoadProfile.a(profilePic)


        findViewById<TextView>(R.id.nameTV).text = userName
        findViewById<TextView>(R.id.usernameTV).text = userId

        findViewById<ImageView>(R.id.downloadBTN).setOnClickListener {
            com.a.a.a(
                userImageUrl, path, name
            )
                .a()
                .a(object : DownloadListener, d {
                    override fun onDownloadStart(
                        url: String?,
                        userAgent: String?,
                        contentDisposition: String?,
                        mimetype: String?,
                        contentLength: Long
                    ) {
                    }

                    override fun a() {
                        Toast.makeText(
                            applicationContext,
                            "Image Saved Please check your Gallery..",
                            Toast.LENGTH_LONG
                        )
                            .show()

                        // Scanning the new file lets the gallery list it without waiting for a
                        // later media scan.
                        notifyMediaScanner(this@UserProfileActivity, destinationUri.toString())

                        if(UserProfileActivity.getInterstitialAd(this@UserProfileActivity).b())
                            UserProfileActivity.getInterstitialAd(this@UserProfileActivity).c()
                    }

                    override fun a(error: com.a.d.a) {

                        Toast.makeText(applicationContext, "Error! Image Not Saved!", Toast.LENGTH_LONG)
                            .show()
                    }

                })

        }


    }

    // Function to tell the media scanner that new file has been created or updated
    private fun scanMediaFile(path: String?) {
        // Path must not be null; File rejects a null path with a NullPointerException.
        val file = File(path)
        val uri = Uri.fromFile(file)
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }

    /**
     * Only logs interstitial events; showing the ad is left to the download callback.
     */
    class AdListener : l {
        override fun a(ad: com.facebook.ads.a) {
            // Interstitial ad is loaded and ready to be displayed!
            Log.d("FBADTAG", "Interstitial ad is loaded and ready to be displayed!")
        }

        override fun a(ad: com.facebook.ads.a, adError: com.facebook.ads.c) {
            // Ad failed to load
            Log.e("FBADTAG", "Interstitial ad failed to load: " + adError.b())
        }

        override fun b(ad: com.facebook.ads.a) {
            // Ad clicked callback
            Log.d("FBADTAG", "Interstitial ad clicked!")
        }

        override fun c(ad: com.facebook.ads.a) {
            // Ad impression logged callback
            Log.d("FBADTAG", "Interstitial ad impression logged!")
        }

        override fun d(ad: com.facebook.ads.a) {
            // Ad displayed callback
            Log.e("FBADTAG", "Interstitial ad displayed.")
        }

        override fun e(ad: com.facebook.ads.a) {
            // Ad dismissed callback
            Log.e("FBADTAG", "Interstitial ad dismissed.")
        }
    }

    /**
     * Access helpers used by the download callback to reach this activity's interstitial ad and
     * scanner.
     */
    companion object {
        fun getInterstitialAd(activity: UserProfileActivity): j {
            return activity.interstitialAd
        }

        fun notifyMediaScanner(activity: UserProfileActivity, path: String?) {
            activity.scanMediaFile(path)
        }
    }
}
