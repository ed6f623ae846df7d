package com.telnovia.kwadownloader.model

/**
 * A file of the gallery: its name and its absolute path.
 */
data class VideoItem(val name: String, val path: String)
