package com.taltadex.eyenakClient.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe left or right to delete a row; the subclass decides what deleting means in onSwiped.
 * Rows cannot be dragged. A red background shows behind the row while it is swiped. context is
 * taken for the callers' sake and not needed.
 */
abstract class SwipeToDeleteCallback(@Suppress("UNUSED_PARAMETER") context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val backgroundPaint = Paint().apply { color = Color.RED }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            val itemView = viewHolder.itemView
            val top = itemView.top.toFloat()
            val bottom = itemView.bottom.toFloat()
            if (dX > 0) {
                // Swiping right uncovers the left edge.
                c.drawRect(itemView.left.toFloat(), top, itemView.left + dX, bottom, backgroundPaint)
            } else {
                c.drawRect(itemView.right + dX, top, itemView.right.toFloat(), bottom, backgroundPaint)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
