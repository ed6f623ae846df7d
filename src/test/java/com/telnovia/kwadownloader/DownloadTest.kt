package com.telnovia.kwadownloader

import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import com.github.rtoshiro.view.video.FullscreenVideoLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @get:Rule
    val dir = TemporaryFolder()

    private fun folder(activity: MainActivity) =
        File(Environment.getExternalStorageDirectory(), activity.getString(R.string.folderName))

    @Test
    fun downloadsThenPlaysTheVideo() {
        grantStorage()
        // Seeded random bytes give the same content on every run, and a saved copy is unlikely to
        // match them by chance.
        val bytes = Random(7).nextBytes(300_000)
        File(dir.root, "clip.mp4").writeBytes(bytes)
        withSite(dir.root) {
            val activity = launchMain()
            fetch(activity, writePage(dir.root, "clip.mp4"))
            activity.findViewById<View>(R.id.downloadBTN).performClick()
            val play = activity.findViewById<View>(R.id.playBTN)
            // The play button appearing is the sign that the transfer has ended; idleUntil keeps
            // running posted callbacks while the transfer works on another thread.
            idleUntil { play.visibility == View.VISIBLE }
            val file = folder(activity).listFiles()!!.single()
            assertArrayEquals(bytes, file.readBytes())
            assertEquals(View.GONE, activity.findViewById<View>(R.id.circleProgress).visibility)
            assertEquals(file.path, lastScannedPath())

            play.performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(file.path, started.getStringExtra("uri"))
            // Robolectric's media player needs media info registered for this exact data source
            // (5000 ms long, no preparation delay), or it cannot prepare the file.
            ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(activity, Uri.parse(file.path)), ShadowMediaPlayer.MediaInfo(5000, 0)
            )
            val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, started).setup().get()
            // 100 ms of main-looper time lets the player prepare and start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue(player.findViewById<FullscreenVideoLayout>(R.id.player).isPlaying)
        }
    }

    @Test
    fun noVideoLinkOrMissingFileStartsNoDownload() {
        grantStorage()
        withSite(dir.root) {
            val noVideo = launchMain()
            fetch(noVideo, writePage(dir.root, null))
            noVideo.findViewById<View>(R.id.downloadBTN).performClick()
            // A page without a video link reports the server as down and creates no folder.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("server down"))
            assertFalse(folder(noVideo).exists())

            val missing = launchMain()
            val download = missing.findViewById<View>(R.id.downloadBTN)
            fetch(missing, writePage(dir.root, "missing.mp4"))
            download.performClick()
            // The button hides while a download runs and comes back once the failed download ends,
            // and the play button is still not offered.
            assertEquals(View.GONE, download.visibility)
            idleUntil { download.visibility == View.VISIBLE }
            assertEquals(View.INVISIBLE, missing.findViewById<View>(R.id.playBTN).visibility)
        }
    }
}
