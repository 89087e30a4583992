/*
 * Lists words in a RecyclerView with fixed colours. Tapping a word opens a confirmation dialog for
 * removing it. On confirm, handleRemove checks through Utils that the word is in the
 * "foodadditives_custom" table's "name" column, deletes it from the database, removes it from the
 * backing list and tells the fragment which position went away. The list is the caller's own
 * object, so the caller also sees the removal.
 */
package misatra.health.foodadditives

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import misatra.health.R
import misatra.health.Utils
import misatra.health.fragments.ListFragment

class ListWordsAdapter(private val listFragment: ListFragment, private val listOfWords: ArrayList<String>)
    : RecyclerView.Adapter<ViewHolderFound>() {

    override fun getItemCount(): Int = listOfWords.size

    override fun onBindViewHolder(vh: ViewHolderFound, position: Int) {
        vh.textView.text = listOfWords[position]
        updateAspect(vh)
        vh.itemView?.setOnClickListener {
            val builder = AlertDialog.Builder(listFragment.activity!!)
            builder.setCancelable(true)
            builder.setNegativeButton(android.R.string.cancel)
            { dialog, _ -> dialog.cancel() }
            builder.setMessage(R.string.removeToBeDetected)
            builder.setTitle(listOfWords[position])
            builder.setPositiveButton(R.string.actionRemove) { dialog, _  ->
                handleRemove(position)
                dialog.dismiss()
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    private fun handleRemove(position: Int) {
        try {
            // Deletes only when the word is found. Otherwise a generic error toast is shown and
            // the list is left as is.
            if (Utils.existsInDB(listFragment.activity,
                            "foodadditives_custom",
                            listOfWords[position],
                            "name")) {

                Utils.deleteFromDB(listFragment.activity, listOfWords[position])
                // The list is shortened before updateList is called, so the fragment sees the list
                // without the removed word.
                listOfWords.removeAt(position)
                listFragment.updateList(position)
                Toast.makeText(listFragment.activity, R.string.actionDone, Toast.LENGTH_SHORT).show()

            } else {
                Toast.makeText(listFragment.activity, R.string.error_generic, Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            // Exceptions are only printed. Because they are caught here, the dialog's dismiss
            // still runs.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderFound {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_item_textview, parent, false)
        return ViewHolderFound(v)
    }

    /**
     * Sets the background, text colour and normal typeface on every bind, so a reused holder
     * always looks the same. If the fragment has no activity, the colours are skipped but the
     * typeface is still reset.
     */
    private fun updateAspect(vh: ViewHolderFound?) {

        listFragment.activity?.let {
            val color = ContextCompat.getColor(it, R.color.custom_whitegrey)
            vh?.itemView?.setBackgroundColor(color)
        }

        listFragment.activity?.let {
            val color = ContextCompat.getColor(it, R.color.Black)
            vh?.textView?.setTextColor(color)
        }

        vh?.textView?.setTypeface(null, Typeface.NORMAL)
    }

}
