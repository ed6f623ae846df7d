/*
 * Robolectric tests of the uploader's profile screen. Tapping the profile picture on a fetched
 * page starts UserProfileActivity with the picture link, user id and name as extras. On that
 * screen the download button saves the picture into the app's image folder and has it scanned, or
 * shows an error when the server has no picture. saveWith waits for a new toast, because the save
 * ends on another thread and announces itself only by toast.
 */
package com.telnovia.kwadownloader

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val dir = TemporaryFolder()

    /** Opens the uploader's profile from a fetched page, as a user does. */
    private fun openProfile(): Intent {
        val activity = launchMain()
        fetch(activity, writePage(dir.root, "clip.mp4"))
        activity.findViewById<View>(R.id.userProfilePic).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    private fun saveWith(intent: Intent): UserProfileActivity {
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        // Counting the toasts first makes the wait end at the toast this click causes, not at an
        // earlier one.
        val toasts = ShadowToast.shownToastCount()
        profile.findViewById<View>(R.id.downloadBTN).performClick()
        idleUntil { ShadowToast.shownToastCount() > toasts }
        return profile
    }

    @Test
    fun profileShowsTheUploaderAndSavesThePicture() {
        grantStorage()
        val picture = Random(3).nextBytes(20_000)
        // The page from writePage points its avatar at avatar.jpg, so this file is what the server
        // sends for it.
        File(dir.root, "avatar.jpg").writeBytes(picture)
        withSite(dir.root) {
            val intent = openProfile()
            assertEquals(UserProfileActivity::class.java.name, intent.component!!.className)
            assertEquals("https://kw.ai/avatar.jpg", intent.getStringExtra("imgUrl"))
            assertEquals("jane01", intent.getStringExtra("userId")!!.trim())
            val profile = saveWith(intent)
            // The profile shows the name and id exactly as the extras carry them.
            assertEquals(intent.getStringExtra("username"), profile.findViewById<TextView>(R.id.nameTV).text)
            assertEquals(intent.getStringExtra("userId"), profile.findViewById<TextView>(R.id.usernameTV).text)
            assertEquals("Image Saved Please check your Gallery..", ShadowToast.getTextOfLatestToast())
            val folder = File(Environment.getExternalStorageDirectory(), profile.getString(R.string.folderNameImage))
            val file = folder.listFiles()!!.single()
            assertArrayEquals(picture, file.readBytes())
            assertEquals(file.path, lastScannedPath())
        }
    }

    @Test
    fun pictureMissingOnTheServerIsNotSaved() {
        grantStorage()
        withSite(dir.root) {
            // No avatar.jpg is written here, so the site cannot serve the picture and the save
            // fails.
            saveWith(openProfile())
            assertEquals("Error! Image Not Saved!", ShadowToast.getTextOfLatestToast())
        }
    }
}
