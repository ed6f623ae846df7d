/*
 * Robolectric tests of GalleryActivity over the app's video folder on external storage. A tap on a
 * cell starts playback of that file. A long press opens a context menu, whose Share sends the file
 * and whose Delete removes it from disk and from the grid. An empty folder shows a toast, and
 * granting storage from the permission dialog loads the videos. touch() sends real MotionEvents so
 * the adapter's RecyclerTouchListener sees them, and choose() picks an item from the popup that
 * the long press opened.
 */
package com.telnovia.kwadownloader

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.MenuItem
import android.view.ViewGroup
import android.view.ViewConfiguration
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * The folder is built from the application's own string resource, so it is the same folder the
     * activity lists.
     */
    private val folder = File(
        Environment.getExternalStorageDirectory(),
        RuntimeEnvironment.getApplication().getString(R.string.folderName)
    )

    private fun openGallery(): GalleryActivity {
        grantStorage()
        return Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
    }

    /** Touches the cell at [position]; a long press holds it past the long-press timeout. */
    private fun touch(grid: RecyclerView, position: Int, long: Boolean) {
        val cell = grid.getChildAt(position)
        // The centre of the cell, in the grid's coordinates, where findChildViewUnder will find
        // it.
        val x = cell.left + cell.width / 2f
        val y = cell.top + cell.height / 2f
        val down = SystemClock.uptimeMillis()
        // Both events carry the same down time, as the parts of one gesture must.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        if (long) {
            // Holding past the timeout lets the GestureDetector's delayed long-press message fire
            // before the up arrives; the extra 100 ms keeps the hold clearly past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        }
        val up = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0))
        // Runs what the up posted, such as starting the player or opening the menu.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun gridPlaysSharesAndDeletesVideos() {
        folder.mkdirs()
        File(folder, "one.mp4").writeText("1")
        File(folder, "two.mp4").writeText("2")
        val activity = openGallery()
        val grid = activity.findViewById<RecyclerView>(R.id.recycler_view)
        shadowOf(Looper.getMainLooper()).idle()
        // The test assumes no file order, so it reads each cell's name back from the grid.
        assertEquals(2, grid.childCount)

        val second = grid.getChildAt(1).findViewById<TextView>(R.id.name).text.toString()
        touch(grid, 1, long = false)
        assertEquals(File(folder, second).path, shadowOf(activity).nextStartedActivity.getStringExtra("uri"))

        val first = File(folder, grid.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        touch(grid, 0, long = true)
        choose("Share")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("video/*", share.type)
        // Share sends the file itself as a file: Uri, typed as any video.
        assertEquals(Uri.fromFile(first), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        touch(grid, 0, long = true)
        choose("Delete")
        assertFalse(first.exists())
        // The deleted file's cell is gone and only the other one remains.
        assertEquals(1, grid.childCount)
        assertEquals(second, grid.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun emptyFolderSaysNoVideos() {
        folder.mkdirs()
        val activity = openGallery()
        shadowOf(Looper.getMainLooper()).idle()
        // An empty folder is reported by a toast, and the grid stays empty.
        assertEquals("No Videos found", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler_view).childCount)
    }

    @Test
    fun grantInTheRequestDialogLoadsTheVideos() {
        folder.mkdirs()
        File(folder, "one.mp4").writeText("1")
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val grid = { gallery.get().findViewById<RecyclerView>(R.id.recycler_view) }
        // Storage is not granted yet, so the activity has asked for it and lists nothing.
        assertEquals(0, grid().childCount)
        val asked = shadowOf(gallery.get()).lastRequestedPermission
        grantStorage()
        // The answer carries the request's own code and permissions, as the system would return
        // them.
        gallery.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, grid().childCount)
    }

    /** Picks [title] in the context menu that the long press opened. */
    private fun choose(title: String) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup's content is either the ListView itself or a container holding it as its first
        // child, so both shapes are handled.
        val list = popup.contentView as? ListView ?: (popup.contentView as ViewGroup).getChildAt(0) as ListView
        // first() throws if no menu item has that title, which fails the test.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(null, position, 0)
        popup.dismiss()
        // Gives the chosen action time to run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}
