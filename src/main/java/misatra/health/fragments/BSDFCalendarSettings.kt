/*
 * A bottom sheet of four switches turns the personal calendar's entry kinds on or off, keeping
 * each choice as a boolean in the activity's shared preferences. onCreateView wires the switches
 * and loads their stored values, which default to true. onCheckedChanged writes each toggle
 * straight back. When the sheet stops, the host PersonalCalendarActivity is told to reset and
 * reload events from the database, and on dismiss the host is recreated.
 */
package misatra.health.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import misatra.health.R
import misatra.health.activities.PersonalCalendarActivity

class BSDFCalendarSettings : BottomSheetDialogFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * These flags mirror each switch's last state; onCreateView loads them and onCheckedChanged
     * updates them.
     */
    internal var activateSwitchWC = false
    internal var activateSwitchPasti = false
    internal var activateSwitchNote = false
    internal var activateSwitchPeriod = false
    /**
     * Assigned in onCreateView, so reading them before the view exists throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var switchCompat_wc: SwitchCompat
    internal lateinit var switchCompat_pasti: SwitchCompat
    internal lateinit var switchCompat_note: SwitchCompat
    internal lateinit var switchCompat_period: SwitchCompat

    companion object {
        /**
         * The arguments Bundle is empty; the switches start from the diario_* preferences.
         */
        fun newInstance() : BSDFCalendarSettings{
            val args: Bundle = Bundle()
            val fragment: BSDFCalendarSettings = BSDFCalendarSettings()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The host is cast to PersonalCalendarActivity, so this throws if the sheet is shown by any
     * other activity.
     */
    override fun onStop() {
        super.onStop()
        (this.activity as PersonalCalendarActivity).resetCalendar()
        (this.activity as PersonalCalendarActivity).resumeEventsFromDb()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottomsheet_dialogfragment_cal, container, false)

        switchCompat_wc = view.findViewById<View>(R.id.switch_wc) as SwitchCompat
        switchCompat_pasti = view.findViewById<View>(R.id.switch_pasti) as SwitchCompat
        switchCompat_note = view.findViewById<View>(R.id.switch_note) as SwitchCompat
        switchCompat_period = view.findViewById<View>(R.id.switch_period) as SwitchCompat

        switchCompat_period.setOnCheckedChangeListener(this)
        switchCompat_wc.setOnCheckedChangeListener(this)
        switchCompat_pasti.setOnCheckedChangeListener(this)
        switchCompat_note.setOnCheckedChangeListener(this)

        // Listeners are attached before the stored values are pushed in, so setting a switch to
        // true fires onCheckedChanged, which only writes the same value back.
        val prefs = activity!!.getSharedPreferences("", Context.MODE_PRIVATE)
        // A missing key reads as true, so on first use all four switches start checked.
        activateSwitchWC = prefs.getBoolean("diario_wc", true)
        activateSwitchPasti = prefs.getBoolean("diario_pasti", true)
        activateSwitchNote = prefs.getBoolean("diario_note", true)
        activateSwitchPeriod = prefs.getBoolean("diario_ciclo", true)
        switchCompat_wc.isChecked = activateSwitchWC
        switchCompat_pasti.isChecked = activateSwitchPasti
        switchCompat_note.isChecked = activateSwitchNote
        switchCompat_period.isChecked = activateSwitchPeriod
        return view
    }

    /**
     * Each switch id maps to one activateSwitch field and the diario_* preference the calendars
     * read, and any other id is ignored.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // The when yields the preference key; toggling switch_period off sets activateSwitchPeriod
        // to false and picks "diario_ciclo".
        val key = when(compoundButton.id) {
            R.id.switch_wc -> { activateSwitchWC = isChecked; "diario_wc" }
            R.id.switch_pasti -> { activateSwitchPasti = isChecked; "diario_pasti" }
            R.id.switch_note -> { activateSwitchNote = isChecked; "diario_note" }
            R.id.switch_period -> { activateSwitchPeriod = isChecked; "diario_ciclo" }
            else -> return
        }
        // apply saves asynchronously without blocking the UI, and activity!! throws if the
        // fragment is already detached.
        activity!!.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean(key, isChecked).apply()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // The host is recreated on every dismiss, so it redraws with the stored choices.
        this.activity?.recreate()
    }
}
