/*
 * Caches the name TextView of one list row so binding need not look it up again.
 */
package misatra.health.foodadditives

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import misatra.health.R

class ViewHolderFound(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.name)
}
