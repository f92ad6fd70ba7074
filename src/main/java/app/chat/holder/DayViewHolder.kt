/*
 * Caches the tv_day TextView of a RecyclerView row, found once when the holder is created.
 */
package app.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.my_messenger.R

class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val dayText: TextView = itemView.findViewById(R.id.tv_day)
}
