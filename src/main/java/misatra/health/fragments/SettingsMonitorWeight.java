/*
 * Shows the weight-monitoring notification settings: an on/off switch and a reminder frequency,
 * both kept in the app's private shared preferences. onCreateView inflates the layout, restores
 * the switch (default on) and the stored frequency text (default the every-month label), and greys
 * out and disables the frequency row while the switch is off. Toggling the switch saves its state,
 * recolours and enables or disables the row, then calls NotificationCenter to schedule or cancel.
 * Tapping the row opens a dialog of seven frequency labels; the chosen label is saved as text and
 * NotificationCenter is called to schedule again.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;

public class SettingsMonitorWeight extends SlidingFragment
		implements View.OnClickListener {
	
	/**
	 * Inflated view, kept so the listeners created in onCreateView can reach its children later.
	 */
	View rootView;
	/**
	 * Rebuilt from scratch on every tap of the frequency row.
	 */
	AlertDialog.Builder dialogBuilder;
	
	/**
	 * Factory with an empty argument bundle; nothing in this fragment reads from it.
	 */
	public static SettingsMonitorWeight newInstance() {
		Bundle args = new Bundle();
		SettingsMonitorWeight fragment = new SettingsMonitorWeight();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		rootView = inflater
				.inflate(R.layout.settings_fragment_notification_weightmonitoring, container,
						false);
		
		// Routes taps on the frequency row to onClick below.
		rootView.findViewById(R.id.frequency).setOnClickListener(this);
		
		((TextView) rootView.findViewById(R.id.textview_frequency_current)).setText(
				getActivity().getSharedPreferences("", Context.MODE_PRIVATE)
						.getString("freq_weightmonitoring", getString(R.string.everyMonth)));
		Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true,
				getString(R.string.notifications_weight_monitor));
		
		((SwitchCompat) rootView.findViewById(R.id.switchNewArticles)).setChecked(getActivity()
				.getSharedPreferences("", Context.MODE_PRIVATE)
				.getBoolean("switch_weightmonitor", true));
		
		// Only the off-state look is set here; the on-state colours come from the layout until the
		// switch is toggled.
		if (!((SwitchCompat) rootView.findViewById(R.id.switchNewArticles)).isChecked()) {
			rootView.findViewById(R.id.frequency).setEnabled(false);
			((TextView) rootView.findViewById(R.id.textview_frequency)).setTextColor(
					ContextCompat.getColor(getActivity(), R.color.gray));
			((TextView) rootView.findViewById(R.id.textview_frequency_current)).setTextColor(
					ContextCompat.getColor(getActivity(), R.color.gray));
		}
		
		((SwitchCompat) rootView.findViewById(R.id.switchNewArticles))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// commit writes synchronously, so the new flag is stored before
						// NotificationCenter is called below.
						getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit()
								.putBoolean("switch_weightmonitor", isChecked).commit();
						if (isChecked) {
							((TextView) rootView.findViewById(R.id.textview_frequency))
									.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
							
							((TextView) rootView.findViewById(R.id.textview_frequency_current))
									.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
							
							rootView.findViewById(R.id.frequency).setEnabled(true);
							NotificationCenter.setNotification_WeightMonitoring(getActivity());
						} else {
							((TextView) rootView.findViewById(R.id.textview_frequency))
									.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
							
							((TextView) rootView.findViewById(R.id.textview_frequency_current))
									.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
							
							rootView.findViewById(R.id.frequency).setEnabled(false);
							// Switching off calls the NotificationCenter cancel method with the
							// fixed argument 3, while switching on calls the scheduling method
							// instead.
							NotificationCenter
									.cancelNotification_NeckMonitor(getActivity(), 3);
						}
					}
				});
		
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.frequency) {
			
			// The order of the adds sets the item index passed to the dialog callback: index 0 is
			// every week, index 6 is every six months.
			final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_1);
			
			adapter.add(getString(R.string.everyWeek));
			adapter.add(getString(R.string.every2Weeks));
			adapter.add(getString(R.string.every3Weeks));
			adapter.add(getString(R.string.everyMonth));
			adapter.add(getString(R.string.every2Months));
			adapter.add(getString(R.string.every3Months));
			adapter.add(getString(R.string.every6Months));
			
			dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
			
			dialogBuilder.setTitle(getString(R.string.frequency));
			dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					
					// The label text itself is stored, so the saved value depends on the language
					// in use; reading it back gives the text shown under the row.
					getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit()
							.putString("freq_weightmonitoring", adapter.getItem(item)).commit();
					
					((TextView) rootView.findViewById(R.id.textview_frequency_current)).setText(
							getActivity().getSharedPreferences("", Context.MODE_PRIVATE)
									.getString("freq_weightmonitoring",
											getString(R.string.everyMonth)));
					// Runs after the commit, so the new frequency is already saved when scheduling
					// happens.
					NotificationCenter.setNotification_WeightMonitoring(getActivity());
				}
			});
			
			dialogBuilder
					.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel leaves the stored frequency unchanged.
							dialog.cancel();
						}
					});
			dialogBuilder.show();
			
		}
	}
}
