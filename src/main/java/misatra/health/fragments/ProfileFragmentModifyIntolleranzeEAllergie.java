/*
 * Adds or edits one entry of either the intolerance or the allergy list kept in SharedPreferences;
 * the "intolleranze" argument selects which list. onCreateView reads the arguments, prefills name
 * and intensity when modifying, and picks an add or modify toolbar title. The confirm menu item
 * checks that a name was typed, calls saveData and leaves the screen. saveData reloads the whole
 * list, replaces or appends the entry, writes the list back, and then asks the health tab of the
 * main profile fragment to reload.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.ProfileAdapter;
import misatra.health.objects.Intolleranza;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ProfileFragmentModifyIntolleranzeEAllergie extends SlidingFragment {

    View rootView;
    SharedPreferences preferences;

    // true if intolerances are modified, otherwise allergies
    boolean isIntolleranze;
    /**
     * When true, the "intolleranza" and "position" arguments from the four-argument newInstance
     * are required; the two-argument factory leaves them out.
     */
    boolean isModify;
    /**
     * Seek bar progress, or 6 when the checkbox is ticked.
     */
    int intensity;

    Intolleranza intolleranza;

    ArrayList<Intolleranza> itemList = new ArrayList<>();

    DiscreteSeekBar seekBar;
    EditText nameEditText;
    AppCompatCheckBox checkbox;

    /**
     * Without a "position" argument, getInt returns 0; saveData only uses that index when
     * modifying.
     */
    public static ProfileFragmentModifyIntolleranzeEAllergie newInstance(boolean isIntolleranze, boolean isInModification) {
        Bundle args = new Bundle();
        args.putBoolean("intolleranze", isIntolleranze);
        args.putBoolean("isModify", isInModification);
        ProfileFragmentModifyIntolleranzeEAllergie fragment = new ProfileFragmentModifyIntolleranzeEAllergie();
        fragment.setArguments(args);
        return fragment;
    }

    public static ProfileFragmentModifyIntolleranzeEAllergie newInstance(boolean isIntolleranze, boolean isInModification, Intolleranza intolleranza, int position) {
        Bundle args = new Bundle();
        args.putBoolean("intolleranze", isIntolleranze);
        args.putBoolean("isModify", isInModification);
        args.putSerializable("intolleranza", intolleranza);
        args.putInt("position", position);
        ProfileFragmentModifyIntolleranzeEAllergie fragment = new ProfileFragmentModifyIntolleranzeEAllergie();
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragmentModifyIntolleranzeEAllergie() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_fragment_modify_intolleranzeeallergie, container, false);

        // Get data
        isIntolleranze = getArguments().getBoolean("intolleranze");
        isModify = getArguments().getBoolean("isModify");

        seekBar = ((DiscreteSeekBar) rootView.findViewById(R.id.discreteseekbar));
        nameEditText = ((EditText) rootView.findViewById(R.id.edittext_name));
        // The name field is focused and the keyboard is opened as soon as the view is built.
        nameEditText.requestFocus();
        Utils.showKeyboard(nameEditText);

        checkbox = ((AppCompatCheckBox) rootView.findViewById(R.id.checkbox));
        // A ticked checkbox stands for intensity 6 and hides the seek bar; INVISIBLE keeps the
        // layout's space, so nothing shifts.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                if (enable) {
                    seekBar.setVisibility(View.INVISIBLE);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }
        });

        if (isModify) {
            // Modify mode, then load data about intolerance/allergy
            intolleranza = ((Intolleranza) getArguments().getSerializable("intolleranza"));
            intensity = intolleranza.getIntensity();
            // 6 is the checkbox marker, not a seek bar value, so it is restored as the ticked box.
            if (intensity == 6) {
                checkbox.setChecked(true);
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setProgress(intensity);
            }
            nameEditText.setText(intolleranza.getFood());
            // Puts the cursor after the existing name.
            nameEditText.setSelection(nameEditText.getText().length());
            if (isIntolleranze) {
                Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.modify_intolleranza));
            } else {
                Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.modify_allergia));
            }
        } else {
            // Using default intensity of 3
            seekBar.setProgress(3);
            if (isIntolleranze) {
                Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.add_intolerance));
            } else {
                Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.add_allergy));
            }
        }

        // Options Menu
        setHasOptionsMenu(true);

        // Assigned last, but saveData only reads it after a menu click, when this has already run.
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before leaving, in both the back and confirm paths.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideKeyboard(getActivity());
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                getActivity().finish();
            }
        } else if (item.getItemId() == R.id.confirm) {
            // An empty name shows the error view instead; saveData's substring(0, 1) would throw
            // on empty text.
            if (nameEditText.getText().length() > 0) {
                saveData();
                Utils.hideKeyboard(getActivity());
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            } else {
                Utils.adviceToCompile(getActivity(), rootView.findViewById(R.id.textview_error));
            }
        }

        // Every menu item is reported as handled, including unknown ones.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_confirm, menu);
    }

    private void saveData() {
        /* Capitalize the name before saving */
        String data = nameEditText.getText().toString();
        // Only the first character changes: "latte" becomes "Latte", and the rest keeps its case.
        data = (data.substring(0, 1).toUpperCase() + data.substring(1, (data.length())));

        if (checkbox.isChecked()) {
            intensity = 6;
        } else {
            intensity = seekBar.getProgress();
        }

        // The list is reread from preferences on every save rather than kept from onCreateView,
        // and is then written back whole.
        if (isIntolleranze) {
            itemList = (ArrayList<Intolleranza>) Utils.getArrayIntolleranze(preferences, "intolleranze", "intolleranze_ratings");
        } else {
            itemList = (ArrayList<Intolleranza>) Utils.getArrayIntolleranze(preferences, "allergie", "allergie_ratings");
        }

        int position = getArguments().getInt("position");

        // Removing and inserting at the same index replaces the entry in place; an index outside
        // the list throws IndexOutOfBoundsException.
        if (isModify) {
            itemList.remove(position);
            itemList.add(position, new Intolleranza(data, intensity));
        } else {
            itemList.add(new Intolleranza(data, intensity));
        }

        if (isIntolleranze) {
            Utils.addArrayIntolleranze(preferences, itemList, "intolleranze", "intolleranze_ratings");
        } else {
            Utils.addArrayIntolleranze(preferences, itemList, "allergie", "allergie_ratings");
        }

        // Update healthcare
        try {
            ((ProfileFragment2Sanita) ((ProfileAdapter) ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).getViewPager().getAdapter()).getItem(1)).restoreData();
        } catch (Exception e) {
            // If the "main" fragment or its health page can't be reached, the failure is only
            // logged; the list has already been saved.
            e.printStackTrace();
        }
    }
}
