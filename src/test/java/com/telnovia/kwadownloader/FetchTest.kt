/*
 * Robolectric tests of submitting a link on the main screen. A page from the test site fills in
 * the uploader's username and name and closes the progress dialog. Each checked mistake shows its
 * own message: empty text, a link the screen does not accept, a link no site answers, and no
 * network.
 */
package com.telnovia.kwadownloader

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FetchTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun pastedLinkFillsTheScreen() {
        grantStorage()
        val link = writePage(dir.root, "clip.mp4")
        withSite(dir.root) {
            val activity = launchMain()
            fetch(activity, link)
            // Both values come from the total-info block that writePage puts in the page.
            assertEquals("jane01", activity.findViewById<TextView>(R.id.usernameTV).text.trim())
            assertEquals("Jane Doe", activity.findViewById<TextView>(R.id.nameTV).text.trim())
            assertFalse(activity.progressDialog!!.isShowing)
        }
    }

    @Test
    fun checkedMistakesShowTheirMessage() {
        grantStorage()
        val activity = launchMain()
        val root = activity.window.decorView
        submit(activity, "")
        assertTrue(texts(root).contains(activity.getString(R.string.stringCheck)))
        submit(activity, "see https://example.com/v/1")
        assertTrue(texts(root).contains(activity.getString(R.string.checkUrl)))
        // No site answers the link, so the fetch fails.
        submit(activity, "https://kw.ai/page.html")
        // The failed fetch ends off the main thread, so the test waits for the dialog to close
        // before looking for the message.
        idleUntil { !activity.progressDialog!!.isShowing }
        assertTrue(texts(root).contains(activity.getString(R.string.fetchFailed)))
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a null active network the app sees no connection, so the message appears without
        // any fetch and the download button stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        submit(activity, "https://kw.ai/page.html")
        assertTrue(texts(root).contains(activity.getString(R.string.noInternet)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadBTN).visibility)
    }
}
