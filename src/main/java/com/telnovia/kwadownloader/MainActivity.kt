/*
 * Takes pasted text, picks out a link to the supported site, fetches that page with Ion, and reads
 * its Open Graph meta tags and profile markup with Jsoup. It then fills the header views, and when
 * the download button is tapped it queues the video with ThinDownloadManager into a folder on
 * external storage. Control runs from the submit listener in onCreate through findMatchingUrl and
 * buildOrigin to loadVideoPage, whose callback connects the download button to downloadVideo. That
 * method's status listener reveals the play button and may show an interstitial ad. The view
 * fields, progressDialog and outputUri are shared across these callbacks, and onCreate must run
 * first because every later step dereferences the views with !!. Drawer navigation, a double-tap
 * back exit and EasyPermissions storage requests under code 111 complete the screen.
 */
package com.telnovia.kwadownloader

import android.Manifest
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.thin.downloadmanager.DefaultRetryPolicy
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListener
import com.thin.downloadmanager.ThinDownloadManager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.github.lzyzsd.circleprogress.CircleProgress
import com.telnovia.kwadownloader.util.AppLinks
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern
import org.jsoup.Jsoup
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as its own drawer item listener, which lets onCreate register this activity directly with
 * the NavigationView.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private var urlInput: EditText? = null
    /**
     * Inserted between the folder path and the timestamp when downloadVideo builds each output
     * file name.
     */
    private var fileNamePrefix: String? = null
    private var downloadButton: ImageView? = null
    private var playButton: ImageView? = null
    /**
     * A new manager is created on every downloadVideo call; the field only holds the most recent
     * one.
     */
    private var downloader: ThinDownloadManager? = null
    /**
     * Destination of the latest download. The completion and play callbacks read this field when
     * they run, not when their request was queued, so starting a second download changes the path
     * they use.
     */
    private var outputUri: Uri? = null
    private var progressView: CircleProgress? = null
    private var parentLayout: LinearLayout? = null
    /**
     * Becomes true on the first back press and is reset after 2 seconds; a second press while it
     * is true finishes the activity.
     */
    private var exitPending: Boolean = false
    private var fadeAnimation: Animation? = null
    /**
     * Created anew on each valid submit. It is dismissed by the fetch callback, by the wrong-site
     * branch, or in onDestroy.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Loaded once in onCreate and shown only after a download completes, provided it has finished
     * loading by then.
     */
    private var interstitialAd: InterstitialAd? = null
    private var bannerAd: AdView? = null

    //Search for pattern of URLs in the text
    private fun findMatchingUrl(text: String): String {
        val matcher = Pattern
            .compile(
                "\\b((https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])",
                Pattern.CASE_INSENSITIVE).matcher(text)
        // All matches are kept in the order they appear, so when several links fit the first one
        // wins below.
        val links = ArrayList<String>()
        while (matcher.find()) {
            val start = matcher.start(0)
            val end = matcher.end(0)
            val link = text.substring(start, end)
            links.add(link)
        }
        for (url in links) {
            // The comparison is on origin only (scheme plus host), so any path or query on the
            // link is allowed, but a different subdomain or scheme is not.
            if (buildOrigin(url) == AppLinks.getBaseUrl()) return url
        }
        // When nothing matches, the caller gets an empty string rather than null, and its own
        // contains check decides what happens next.
        return ""
    }

    /**
     * Runs asynchronously through Ion. All later work, including dismissing the dialog opened by
     * the submit listener and arming the download button, happens inside the callback.
     */
    private fun loadVideoPage(url: String) {
        Ion
            .with(this)
            .load(url)
            .asString()
            .setCallback(
                object : FutureCallback<String> {
                    // Only result is checked; the exception argument is not inspected, so a failed
                    // fetch shows up as a null body.
                    override fun onCompleted(e: Exception?, result: String?) {
                        // Without a page body there is nothing to parse: the dialog closes, the
                        // user is told, and the callback ends here.
                        val pageHtml: String = result ?: run {
                            progressDialog!!.dismiss()
                            Snackbar.make(parentLayout!!, resources.getString(R.string.fetchFailed), Snackbar.LENGTH_SHORT)
                                .show()
                            return
                        }
                        // These stay empty whenever the matching tags or elements are missing from
                        // the page.
                        var videoUrl = ""
                        var thumbnailUrl = ""
                        var userName = ""
                        var userId = ""
                        val doc = Jsoup.parse(pageHtml)!!
                        val head = doc.head()
                        Log.d("RRRTTRG3r", head.html())
                        // Every meta tag is visited, so if a tag appears more than once, the last
                        // og:video:url and the last og:image win.
                        for (metaTag in doc.getElementsByTag("meta")) {
                            val content = metaTag.attr("content")
                            val property = metaTag.attr("property")
                            Log.d("RRRTTRG", property)
                            Log.d("RRRTTRGr", content)
                            if ("og:video:url" == property) {
                                videoUrl = content
                                Log.d("TjTTYYGHHUN", videoUrl)
                                if (videoUrl.contains("&")) {
                                    val i = videoUrl.indexOf("&")
                                    videoUrl = videoUrl.substring(0, i)
                                    Log.d("TTTjYYGHHUN", videoUrl)
                                }
                            }
                            // Reassigns the previous value for every non-matching tag, so an
                            // earlier og:image survives later unrelated tags.
                            thumbnailUrl = if ("og:image" == property) content else thumbnailUrl

                            Log.d("TTTYYGHHjUN", videoUrl)
                        }
                        try {
                            //Extracting elements from web page
                            val avatarWrap = doc.select("div[class=img-wrap]")
                            val avatarImg = avatarWrap.select("img")
                            // Jsoup returns the src of the first matched img that has one, or an
                            // empty string when there is none.
                            val avatarUrl = avatarImg.attr("src")
                            Log.d("RRRTTname", "" + avatarWrap)
                            Log.d("RRRTTname", "" + avatarImg)
                            Log.d("RRRTTname8", "" + avatarUrl)
                            val totalInfo = doc.select("div[class=total-info]")
                            val userNameTag = totalInfo.select("h2")
                            val userIdTag = totalInfo.select("p")
                            // toString gives the outer HTML of all matched elements; Html.fromHtml
                            // strips the tags and leaves their text, joined when several match.
                            userName = Html.fromHtml(userNameTag.toString()).toString()
                            userId = Html.fromHtml(userIdTag.toString()).toString()
                            // This inner catch swallows any failure in view lookup, animation or
                            // Glide loading, so the dialog is still dismissed and the button still
                            // shown below.
                            try {
                                Log.d("RRRTTRGIIII", thumbnailUrl)
                                Log.d("RRRTTRGr", videoUrl)
                                val usernameTV = findViewById<TextView>(R.id.usernameTV)
                                val nickNameTV = findViewById<TextView>(R.id.nameTV)
                                val thumbnailIMG = findViewById<ImageView>(R.id.thumbnailIMG)
                                val userProfilePic = findViewById<CircleImageView>(R.id.userProfilePic)
                                // fillAfter keeps the avatar at the animation's final transform
                                // instead of snapping back when the animation ends.
                                val myAnim = AnimationUtils.loadAnimation(this@MainActivity, R.anim.rotate)
                                myAnim.setFillAfter(true)
                                userProfilePic.startAnimation(myAnim)

                                //Setting click listener for user profile button.
                                userProfilePic.setOnClickListener {
                                    //extrating username, userId and user profile picture url and sending these details to userprofile screen
                                    val intent = Intent(this@MainActivity, UserProfileActivity::class.java)
                                    // avatarUrl is sent as imgUrl and is also loaded into the profile
                                    // picture below.
                                    intent.putExtra("imgUrl", avatarUrl)
                                    // The lambda captures the values computed above for this page;
                                    // a later fetch installs a new listener with its own values.
                                    intent.putExtra("userId", userId)
                                    intent.putExtra("username", userName)
                                    startActivity(intent)
                                }
                                // The p text goes to usernameTV and the h2 text to nameTV.
                                usernameTV.text = userId
                                nickNameTV.text = userName
                                Glide.with(this@MainActivity).load(thumbnailUrl).into(thumbnailIMG)
                                Glide.with(this@MainActivity).load(avatarUrl).into(userProfilePic)


                            } catch (ignored: Exception) {
                            }

                            // Dismissed only after the views are filled, so the dialog covers the
                            // whole parse-and-populate step.
                            progressDialog!!.dismiss()
                            downloadButton!!.visibility = View.VISIBLE
                            // Each fetch replaces the previous listener, so the button always
                            // downloads the video URL from the most recently loaded page.
                            downloadButton!!.setOnClickListener {
                                //If user URL is valid video URL then only we will allow the download event
                                if (videoUrl.isNotEmpty() && videoUrl != "null") {
                                    downloadVideo(videoUrl)

                                } else {
                                    Toast.makeText(
                                        this@MainActivity,
                                        "musical.ly server down please try after sometime..", Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }

                            }


                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                })
    }

    //Return the origin of provided URL
    private fun buildOrigin(url: String): String {
        try {
            val source = URL(url)
            return source.protocol + "://" + source.host
        } catch (ignore: MalformedURLException) {
        }

        return ""
    }

    //Invoke this function with filepath to get the media file into the media library instantly
    private fun scanMediaFile(path: String) {
        val file = File(path)
        val uri = Uri.fromFile(file)
        val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        sendBroadcast(scanFileIntent)
    }

    //Launches the Kwai app if it is installed, otherwise informs the user
    private fun launchMlyApp() {
        // Returns null when that package is not installed or has no launcher activity, which leads
        // to the snackbar branch.
        val launchIntent = packageManager.getLaunchIntentForPackage("com.kwai.video")
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            Snackbar.make(parentLayout!!, resources.getString(R.string.notHaveApp), Snackbar.LENGTH_SHORT)
                .show()
        }

    }

    private fun requestStoragePermission() {
        if (!hasStoragePermission()) {
            // Code 111 must match the value onRequestPermissionsResult forwards to
            // EasyPermissions. The rationale string is what the user sees when an explanation is
            // needed.
            EasyPermissions.requestPermissions(
                this,
                "This app needs to save your  pictures in storage.",
                111,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Hidden first so the same video cannot be queued twice by repeated taps. The failure callback
     * makes the button visible again.
     */
    fun downloadVideo(link: String) {
        downloadButton!!.visibility = View.GONE
        if (hasStoragePermission()) {
            val inputUri = Uri.parse(link)
            // The folder lives directly under the external storage root, and its name comes from
            // string resources.
            val folder = File(Environment.getExternalStorageDirectory(), resources.getString(R.string.folderName))
            // Both branches build the same path; mkdirs runs only when the folder is missing. If
            // currentTimeMillis returns 12345, the file name ends in "12345.mp4".
            if (folder.exists()) {
                outputUri = Uri.parse(folder.getPath() + "/" + fileNamePrefix + System.currentTimeMillis() + ".mp4")
            } else {
                folder.mkdirs()
                outputUri = Uri.parse(folder.getPath() + "/" + fileNamePrefix + System.currentTimeMillis() + ".mp4")
            }

            //Build the download request and queue it
            downloader = ThinDownloadManager()
            // DefaultRetryPolicy lets the library retry failed transfers, and HIGH priority places
            // this request ahead of lower-priority ones in the manager's queue.
            downloader!!.add(
                DownloadRequest(inputUri)
                    .setRetryPolicy(DefaultRetryPolicy())
                    .setDestinationURI(outputUri)
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(object : DownloadStatusListener {
                        // Swaps the progress ring for the play button, then registers the new file
                        // with the media library.
                        override fun onDownloadComplete(downloadId: Int) {
                            progressView!!.visibility = View.GONE
                            playButton!!.visibility = View.VISIBLE
                            downloadButton!!.visibility = View.GONE
                            Log.d("StartDOWNLODS", "DONE$downloadId")
                            //Make the downloaded file visible in the media library
                            scanMediaFile(outputUri.toString())
                            // Reads outputUri when tapped, so the player receives the path of the
                            // latest download.
                            playButton!!.setOnClickListener {
                                val intent = Intent(this@MainActivity, VideoPlayerActivity::class.java)
                                intent.putExtra("uri", outputUri!!.path)
                                startActivity(intent)

                            }
                            // Waits 1 second after completion before showing the interstitial, and
                            // shows it only if the ad reports it is loaded.
                            Handler().postDelayed({
                                //Displaying ADs only when Interstitial ad is loaded and ready to be displayed
                                if (interstitialAd!!.isAdLoaded) interstitialAd!!.show()
                            }, 1000)

                        }

                        // Only the download button is restored; the progress ring keeps its last
                        // value and visibility.
                        override fun onDownloadFailed(downloadId: Int, code: Int, message: String) {
                            downloadButton!!.visibility = View.VISIBLE
                            Log.d("StartDOWNLODS", code.toString() + message)

                        }

                        // The ring becomes visible on the first progress event, so it stays hidden
                        // until bytes actually arrive.
                        override fun onProgress(downloadId: Int, bytesDone: Long, bytesTotal: Long, percent: Int) {
                            progressView!!.progress = percent
                            progressView!!.visibility = View.VISIBLE
                            Log.d("StartDOWNLODS", "DONE$downloadId$percent")

                        }
                    })
            )
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Every branch closes the drawer. The two external developer-link branches also reset the
     * action bar title and return early; all other branches fall through to the shared close and
     * return true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId

        if (id == R.id.nav_myGallery) {
            startActivity(Intent(this, GalleryActivity::class.java))
            //Close the drawer after item selection
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

        } else if (id == R.id.nav_howToUse) {
            startActivity(Intent(this, GuideActivity::class.java))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

        } else if (id == R.id.nav_share) {
            // The shared text carries a store listing link built from this app's package name.
            val appPackageName = packageName
            val text = "https://play.google.com/store/apps/details?id=$appPackageName"
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            i.putExtra(Intent.EXTRA_TEXT, "hey! Download this amazing App \n $text")
            startActivity(Intent.createChooser(i, "Share via"))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

        } else if (id == R.id.nav_rate_us) {

            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)
            )
            // NO_HISTORY keeps the store screen out of this task's back stack once the user leaves
            // it.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // The market: scheme needs a store app to handle it. Without one,
            // ActivityNotFoundException falls back to the https listing in a browser.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                    )
                )
            }

            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

        } else if (id == R.id.nav_other_apps) {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(AppLinks.getSecondaryDeveloperUrl())
            startActivity(i)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            val actionBar = supportActionBar
            actionBar!!.title = title
            return true
        } else if (id == R.id.nav_more_apps) {

            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(AppLinks.getPrimaryDeveloperUrl())
            startActivity(i)
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            val actionBar = supportActionBar
            actionBar!!.title = title
            return true

        } else if (id == R.id.nav_home) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    /**
     * Checked in order: an open drawer is closed first, then a pending exit finishes, and
     * otherwise the first press arms the 2-second exit window.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else if (exitPending) {
            finish()
            super.onBackPressed()
        } else {
            exitPending = true
            Toast.makeText(this, "Tap twice to exit", Toast.LENGTH_LONG).show()

            Handler().postDelayed({
                //Reset the exit flag if back is not pressed again within 2s
                exitPending = false
            }, 2000)

        }

    }

    /**
     * setContentView must come before every findViewById below, and the toolbar must be the
     * support action bar before the drawer toggle uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // The banner is created in code, attached to its container, and then loaded; it only
        // appears once loadAd succeeds.
        bannerAd = AdView(
            this, resources.getString(R.string.banner_ad_unit_id),
            AdSize.BANNER_HEIGHT_50
        )

        //Container for the banner ad
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)

        // Adding the ad view to the container
        adContainer.addView(bannerAd!!)


        bannerAd!!.loadAd()

        //Creating interstitial add for full screen ad.

        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_full_screen))
        // The listener only logs; readiness is checked later through isAdLoaded when a download
        // completes.
        interstitialAd!!.setAdListener(InterstitialListener())
        interstitialAd!!.loadAd()

        //Requesting permission for storage
        requestStoragePermission()
        // Hides the soft keyboard if a view already has focus while the screen is being created.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        parentLayout = findViewById(R.id.parentLayout)
        progressView = findViewById(R.id.circleProgress)
        // The progress ring, download button and play button all start hidden and appear only as
        // fetching and downloading move forward.
        progressView!!.visibility = View.GONE

        downloadButton = findViewById(R.id.downloadBTN)
        downloadButton!!.visibility = View.GONE

        playButton = findViewById(R.id.playBTN)
        playButton!!.visibility = View.GONE

        // The text fades from 0 to 1 over 1000 ms and then back in reverse, endlessly, after a 20
        // ms start offset, so each full blink lasts about 2 seconds.
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 1000

        anim.startOffset = 20
        anim.repeatMode = Animation.REVERSE
        anim.repeatCount = Animation.INFINITE

        val blinkTV = findViewById<TextView>(R.id.blinkTV)
        blinkTV.startAnimation(anim)

        urlInput = findViewById(R.id.inputUrlET)
        val discardBTN = findViewById<ImageView>(R.id.discardBTN)
        // The 100 ms delay lets the fade animation start before the field is cleared.
        discardBTN.setOnClickListener {
            fadeAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
            discardBTN.startAnimation(fadeAnimation)
            Handler().postDelayed({
                urlInput!!.setText(null)
            }, 100)

        }
        //Handling URL submit button action
        val submitBTN = findViewById<ImageView>(R.id.submitBTN)
        // All of the work runs 100 ms later, after the button animation has begun. The steps are:
        // hide the keyboard, check storage permission, check the input is non-empty, check the
        // network, show the dialog, and then check the site.
        submitBTN.setOnClickListener {
            fadeAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
            submitBTN.startAnimation(fadeAnimation)
            Handler().postDelayed({
                val view = this@MainActivity.currentFocus
                if (view != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                if (hasStoragePermission()) {
                    //Check that the user input is not empty
                    if (urlInput!!.text != null && urlInput!!.text.isNotEmpty() && !urlInput!!.text.equals("null")) {
                        val matchingUrl = findMatchingUrl(urlInput!!.text.toString())
                        if (AppLinks.isNetworkAvailable(this@MainActivity)) {
                            // A new dialog is created for each submit, replacing any earlier
                            // reference held in the field.
                            progressDialog = ProgressDialog(this@MainActivity)
                            progressDialog!!.setTitle(resources.getString(R.string.fetching))
                            progressDialog!!.setMessage("Please Wait...")
                            progressDialog!!.isIndeterminate = false
                            progressDialog!!.show()
                            // INVISIBLE rather than GONE keeps the play button's layout space
                            // while a new page is fetched.
                            playButton!!.visibility = View.INVISIBLE
                            //Only URLs of the supported site are processed
                            if (matchingUrl.contains(AppLinks.getBaseUrl())) {
                                val webUrl = Patterns.WEB_URL
                                if (webUrl.matcher(matchingUrl).matches() && buildOrigin(matchingUrl) == AppLinks.getBaseUrl()) {
                                    //this fun call will initiate a load request to web url
                                    loadVideoPage(matchingUrl)
                                }
                            } else {
                                progressDialog!!.dismiss()
                                Snackbar.make(
                                    parentLayout!!,
                                    resources.getString(R.string.checkUrl),
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            //The device is offline: inform the user and do nothing else
                            Snackbar.make(
                                parentLayout!!,
                                resources.getString(R.string.noInternet),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }

                    } else {
                        Snackbar.make(
                            parentLayout!!,
                            resources.getString(R.string.stringCheck),
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    requestStoragePermission()
                }
            }, 100)

        }


        //Below lines are very important to initiate the drawer layout items, these elements render the hamburger icon and action on it
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        //Adding this condition for removing the colours to ICON from NAV VIEW
        findViewById<NavigationView>(R.id.nav_view).itemIconTintList = null
        //navigation view item action listener
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

    }

    /**
     * Returning true makes the inflated menu, including the item that opens the other app,
     * visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * The dialog is dismissed and cleared so it is not left attached to a destroyed window.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        // Leaving the app ends the whole process, including any download or delayed task still
        // pending. A rotation only builds the screen again.
        if (isFinishing) System.exit(0)
    }

    /**
     * Only the item that opens the other app is handled here; every other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        return if (id == R.id.launchMlyBTN) {

            launchMlyApp()
            true
        } else super.onOptionsItemSelected(item)

    }

    /**
     * Only request code 111 is forwarded to EasyPermissions, and results for any other code are
     * ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            111 -> EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults
            )
        }
    }

    //Receives the callbacks of the Interstitial (Full Screen) Ad
    class InterstitialListener : InterstitialAdListener {

        override fun onLoggingImpression(ad: Ad) {
            // Interstitial ad impression is logged
            Log.d("FBADTAG", "Interstitial ad impression logged!")
        }

        override fun onAdClicked(ad: Ad) {
            // Interstitial ad clicked callback
            Log.d("FBADTAG", "Interstitial ad clicked!")
        }

        override fun onInterstitialDisplayed(ad: Ad) {
            // Interstitial ad displayed callback
            Log.e("FBADTAG", "Interstitial ad displayed.")
        }

        override fun onInterstitialDismissed(ad: Ad) {
            // Interstitial dismissed callback
            Log.e("FBADTAG", "Interstitial ad dismissed.")
        }

        /**
         * A failed load is only logged and nothing retries it here, so the post-download show
         * finds no loaded ad.
         */
        override fun onError(ad: Ad, adError: AdError) {
            // Ad error callback
            Log.e("FBADTAG", "Interstitial ad failed to load: " + adError.errorMessage)
        }

        /**
         * Loading completes in the background; nothing is shown at this point, because display
         * waits for a finished download.
         */
        override fun onAdLoaded(ad: Ad) {
            // Interstitial ad loaded callback
            Log.d("FBADTAG", "Interstitial ad is loaded and ready to be displayed!")

        }
    }
}
