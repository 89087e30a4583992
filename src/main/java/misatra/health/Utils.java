package misatra.health;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import misatra.health.activities.ExportActivity;
import misatra.health.activities.InfoActivity;
import misatra.health.adapters.AdapterPdfNote;
import misatra.health.adapters.RecyclerViewAdapterPdfCalData;
import misatra.health.adapters.RecyclerViewAdapterPdfCalDataPasti;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.db.DBHelper;
import misatra.health.objects.Intolleranza;
import misatra.health.objects.Meal;
import misatra.health.utils.slidr.Slidr;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrInterface;
import misatra.health.utils.slidr.SlidrPosition;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: date formats, unit conversions, preferences, navigation,
 * views and the PDF export.
 */
public class Utils {

    /** The text format of the datetime/date columns of wc, pasti, note, vomit. */
    public static final SimpleDateFormat simpleDateFormatComplete = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
    public static final SimpleDateFormat simpleDateFormatForDB = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    public static final SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH", Locale.US);
    /** One label per day, used as chart key and shown to the user. */
    public static final SimpleDateFormat simpleDateFormatForStats = new SimpleDateFormat("dd/MM/yyyy");
    /** The clicked calendar day, shown and parsed back. */
    public static final SimpleDateFormat dateFormatDetail = new SimpleDateFormat("EEEE d MMMM yyyy");
    public static final SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMMM yyyy");

    /** Three vibrations of one second, one second apart. */
    public static final long[] VIBRATION_3_1000 = {0, 1000, 1000, 1000, 1000, 1000};

    // ---- units and time

    public static float lbToKg(float lb) {
        return lb * 0.45359237f;
    }

    public static float ozToKg(float oz) {
        return oz * 0.028349523f;
    }

    public static float kgToLb(float kg) {
        return kg / 0.45359237f;
    }

    public static float kgToOz(float kg) {
        return kg / 0.028349523f;
    }

    public static float calculateBMI(float kg, float metres) {
        return kg / (metres * metres);
    }

    /** Whole days from first to second, negative when second is earlier. */
    public static int daysDiff(Date first, Date second) {
        return (int) Math.round((second.getTime() - first.getTime()) / 86400000d);
    }

    /** A random instant between start and end. */
    public static long getRandomTimeInCalendar(Calendar start, Calendar end) {
        return start.getTimeInMillis() + (long) (Math.random() * (end.getTimeInMillis() - start.getTimeInMillis()));
    }

