// Stand-in for the download manager (package com.thin.downloadmanager), which is not served: only the
// members the app calls. It does the real transfer with java.net, from the request's URL to its
// destination file, on a thread of its own, and reports progress, completion and failure on the
// main thread.
package com.thin.downloadmanager

import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

interface DownloadStatusListener {
    fun onDownloadComplete(downloadId: Int)
    fun onDownloadFailed(downloadId: Int, code: Int, message: String)
    fun onProgress(downloadId: Int, bytesDone: Long, bytesTotal: Long, percent: Int)
}

class DefaultRetryPolicy(val timeoutMs: Int = 5000)

class DownloadRequest(val uri: Uri) {
    enum class Priority { HIGH }

    var retryPolicy = DefaultRetryPolicy()
    var destinationURI: Uri? = null
    var statusListener: DownloadStatusListener? = null

    fun setRetryPolicy(policy: DefaultRetryPolicy) = apply { retryPolicy = policy }
    fun setDestinationURI(uri: Uri?) = apply { destinationURI = uri }
    /**
     * The priority is dropped here; ThinDownloadManager keeps it and serves higher-priority
     * requests first.
     */
    fun setPriority(priority: Priority) = this
    fun setStatusListener(listener: DownloadStatusListener) = apply { statusListener = listener }
}

class ThinDownloadManager {
    private val main = Handler(Looper.getMainLooper())

    /** Starts the transfer and returns its id. */
    fun add(request: DownloadRequest): Int {
        val id = ++lastId
        val listener = request.statusListener
        // Every request gets a new thread at once, so nothing waits in a queue;
        // ThinDownloadManager runs requests on a fixed pool of dispatcher threads.
        Thread {
            try {
                val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
                connection.connectTimeout = request.retryPolicy.timeoutMs
                connection.readTimeout = request.retryPolicy.timeoutMs
                val code = connection.responseCode
                if (code / 100 != 2) {
                    main.post { listener?.onDownloadFailed(id, code, connection.responseMessage ?: "") }
                    return@Thread
                }
                val total = connection.contentLengthLong
                var done = 0L
                var percent = -1
                connection.inputStream.use { input ->
                    File(request.destinationURI!!.path!!).outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val now = if (total > 0) (done * 100 / total).toInt() else 0
                            if (now != percent) {
                                percent = now
                                val bytesDone = done
                                main.post { listener?.onProgress(id, bytesDone, total, now) }
                            }
                        }
                    }
                }
                main.post { listener?.onDownloadComplete(id) }
            } catch (e: Exception) {
                main.post { listener?.onDownloadFailed(id, -1, e.toString()) }
            }
        }.start()
        return id
    }

    private companion object {
        var lastId = 0
    }
}
