/*
 * Shows and edits a health profile. The simple fields live in SharedPreferences, and weight is
 * kept as timestamped rows in the SQLite "weight" table. onCreateView loads the preferences and
 * calls initUI, which wires every row to onClick and fills the labels through the update helpers.
 * Each onClick case builds its own AlertDialog. Its OK handler checks the input, writes it with
 * commit() or inserts a database row, refreshes the matching label and asks the fragment tagged
 * "main" to recompute completion. The dialog fields (dialogBuilder, dialogView and the edit boxes)
 * are reassigned by each case before its listeners read them. requestScroll and isTop tell a
 * parent whether a vertical gesture should still scroll this fragment's NestedScrollView.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rilixtech.CountryCodePicker;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBHelper;
import misatra.health.interfaces.IsChildRequestScrollListenerSwipe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ProfileFragment1Anagrafica extends Fragment implements View.OnClickListener, IsChildRequestScrollListenerSwipe {

    /**
     * Returns a new fragment with an empty argument Bundle. The shown code reads no arguments
     * back.
     */
    public static ProfileFragment1Anagrafica newInstance() {
        Bundle args = new Bundle();
        ProfileFragment1Anagrafica fragment = new ProfileFragment1Anagrafica();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bound each time the phone dialog opens; its OK handler reads the number back through this
     * picker's registered text view.
     */
    CountryCodePicker countryCodePicker;
    AppCompatEditText phoneNumberEdit;
    /**
     * Rebuilt for each list dialog (blood group, gender); the tapped position becomes the stored
     * code.
     */
    ArrayAdapter<String> choiceAdapter;
    EditText heightEdit;
    EditText weightEdit;
    EditText birthdayEdit;
    NestedScrollView scrollView;
    /**
     * Assigned in onCreateView before initUI runs. Every profile key below is read from and
     * written to this one private preferences file.
     */
    SharedPreferences prefs;

    View rootView;
    /**
     * Overwritten by every dialog case. The OK listeners look their EditText up through this
     * field, so they find the view of the dialog that was opened last.
     */
    View dialogView;
    AlertDialog.Builder dialogBuilder;
    String[] items;
    /**
     * Scratch calendar used only by dateWatcher to learn how many days the typed month has. Its
     * fields are reset on each complete date.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * Keeps the birthday box in the "DD/MM/YYYY" mask while the user types. It is attached only
     * while the birthday dialog is open.
     */
    TextWatcher dateWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // setText below runs this callback again with text equal to current, and this check
            // ends that second pass.
            if (!s.toString().equals(current)) {
                // Keeps only digits and dots, so the slashes and the mask letters D, M and Y are
                // dropped. Example: "123M/YYYY"-style text yields "123".
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");

                // The cursor goes after the typed digits plus one slash for each full pair passed,
                // up to two. Example: 3 digits gives sel 3, then the loop at i=2 gives 4, so the
                // cursor sits after "12/3". With 8 digits the loop runs for i=2 and i=4, giving
                // 10.
                int cl = clean.length();
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
				//Fix for pressing delete next to a slash
                if (clean.equals(cleanC)) sel--;

                // A partial date is padded with the rest of the mask to 8 characters. Example:
                // "123" + "DDMMYYYY".substring(3) = "123MYYYY".
                if (clean.length() < 8) {
                    clean = clean + ddmmyyyy.substring(clean.length());
                } else {
					//This part makes sure that when we finish entering numbers
					//the date is correct, fixing it otherwise
                    int year = Integer.parseInt(clean.substring(4, 8));

                    // A month above 12 is lowered to 12.
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    if (mon > 12) {
						mon = 12;
					}
                    // Setting day 1 before month and year stops the calendar from rolling into the
                    // next month when the old day does not exist in the new month.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, mon - 1);
                    // A year outside 1900–2100 is replaced with 1980.
                    year = (year < 1900 || year > 2100) ? 1980 : year;
                    cal.set(Calendar.YEAR, year);
                    // The day is clamped to the real month length. Example: "31022023" gives day
                    // 31, month 2, year 2023. February 2023 has 28 days, so the result is
                    // "28022023".
                    int day = Integer.parseInt(clean.substring(0, 2));
                    // clamp the day to the number of days in the month
                    day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                    clean = String.format("%02d%02d%02d", day, mon, year);
                }

                // Inserts the slashes. Example: "28022023" becomes "28/02/2023", and "123MYYYY"
                // becomes "12/3M/YYYY".
                clean = String.format("%s/%s/%s", clean.substring(0, 2),
                        clean.substring(2, 4),
                        clean.substring(4, 8));

				// set the cursor to a valid position
                sel = (sel < 0) ? 0 : sel;
                // current is stored before setText, so the re-entered callback sees matching text
                // and returns at once.
                current = clean;
                birthdayEdit.setText(current);
                // The cursor is clamped to the text length, because a count of 10 on a
                // 10-character string is allowed but larger values are not.
                birthdayEdit.setSelection((sel >= current.length()) ? current.length() : sel);
            }
        }
    };
    /**
     * The last text dateWatcher wrote. Being a field, it keeps its value between openings of the
     * birthday dialog.
     */
    private String current = "";
    /**
     * Mask used to pad partial input. The birthday OK handler rejects any text that still holds
     * one of its letters.
     */
    private String ddmmyyyy = "DDMMYYYY";
    /**
     * Filled by the two info buttons and handed to Utils.goToInfoCustom; entry i of titles goes
     * with entry i of descriptions.
     */
    ArrayList<String> titles = new ArrayList<String>();
    ArrayList<String> descriptions = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in a field because initUI, the update helpers and the dialog handlers all look
        // views up from it.
        rootView = inflater.inflate(R.layout.fragment_profile_1_anagrafica, container, false);
        // Must be set before initUI, which reads preferences throughout.
        prefs = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
        initUI();
        return rootView;
    }


    /**
     * Registers this fragment as click listener on each editable row and on the two info buttons.
     * It then fills name, surname and birthday from preferences, with a dash when unset, and runs
     * the update helpers.
     */
    public void initUI() {
        rootView.findViewById(R.id.linearlayout_name).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_surname).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_birthday).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_gender).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_blood).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_email).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_phone).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_height).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_weight).setOnClickListener(this);
        rootView.findViewById(R.id.button_helpbmi).setOnClickListener(this);
        rootView.findViewById(R.id.button_grupposanguigno).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.name)).setText(prefs.getString("profile_name", getString(R.string.dash)));
        ((TextView) rootView.findViewById(R.id.surname)).setText(prefs.getString("profile_surname", getString(R.string.dash)));

        ((TextView) rootView.findViewById(R.id.textview_birthday)).setText(prefs.getString("profile_birthdate", getString(R.string.dash)));

        // The meters suffix is added only when a height is stored; the bare dash default is shown
        // without it.
        if (prefs.getString("profile_height", getString(R.string.dash)).equals(getString(R.string.dash))) {
            ((TextView) rootView.findViewById(R.id.textview_height)).setText(prefs.getString("profile_height", getString(R.string.dash)));
        } else {
            ((TextView) rootView.findViewById(R.id.textview_height)).setText(prefs.getString("profile_height", getString(R.string.dash)) + " " + getString(R.string.meters));
        }

        // This runs after the height label is set, which matters because updateBMI reads that
        // label to decide whether a height exists.
        updateWeight();
        updateGender();
        updateBloodGroup();
        updateBMI();
        updateEmail();
        updatePhoneNumber();

        // Assigned last. requestScroll and isTop use it, so they depend on initUI having run.
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedscrollview);
    }


    /**
     * Reports whether this fragment still wants the gesture. Down: true while the scroll view can
     * move further down. Up: true while it can move up; at the top, true only when modeSwipe is
     * false and isTop holds. Example: at the top with the header fully shown, modeSwipe false
     * returns true, and modeSwipe true returns false.
     */
    @Override
    public boolean requestScroll(boolean down, boolean modeSwipe) {
        if (down) {
            return (scrollView.canScrollVertically(1)) ? true : false;
        } else {
            return (scrollView.canScrollVertically(-1)) ? true : (!modeSwipe && this.isTop()) ? true : false;
        }
    }

    /**
     * Checks whether the header is fully visible. getHitRect fills the rect with the scroll view's
     * bounds. getLocalVisibleRect then overwrites it with the header's visible part and returns
     * whether any part shows. The result is true only when that visible height reaches the
     * header's full height.
     */
    public boolean isTop() {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (rootView.findViewById(R.id.header_view).getLocalVisibleRect(scrollBounds)
                && scrollBounds.height() >= rootView.findViewById(R.id.header_view).getHeight())
            return true;

        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case builds a fresh dialog or starts an info screen; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.button_grupposanguigno:
                // Eight blood-group titles, paired by index with the eight descriptions below.
                // items is only a temporary array and is nulled after use.
                items = new String[]{
                        getString(R.string.bloodGroupTitle1),
                        getString(R.string.bloodGroupTitle2),
                        getString(R.string.bloodGroupTitle3),
                        getString(R.string.bloodGroupTitle4),
                        getString(R.string.bloodGroupTitle5),
                        getString(R.string.bloodGroupTitle6),
                        getString(R.string.bloodGroupTitle7),
                        getString(R.string.bloodGroupTitle8),};
                titles = new ArrayList<String>(Arrays.asList(items));
                items = new String[]{
                        getString(R.string.bloodGroupDescription1),
                        getString(R.string.bloodGroupDescription2),
                        getString(R.string.bloodGroupDescription3),
                        getString(R.string.bloodGroupDescription4),
                        getString(R.string.bloodGroupDescription5),
                        getString(R.string.bloodGroupDescription6),
                        getString(R.string.bloodGroupDescription7),
                        getString(R.string.bloodGroupDescription8),};
                descriptions = new ArrayList<String>(Arrays.asList(items));
                items = null;

                Utils.goToInfoCustom(getActivity(), getString(R.string.profileBloodgroup), descriptions, titles);
                break;

            case R.id.button_helpbmi:
                // Seven BMI entries. The first pairs the general BMI heading with its general
                // description, the rest follow by index.
                items = new String[]{
                        getString(R.string.bmiWhatIsBMI),
                        getString(R.string.bmiTitle1),
                        getString(R.string.bmiTitle2),
                        getString(R.string.bmiTitle3),
                        getString(R.string.bmiTitle4),
                        getString(R.string.bmiTitle5),
                        getString(R.string.bmiTitle6),};
                titles = new ArrayList<String>(Arrays.asList(items));
                items = new String[]{
                        getString(R.string.bmiDescription),
                        getString(R.string.bmiDescription1),
                        getString(R.string.bmiDescription2),
                        getString(R.string.bmiDescription3),
                        getString(R.string.bmiDescription4),
                        getString(R.string.bmiDescription5),
                        getString(R.string.bmiDescription6),};
                descriptions = new ArrayList<String>(Arrays.asList(items));
                items = null;

                Utils.goToInfoCustom(getActivity(), getString(R.string.bmi), descriptions, titles);
                break;

            case R.id.linearlayout_birthday:
                // Birthday editor built on the shared dialog_editname layout.
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.birthday));
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editname, null);
                dialogBuilder.setView(dialogView);
                ((EditText) dialogView.findViewById(R.id.edittext)).setText(prefs.getString("profile_birthdate", ""));
                ((EditText) dialogView.findViewById(R.id.edittext)).setSelection(((EditText) dialogView.findViewById(R.id.edittext)).getText().length());
                // The stored date is filled in before dateWatcher is attached, so the prefill is
                // not run through the mask logic.
                birthdayEdit = ((EditText) dialogView.findViewById(R.id.edittext));
                birthdayEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Only digits can be typed; dateWatcher adds the slashes itself.
                birthdayEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                birthdayEdit.addTextChangedListener(dateWatcher);
                // Not cancelable, so back press and outside taps do not close it; only the buttons
                // do.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String santa = birthdayEdit.getText().toString();

                        // Accepts only a complete "DD/MM/YYYY": 10 characters with no mask letter
                        // left. Example: "12/3M/YYYY" has 10 characters but contains M, so the
                        // toast is shown.
                        if (santa.length() < 10 || santa.contains("D") || santa.contains("Y") || santa.contains("M")) {
                            Toast.makeText(getActivity(), R.string.errorProfileBirthday, Toast.LENGTH_SHORT).show();
                        } else {
                            // Upper-cases the first character, like the name handlers do; a digit
                            // is left as it is.
                            String buff2 = santa.substring(0, 1).toUpperCase() + santa.substring(1, santa.length());
                            ((EditText) dialogView.findViewById(R.id.edittext)).setText(buff2);
                            // commit() writes synchronously, so the stored date is in place before
                            // the label and the main fragment are refreshed.
                            prefs.edit().putString("profile_birthdate", buff2).commit();

                            dialog.dismiss();
                            ((TextView) rootView.findViewById(R.id.textview_birthday)).setText(buff2);
                            // Detaches the mask so this EditText no longer triggers it.
                            birthdayEdit.removeTextChangedListener(dateWatcher);
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        // The watcher is detached on cancel as well as on a successful OK.
                        birthdayEdit.removeTextChangedListener(dateWatcher);
                    }
                });
                dialogBuilder.show();
                break;

            // Name editor. On OK, empty text is rejected; otherwise the first letter is
            // upper-cased (e.g. "abc" becomes "Abc"), saved under profile_name and shown.
            case R.id.linearlayout_name:
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.actionEditName));
                dialogBuilder.setCancelable(false);
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editname, null);
                dialogBuilder.setView(dialogView);
                ((EditText) dialogView.findViewById(R.id.edittext)).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) dialogView.findViewById(R.id.edittext)).setText(prefs.getString("profile_name", ""));
                ((EditText) dialogView.findViewById(R.id.edittext)).setSelection(((EditText) dialogView.findViewById(R.id.edittext)).getText().length());

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String santa = ((EditText) dialogView.findViewById(R.id.edittext)).getText().toString();
                        // The empty check is needed because substring(0, 1) on "" would throw.
                        if (santa.length() == 0) {
                            Toast.makeText(getActivity(), R.string.errorTextNotValid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String buff2 = santa.substring(0, 1).toUpperCase() + santa.substring(1, santa.length());
                        ((EditText) dialogView.findViewById(R.id.edittext)).setText(buff2);
                        prefs.edit().putString("profile_name", buff2).commit();

                        dialog.dismiss();
                        ((TextView) rootView.findViewById(R.id.name)).setText(buff2);
                        // The main fragment is told to refresh the name and completion only when
                        // one exists under the tag "main".
                        if(getActivity().getSupportFragmentManager().findFragmentByTag("main")!=null) {
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updateProfileName();
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;

            // Surname editor. It follows the same steps as the name editor but uses the key
            // profile_surname.
            case R.id.linearlayout_surname:
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.actionEditSurname));
                dialogBuilder.setCancelable(false);
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editname, null);
                dialogBuilder.setView(dialogView);
                ((EditText) dialogView.findViewById(R.id.edittext)).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) dialogView.findViewById(R.id.edittext)).setText(prefs.getString("profile_surname", ""));
                ((EditText) dialogView.findViewById(R.id.edittext)).setSelection(((EditText) dialogView.findViewById(R.id.edittext)).getText().length());

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String surname = ((EditText) dialogView.findViewById(R.id.edittext)).getText().toString();
                        // Empty text would make substring(0, 1) throw, so it is rejected first.
                        if (surname.length() == 0) {
                            Toast.makeText(getActivity(), R.string.errorTextNotValid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String buff2 = surname.substring(0, 1).toUpperCase() + surname.substring(1, surname.length());
                        ((EditText) dialogView.findViewById(R.id.edittext)).setText(buff2);
                        prefs.edit().putString("profile_surname", buff2).commit();

                        dialog.dismiss();
                        ((TextView) rootView.findViewById(R.id.surname)).setText(buff2);
                        // Same guarded refresh of the main fragment as the name editor.
                        if(getActivity().getSupportFragmentManager().findFragmentByTag("main")!=null) {
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updateProfileName();
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;

            case R.id.linearlayout_blood:
                // The order here is the stored code: position 0 to 8 becomes the string "0" to
                // "8". updateBloodGroup maps the codes back in this same order, so the two lists
                // must change together.
                choiceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
                choiceAdapter.add(getString(R.string.idontknow));
                choiceAdapter.add(getString(R.string.zerorhplus));
                choiceAdapter.add(getString(R.string.zerorhminus));
                choiceAdapter.add(getString(R.string.abrhplus));
                choiceAdapter.add(getString(R.string.abrhminus));
                choiceAdapter.add(getString(R.string.arhplus));
                choiceAdapter.add(getString(R.string.arhminus));
                choiceAdapter.add(getString(R.string.brhplus));
                choiceAdapter.add(getString(R.string.brhminus));


                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.profileBloodgroup));

                dialogBuilder.setAdapter(choiceAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        SharedPreferences.Editor edit = prefs.edit();
                        // The tapped position is stored as its digit. Example: the third item
                        // (which = 2) stores "2", which updateBloodGroup shows as zerorhminus.
                        switch (which) {
                            case 0:
                                edit.putString("profile_blood", "0");
                                break;
                            case 1:
                                edit.putString("profile_blood", "1");
                                break;
                            case 2:
                                edit.putString("profile_blood", "2");
                                break;
                            case 3:
                                edit.putString("profile_blood", "3");
                                break;
                            case 4:
                                edit.putString("profile_blood", "4");
                                break;
                            case 5:
                                edit.putString("profile_blood", "5");
                                break;
                            case 6:
                                edit.putString("profile_blood", "6");
                                break;
                            case 7:
                                edit.putString("profile_blood", "7");
                                break;
                            case 8:
                                edit.putString("profile_blood", "8");
                                break;
                        }
                        // One commit for the editor, done after the switch picks the value.
                        edit.commit();

                        dialog.dismiss();
                        // Refreshes the label from the stored code rather than from the tapped
                        // text.
                        updateBloodGroup();
                        ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;


            case R.id.linearlayout_gender:
                // Position 0 stores gender "0" and position 1 stores "1", the codes updateGender
                // reads.
                choiceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
                choiceAdapter.add(getString(R.string.male));
                choiceAdapter.add(getString(R.string.female));

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.profileGender));

                dialogBuilder.setAdapter(choiceAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Choosing position 0 also sets "switch_periodmonitor" and "switchPeriod"
                        // to false and cancels notification id 2 through NotificationCenter,
                        // before storing "0".
                        if (which == 0) {
                            prefs.edit().putBoolean("switch_periodmonitor", false).commit();
                            prefs.edit().putBoolean("switchPeriod", false).commit();
                            NotificationCenter.cancelNotification_NeckMonitor(getActivity(),2);
                            prefs.edit().putString("profile_gender", "0").commit();
                        } else {
                            prefs.edit().putString("profile_gender", "1").commit();
                        }

                        updateGender();
                        ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;


            case R.id.linearlayout_weight:
                // The unit is captured before the dialog opens; it decides how the last saved
                // weight is converted for the prefill below.
                final String defaultWeightUnit = prefs.getString("current_weightunit", getString(R.string.kg));

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.profileWeight));
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editname, null);
                // Only this case shows the spinner in the shared layout.
                final AppCompatSpinner mSpinnerUnit = (AppCompatSpinner) dialogView.findViewById(R.id.spinnerUnit);
                final ArrayList<String> units = new ArrayList<String>();
                units.add(getString(R.string.kg));
                units.add(getString(R.string.lb));
                units.add(getString(R.string.oz));

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_black, units);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerUnit.setAdapter(arrayAdapter);
                mSpinnerUnit.setVisibility(View.VISIBLE);

                // Picks the spinner index for the stored unit. When nothing is stored, the first
                // test compares kg with the kg default and selects 0.
                if (units.get(0).equals(prefs.getString("current_weightunit", getString(R.string.kg)))) {
                    mSpinnerUnit.setSelection(0);
                } else if (units.get(1).equals(prefs.getString("current_weightunit", getString(R.string.lb)))) {
                    mSpinnerUnit.setSelection(1);
                } else if (units.get(2).equals(prefs.getString("current_weightunit", getString(R.string.oz)))) {
                    mSpinnerUnit.setSelection(2);
                }

                dialogBuilder.setView(dialogView);
                weightEdit = ((EditText) dialogView.findViewById(R.id.edittext));

                // At most 5 characters of digits and dots, e.g. "123.4".
                InputFilter[] FilterArray1 = new InputFilter[1];
                FilterArray1[0] = new InputFilter.LengthFilter(5);
                weightEdit.setFilters(FilterArray1);

                weightEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                weightEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                // On a unit change, the new unit is stored at once, so it stays even if the dialog
                // is cancelled. The typed number is converted from the old unit to kilograms, then
                // to the new unit. Example: "150" with old unit lb and position 0 shows
                // lbToKg(150). Text that does not parse, such as ".", is left unchanged.
                mSpinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                        String oldUnit = prefs.getString("current_weightunit", getString(R.string.kg));
                        prefs.edit().putString("current_weightunit", units.get(mSpinnerUnit.getSelectedItemPosition())).commit();

                        if (weightEdit.getText().length() > 0) {
                            float oldWeight;
                            try {
                                oldWeight = Float.parseFloat(weightEdit.getText().toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            if (oldUnit.equals(getString(R.string.lb))) {
                                oldWeight = Utils.lbToKg(oldWeight);
                            } else if (oldUnit.equals(getString(R.string.oz))) {
                                oldWeight = Utils.ozToKg(oldWeight);
                            }

                            // Position follows the units list order: 0 kg, 1 lb, 2 oz.
                            if (position == 0) {
                                weightEdit.setText(oldWeight + "");
                            } else if (position == 1) {
                                weightEdit.setText(Utils.kgToLb(oldWeight) + "");
                            } else if (position == 2) {
                                weightEdit.setText(Utils.kgToOz(oldWeight) + "");
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                // Newest row first by datetime, so moveToFirst gives the latest saved weight. The
                // table holds kilograms, so it is converted to the shown unit for the prefill.
                // Cursor and database are closed whether or not a row exists.
                SQLiteDatabase mDatabase = new DBHelper(getActivity()).getReadableDatabase();
                Cursor mCursor_saved = mDatabase.rawQuery("SELECT * FROM weight ORDER BY datetime DESC", null);

                if (mCursor_saved.getCount() > 0) {
                    mCursor_saved.moveToFirst();

                    if (defaultWeightUnit.equals(getString(R.string.lb))) {
                        weightEdit.setText((Utils.kgToLb(mCursor_saved.getFloat(mCursor_saved.getColumnIndexOrThrow("weight"))) + ""));
                    } else if (defaultWeightUnit.equals(getString(R.string.kg))) {
                        weightEdit.setText("" + mCursor_saved.getFloat(mCursor_saved.getColumnIndexOrThrow("weight")));
                    } else if (defaultWeightUnit.equals(getString(R.string.oz))) {
                        weightEdit.setText((Utils.kgToOz(mCursor_saved.getFloat(mCursor_saved.getColumnIndexOrThrow("weight"))) + ""));
                    }
                    weightEdit.setSelection(weightEdit.getText().length());
                }
                mCursor_saved.close();
                mDatabase.close();

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The unit is taken from the spinner at OK time and stored, so the saved
                        // row and the displayed unit agree.
                        String selectedWeightUnit = units.get(mSpinnerUnit.getSelectedItemPosition());
                        prefs.edit().putString("current_weightunit", selectedWeightUnit).commit();

                        String newWeight = (weightEdit.getText().toString());
                        if (newWeight.length() > 0) {
                            ContentValues values = new ContentValues();
                            try {
                                if (selectedWeightUnit.equals(getString(R.string.lb))) {
                                    // Lb and oz input is converted to kilograms before insert, from
                                    // the unit the spinner shows.
                                    values.put("weight", Utils.lbToKg(Float.parseFloat(newWeight)));
                                } else if (selectedWeightUnit.equals(getString(R.string.oz))) {
                                    values.put("weight", Utils.ozToKg(Float.parseFloat(newWeight)));
                                } else {
                                    // Kilogram text is put in as the raw string without parsing.
                                    // Only the lb and oz branches call parseFloat, so only they
                                    // can reach the catch.
                                    values.put("weight", newWeight);
                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), R.string.errorProfileWeight, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Each save adds a new row stamped in epoch milliseconds. updateWeight
                            // and the prefill show the row with the largest stamp.
                            values.put("datetime", Calendar.getInstance().getTimeInMillis());
                            SQLiteDatabase mDatabase = new DBHelper(getActivity()).getWritableDatabase();
                            mDatabase.insert("weight", null, values);
                            mDatabase.close();

                            dialog.dismiss();
                            // updateWeight runs before updateBMI so that both labels reflect the
                            // row just inserted.
                            updateWeight();
                            updateBMI();

                            Toast.makeText(getActivity(), R.string.toastActionDoneThanks, Toast.LENGTH_SHORT).show();
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                        } else {
                            Toast.makeText(getActivity(), R.string.errorProfileWeight, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;


            case R.id.linearlayout_height:
                // Height editor in meters. The user types digits only, and the watcher below
                // inserts the decimal point.
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.profileHeight) + " (" + getString(R.string.meters) + ")");

                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editname, null);
                dialogBuilder.setView(dialogView);
                heightEdit = ((EditText) dialogView.findViewById(R.id.edittext));

                InputFilter[] FilterArray2 = new InputFilter[1];
                // Four characters fit a value such as "1.75".
                FilterArray2[0] = new InputFilter.LengthFilter(4);
                heightEdit.setFilters(FilterArray2);

                heightEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                heightEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                heightEdit.setText(prefs.getString("profile_height", ""));
                heightEdit.setSelection(heightEdit.getText().length());

                // Rewrites the height as it is typed. Examples: "1" stays "1"; "17" becomes "1.7";
                // a first digit above 2, such as "9", becomes "2"; deleting the 7 from "1.7"
                // leaves "1.", which is cut to "1".
                heightEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The watcher removes itself while it edits the text so its own setText
                        // calls do not re-enter it; it is added back at the end.
                        heightEdit.removeTextChangedListener(this);
                        // With four characters, e.g. "1.75", the text is rebuilt around the
                        // character at start and the cursor is moved to the end;
                        // insertCommaIntoNumber is not called.
                        if (s.toString().length() > 3) {
                            String textBefore = heightEdit.getText().toString();
                            String textFix = textBefore.substring(0, start) + s.toString().substring(start, start + 1) + textBefore.substring(start + 1, textBefore.length());

                            heightEdit.setText(textFix);
                            heightEdit.setSelection(heightEdit.getText().length());
                        } else {
                            // Caps the leading digit at 2 in the local copy that is passed to
                            // insertCommaIntoNumber.
                            if (s.length() > 0 && (s.charAt(0) > '2')) {
                                s = "2" + s.toString().substring(1, s.toString().length());
                            }
                            // count 0 means characters were only removed. A two-character result
                            // such as "1." is cut to its first character.
                            if (count == 0) {
                                if (heightEdit.getText().length() == 2) {
                                    CharSequence buff = s.subSequence(0, 1);
                                    heightEdit.setText(buff);
                                    heightEdit.setSelection(heightEdit.getText().length());
                                }
                            } else {
                                insertCommaIntoNumber(heightEdit, s);
                            }
                        }
                        heightEdit.addTextChangedListener(this);
                    }

                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                });

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saves the text as shown, e.g. "1.75". updateBMI later parses it from
                        // preferences, turning any comma into a dot first.
                        String santa = heightEdit.getText().toString();
                        if (santa.length() > 0) {
                            prefs.edit().putString("profile_height", santa).commit();

                            dialog.dismiss();
                            ((TextView) rootView.findViewById(R.id.textview_height)).setText(santa);
                            updateBMI();
                            heightEdit.removeTextChangedListener(dateWatcher);
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                        } else {
                            Toast.makeText(getActivity(), R.string.errorProfileHeight, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;


            case R.id.linearlayout_email:
                // Email editor. On OK, text containing "@" is saved under profile_email and shown;
                // anything else gets a toast.
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.email));
                dialogBuilder.setCancelable(false);
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editname, null);
                dialogBuilder.setView(dialogView);
                ((EditText) dialogView.findViewById(R.id.edittext)).setImeOptions(EditorInfo.IME_ACTION_DONE);
                ((EditText) dialogView.findViewById(R.id.edittext)).setText(prefs.getString("profile_email", ""));
                ((EditText) dialogView.findViewById(R.id.edittext)).setSelection(((EditText) dialogView.findViewById(R.id.edittext)).getText().length());

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String email = ((EditText) dialogView.findViewById(R.id.edittext)).getText().toString();
                        if (email.contains("@")) {
                            ((EditText) dialogView.findViewById(R.id.edittext)).setText(email);
                            prefs.edit().putString("profile_email", email).commit();

                            dialog.dismiss();
                            ((TextView) rootView.findViewById(R.id.email)).setText(email);
                            ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                        } else {
                            Toast.makeText(getActivity(), R.string.errorTextNotValid, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;

            case R.id.linearlayout_phone:
                // Phone editor: the generic text box is hidden and the phone row with the country
                // picker is shown instead.
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.tel));
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editname, null);
                dialogView.findViewById(R.id.edittext).setVisibility(View.GONE);
                dialogView.findViewById(R.id.linearlayout_phone).setVisibility(View.VISIBLE);
                countryCodePicker = (CountryCodePicker) dialogView.findViewById(R.id.ccp);
                // -1 is the default when no country code has been saved.
                countryCodePicker.setCountryForPhoneCode(prefs.getInt("profile_tel-ccp", -1));

                phoneNumberEdit = (AppCompatEditText) dialogView.findViewById(R.id.phone_number_edt);
                phoneNumberEdit.setText(prefs.getString("profile_tel", ""));
                // Links the number field to the picker, which is how the OK handler reads the
                // number back.
                countryCodePicker.registerPhoneNumberTextView(phoneNumberEdit);

                dialogBuilder.setView(dialogView);
                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stores the number text and the selected country code as separate keys;
                        // updatePhoneNumber joins them for display.
                        prefs.edit().putString("profile_tel", countryCodePicker.getRegisteredPhoneNumberTextView().getText().toString()).commit();
                        prefs.edit().putInt("profile_tel-ccp", countryCodePicker.getSelectedCountryCodeAsInt()).commit();

                        dialog.dismiss();
                        updatePhoneNumber();
                        ((ProfileFragmentMain) getActivity().getSupportFragmentManager().findFragmentByTag("main")).updatePercentComplete();
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;
        }
    }

    /**
     * Formats the height text with at most two decimals. Text with a dot is reformatted only when
     * chkConvert sees a nonzero fraction. Two digits without a dot get one inserted, e.g. "17"
     * becomes "1.7". Other text is reformatted as a number, e.g. "2" stays "2". The text is set
     * and the cursor moved only when the result differs and is not empty.
     */
    private void insertCommaIntoNumber(EditText editText, CharSequence s) {
        String newText = "";
        try {
            if(s.toString().length()>0) {
                newText = s.toString();
                if (newText.contains(".")) {
                    if (chkConvert(s.toString())) {
                        // DecimalFormat uses the default locale's separator, so its output may
                        // contain a comma; the replace calls turn such commas back into dots
                        // before parsing.
                        newText = customFormat("#.##", Double.parseDouble(newText.replace(",", ".")));
                    }
                } else {
                    if (newText.length() == 2) {
                        newText = (newText.substring(0, 1) + "." + newText.substring(1, 2));
                        newText = customFormat("#.##", Double.parseDouble(newText.replace(",", ".")));
                    } else {
                        newText = customFormat("#.##", Double.parseDouble(newText.replace(",", ".")));
                    }
                }

                if (!editText.getText().toString().equals(newText) && newText.length() > 0) {
                    editText.setText(newText);
                    editText.setSelection(editText.getText().length());
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats value with pattern in the default locale. With "#.##", 1.70 gives "1.7" and 2.0
     * gives "2".
     */
    public String customFormat(String pattern, double value) {
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String output = myFormatter.format(value);
        return output;
    }

    /**
     * True only when the part after the first dot parses to a number above 0. Example: "1.5" gives
     * true and "1.0" gives false. "1." gives false because split drops the empty trailing part,
     * leaving one element.
     */
    public boolean chkConvert(String str) {
        String[] strNew = str.toString().split("\\.");
        boolean retVal = true;

        if (strNew.length > 1) {
            retVal = (Integer.parseInt(strNew[1]) > 0) ? true : false;
        } else {
            retVal = false;
        }

        return retVal;
    }

    /**
     * "0" shows the m string, "1" shows f, and any other value, including unset, shows a dash.
     */
    private void updateGender() {
        if (prefs.getString("profile_gender", "").equals("0")) {
            ((TextView) rootView.findViewById(R.id.textview_gender)).setText(getString(R.string.m));
        } else if (prefs.getString("profile_gender", "").equals("1")) {
            ((TextView) rootView.findViewById(R.id.textview_gender)).setText(getString(R.string.f));
        } else {
            ((TextView) rootView.findViewById(R.id.textview_gender)).setText(getString(R.string.dash));
        }
    }

    /**
     * Maps stored codes "0"–"8" back to the labels in the blood dialog's order. An unset value
     * leaves the label untouched, and an unknown code is shown as its raw text.
     */
    private void updateBloodGroup() {
        String blood = prefs.getString("profile_blood", "");
        if (!blood.equals("")) {
            switch (blood) {
                case "0":
                    blood = getString(R.string.idontknow);
                    break;
                case "1":
                    blood = getString(R.string.zerorhplus);
                    break;
                case "2":
                    blood = getString(R.string.zerorhminus);
                    break;
                case "3":
                    blood = getString(R.string.abrhplus);
                    break;
                case "4":
                    blood = getString(R.string.abrhminus);
                    break;
                case "5":
                    blood = getString(R.string.arhplus);
                    break;
                case "6":
                    blood = getString(R.string.arhminus);
                    break;
                case "7":
                    blood = getString(R.string.brhplus);
                    break;
                case "8":
                    blood = getString(R.string.brhminus);
                    break;
            }

            ((TextView) rootView.findViewById(R.id.textview_blood)).setText(blood);
        }
    }

    /**
     * Uses the last row the unordered query returns, which this query does not sort by date.
     * Height is parsed from preferences, with commas turned into dots, only when the label is not
     * "-". BMI is computed only when both values are nonzero. The label shows the value cut to an
     * int, e.g. 23.8 shows "23", and the full float is stored under "BMI". Any exception is
     * printed and the label is left as it was.
     */
    private void updateBMI() {
        try {
            SQLiteDatabase mDatabase = new DBHelper(getActivity()).getReadableDatabase();
            Cursor mCursor = mDatabase.rawQuery("SELECT * FROM weight", null);

            float weight = 0;
            if (mCursor.getCount() > 0) {
                mCursor.moveToLast();
                // The table holds kilograms whatever unit is shown.
                weight = mCursor.getFloat(mCursor.getColumnIndexOrThrow("weight"));
            }
            mCursor.close();
            mDatabase.close();

            float height = 0;
            if (!((TextView) rootView.findViewById(R.id.textview_height)).getText().toString().equals("-")) {
                height = Float.parseFloat(prefs.getString("profile_height", getString(R.string.dash)).replace(",", "."));
            }


            if (height != 0 && weight != 0) {
                float bmi = Utils.calculateBMI(weight, height);
                ((TextView) rootView.findViewById(R.id.textview_bmi)).setText(((int) bmi) + "");
                prefs.edit().putFloat("BMI", bmi).commit();
            } else {
                ((TextView) rootView.findViewById(R.id.textview_bmi)).setText(getString(R.string.dash));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "+code number", e.g. code 39 with "123456" gives "+39 123456". With no saved code, -1,
     * the label is the number after a leading space. An empty number leaves the label untouched.
     */
    private void updatePhoneNumber() {
        String phoneNumber = prefs.getString("profile_tel", "");

        if (!phoneNumber.equals("")) {
            int code = prefs.getInt("profile_tel-ccp", -1);
            String value = "";
            if (code != -1)
                value = "+" + String.valueOf(code);

            ((TextView) rootView.findViewById(R.id.phone)).setText(value + " " + phoneNumber);
        }
    }

    private void updateEmail() {
        ((TextView) rootView.findViewById(R.id.email)).setText(prefs.getString("profile_email", getString(R.string.dash)));
    }

    /**
     * Shows the newest saved weight, which is kept in kilograms, converted to the current unit
     * with its suffix. Cursor and database are closed in both branches before any view is touched.
     * A stored unit matching none of kg, lb and oz leaves the label unchanged, and an empty table
     * shows a dash.
     */
    private void updateWeight() {
        SQLiteDatabase mDatabase = new DBHelper(getActivity()).getReadableDatabase();
        Cursor mCursor_saved = mDatabase.rawQuery("SELECT * FROM weight ORDER BY datetime DESC", null);

        if (mCursor_saved.getCount() > 0) {
            mCursor_saved.moveToFirst();
            float weight = mCursor_saved.getFloat(mCursor_saved.getColumnIndexOrThrow("weight"));
            mCursor_saved.close();
            mDatabase.close();

            if (prefs.getString("current_weightunit", getString(R.string.kg)).equals(getString(R.string.kg))) {
                ((TextView) rootView.findViewById(R.id.textview_weight)).setText(weight + " " + getString(R.string.kg));
            } else if (prefs.getString("current_weightunit", getString(R.string.kg)).equals(getString(R.string.lb))) {
                ((TextView) rootView.findViewById(R.id.textview_weight)).setText(Utils.kgToLb(weight) + " " + getString(R.string.lb));
            } else if (prefs.getString("current_weightunit", getString(R.string.kg)).equals(getString(R.string.oz))) {
                ((TextView) rootView.findViewById(R.id.textview_weight)).setText(Utils.kgToOz(weight) + " " + getString(R.string.oz));
            }
        } else {
            mCursor_saved.close();
            mDatabase.close();
            ((TextView) rootView.findViewById(R.id.textview_weight)).setText(getString(R.string.dash));
        }
    }
}
