/*
 * Lists every entry of a named folder on external storage as a two-column grid. Tapping an entry
 * plays it, and a long press opens a menu to share or delete it. onCreate loads the list only if
 * read-storage permission is already held; after a grant, onRequestPermissionsResult recreates the
 * activity so onCreate runs again and loads it. The videos list is used by the tap handler and the
 * menu. selectedPosition, set on long press, tells the menu which entry to act on. A banner ad
 * loads on start, and a loaded interstitial is shown when leaving by back or up.
 */
package com.telnovia.kwadownloader

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.telnovia.kwadownloader.adapter.GalleryAdapter
import com.telnovia.kwadownloader.util.GridSpacingDecoration
import com.telnovia.kwadownloader.model.VideoItem
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class GalleryActivity : AppCompatActivity() {

    /**
     * Null until loadVideos runs, and still null if permission was missing at start; the adapter
     * receives whichever value it has at that point.
     */
    private var videos: ArrayList<VideoItem>? = null

    private lateinit var adapter: GalleryAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * Written only by the long-click handler and read only by onContextItemSelected, so the menu
     * acts on the last long-pressed item; 0 before any long press.
     */
    private var selectedPosition: Int = 0

    private lateinit var interstitialAd: InterstitialAd
    private lateinit var bannerAd: AdView

    /**
     * The Boolean from delete() is not checked, so the caller drops the entry from the list
     * whether or not the file was removed.
     */
    private fun deleteVideoFile(inputPath: String) {
        val file = File(inputPath)
        file.delete()
    }

    /**
     * Builds a new list on every call. A folder that is missing or unreadable shows the same
     * message as an empty one.
     */
    private fun loadVideos() {
        videos = ArrayList()
        val env = Environment.getExternalStorageDirectory()
        val folder = File(env.toString() + "/" + resources.getString(R.string.folderName))
        // An exception thrown anywhere in this block is caught and dropped, which keeps whatever
        // entries were added before it.
        try {
            // listFiles() is null when the folder is missing or unreadable; the list then stays
            // empty and "No Videos found" appears.
            if (!folder.listFiles().isNullOrEmpty()) {
                val files = folder.listFiles()
                // Every entry becomes a VideoItem, subfolders and non-video files included,
                // because nothing filters by type or extension.
                for (aFile in files) {
                    videos!!.add(VideoItem(aFile.name, aFile.absolutePath))
                }
            } else {
                Snackbar.make(window.decorView.rootView, "No Videos found", Snackbar.LENGTH_LONG).show()
                Toast.makeText(this, "No Videos found", Toast.LENGTH_SHORT).show()

            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Uses request code 111, which onRequestPermissionsResult matches. Does nothing when the
     * permission is already held.
     */
    private fun requestStoragePermission() {
        if (!hasStoragePermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                EasyPermissions.requestPermissions(
                    this,
                    "This app needs to save your pictures in storage.",
                    111,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        }
    }

    private fun hasStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        } else TODO("VERSION.SDK_INT < JELLY_BEAN")
    }

    /**
     * The interstitial is shown only once it has loaded; either way the activity finishes and the
     * up event is reported as handled.
     */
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

    /**
     * The two titles added here are the exact strings that onContextItemSelected compares against.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu.add("Share")
        menu.add("Delete")
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.title === "Share") {
            // Reads selectedPosition, so it depends on the long press that opened this menu having
            // set it first.
            val video = videos!![selectedPosition]
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(video.path)))
            shareIntent.setType("video/*")
            startActivity(shareIntent)

        } else if (item.title === "Delete") {
            val video = videos!![selectedPosition]
            // The list entry is removed before the file is deleted and the adapter refreshed. When
            // the list becomes empty, the same "No Videos found" message as in loadVideos is
            // shown.
            videos!!.remove(video)
            deleteVideoFile(video.path)
            adapter.refresh()
            if (videos!!.size == 0) {
                Snackbar.make(window.decorView.rootView, "No Videos found", Snackbar.LENGTH_LONG).show()
                Toast.makeText(this, "No Videos found", Toast.LENGTH_LONG).show()
            }
        } else {
            // Any other title is left for the system to handle.
            return false
        }
        return true
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // Replace the VM policy with an empty one
        val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // toolbar
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolBar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(resources.getString(R.string.nav_myGallery))

        // The permission request is asynchronous, so on a first run the check below still finds no
        // permission and asks again.
        requestStoragePermission()

        bannerAd = AdView(
            this,
            resources.getString(R.string.banner_ad_unit_id),
            AdSize.BANNER_HEIGHT_50
        )
        val adContainer = findViewById<LinearLayout>(R.id.banner_container)
        adContainer.addView(bannerAd)
        bannerAd.loadAd()

        interstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_full_screen))
        interstitialAd.setAdListener(AdListener())
        interstitialAd.loadAd()

        // Without permission the list stays null here; the grant later recreates the activity, and
        // then this branch loads it.
        if (hasStoragePermission()) {
            loadVideos()
        } else {
            requestStoragePermission()
        }

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        adapter = GalleryAdapter(this, videos)
        val spacing: Int = 0
        // Two columns, with a spacing of 0 passed to the decoration.
        val mLayoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(GridSpacingDecoration(spacing))
        recyclerView.addOnItemTouchListener(
            GalleryAdapter.RecyclerTouchListener(
                applicationContext,
                recyclerView,
                object : GalleryAdapter.ClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        try {
                            // A null list or an out-of-range position throws here and is
                            // swallowed, so the tap does nothing.
                            val video = videos!![position]
                            Log.d("GCVLLOOKK", "Called")
                            val intent = Intent(this@GalleryActivity, VideoPlayerActivity::class.java)
                            // The player receives the plain file path under the key "uri", not a
                            // Uri object.
                            intent.putExtra("uri", video.path)
                            startActivity(intent)
                        } catch (ex: Exception) {
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                        // Only records the position. The menu itself appears because the
                        // RecyclerView is registered for context menus below.
                        selectedPosition = position
                    }
                })
        )
        registerForContextMenu(recyclerView)

    }

    /**
     * Only request code 111, the storage request, is passed on to EasyPermissions, and a grant
     * builds the screen again so that the videos load. Results for any other code are dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            111 -> {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
                // EasyPermissions is given the result first. The check after it reads the current
                // permission state rather than grantResults.
                if (hasStoragePermission()) recreate()
            }
            else -> {
            }
        }
    }

    /**
     * Only logs each ad event. Whether the interstitial is shown is decided by isAdLoaded in the
     * back and up handlers.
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
