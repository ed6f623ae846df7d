/*
 * Shared helpers for the Robolectric tests: starting MainActivity from its launcher intent,
 * granting storage, serving pages and files over https from a folder, submitting links, and
 * reading what the app showed or broadcast. Work on other threads reaches the main looper as
 * posted callbacks, so waits run the looper in a loop rather than sleeping once.
 */
package com.telnovia.kwadownloader

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import site.SiteServer
import java.io.File
import java.time.Duration

/** Runs the main looper until [done] holds, for at most 20 s of work on other threads. */
fun idleUntil(done: () -> Boolean) {
    // Wall-clock time, because other threads run in real time while the main looper runs only when
    // it is idled.
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // A short sleep gives the other threads time before the looper runs again.
        Thread.sleep(20)
    }
}

/**
 * Both storage permissions are granted together, so a check on either one passes.
 */
fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

/** MainActivity as Android starts it, from the package's launcher entry; its controller. */
fun startMain(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    // !! fails the test if the package has no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

fun launchMain(): MainActivity = startMain().get()

/** The path of the file named by the latest media-scanner broadcast. */
fun lastScannedPath(): String? = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
    .last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.data!!.path

/** Every text shown under [view], a snackbar's among them. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Runs [block] while the site stand-in (stubs/site) serves [dir] as https://kw.ai. */
fun withSite(dir: File, block: () -> Unit) {
    // System.getProperty gives null when a property is unset, and File(null) then throws before
    // any server starts.
    val site = SiteServer(dir, File(System.getProperty("site.keyStore")), System.getProperty("site.password")).start()
    try {
        block()
    } finally {
        site.stop()
    }
}

/** Writes a video page in the site's format into [dir], naming [video] when given; returns its link. */
fun writePage(dir: File, video: String?): String {
    // In HTML the attribute's &amp; decodes to &, so the video link ends in &s=1 after the file
    // name.
    val meta = if (video == null) "" else "<meta property=\"og:video:url\" content=\"https://kw.ai/$video&amp;s=1\">"
    File(dir, "page.html").writeText(
        "<html><head>$meta<meta property=\"og:image\" content=\"https://kw.ai/thumb.jpg\"></head><body>" +
            "<div class=\"img-wrap\"><img src=\"https://kw.ai/avatar.jpg\"></div>" +
            "<div class=\"total-info\"><h2>Jane Doe</h2><p>jane01</p></div></body></html>"
    )
    // The link is always the same page, so a later writePage replaces the earlier page.
    return "https://kw.ai/page.html"
}

/** Types [text] into the link field and submits it, as a user does. */
fun submit(activity: MainActivity, text: String) {
    activity.findViewById<EditText>(R.id.inputUrlET).setText(text)
    activity.findViewById<View>(R.id.submitBTN).performClick()
    // 100 ms of looper time runs delayed work from the click, and idle() then runs whatever that
    // work posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Submits the page's link and waits until the screen is filled. */
fun fetch(activity: MainActivity, link: String) {
    // The link is wrapped in other words, so the app must pick it out of the text.
    submit(activity, "look at $link now")
    idleUntil { activity.findViewById<View>(R.id.downloadBTN).visibility == View.VISIBLE }
}
