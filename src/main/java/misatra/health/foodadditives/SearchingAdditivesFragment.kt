/*
 * Matches the host activity's OCR-read ingredient names against the local database and shows them
 * in a RecyclerView. onCreateView inflates the layout, asks FoodAdditivesActivity to load its
 * bad-ingredient list with this fragment as the listener, and sets up the toolbar and the list.
 * When dataLoaded is called back, each OCR result is tagged by where it was found and placed in
 * lista. updateList then binds a fresh adapter over lista, and it needs recyclerViewResults, which
 * prepareRecyclerview assigns.
 */
package misatra.health.foodadditives

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import misatra.health.InfoBottomSheetDialogFragment
import misatra.health.R
import misatra.health.Utils
import misatra.health.db.DBHelper
import misatra.health.fragments.ListFragment

class SearchingAdditivesFragment : ListFragment(), FoodAdditivesListener {
    private lateinit var recyclerViewAdapterFounds: RecyclerViewAdapterFounds
    private lateinit var recyclerViewResults: RecyclerView
    /**
     * Display order: results with a match are inserted at index 0, so the last one matched ends up
     * first, while unmatched results are appended after them.
     */
    var lista = ArrayList<OCRFound>()
    lateinit var fragmentView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        fragmentView = inflater.inflate(R.layout.fragment_food_additives_searching, null)
        (activity as FoodAdditivesActivity).loadBadIngredients(this, false)
        prepareToolbar()
        prepareRecyclerview()
        return fragmentView
    }

    private fun prepareToolbar(){
        setHasOptionsMenu(true)
        fragmentView.findViewById<Toolbar>(R.id.toolbar).also {
            it.title = getString(R.string.loadingData)
            it.inflateMenu(R.menu.info_and_list)
            it.setNavigationIcon(R.drawable.action_home)
            it.setNavigationOnClickListener {
                activity!!.onBackPressed()
            }
            // Item id 0 is the extra "show all" entry, and the 0 branch of the click listener
            // below opens the full additive list for it.
            it.menu.add(0, 0, 0, getString(R.string.actionShowAll))
            it.setOnMenuItemClickListener { item ->
                when(item.itemId){
                    android.R.id.home -> {activity!!.finish();true}
                    R.id.list_words -> {activity!!.supportFragmentManager.beginTransaction().add(R.id.main, ListWordsFromDBFragment.newInstance()).addToBackStack(null).commit();true}
                    0-> {activity!!.supportFragmentManager.beginTransaction().addToBackStack(null).add(R.id.main, FoodAdditivesFragment.newInstance()).commit();true}
                    R.id.info -> {InfoBottomSheetDialogFragment.newInstance("additives").show(activity!!.supportFragmentManager, null);true}
                    else -> false
                }
            }
        }
    }

    private fun prepareRecyclerview() {
        recyclerViewResults = fragmentView.findViewById(R.id.recyclerviewFounds)
        val layoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(recyclerViewResults.context, layoutManager.orientation)
        recyclerViewResults.layoutManager = layoutManager
        recyclerViewResults.setHasFixedSize(true)
        recyclerViewResults.addItemDecoration(dividerItemDecoration)
    }

    override fun dataLoaded(foodAdditives: ArrayList<FoodAdditive>) {
        (activity as FoodAdditivesActivity).hideLoading()
        fragmentView.findViewById<TextView>(R.id.textviewFetching).also { it.text = getString(R.string.analyzingData) }
        val db = DBHelper(activity!!).readableDatabase
        // Placeholder; in the matching branch it is replaced by the OCR result itself before being
        // added.
        var found = OCRFound("", OCRFound.DB.DB_NOTEXISTS)
        var coincidencias = 0
        for (i in (activity as FoodAdditivesActivity).ocrResults.indices){
            var match = (activity as FoodAdditivesActivity).ocrResults[i].name.toLowerCase()
            // Escape single quotes for the SQL string literal
            if ("'" in match)
                match = match.replace("'", "''")
            // Substring match on either text column, e.g. an OCR name "e330" matches a row whose
            // temp_string1 contains "e330".
            val cursor = db.query("string_search", null, "temp_string1 LIKE '%$match%' OR temp_string2 LIKE '%$match%'", null, null, null, null)
            if (cursor.count > 0){
                cursor.moveToFirst()
                // Each matching row adds one bad ingredient to the same OCR result, looked up by
                // the index in temp_string3, and raises coincidencias, so two matching rows add
                // two to the count.
                while (!cursor.isAfterLast){
                    found = (activity as FoodAdditivesActivity).ocrResults[i].also{
                        it.existsInDB = OCRFound.DB.DB_DONTSEARCH
                    }
                    coincidencias++
                    found.foodAdditives.add((activity as FoodAdditivesActivity).badIngredients[cursor.getInt(cursor.getColumnIndexOrThrow("temp_string3"))])
                    cursor.moveToNext()
                }
                // Added once per OCR result, after all its rows have been collected.
                lista.add(0, found)
            } else {
                // With no text match, fall back to the custom additives table, looked up by the
                // lower-cased name in its name column.
                if(Utils.existsInDB(activity, "foodadditives_custom", (activity as FoodAdditivesActivity).ocrResults[i].name.toLowerCase(), "name")) {
                    lista.add(0,(activity as FoodAdditivesActivity).ocrResults[i].also { it.existsInDB = OCRFound.DB.DB_EXISTS })
                    coincidencias++
                } else {
                    println("match: $match DB_NOTEXISTS")
                    (activity as FoodAdditivesActivity).ocrResults[i].existsInDB = OCRFound.DB.DB_NOTEXISTS
                    lista.add((activity as FoodAdditivesActivity).ocrResults[i])
                }
            }
            cursor.close()
        }
        db.close()
        updateList(0)
        fragmentView.findViewById<Toolbar>(R.id.toolbar).also {
            // The count shown is matching rows plus custom hits, not distinct OCR results.
            it.title = "${getString(R.string.detecteds)} $coincidencias ${getString(R.string.results).toLowerCase()}"
        }
    }
    /**
     * Rebuilds the adapter over the same lista on every call, then hides the top loading bar and
     * scrolls to the given position; dataLoaded passes 0.
     */
    override fun updateList(position: Int) {
        recyclerViewAdapterFounds = RecyclerViewAdapterFounds(this, lista)
        recyclerViewResults.adapter = recyclerViewAdapterFounds
        fragmentView.findViewById<TextView>(R.id.textviewFetching).also { it.text = getString(R.string.dataLoaded) }
        fragmentView.findViewById<LinearLayout>(R.id.linearlayoutTop).also { it.visibility = View.GONE }
        recyclerViewResults.scrollToPosition(position)
    }
    companion object {
        fun newInstance() =
                SearchingAdditivesFragment()
    }

}
