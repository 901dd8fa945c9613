/*
 * Shows NOTAM items in a RecyclerView. NotamDiffCallback diffs each submitted list, and each row
 * is inflated from item_notam. The row's holder copies the number, effective start, text and ICAO
 * location from the nested NOTAM details. A tap passes the row's item to the callback given at
 * construction.
 */
package com.example.light_wings.ui.notam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.light_wings.R

class NotamAdapter(private val onItemClick: (NotamItem) -> Unit) :
    ListAdapter<NotamItem, NotamAdapter.NotamViewHolder>(NotamDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotamViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notam, parent, false)
        return NotamViewHolder(view)
    }

    override fun onBindViewHolder(holder: NotamViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // The listener is set on every bind, so a recycled row reports the item it now shows, not
        // an earlier one.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class NotamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val numberTextView: TextView = itemView.findViewById(R.id.notamNumberTextView)
        private val effectiveDateTextView: TextView = itemView.findViewById(R.id.notamEffectiveDateTextView)
        private val textTextView: TextView = itemView.findViewById(R.id.notamTextTextView)
        private val icaoLocationTextView: TextView = itemView.findViewById(R.id.icaoLocationTextView)

        fun bind(item: NotamItem) {
            // A missing level anywhere in the nesting gives null, and that clears the TextView
            // instead of leaving a recycled row's old text.
            val notam = item.properties?.coreNOTAMData?.notam
            numberTextView.text = notam?.number
            effectiveDateTextView.text = notam?.effectiveStart
            textTextView.text = notam?.text
            icaoLocationTextView.text = notam?.icaoLocation
        }
    }

    private object NotamDiffCallback : DiffUtil.ItemCallback<NotamItem>() {
        /**
         * Rows match by id, and data-class equality decides whether a row must be redrawn.
         */
        override fun areItemsTheSame(oldItem: NotamItem, newItem: NotamItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: NotamItem, newItem: NotamItem) = oldItem == newItem
    }
}
