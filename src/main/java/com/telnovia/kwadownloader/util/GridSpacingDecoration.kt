/*
 * Insets every grid cell by the same pixel spacing on all four sides, so neighbouring cells end up
 * two spacings apart.
 */
package com.telnovia.kwadownloader.util

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Gives each cell of the grid the same spacing on every side.
 */
class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing, spacing, spacing, spacing)
    }
}
