/*
 * Screen for recording a new toilet-visit entry or editing a stored one, then writing it to
 * DBContentProvider through the content resolver. onCreate reads the "mode" extra, builds the
 * widgets in initUI, and then lets initComponents reset the fields and fill the pickers, either
 * from the intent or, in edit mode, from the "event_data" projection through loadData. The radio
 * groups, the colour views and loadData keep the selected colour, shape and consistency codes in
 * fields, where 0 means not chosen yet. The confirm handler reads every widget into ContentValues
 * and inserts or updates the row only when all three codes are non-zero. The help icons and the
 * info menu item open explanatory sheets built from string resources.
 */
package misatra.health.activities;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import misatra.health.InfoBottomSheetDialogFragment;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBContentProvider;
import misatra.health.objects.CalendarEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity per l'inserimento di WC<br>
 * Each WC is characterized by many properties:
 * <ul>
 *     <li>Urgency, which is a judgment of urgency assigned by the user with a rating bar</li>
 *     <li>Color, which value can be: green, green-brown, brown, brown-yellow, yellow</li>
 *     <li>Smell, which value is set with a seekbar</li>
 *     <li>Consistenza, which value can be: normal, hard, soft</li>
 *     <li>Shape, which value can be: 1, 2, 3</li>
 *     <li>Blood, which value is a boolean</li>
 * </ul>
 * @see misatra.health.objects.CalendarEvent
 * @see SlidingActivity
 */

