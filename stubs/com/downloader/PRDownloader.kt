// Stand-in for the file downloader (package com.downloader), which is not served: only the members
// the app calls. It hands the transfer on to Ion, which the app already has: the file at the URL is
// written into the folder (made when missing), and the listener is told on the main thread.
package com.downloader

import android.content.Context
import com.koushikdutta.ion.Ion
import java.io.File

class Error(val message: String)

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error)
}

object PRDownloader {
    private lateinit var context: Context

    @JvmStatic
    fun initialize(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun download(url: String?, dirPath: String, fileName: String) = Request(url, File(dirPath, fileName))

    class Request(private val url: String?, private val file: File) {
        fun build() = this

        // Returns nothing here, whereas PRDownloader's start returns the download's id, which its
        // pause, resume and cancel calls take.
        fun start(listener: OnDownloadListener) {
            file.parentFile?.mkdirs()
            Ion.with(context).load(url).write(file).withResponse().setCallback { e, response ->
                val code = response?.headers?.code() ?: 0
                if (e == null && code / 100 == 2) {
                    listener.onDownloadComplete()
                } else {
                    file.delete()
                    listener.onError(Error(e?.toString() ?: "HTTP $code"))
                }
            }
        }
    }
}
