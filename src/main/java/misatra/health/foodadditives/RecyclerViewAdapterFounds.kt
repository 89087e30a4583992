/*
 * Lists OCRFound names and lets the user act on each one through a dialog. Rows are coloured by
 * existsInDB. A tap on a DB_NOTEXISTS row offers to insert the lower-cased name into
 * foodadditives_custom, and a tap on a DB_EXISTS row offers to delete it. A tap on a DB_DONTSEARCH
 * row lists its foodAdditives and opens the chosen one in WebViewSingleBadIngredientActivity.
 * After a successful add or remove, the OCRFound in the shared data list is changed in place, the
 * fragment's updateList(position) runs and the row is recoloured.
 */
package misatra.health.foodadditives

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import misatra.health.R
import misatra.health.Utils
import misatra.health.activities.WebViewSingleBadIngredientActivity
import misatra.health.db.DBHelper
import misatra.health.fragments.ListFragment

class RecyclerViewAdapterFounds(private val searchingAdditivesFragment: ListFragment,
                                       private val data: ArrayList<OCRFound>)
    : RecyclerView.Adapter<ViewHolderFound>() { private fun handleAdd(position: Int) {
    // Any exception from the lookup or insert is only printed, so a failed add leaves existsInDB
    // unchanged and shows no toast.
    try {
        // Inserts only when the name is absent, so foodadditives_custom holds each name at most
        // once through this path; names are kept in lower case, as the scan looks them up.
        if(!Utils.existsInDB(searchingAdditivesFragment.activity, "foodadditives_custom", data[position].name.toLowerCase(), "name")){

            val values = ContentValues()
            values.put("name", data[position].name.toLowerCase())

            val dbHelper = DBHelper(searchingAdditivesFragment.activity)
            try {
                dbHelper.writableDatabase.insert("foodadditives_custom", null, values)
            } finally {
                dbHelper.close()
            }

            // The state changes only after the insert, so the next tap on this row offers removal
            // instead of adding again.
            data[position].existsInDB = OCRFound.DB.DB_EXISTS
            // The fragment rebuilds its list and scrolls back to this row.
            searchingAdditivesFragment.updateList(position)
            Toast.makeText(searchingAdditivesFragment.activity, R.string.actionDone, Toast.LENGTH_SHORT).show()
        }
        else{
            Toast.makeText(searchingAdditivesFragment.activity, R.string.errorAlreadyPresent, Toast.LENGTH_SHORT).show()

        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

    private fun handleRemove(position: Int) {
        try {
            // This uses the same lower-cased lookup as handleAdd, so it matches names in the form
            // they were stored.
            if(Utils.existsInDB(searchingAdditivesFragment.activity, "foodadditives_custom", data[position].name.toLowerCase(), "name")){

                Utils.deleteFromDB(searchingAdditivesFragment.activity, data[position].name.toLowerCase())
                // After deletion the row switches back to offering an add on its next tap.
                data[position].existsInDB = OCRFound.DB.DB_NOTEXISTS
                searchingAdditivesFragment.updateList(position)
                Toast.makeText(searchingAdditivesFragment.activity, R.string.actionDone, Toast.LENGTH_SHORT).show()
            }

            else{
                // An absent name only shows a generic error and leaves the state as it was.
                Toast.makeText(searchingAdditivesFragment.activity, R.string.error_generic, Toast.LENGTH_SHORT).show()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderFound {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.viewholder_item_textview, parent, false)

        return ViewHolderFound(v)
    }

    /**
     * The listener captures the bind-time position, but the dialog's content is chosen from
     * existsInDB when the row is tapped, so it reflects any add or remove made since binding.
     */
    private fun updateOnClickListener(holder: ViewHolderFound?, position: Int) {
        if (holder != null) {
            holder!!.itemView?.setOnClickListener {
                val builder = AlertDialog.Builder(searchingAdditivesFragment.activity!!)

                builder.setCancelable(true)
                builder.setNegativeButton(
                        android.R.string.cancel
                ) { dialog, _ -> dialog.cancel() }

                if (data[position].existsInDB == OCRFound.DB.DB_NOTEXISTS) {
                    builder.setMessage(R.string.addToBeDetected)
                    builder.setTitle(data[position].name)
                    builder.setPositiveButton(R.string.actionAdd
                    ) { dialog, _ ->
                        handleAdd(position)
                        dialog.dismiss()
                        // The held row is recoloured at once from the state that handleAdd just
                        // set.
                        updateAspect(holder, position)
                    }
                } else if (data[position].existsInDB == OCRFound.DB.DB_EXISTS) {
                    builder.setMessage(R.string.removeToBeDetected)
                    builder.setTitle(data[position].name)
                    builder.setPositiveButton(R.string.actionRemove
                    ) { dialog, _ ->
                        handleRemove(position)
                        dialog.dismiss()
                        updateAspect(holder, position)
                    }
                } else {
                    // For DB_DONTSEARCH rows the dialog lists the matched additives in
                    // foodAdditives order, so the tapped index which maps straight back to that
                    // list.
                    val arrayAdapter = ArrayAdapter<String>(searchingAdditivesFragment.activity, android.R.layout.simple_list_item_1)
                    builder.setTitle(R.string.actionOpen)


                    for (foodAdditive in data[position].foodAdditives) {
                        arrayAdapter.add(foodAdditive.name)
                    }

                    builder.setAdapter(arrayAdapter) { dialog, which ->
                        dialog.dismiss()

                        val intent = Intent(searchingAdditivesFragment.activity, WebViewSingleBadIngredientActivity::class.java)
                        val extras = Bundle()
                        // The tapped entry is passed under the key "bad"; for example, with
                        // foodAdditives [A, B], tapping the second item gives which = 1 and sends
                        // B.
                        extras.putSerializable("bad", data[position].foodAdditives[which])
                        intent.putExtras(extras)
                        searchingAdditivesFragment.activity!!.startActivity(intent)
                    }
                }

                val alert11 = builder.create()
                alert11.show()

            }
        }
    }

    /**
     * Each state maps to a colour pair: DB_EXISTS gives a LightSkyBlue background with White text,
     * DB_NOTEXISTS gives custom_whitegrey with Black, and DB_DONTSEARCH gives custom_whitegrey
     * with Red. Nothing is coloured while the fragment has no activity.
     */
    private fun updateAspect(holder: ViewHolderFound?, position: Int) {
        if (data[position].existsInDB == OCRFound.DB.DB_EXISTS) {
            searchingAdditivesFragment.activity?.let {
                holder?.itemView?.setBackgroundColor(ContextCompat.getColor(it, R.color.LightSkyBlue)) }

            searchingAdditivesFragment.activity?.let {
                holder?.textView?.setTextColor(ContextCompat.getColor(it, R.color.White)) }

        } else if (data[position].existsInDB == OCRFound.DB.DB_NOTEXISTS) {
            searchingAdditivesFragment.activity?.let {
                holder?.itemView?.setBackgroundColor(ContextCompat.getColor(it, R.color.custom_whitegrey)) }

            searchingAdditivesFragment.activity?.let {
                holder?.textView?.setTextColor(ContextCompat.getColor(it, R.color.Black)) }
        }
        else if(data[position].existsInDB == OCRFound.DB.DB_DONTSEARCH){
            searchingAdditivesFragment.activity?.let {
                holder?.itemView?.setBackgroundColor(ContextCompat.getColor(it, R.color.custom_whitegrey)) }

            searchingAdditivesFragment.activity?.let {
                holder?.textView?.setTextColor(ContextCompat.getColor(it, R.color.Red)) }
        }
    }

    override fun onBindViewHolder(holder: ViewHolderFound, position: Int) {
        holder.textView.text = data[position].name

        // Colours and the listener are reapplied on every bind, so a reused holder never keeps
        // another row's look or click action.
        updateAspect(holder, position)

        updateOnClickListener(holder, position)

    }

    /**
     * Item ids equal positions, so an id identifies a row only by where it currently sits.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * Each position reports its own view type, and holders are pooled by view type, so a holder is
     * reused only when the same position is bound again.
     */
    override fun getItemViewType(position: Int) = position

    override fun getItemCount() = data.size
}
