/*
 * Shows every name stored in the foodadditives_custom table as a scrolling list. onCreateView
 * inflates the layout into fragmentView, then configures the toolbar, then the RecyclerView, then
 * loads the data, and that order matters because each later step reads views or fields set by an
 * earlier one. showData reads the name column of all rows into words, shows the row count in the
 * toolbar title and calls updateList. updateList builds a fresh ListWordsAdapter over words, hides
 * the loading area and scrolls to the given position.
 */
package misatra.health.foodadditives

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import misatra.health.R
import misatra.health.Utils
import misatra.health.db.DBHelper
import misatra.health.fragments.ListFragment

class ListWordsFromDBFragment : ListFragment(){

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Every helper below looks up its views through fragmentView, so it must be assigned
        // before they run.
        fragmentView = inflater.inflate(R.layout.fragment_food_additives_searching, null)


        prepareToolbar()
        prepareRecyclerview()
        // This runs last because showData ends in updateList, which needs recyclerViewResults from
        // prepareRecyclerview.
        showData()

        return fragmentView
    }

    private fun prepareToolbar() {
        setHasOptionsMenu(true)

        // Toolbar
        val toolbar = fragmentView.findViewById<Toolbar>(R.id.toolbar)

        // This is a placeholder title; showData replaces it with the row count once the query
        // finishes.
        toolbar.title = this@ListWordsFromDBFragment.getString(R.string.loadingData)

        toolbar.setNavigationIcon(R.drawable.ic_close)
        toolbar.setNavigationOnClickListener {activity!!.onBackPressed()}

        // The handler returns true only for the home id, so every other menu item is reported as
        // not handled.
        toolbar.setOnMenuItemClickListener { item ->
            val id = item.itemId

            if (id == android.R.id.home) {
                activity!!.onBackPressed()

                true
            } else {
                false
            }

        }
    }

    companion object {
        fun newInstance(): ListWordsFromDBFragment{
            return ListWordsFromDBFragment()
        }
    }

    private fun prepareRecyclerview() {
        recyclerViewResults = fragmentView.findViewById<View>(R.id.recyclerviewFounds) as android.support.v7.widget.RecyclerView
        val mLayoutManager = android.support.v7.widget.LinearLayoutManager(activity)
        val dividerItemDecoration = android.support.v7.widget.DividerItemDecoration(recyclerViewResults.context, mLayoutManager.orientation)
        recyclerViewResults.layoutManager = mLayoutManager
        // This promises that item changes never resize the RecyclerView itself, letting it skip a
        // relayout when its content changes.
        recyclerViewResults.setHasFixedSize(true)
        recyclerViewResults.addItemDecoration(dividerItemDecoration)
    }

    private lateinit var recyclerViewResults: RecyclerView
    lateinit var fragmentView: View


    private fun showData() {
        val dbHelper = DBHelper(activity!!)
        val db = dbHelper.readableDatabase

        val query = "SELECT * FROM foodadditives_custom"

        val cursor = db.rawQuery(query, null)

        // The cursor is placed on its first row before it is handed to getListFromCursor with the
        // name column.
        cursor.moveToFirst()

        words = Utils.getListFromCursor(cursor, "name")

        db.close()

        (fragmentView.findViewById<View>(R.id.toolbar) as Toolbar).title = "" + cursor.count + " " + getString(R.string.wordsFoundInDB).toLowerCase()
        cursor.close()

        // The list starts at position 0, the top.
        updateList(0)
    }

    private lateinit var words: ArrayList<String>
    private lateinit var listWordsAdapter: ListWordsAdapter

    /**
     * Each call replaces the adapter rather than notifying the old one, so it then scrolls back to
     * position to keep the caller's row in view; for example, updateList(5) rebuilds the list and
     * shows row 5.
     */
    override fun updateList(position: Int) {
        listWordsAdapter = ListWordsAdapter(this@ListWordsFromDBFragment, words)

        recyclerViewResults.adapter = listWordsAdapter

        (fragmentView.findViewById<View>(R.id.textviewFetching) as TextView).text = getString(R.string.dataLoaded)
        // Once the data is loaded, the top loading area is removed from the layout.
        fragmentView.findViewById<LinearLayout>(R.id.linearlayoutTop).visibility = View.GONE

        recyclerViewResults.scrollToPosition(position)
    }
}
