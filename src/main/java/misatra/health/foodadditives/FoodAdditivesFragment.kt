/*
 * Shows the host FoodAdditivesActivity's additives in a RecyclerView, with a toolbar for going
 * back and opening an info sheet, plus a search field. Each change to the search text filters the
 * activity's full list by name or alternative name, ignoring case. The result is stored in
 * filteredList, passed to the adapter's animateTo, and the list scrolls back to the top. The
 * fragment casts its activity to FoodAdditivesActivity in two places, so it only works when hosted
 * there. onCreateView must run first, because it sets the lateinit views and adapter that the
 * search listener uses.
 */
package misatra.health.foodadditives

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import misatra.health.InfoBottomSheetDialogFragment
import misatra.health.R
import misatra.health.adapters.RecyclerViewAdapterBadsIngredients
import misatra.health.fragments.SlidingFragment

class FoodAdditivesFragment
: SlidingFragment() {

    lateinit var fragmentView: View
    lateinit var recyclerViewBads: RecyclerView
    lateinit var recyclerViewAdapterBadsIngredients: RecyclerViewAdapterBadsIngredients

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        super.onCreateView(inflater, container, savedInstanceState)
        fragmentView = inflater.inflate(R.layout.fragment_food_additives, null)
        recyclerViewBads = fragmentView.findViewById<View>(R.id.recyclerview_bads) as RecyclerView

        setHasOptionsMenu(true)

        //setup toolbar
        val toolbar = fragmentView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.activity_info_only)
        toolbar.setNavigationIcon(R.drawable.action_home)
        toolbar.setNavigationOnClickListener { activity!!.onBackPressed()  }
        // Returns true only for the two items it handles, so any other menu id is reported as not
        // consumed.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                android.R.id.home -> {
                    activity!!.onBackPressed()
                    true
                }

                R.id.info -> {
                    InfoBottomSheetDialogFragment.newInstance("additives").show(activity!!.supportFragmentManager, null)
                    true
                }

                else -> false
            }
        }

        //setup recycler view
        val linearLayoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(
                recyclerViewBads.context,
                linearLayoutManager.orientation)

        // The adapter gets the activity's list itself; filter builds new lists, so searching never
        // shrinks this source list.
        recyclerViewAdapterBadsIngredients = RecyclerViewAdapterBadsIngredients(activity,
                (activity as FoodAdditivesActivity).additives)
        recyclerViewBads.adapter = recyclerViewAdapterBadsIngredients
        recyclerViewBads.layoutManager = linearLayoutManager
        recyclerViewBads.setHasFixedSize(true)
        recyclerViewBads.addItemDecoration(dividerItemDecoration)


        val searchManager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = fragmentView.findViewById<View>(R.id.search) as SearchView

        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))
        searchView.setIconifiedByDefault(true)
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false lets the SearchView do its default submit action, using the
                // searchable info set above.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Filtering always starts from the full activity list rather than the previous
                // result, so deleting characters widens the matches again. An empty query matches
                // every item, because any string contains "".
                filteredList = filter((activity as FoodAdditivesActivity).additives as ArrayList<FoodAdditive>, newText) as ArrayList<FoodAdditive>
                recyclerViewAdapterBadsIngredients.animateTo(filteredList)
                // Jumps to the first row so the top of the new result is visible after the list
                // changes.
                recyclerViewBads.scrollToPosition(0)
                return true
            }
        })

        return fragmentView
    }

    // Keeps a model when the lowercased query occurs in its lowercased name or alternative names.
    // For example, "E1" becomes "e1", and a name "E100" lowercases to "e100", which contains it,
    // so that model is kept. Order is preserved.
    private fun filter(models: List<FoodAdditive>, query: String): List<FoodAdditive> {

        val query = query.toLowerCase()

        val filteredModelList = ArrayList<FoodAdditive>()
        for (model in models) {
            val name = model.name.toLowerCase()
            val alternativeNames = model.alternativeNames.toLowerCase()
            if (name.contains(query) || alternativeNames.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    // Holds the latest search result. It starts empty and is replaced on every text change.
    var filteredList: ArrayList<FoodAdditive> = ArrayList()

    companion object {

        fun newInstance() : FoodAdditivesFragment
        {
            return FoodAdditivesFragment()
        }

    }

}
