/*
 * Shows the stats layout. newInstance creates the fragment with an empty arguments bundle, and
 * onCreateView inflates the layout and fills arrayList with two fixed strings.
 */
package misatra.health.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import misatra.health.R

import java.util.ArrayList

class StatsFragmentK : Fragment() {
    /**
     * Both lateinit fields are first set in onCreateView; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var fragmentView: View
    internal lateinit var arrayList: ArrayList<String>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = layoutInflater.inflate(R.layout.fragment_stats, null) as View
        // This assigns arrayList and then adds to it.
        arrayList = ArrayList()
        arrayList.add("sdfsd")
        arrayList.add("oejfdojdf")

        return fragmentView
    }

    companion object {
        /**
         * The empty Bundle makes arguments non-null even though nothing is stored in it.
         */
        fun newInstance(): StatsFragmentK {
            val args = Bundle()
            val fragment = StatsFragmentK()
            fragment.arguments = args
            return fragment
        }
    }
}
