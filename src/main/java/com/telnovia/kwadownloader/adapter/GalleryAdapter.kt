/*
 * Fills the gallery grid from a list of VideoItems and turns touches on its cells into item clicks
 * and long presses. The adapter inflates item_video for each cell and has Glide draw the file at
 * the item's path as its thumbnail. It holds the caller's list itself, so refresh() must be called
 * whenever the owner changes that list or loads it after a null start. RecyclerTouchListener is
 * added to the RecyclerView separately and passes the touched child and its adapter position to a
 * ClickListener.
 */
package com.telnovia.kwadownloader.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telnovia.kwadownloader.R
import com.telnovia.kwadownloader.model.VideoItem
import java.io.File

/**
 * Shows each video of the activity's own list (null until loaded) as its thumbnail and name.
 */
class GalleryAdapter(private val context: Context, private val videos: ArrayList<VideoItem>?) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! is reached only with a non-null list: while videos is null, getItemCount gives 0
        // and no cell is ever bound.
        val video = videos!![position]
        holder.name.text = video.name
        // Glide loads the local file at the item's path asynchronously and puts the result into
        // the cell's ImageView.
        Glide.with(context).load(File(video.path)).into(holder.thumbnail)
    }

    /**
     * A null list counts as empty, so the grid stays blank until a list is given.
     */
    override fun getItemCount(): Int = videos?.size ?: 0

    /** Shows the list again after it changed. */
    fun refresh() {
        notifyDataSetChanged()
    }

    interface ClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    /**
     * Reports a tap and a long press on a cell of the grid, with the cell's position.
     */
    class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        private val clickListener: ClickListener
    ) : RecyclerView.OnItemTouchListener {

        /**
         * The detector only sorts gestures: a tap is reported from onInterceptTouchEvent, and a
         * long press from onLongPress once the press has been held.
         */
        private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true makes onTouchEvent return true for the finger-up of a single tap,
            // which is the signal onInterceptTouchEvent treats as a click.
            override fun onSingleTapUp(e: MotionEvent): Boolean = true

            override fun onLongPress(e: MotionEvent) {
                // A long press over the gap between cells finds no child and reports nothing.
                val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return
                clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        })

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            // Because of the short-circuit, events that land outside any cell are never fed to the
            // detector.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child))
            }
            // Never intercepting leaves scrolling and the cells' own touch handling to the
            // RecyclerView.
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