public class AddWCActivity extends SlidingActivity implements View.OnClickListener {
    /**
     * Shape codes stored in the "forma" column; the shape radio listener writes the same numbers 1
     * to 3 as literals.
     */
    public static final int FORMA_1 = 1;
    public static final int FORMA_2 = 2;
    public static final int FORMA_3 = 3;
    /**
     * Colour codes stored in the "colore" column, set by setSelected and loadData; 1 to 5 run from
     * green to yellow.
     */
    public static final int COLOR_GREEN = 1;
    public static final int COLOR_GB = 2;
    public static final int COLOR_BROWN = 3;
    public static final int COLOR_BY = 4;
    public static final int COLOR_YELLOW = 5;
    /**
     * Consistency codes stored in the "consistenza" column; the consistency radio listener writes
     * the same numbers as literals.
     */
    public static final int CONSISTENZA_NORMALE = 1;
    public static final int CONSISTENZA_DURE = 2;
    public static final int CONSISTENZA_MORBIDE = 3;
    /**
     * Chosen colour, shape and consistency codes; 0 means nothing chosen, and saving is refused
     * while any of the three is 0.
     */
    int selectedColor;
    int selectedShape;
    int selectedConsistency;
    /**
     * Values read from the seekbar, rating bar and checkboxes when the confirm view is clicked,
     * and used as defaults in initComponents.
     */
    int odorLevel;
    float urgency;
    boolean floating;
    boolean hasBlood;
    /**
     * Scratch array reused by onClick to build each help list; it is set back to null once both
     * lists are made.
     */
    String[] infoTexts;
    /**
     * Titles and descriptions for the help sheet; entries pair up by index, so both lists must be
     * built in the same order.
     */
    ArrayList<String> infoTitles;
    ArrayList<String> infoDescriptions;
    /**
     * Format settings for input/output properties
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    /**
     * TimePicker
     * @see TimePicker
     */
    TimePicker timePicker;
    /**
     * DatePicker
     * @see DatePicker
     */
    DatePicker datePicker;
    /**
     * Confirm button
     */
    TextView confirmView;
    /**
     * RadioGroup for consistency (data)
     */
    RadioGroup consistencyGroup;
    /**
     * RadioGroup for shape (data)
     */
    RadioGroup shapeGroup;
    /**
     * Current date string
     */
    String dateString;
    /**
     * Current time string
     */
    String timeString;
    /**
     * Current note
     */
    String note;
    /**
     * Context (of the Activity)
     */
    Context context;
    /**
     * True when adding a new event, false when modifying one
     */
    private boolean modeAdd;
    /**
     * Current CalendarEvent
     */
    private CalendarEvent calendarEvent;
    /**
     * Button that sets the pickers to the current date and time
     */
    private Button buttonNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wc);
        context = this;
        // Missing or 0 "mode" means add; any other value means edit, which relies on a
        // CalendarEvent in the "event_data" extra.
        modeAdd = getIntent().getExtras().getInt("mode", 0) == 0;
        // initUI must run first because initComponents and the click handler use the picker and
        // radio group fields that it assigns.
        initUI();
        initComponents();
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prendiamo i dati dai componenti. Il controllo dei campi obbligatori verrà fatto solo successivamente

                int day = datePicker.getDayOfMonth();
                String dayString = "";
                dayString += "" + day;
                if (dayString.length() == 1)
                    dayString = "0" + dayString;
                int month = datePicker.getMonth() + 1; // 0 is January here
                String monthString = "";
                monthString += "" + month;
                if (monthString.length() == 1)
                    monthString = "0" + monthString;
                dateString = String.valueOf(datePicker.getYear()) + "-" + monthString + "-" + dayString;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                    timeString = timePicker.getHour() + ":" + timePicker.getMinute();
                else
                    timeString = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
                urgency = ((AppCompatRatingBar) findViewById(R.id.rating)).getRating();
                floating = ((AppCompatCheckBox) findViewById(R.id.checkbox_galleggia)).isChecked();
                odorLevel = ((SeekBar) findViewById(R.id.seekbar)).getProgress();
                note = ((EditText) findViewById(R.id.edittext_note)).getText().toString();
                hasBlood = ((AppCompatCheckBox) findViewById(R.id.checkbox_sangue)).isChecked();
                // Settiamo i dati
                ContentValues newValues = new ContentValues();
                // The stored datetime uses dateFormat's "yyyy.MM.dd HH:mm" pattern, the same one
                // loadData and initComponents parse back; 5 March 2021 at 09:07 becomes
                // "2021.03.05 09:07".
                Date d = new Date();
                d.setTime(Utils.getLongFromPickers(datePicker, timePicker));
                newValues.put("datetime", dateFormat.format(d));
                newValues.put("urgenza", urgency);
                newValues.put("galleggia", floating);
                newValues.put("odore", odorLevel);
                newValues.put("colore", selectedColor);
                newValues.put("consistenza", selectedConsistency);
                newValues.put("forma", selectedShape);
                newValues.put("sangue", hasBlood);
                newValues.put("note", note);

                // In both modes the activity closes only after a successful write; when a required
                // code is missing it shows a toast and stays open so the user can finish the form.
                if (modeAdd) {
                    if (selectedConsistency != 0 && selectedShape != 0 && selectedColor!=0) {
                        getContentResolver().insert(DBContentProvider.CONTENT_URI, newValues);
                        finish();
                    } else {
                        Toast.makeText(context, getString(R.string.compila), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (selectedConsistency != 0 && selectedShape != 0 && selectedColor!=0) {
                        // The row URI is the provider URI followed by "/" and projection element 0
                        // of the event, so an id of "12" gives CONTENT_URI/12.
                        Uri uri = Uri.parse(DBContentProvider.CONTENT_URI + "/" + ((CalendarEvent) getIntent().getSerializableExtra("event_data")).getProjection()[0]);
                        getContentResolver().update(uri, newValues, null, null);
                        finish();
                    } else {
                        Toast.makeText(context, getString(R.string.compila), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Initialize all the UI components.
     * Include checks dependings on the Build version.<br>
     * For API level >= M a scroll listener on the seekbar toggles the slide of the view.
     * @see View.OnScrollChangeListener
     */
    private void initUI() {
        setToolbar(Utils.initToolbar(this, true, getString(R.string.addWC)));
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // The 24-hour view matches the HH field of the saved datetime.
        timePicker.setIs24HourView(true);
        // Blocking descendant focus stops the pickers' inner fields from taking focus, so the
        // values change only through the picker controls.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        confirmView = (TextView) findViewById(R.id.confirm);
        consistencyGroup = (RadioGroup) findViewById(R.id.radiogroup_consistenza);
        shapeGroup = (RadioGroup) findViewById(R.id.radiogroup_forma);

        // setOnScrollChangeListener exists only from API level M, so older devices rely on the
        // touch and tracking listeners below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Gestisce l'interazione con la SeekBar e la sua trascinabilità
            ((SeekBar) findViewById(R.id.seekbar)).setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    // Disabling and then enabling in the same call leaves the slide on after a
                    // scroll of the seekbar.
                    disableSlide();
                    enableSlide();
                }
            });
        }

        // Disabilitiamo lo slide mentre si trascina la SeekBar
        ((SeekBar) findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The tracking callbacks frame a drag: the slide is off from the first touch until
                // the thumb is released, so the drag moves the thumb and not the whole screen.
                disableSlide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                enableSlide();
            }
        });
        ((SeekBar) findViewById(R.id.seekbar)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableSlide();
                // Returning false leaves the event unconsumed, so the seekbar still handles the
                // touch after the slide has been turned off.
                return false;
            }
         });

        // Icona X per chiudere nella toolbar
        getToolbar().setNavigationIcon(R.drawable.ic_close);

        buttonNow = (Button) findViewById(R.id.button_timestamp);
        // Sets both pickers to the current moment; on API level M and later the setHour and
        // setMinute calls are used, before it the older setCurrentHour and setCurrentMinute calls.
        buttonNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    timePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
                }else{
                    timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
                }
                // Calendar.MONTH is 0-based, which is the same scale that DatePicker.updateDate
                // expects, so no adjustment is needed.
                datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            }
        });


        // All six help icons share this activity's onClick, which picks the content by view id.
        findViewById(R.id.help_colore).setOnClickListener(this);
        findViewById(R.id.help_consistenza).setOnClickListener(this);
        findViewById(R.id.help_forma).setOnClickListener(this);
        findViewById(R.id.help_galleggia).setOnClickListener(this);
        findViewById(R.id.help_odore).setOnClickListener(this);
        findViewById(R.id.help_sangue).setOnClickListener(this);
    }


    /**
     * Initialize all the components' data.
     * If needed the data is populated from CalendarEvent.
     * The mandatory values start as not valid; if they are still not set when the user
     * tries to save, an error message is displayed.
     * @see #loadData()
     * @see CalendarEvent
     */
    private void initComponents() {
        // Inizializziamo tutti i campi dati obbligatori con dei valori "non validi"
        selectedColor = 0;
        // These resets run before the listeners are attached and before loadData, so edit mode
        // overwrites them and add mode starts from them.
        selectedShape = 0;
        selectedConsistency = 0;
        odorLevel = 0;
        floating = true;
        urgency = 0;
        dateString = "";
        timeString = "";
        hasBlood = false;
        note = "";

        // The check is on "event_time", but the date is read from element 1 of the "event_data"
        // projection; only the date picker is set here, not the time.
        if (getIntent().getSerializableExtra("event_time") != null) {
            Calendar c = Calendar.getInstance();
            try {
                // If the text does not match dateFormat, the exception is printed and c keeps the
                // current time, so the picker shows today.
                c.setTime(dateFormat.parse(((CalendarEvent) getIntent().getSerializableExtra("event_data")).getProjection()[1]));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                timePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
            }else{
                timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
            }
            datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }

        // The listener must be attached before loadData, because loadData only checks a radio
        // button and relies on this callback to set selectedConsistency; without it an edited
        // entry would be refused as incomplete.
        consistencyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_consistenza1:
                        selectedConsistency = 1;
                        break;
                    case R.id.rb_consistenza2:
                        selectedConsistency = 2;
                        break;
                    case R.id.rb_consistenza3:
                        selectedConsistency = 3;
                        break;
                    // An unknown id leaves the previous code, so a stale value is never reset to 0
                    // here.
                    default:
                        break;
                }
            }
        });
        // Shape mapping mirrors the consistency one: rb_forma1 to rb_forma3 give codes 1 to 3 and,
        // in edit mode, loadData depends on it in the same way.
        shapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_forma1:
                        selectedShape = 1;
                        break;
                    case R.id.rb_forma2:
                        selectedShape = 2;
                        break;
                    case R.id.rb_forma3:
                        selectedShape = 3;
                        break;
                    default:
                        break;
                }
            }
        });

        if (modeAdd) {
            // A "calendarselecteddate" extra holds epoch milliseconds as a string, for example
            // "1614934800000"; Long.valueOf throws on non-numeric text.
            if (getIntent().getStringExtra("calendarselecteddate") != null) {
                Calendar c = Calendar.getInstance();
                c.setTime(new java.util.Date(Long.valueOf(getIntent().getStringExtra("calendarselecteddate"))));
                datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // Only the day comes from the selected calendar date; the time is set to now.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    timePicker.setHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setMinute(Calendar.getInstance().get(Calendar.MINUTE));
                }else{
                    timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE));
                }
            }
        } else {
            // Edit mode replaces the toolbar title, then fills every widget from the stored event.
            getSupportActionBar().setTitle(getString(R.string.wc_modify));
            loadData();
        }
    }


    /**
     * Back to calendar.
     * @param animationId animation to load
     */
    private void backToMain(int animationId) {
        // overridePendingTransition must follow finish directly to take effect; 0 means no enter
        // animation, and animationId is the exit animation.
        finish();
        overridePendingTransition(0, animationId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_info_and_delete, menu);
        // The first item of the inflated menu is hidden when adding, as there is no stored row yet
        // that it could act on.
        if (modeAdd)
            menu.getItem(0).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete: // Cancello l'evento premendo sull'icona
                // The delete uses the same id-suffixed URI as the update in onCreate, built from
                // projection element 0 of "event_data".
                Uri uri = Uri.parse(DBContentProvider.CONTENT_URI + "/" + ((CalendarEvent) getIntent().getExtras().getSerializable("event_data")).getProjection()[0]);
                getContentResolver().delete(uri, null, null);

                backToMain(R.anim.slidedown);
                return true;
            case R.id.info:
                // The "wc" argument tells the shared bottom sheet which information set to show.
                InfoBottomSheetDialogFragment.newInstance("wc").show(getSupportFragmentManager(), null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets the clicked view fading and stores the selected color.
     *
     * @param v the view that must fade.
     */
    public void setSelected(View v) {
        // Resettiamo i valori alpha che potevano essere stati settati in precedenza
        findViewById(R.id.textview_green).setAlpha(1f);
        // All five colour views are reset first, so only the last one clicked stays dimmed.
        findViewById(R.id.textview_gb).setAlpha(1f);
        findViewById(R.id.textview_brown).setAlpha(1f);
        findViewById(R.id.textview_by).setAlpha(1f);
        findViewById(R.id.textview_yellow).setAlpha(1f);

        // Settiamo il valore alpha al componente cliccato
        v.setAlpha(0.5f);

        // Assegniamo il selected color
        switch (v.getId()) {
            case R.id.textview_green:
                selectedColor = COLOR_GREEN;
                break;
            case R.id.textview_gb:
                selectedColor = COLOR_GB;
                break;
            case R.id.textview_brown:
                selectedColor = COLOR_BROWN;
                break;
            case R.id.textview_by:
                selectedColor = COLOR_BY;
                break;
            case R.id.textview_yellow:
                selectedColor = COLOR_YELLOW;
        }
    }

    /**
     * Load all the data into defined UI components.
     * @see #initComponents()
     */
    private void loadData() {

        // Projection layout as read here: 0 id, 1 datetime, 2 shape, 3 consistency, 4 odor, 5
        // color, 6 floats, 7 urgency, 8 blood, 9 note. Numeric fields are parsed as strings and
        // throw on bad text.
        String[] strings = ((CalendarEvent) getIntent().getSerializableExtra("event_data")).getProjection();

        // test holds the stored datetime (element 1) and test2 the shape code (element 2).
        String test = strings[1];
        String test2 = strings[2];

        Date d = null;
        try {
            // On a ParseException d stays null and the next step uses it as is.
            d = dateFormat.parse(test);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);

        // The stored datetime sets both the date and the time pickers, unlike the event_time
        // branch of initComponents, which sets the date only.
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
        }else{
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }

        // Checking a button fires the consistency group's listener, which sets
        // selectedConsistency; a code outside 1 to 3 checks nothing and leaves it at 0, so the
        // entry must be completed before it can be saved.
        switch (Integer.parseInt(strings[3])) {
            case 1:
                RadioButton button = (RadioButton) consistencyGroup.findViewById(R.id.rb_consistenza1);
                button.setChecked(true);
                break;
            case 2:
                RadioButton button2 = (RadioButton) consistencyGroup.findViewById(R.id.rb_consistenza2);
                button2.setChecked(true);
                break;
            case 3:
                RadioButton button3 = (RadioButton) consistencyGroup.findViewById(R.id.rb_consistenza3);
                button3.setChecked(true);
                break;
        }

        // Same pattern for shape, read from element 2 through test2; the checked button updates
        // selectedShape through its listener.
        switch (Integer.parseInt(test2)) {
            case 1:
                RadioButton button = (RadioButton) shapeGroup.findViewById(R.id.rb_forma1);
                button.setChecked(true);
                break;
            case 2:
                RadioButton button2 = (RadioButton) shapeGroup.findViewById(R.id.rb_forma2);
                button2.setChecked(true);
                break;
            case 3:
                RadioButton button3 = (RadioButton) shapeGroup.findViewById(R.id.rb_forma3);
                button3.setChecked(true);
                break;
        }

        ((AppCompatRatingBar) findViewById(R.id.rating)).setRating(Float.parseFloat(strings[7]));

        // Settiamo il livello di odore
        ((SeekBar) findViewById(R.id.seekbar)).setProgress((int) Float.parseFloat(strings[4]));

        // Settiamo il colore corretto
        findViewById(R.id.textview_green).setAlpha(1f);
        // The colour has no listener, so this switch sets selectedColor directly as well as
        // dimming the matching view; any code outside 1 to 5 leaves all views undimmed and
        // selectedColor at 0.
        findViewById(R.id.textview_gb).setAlpha(1f);
        findViewById(R.id.textview_brown).setAlpha(1f);
        findViewById(R.id.textview_by).setAlpha(1f);
        findViewById(R.id.textview_yellow).setAlpha(1f);

        switch (Integer.parseInt(strings[5])) {
            case 1:
                selectedColor = COLOR_GREEN;
                findViewById(R.id.textview_green).setAlpha(0.5f);
                break;
            case 2:
                selectedColor = COLOR_GB;
                findViewById(R.id.textview_gb).setAlpha(0.5f);
                break;
            case 3:
                selectedColor = COLOR_BROWN;
                findViewById(R.id.textview_brown).setAlpha(0.5f);
                break;
            case 4:
                selectedColor = COLOR_BY;
                findViewById(R.id.textview_by).setAlpha(0.5f);
                break;
            case 5:
                selectedColor = COLOR_YELLOW;
                findViewById(R.id.textview_yellow).setAlpha(0.5f);
                break;
        }

        // Settiamo sangue
        if (Integer.parseInt(strings[8]) == 1)
            hasBlood = true;
        else
            hasBlood = false;

        // The blood box is only ever checked here, never cleared, so a false value keeps the box
        // as the layout left it.
        if (hasBlood)
            ((AppCompatCheckBox) findViewById(R.id.checkbox_sangue)).setChecked(true);

        // Settiamo floating
        if (Integer.parseInt(strings[6]) == 1)
            floating = true;
        else
            floating = false;
        // The floating box is only cleared here, never set, so a true value keeps the box as the
        // layout left it.
        if (!floating)
            ((AppCompatCheckBox) findViewById(R.id.checkbox_galleggia)).setChecked(false);

        // Settiamo note
        ((EditText) findViewById(R.id.edittext_note)).setText(strings[9]);
    }


    /**
     * WC legend with specifical infos.
     * @param view the clicked help view
     */
    @Override
    public void onClick(View view) {
        // Each branch builds a title list and a description list of equal length in matching
        // order, then opens the info screen with the section title from resources.
        switch (view.getId()) {
            case R.id.help_colore:
                // The colour help takes its resources in the order 1, 2, 5, 3, 7, 4, and the
                // descriptions use the same order so each title stays paired with its text.
                infoTexts = new String[]{getString(R.string.info_wc_colore_title1),getString(R.string.info_wc_colore_title2),getString(R.string.info_wc_colore_title5),getString(R.string.info_wc_colore_title3),getString(R.string.info_wc_colore_title7),getString(R.string.info_wc_colore_title4)};
                infoTitles = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = new String[]{getString(R.string.info_wc_colore_desc1),getString(R.string.info_wc_colore_desc2),getString(R.string.info_wc_colore_desc5),getString(R.string.info_wc_colore_desc3),getString(R.string.info_wc_colore_desc7),getString(R.string.info_wc_colore_desc4)};
                infoDescriptions = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = null;
                Utils.goToInfoCustom(this,getString(R.string.color),infoDescriptions,infoTitles);
                break;
            case R.id.help_consistenza:
                infoTexts = new String[]{getString(R.string.con_morbida),getString(R.string.con_dura),getString(R.string.con_molle)};
                infoTitles = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = new String[]{getString(R.string.info_wc_consistenza_desc1),getString(R.string.info_wc_consistenza_desc2),getString(R.string.info_wc_consistenza_desc3)};
                infoDescriptions = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = null;
                Utils.goToInfoCustom(this,getString(R.string.consistenza),infoDescriptions,infoTitles);
                break;
            case R.id.help_forma:
                infoTexts = new String[]{getString(R.string.forma1),getString(R.string.forma2),getString(R.string.forma3)};
                infoTitles = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = new String[]{getString(R.string.info_wc_forma_desc1),getString(R.string.info_wc_forma_desc2),getString(R.string.info_wc_forma_desc3)};
                infoDescriptions = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = null;
                Utils.goToInfoCustom(this,getString(R.string.forma),infoDescriptions,infoTitles);
                break;
            case R.id.help_galleggia:
                // Here the descriptions are built before the titles, but the lists are still
                // passed in the same argument order as in the other branches.
                infoTexts = new String[]{getString(R.string.info_wc_galleggia_desc1),getString(R.string.info_wc_galleggia_desc2), getString(R.string.info_wc_galleggia_desc3)};
                infoDescriptions = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = new String[]{getString(R.string.info_wc_galleggia_title1),getString(R.string.info_wc_galeggia_title2), getString(R.string.info_wc_galeggia_title3)};
                infoTitles = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = null;
                Utils.goToInfoCustom(this,getString(R.string.galleggia),infoDescriptions,infoTitles);
                break;
            case R.id.help_odore:
                infoTexts = new String[]{getString(R.string.info_wc_odore_title1),getString(R.string.info_wc_odore_title2)};
                infoTitles = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = new String[]{getString(R.string.info_wc_odore_desc1),getString(R.string.info_wc_odore_desc2)};
                infoDescriptions = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = null;
                Utils.goToInfoCustom(this,getString(R.string.odore),infoDescriptions,infoTitles);
                break;
            case R.id.help_sangue:
                infoTexts = new String[]{getString(R.string.info_wc_sangue_title1)};
                infoTitles = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = new String[]{getString(R.string.info_wc_sangue_desc1)};
                infoDescriptions = new ArrayList<>(Arrays.asList(infoTexts));
                infoTexts = null;
                Utils.goToInfoCustom(this,getString(R.string.sangue),infoDescriptions,infoTitles);
                break;
        }
    }
}
