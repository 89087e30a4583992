/*
 * Shows a bottom sheet listing question and answer pairs for the section name passed to
 * newInstance. newInstance puts the name in the arguments, and onCreateView reads it back, fills
 * two parallel lists from string resources, sets the toolbar title and close handling, and gives
 * the lists to RecyclerViewAdapterQA. The adapter draws row i from q[i] and a[i]. Each named
 * section loads the same four q_home and a_home pairs with the same title; any other name, or
 * none, gives an empty list.
 */
package misatra.health.fragments

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toolbar

import misatra.health.R

import java.util.ArrayList

class InfoBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Finds the question and answer TextViews once per inflated row, so binding only sets their
     * text and never searches the row again.
     */
    private class ViewHolderQA internal constructor(mainView: View) : RecyclerView.ViewHolder(mainView) {
        var textViewQ: TextView
        var textViewA: TextView

        init {
            textViewQ = mainView.findViewById(R.id.textview_question)
            textViewA = mainView.findViewById(R.id.textview_answer)
        }

    }

    /**
     * q and a are parallel lists: the row count comes from q alone, so a must hold at least as
     * many entries as q or binding throws IndexOutOfBoundsException.
     */
    private class RecyclerViewAdapterQA internal constructor(internal var q: ArrayList<String>, internal var a: ArrayList<String>) : RecyclerView.Adapter<ViewHolderQA>() {

        // returns the number of items in the list
        override fun getItemCount(): Int = q.size

        /**
         * Reuses a recycled holder by overwriting both texts, so no text from an earlier row stays
         * in view; position 2 shows q[2] above a[2].
         */
        override fun onBindViewHolder(holder: ViewHolderQA, position: Int) {
            holder.textViewQ.text = q[position]
            holder.textViewA.text = a[position]
        }

        /**
         * Passing parent supplies layout params, while attachToRoot is false because RecyclerView
         * adds the row view itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderQA {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.viewholder_qa, parent, false)
            return ViewHolderQA(view)
        }


    }

    /**
     * Uses the same menu resource that onCreateView puts on the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_info, menu)
    }

    /**
     * The close item dismisses the sheet and returns true to consume the event; other ids go to
     * the default handling, and a null item throws at the !! check.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            R.id.close-> {this.dismiss(); return true}
            else->{return super.onOptionsItemSelected(item)}

        }
    }


    companion object {

        /**
         * The section name goes into the arguments under the key "section", the key onCreateView
         * reads, so it survives the fragment being recreated.
         */
        fun newInstance(section:String): InfoBottomSheetDialogFragment {
            var args = Bundle()
            args.putString("section",section)
            val fragment = InfoBottomSheetDialogFragment()
            fragment.arguments = args


            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Both lists grow in step, so index i of each forms one row of the list.
        var q = arrayListOf<String>()
        var a = arrayListOf<String>()

        // With a null parent the layout is inflated without layout params from container.
        val view = inflater.inflate(R.layout.activity_info, null,false)

        // Null when there are no arguments or no "section" entry; null then matches no named
        // branch and falls to else.
        val section = arguments?.getString("section")

        // Every named branch adds four pairs and sets the title to the info string, " - ", and the
        // app name. The else branch leaves both lists empty, so no rows show, and sets the title
        // to the app name only.
        when(section) {

            "home" -> {
        q.add(getString(R.string.q_home_1))
        q.add(getString(R.string.q_home_2))
        q.add(getString(R.string.q_home_3))
        q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                // The toolbar is looked up from the inflated view, not from the activity, since it
                // belongs to this sheet's layout.
                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "calendar" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "wc" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "food" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "meal" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "additives" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "info" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "lockscreen" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            "export" -> {
                q.add(getString(R.string.q_home_1))
                q.add(getString(R.string.q_home_2))
                q.add(getString(R.string.q_home_3))
                q.add(getString(R.string.q_home_4))

                a.add(getString(R.string.a_home_1))
                a.add(getString(R.string.a_home_2))
                a.add(getString(R.string.a_home_3))
                a.add(getString(R.string.a_home_4))

                view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.info)+" - "+getString(R.string.app_name)}

            else -> view.findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.app_name)

        }



        // Adds the close item to the toolbar itself, so the sheet can be closed from its own
        // header.
        view.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.fragment_info)

        // The listener does not check which item was tapped: any toolbar item dismisses the sheet
        // and consumes the click.
        view.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            this@InfoBottomSheetDialogFragment.dismiss()
            true
        }


        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        val adapterQA = RecyclerViewAdapterQA(q,a)
        // The lists are not changed after this point, so content changes need not resize the
        // RecyclerView.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Setting the adapter after the layout manager lets the four rows, or none, be laid out
        // vertically on first display.
        recyclerView.adapter = adapterQA
        return view
    }

}
