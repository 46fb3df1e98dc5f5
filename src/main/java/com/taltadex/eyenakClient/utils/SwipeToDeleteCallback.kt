package com.taltadex.eyenakClient.utils

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe left or right to delete a row; the subclass decides what deleting means in onSwiped.
 * Rows cannot be dragged.
 */
abstract class SwipeToDeleteCallback(@Suppress("UNUSED_PARAMETER") context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false
}