    public static String[] getMonths(Context context) {
        int[] ids = {R.string.gennaio, R.string.febbraio, R.string.marzo, R.string.aprile, R.string.maggio, R.string.giugno,
                R.string.luglio, R.string.agosto, R.string.settembre, R.string.ottobre, R.string.novembre, R.string.dicembre};
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) months[i] = context.getString(ids[i]);
        return months;
    }

    /**
     * The southern tab that lists each northern month's foods: SeasonalFoods.reorganizeMonths
     * shows month i under the tab five months earlier.
     */
    public static String[] getMonthsSouthernBased(Context context) {
        String[] months = getMonths(context), southern = new String[12];
        for (int i = 0; i < 12; i++) southern[i] = months[(i + 7) % 12];
        return southern;
    }

    // ---- intolerances and allergies

    /**
     * Names and ratings are stored as two JSON arrays under the given keys.
     */
    public static ArrayList<Intolleranza> getArrayIntolleranze(SharedPreferences prefs, String namesKey, String ratingsKey) {
        ArrayList<Intolleranza> list = new ArrayList<>();
        try {
            JSONArray names = new JSONArray(prefs.getString(namesKey, "[]"));
            JSONArray ratings = new JSONArray(prefs.getString(ratingsKey, "[]"));
            for (int i = 0; i < names.length(); i++) list.add(new Intolleranza(names.getString(i), ratings.getInt(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the whole list and drops the old format of both keys, so getArray finds nothing to
     * migrate again.
     */
    public static void addArrayIntolleranze(SharedPreferences prefs, List<Intolleranza> list, String namesKey, String ratingsKey) {
        JSONArray names = new JSONArray(), ratings = new JSONArray();
        for (Intolleranza item : list) {
            names.put(item.getFood());
            ratings.put(item.getIntensity());
        }
        SharedPreferences.Editor editor = prefs.edit().putString(namesKey, names.toString()).putString(ratingsKey, ratings.toString());
        for (String key : new String[]{namesKey, ratingsKey}) {
            for (int i = prefs.getInt(key + "_size", 0) - 1; i >= 0; i--) editor.remove(key + "_" + i);
            editor.remove(key + "_size");
        }
        editor.apply();
    }

    /** The old format: key_size and one string per key_index. Empty when there is none. */
    public static ArrayList<String> getArray(SharedPreferences prefs, String key) {
        ArrayList<String> list = new ArrayList<>();
        int size = prefs.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) list.add(prefs.getString(key + "_" + i, null));
        return list;
    }

    // ---- calendar colours (colour resources; the calendar settings offer no colour choice)

    public static int getColorForCalendarWc(SharedPreferences prefs) {
        return R.color.Brown;
    }

    public static int getColorForCalendarPasto(SharedPreferences prefs) {
        return R.color.DarkSeaGreen;
    }

    public static int getColorForCalendarNote(SharedPreferences prefs) {
        return R.color.CadetBlue;
    }

    public static int getColorForCalendarVomit(SharedPreferences prefs) {
        return R.color.DarkGray;
    }

    public static int getColorForCalendarWeight(SharedPreferences prefs) {
        return R.color.DarkSlateGray;
    }

    public static void applyGradientAnimationColorCalendar(final CompactCalendarView calendarView, int colorFrom, int colorTo) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                calendarView.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // ---- navigation

    public static void goToInfoCustom(Activity activity, String name, ArrayList<String> answers, ArrayList<String> questions) {
        Intent intent = new Intent(activity, InfoActivity.class);
        intent.putStringArrayListExtra("infoa", answers);
        intent.putStringArrayListExtra("infoq", questions);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    public static void goToExport(Activity activity, String fromWhere, ArrayList<String> answers, ArrayList<String> questions) {
        Intent intent = new Intent(activity, ExportActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        intent.putStringArrayListExtra("infoa", answers);
        intent.putStringArrayListExtra("infoq", questions);
        activity.startActivity(intent);
    }

    public static SlidrInterface enableSlidingFromLeft(AppCompatActivity activity) {
        return Slidr.attach(activity, new SlidrConfig.Builder().position(SlidrPosition.LEFT).build());
    }

    public static Toolbar initToolbar(AppCompatActivity activity, boolean homeAsUp, String title) {
        return initToolbarInFragment(activity, activity.getWindow().getDecorView(), homeAsUp, title);
    }

    /** Makes the Toolbar R.id.toolbar under root the activity's action bar. */
    public static Toolbar initToolbarInFragment(AppCompatActivity activity, View root, boolean homeAsUp, String title) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
        activity.getSupportActionBar().setTitle(title);
        return toolbar;
    }

    public static void showErrorAndFinish(Activity activity, Exception e) {
        if (e != null) e.printStackTrace();
        Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    // ---- data

    public static boolean existsInDB(Context context, String table, String value, String column) {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        Cursor cursor = db.query(table, null, column + " = ?", new String[]{value}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return exists;
    }

    public static void deleteFromDB(Context context, String name) {
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.delete(DBHelper.TABLE_ADDED_ADDITIVES, "name = ?", new String[]{name});
        db.close();
    }

    /** Every row's value of column, from the first row. */
    public static ArrayList<String> getListFromCursor(Cursor cursor, String column) {
        ArrayList<String> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do list.add(getRow(cursor, column));
            while (cursor.moveToNext());
        }
        return list;
    }

    public static String getRow(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    // ---- environment

    /** The language sent to the server: the one chosen in the settings, else the device's; en or it. */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        Context context = appContext();
        if (context != null) language = context.getSharedPreferences("", Context.MODE_PRIVATE).getString("current_language", language);
        return language.startsWith("it") ? "it" : "en";
    }

    /** Applies the language chosen in the settings (current_language), if any, to the app's resources. */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context) {
        String language = context.getSharedPreferences("", Context.MODE_PRIVATE).getString(Constants.SP_KEY_CURRENT_LANGUAGE, null);
        if (language == null) return;
        Locale.setDefault(new Locale(language));
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getLanguageFieldParsedForPHP() {
        return "&lang=";
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isApiVersionGreaterOrEqual(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean isDebug() {
        Context context = appContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The running application, for the helpers that get no Context. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- views and bitmaps

    @SuppressWarnings("deprecation")
    public static String fromHtml(String html) {
        return (isApiVersionGreaterOrEqual(24) ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html)).toString();
    }

    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getToolBarHeight(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = array.getDimensionPixelSize(0, 0);
        array.recycle();
        return height;
    }

    /** Lets the content draw under a transparent status bar. */
    public static void setTransparentStatusBar(Activity activity) {
        if (isApiVersionGreaterOrEqual(21)) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    /** Clips the view, and so whatever it shows, to a circle (API 21+). */
    public static void doCircleToImageview(ImageView imageView, Context context) {
        if (isApiVersionGreaterOrEqual(21)) {
            imageView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            imageView.setClipToOutline(true);
        }
    }

    /** Lays the view out at width x height and draws it. */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap uriToBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    public static void showKeyboard(final EditText editText) {
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Shows the "fill this in" view. */
    public static void adviceToCompile(Activity activity, View errorView) {
        errorView.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    public static void timepickerSetTime(TimePicker timePicker, int hour, int minute) {
        if (isApiVersionGreaterOrEqual(23)) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    @SuppressWarnings("deprecation")
    public static int timepickerGetTime(TimePicker timePicker, boolean hour) {
        if (isApiVersionGreaterOrEqual(23)) return hour ? timePicker.getHour() : timePicker.getMinute();
        return hour ? timePicker.getCurrentHour() : timePicker.getCurrentMinute();
    }

    /** The picked date and time, to the minute, in epoch ms. */
    public static long getLongFromPickers(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timepickerGetTime(timePicker, true), timepickerGetTime(timePicker, false), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getFolderSizeadaptSize(File file) {
        return getFolderSizeadaptSizeFromLong(sizeOf(file));
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    public static String getFolderSizeadaptSizeFromLong(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %cB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    // ---- PDF export

    /**
     * Fills the document view with the chosen sections (one child per row) and writes its text to
     * <external storage>/Health/yyyy.MM.dd-HH.mm.ss.pdf, one line per row (long rows wrapped).
     */
    public static void generateHealthDocument(Context context, View document, boolean profile, boolean intolleranze,
                                              boolean wc, boolean pasti, boolean note, boolean unused) throws IOException {
        ViewGroup holder = (ViewGroup) document;
        holder.removeAllViews();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        holder.addView(page);
        addLine(page, context.getString(R.string.app_name) + " - " + simpleDateFormatComplete.format(new Date()));
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);

        if (profile) {
            addLine(page, context.getString(R.string.profilePersonalData));
            addLine(page, prefs.getString("profile_name", "") + " " + prefs.getString("profile_surname", ""));
            addLine(page, context.getString(R.string.birthday) + ": " + prefs.getString("profile_birthdate", "-"));
            String height = prefs.getString("profile_height", "");
            addLine(page, context.getString(R.string.profileHeight) + ": " + (height.isEmpty() ? "-" : height + " " + context.getString(R.string.meters)));
            String gender = prefs.getString("profile_gender", "");
            addLine(page, context.getString(R.string.profileGender) + ": " + (gender.equals("0") ? context.getString(R.string.m) : gender.equals("1") ? context.getString(R.string.f) : "-"));
            int[] blood = {R.string.idontknow, R.string.zerorhplus, R.string.zerorhminus, R.string.abrhplus, R.string.abrhminus,
                    R.string.arhplus, R.string.arhminus, R.string.brhplus, R.string.brhminus};
            int bloodIndex = Integer.parseInt(prefs.getString("profile_blood", "0"));
            addLine(page, context.getString(R.string.profileBloodgroup) + ": " + context.getString(blood[bloodIndex]));
            addLine(page, context.getString(R.string.email) + ": " + prefs.getString("profile_email", "-"));
            addLine(page, context.getString(R.string.tel) + ": " + prefs.getString("profile_tel", "-"));
        }

        if (intolleranze) {
            addLine(page, context.getString(R.string.intolleranze_e_allergie));
            String[] kinds = {"intolleranze", "allergie"};
            int[] titles = {R.string.intolleranze, R.string.allergie}, none = {R.string.nointolleranze, R.string.noallergie};
            for (int k = 0; k < kinds.length; k++) {
                List<Intolleranza> items = getArrayIntolleranze(prefs, kinds[k], kinds[k] + "_ratings");
                addLine(page, context.getString(items.isEmpty() ? none[k] : titles[k]));
                for (Intolleranza item : items)
                    addLine(page, item.getFood() + ": " + (item.getIntensity() == 6 ? "??" : item.getIntensity()));
            }
        }

        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        if (wc) {
            addLine(page, context.getString(R.string.evaquazioni));
            addRows(page, new RecyclerViewAdapterPdfCalData(context, rows(db.query(DBHelper.TABLE_WC, new String[]{"_id", "datetime", "forma",
                    "consistenza", "odore", "colore", "galleggia", "urgenza", "sangue", "note"}, null, null, null, null, "datetime"))));
        }
        if (pasti) {
            addLine(page, context.getString(R.string.meals));
            ArrayList<Meal> meals = new ArrayList<>();
            for (String[] row : rows(db.query(DBHelper.TABLE_PASTI, new String[]{"_id", "datetime", "note"}, null, null, null, null, "datetime"))) {
                Meal meal = new Meal(row[0], row[1], row[2]);
                for (String[] c : rows(db.query(DBHelper.TABLE_PASTI_DETTAGLI, new String[]{"_id", "photo", "cosa", "quantita", "note_", "_id_pasto"},
                        "_id_pasto = ?", new String[]{row[0]}, null, null, "_id")))
                    meal.addMealComponent(c[0], c[1], c[2], c[3], c[4], c[5]);
                meals.add(meal);
            }
            addRows(page, new RecyclerViewAdapterPdfCalDataPasti(context, meals));
        }
        if (note) {
            addLine(page, context.getString(R.string.notes));
            addRows(page, new AdapterPdfNote(context, rows(db.query(DBHelper.TABLE_NOTE, new String[]{"_id", "data", "date"}, null, null, null, null, "date"))));
        }
        db.close();

        ArrayList<String> lines = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            StringBuilder line = new StringBuilder();
            collectText(page.getChildAt(i), line);
            // Wraps at a space so that no line runs past the page's right edge.
            String text = line.toString();
            for (int cut; text.length() > 110; text = text.substring(cut).trim()) {
                cut = text.lastIndexOf(' ', 110) > 0 ? text.lastIndexOf(' ', 110) : 110;
                lines.add(text.substring(0, cut));
            }
            if (text.length() > 0) lines.add(text);
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "Health");
        folder.mkdirs();
        writePdf(new File(folder, new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss", Locale.US).format(new Date()) + ".pdf"), lines);
    }

    private static void addLine(LinearLayout page, String text) {
        TextView textView = new TextView(page.getContext());
        textView.setText(text);
        page.addView(textView);
    }

    private static <VH extends RecyclerView.ViewHolder> void addRows(LinearLayout page, RecyclerView.Adapter<VH> adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            VH holder = adapter.onCreateViewHolder(page, 0);
            adapter.onBindViewHolder(holder, i);
            page.addView(holder.itemView);
        }
    }

    private static ArrayList<String[]> rows(Cursor cursor) {
        ArrayList<String[]> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = cursor.getString(i);
            rows.add(row);
        }
        cursor.close();
        return rows;
    }

    /** The shown texts under view, in order; a check box counts only when checked. */
    private static void collectText(View view, StringBuilder line) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), line);
        } else if (view instanceof TextView && (!(view instanceof CompoundButton) || ((CompoundButton) view).isChecked())) {
            String text = ((TextView) view).getText().toString().replaceAll("\\s+", " ").trim();
            if (text.length() > 0) line.append(line.length() > 0 ? "   " : "").append(text);
        }
    }

    /** A PDF 1.4 of A4 pages, 60 Helvetica lines each. */
    private static void writePdf(File file, List<String> lines) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ArrayList<Integer> offsets = new ArrayList<>();
        out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
        int pages = Math.max(1, (lines.size() + 59) / 60);
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        pdfObject(out, offsets, "<</Type/Catalog/Pages 2 0 R>>");
        pdfObject(out, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>");
        pdfObject(out, offsets, "<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>");
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 9 Tf 12 TL 40 812 Td");
            for (String line : lines.subList(p * 60, Math.min(lines.size(), p * 60 + 60)))
                text.append("\n(").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
            text.append("\nET");
            pdfObject(out, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (5 + 2 * p) + " 0 R>>");
            pdfObject(out, offsets, "<</Length " + text.toString().getBytes("ISO-8859-1").length + ">>\nstream\n" + text + "\nendstream");
        }
        StringBuilder xref = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) xref.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        xref.append("trailer\n<</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(out.size()).append("\n%%EOF\n");
        out.write(xref.toString().getBytes("ISO-8859-1"));
        FileOutputStream stream = new FileOutputStream(file);
        try {
            out.writeTo(stream);
        } finally {
            stream.close();
        }
    }

    private static void pdfObject(ByteArrayOutputStream out, List<Integer> offsets, String body) throws IOException {
        offsets.add(out.size());
        out.write((offsets.size() + " 0 obj\n" + body + "\nendobj\n").getBytes("ISO-8859-1"));
    }
}
