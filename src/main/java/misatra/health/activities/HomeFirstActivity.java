/*
 * Home dashboard activity that builds several cards and a calendar of diary entries and menstrual
 * cycle phases. onCreate runs the setup methods once, in this order: drawer, profile status with a
 * derived health percentage, the calendar with cycle colouring taken from the period table and
 * SharedPreferences, an article pager and a seasonal food card fed by JSON POST requests, and a
 * radar chart. onResume then either hands over to the first-launch flow or refreshes the drawer
 * header and reloads wc, pasti, pasti detail and note rows through four cursor loaders, whose
 * callbacks turn rows into calendar events. The cycle painting shares dayCursor, periodStartDate,
 * periodEndDate, meanFlux and meanPeriodLength between updatePeriod2 and updatePeriod3, so the
 * second must run directly after the first.
 */
package misatra.health.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roughike.swipeselector.SwipeSelector;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.InfoBottomSheetDialogFragment;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.calendar.domain.Event;
import misatra.health.db.DBContentProvider;
import misatra.health.db.DBHelper;
import misatra.health.foodadditives.FoodAdditivesActivity;
import misatra.health.fragments.BSDFCalendarAddEvent;
import misatra.health.interfaces.CalendarHost;
import misatra.health.objects.Article;
import misatra.health.objects.CalendarDay;
import misatra.health.objects.CalendarEvent;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Intolleranza;
import misatra.health.objects.Month;
import misatra.health.stats.utils.RadarMarkerView;
import misatra.health.utils.chips.CircleTransform;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Plays three callback roles: drawer item clicks, cursor loader callbacks for loader ids 0 to 3,
 * and one onClick dispatcher. Every clickable view registered in the setup methods shares that
 * dispatcher, which switches on the view id.
 */
public class HomeFirstActivity extends SlidingActivity
		implements NavigationView.OnNavigationItemSelectedListener,LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener,CalendarHost
{

	/**
	 * Profile completeness, raised by 10 for each of ten filled profile items in setupStatus; only
	 * exactly 100 unlocks the health percentage. Nothing here resets it, so setupStatus must run
	 * only once per activity instance.
	 */
	float healthScore=0;
	/**
	 * Raw screen coordinates and time of the last ACTION_DOWN on the articles pager, compared on
	 * ACTION_UP to tell a tap from a swipe.
	 */
	private float initialTouchX;
	private float initialTouchY;
	private long lastTouchDown;
	/**
	 * Longest press, in milliseconds, that still counts as a tap on an article page.
	 */
	private static int CLICK_ACTION_THRESHHOLD = 100;
    /**
     * Holds the cropped image uri, or the picked image uri while read permission is requested with
     * code 201.
     */
    private Uri cropImageUri;

	ImageView profileImage;

	SwipeSelector swipeSelector;

	AVLoadingIndicatorView loadingIndicator;
	SharedPreferences preferences;
	DrawerLayout drawerLayout;
	NavigationView navigationView;
	Typeface openSansRegular,openSansLight;
	TextView nameTextView;
	/**
	 * Shared, mutable day pointer. Where updatePeriod2 leaves it is where updatePeriod3 starts
	 * projecting future cycles, so no other code should move it between the two calls.
	 */
	Calendar dayCursor;
	Event currentEvent;
	/**
	 * Bounds, flux length in days and cycle length of the cycle currently being painted;
	 * overwritten for every cycle.
	 */
	Date periodStartDate,periodEndDate;
	float meanPeriodLength,meanFlux;
	long periodStart;
	/**
	 * End state of the forward Gold loop in updatePeriod2: 6 means that loop stopped early, which
	 * skips the SkyBlue fill after it.
	 */
	int periodPhase;

	ActionBarDrawerToggle drawerToggle;

	/**
	 * Number of loader callbacks still expected for the enabled diary types, set in setupCalendar
	 * and counted down in onLoadFinished.
	 */
	int pendingLoads=0;
	/**
	 * Resolved ARGB colours for wc, pasti and note events, read from preferences once in
	 * setupCalendar.
	 */
	int colorWc,colorPasto,colorNote;
	CompactCalendarView calendarView;

	/**
	 * Days painted by updatePeriod3, kept index for index with drawnColorsFuture. It is used to
	 * stop a projected day from being painted twice.
	 */
	private ArrayList<Date> drawnDaysFuture		= new ArrayList<>();
	private ArrayList<Integer> drawnColorsFuture= new ArrayList<>();
	/**
	 * Captured when the activity object is created; used as the cut-off by
	 * checkForDBUpdatesOnPeriod.
	 */
	Calendar today						= Calendar.getInstance();
	Calendar nextPeriodCalendar			= Calendar.getInstance();
	/**
	 * Days painted from recorded period rows and the matching day/colour records; both are cleared
	 * at the start of updatePeriod2.
	 */
	private ArrayList<Date> drawnDays   		= new ArrayList<>();
	private ArrayList<CalendarDay> calendarDays = new ArrayList<>();

	/**
	 * Rows from each loader as String arrays, in the column order of the projection in
	 * onCreateLoader; index 1 always holds the date text.
	 */
	private ArrayList<String[]> projections_wc			 = new ArrayList<>();
	private ArrayList<String[]> projections_pasti		 = new ArrayList<>();
	private ArrayList<String[]> projections_pasti_dettagli=new ArrayList<>();
	private ArrayList<String[]> projections_note		 = new ArrayList<>();

	/**
	 * Seasonal food data; after a successful response it holds only the current month.
	 */
	ArrayList<Month> months=new ArrayList<>();
	ArrayList<FruitFishVegs> foodList =new ArrayList();
	ViewPager articlesPager;
	private final Handler articlesHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scrolling);
		// The same preferences file is reopened elsewhere through getSharedPreferences with the
		// same name and mode, so both handles read the same keys.
		preferences = getSharedPreferences("",MODE_PRIVATE);
		Utils.setTransparentStatusBar(this);

		disableSlide();

		// The typefaces must load before setupRadarChar, which applies openSansLight to the axes,
		// legend and values.
		openSansRegular=Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Regular.ttf");
		openSansLight=Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Light.ttf");

		setToolbar(Utils.initToolbar(this, false, getString(R.string.app_name)));
		CollapsingToolbarLayout cl=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
		cl.setExpandedTitleColor(ContextCompat.getColor(this,android.R.color.transparent));

		// Order matters here. setupDrawerLayout assigns drawerLayout, loadingIndicator,
		// nameTextView and profileImage; the article pager's touch listener and onResume
		// dereference them later.
		setupDrawerLayout();
		setupStatus();
		setupCalendar();
		setupLastestArticles();
		setupRadarChar();
		setupFoods();
		setupAdditives();

		findViewById(R.id.open_ocr).setOnClickListener(this);

	}

	/**
	 * Builds the status text. If all ten profile items are present, the percentage starts at 100
	 * and is lowered by intolleranze, allergie, BMI distance from 21 and recent vomit rows.
	 * Otherwise the text shows "??". A tap on it opens UserActivity.
	 */
	private void setupStatus()
	{

		////valori significanti
		if(preferences.getString("profile_name","").length()>0)			healthScore+=10;
		if(preferences.getString("profile_surname","").length()>0)			healthScore+=10;
		if(preferences.getString("profile_birthdate","").length()>0)		healthScore+=10;
		DBHelper helper = new DBHelper(this);

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT * FROM weight",null);
		// Any row in the weight table counts as one profile item.
		if(cursor.getCount()>0)																				healthScore+=10;
		if(preferences.getString("profile_height","").length()>0)			healthScore+=10;
		if(preferences.getString("profile_gender","").length()>0)					healthScore+=10;
		// profile_blood uses "0" as its unset value, while the other keys count as unset when
		// empty.
		if(!preferences.getString("profile_blood","0").equals("0"))					healthScore+=10;
		if(preferences.getString("profile_email","").length()>0)						healthScore+=10;
		if(preferences.getString("profile_tel","").length()>0)							healthScore+=10;
		if(preferences.getString("profile_photo","").length()>0)						healthScore+=10;

		cursor.close();
		findViewById(R.id.textviewStatus).setOnClickListener(this);
		// The float total is cast to int, so the status unlocks only when all ten checks added 10.
		if (((int)healthScore) != 100)
		{
			((TextView)findViewById(R.id.textviewStatus)).setText("??");
		}
		else
		{ //// variabili che decrementando regolano lo status
			//1. intolleranze
			//2. allergie
			//3. bmi
			//4. vomito

			ArrayList<Intolleranza> intolleranze=(ArrayList<Intolleranza>)Utils.getArrayIntolleranze(preferences, "intolleranze", "intolleranze_ratings");
			ArrayList<Intolleranza> allergie=(ArrayList<Intolleranza>)Utils.getArrayIntolleranze(preferences, "allergie", "allergie_ratings");

			float health=100;

			// Each entry first removes 1% and then subtracts intensity/5. For example, 100 with
			// one entry of intensity 5 gives 99 minus 1, which is 98; allergie are applied the
			// same way to the result.
			for(int i=0;i<intolleranze.size();i++)
			{
				float delta=health*0.99f;
				health=delta-intolleranze.get(i).getIntensity()/5;
			}

			for(int i=0;i<allergie.size();i++)
			{
				float delta=health*0.99f;
				health=delta-allergie.get(i).getIntensity()/5;
			}

			// updateBMI returns 0 when weight or height is missing, and that skips the BMI
			// penalty. Below 18 or above 24, each whole step toward 21 costs 1%. BMI 16 loops at
			// 16, 17, 18, 19 and 20, so health is multiplied by 0.99 five times; BMI 26 loops from
			// 26 down to 22, also five times. Values from 18 to 24 leave health unchanged.
			float bmi=updateBMI();
			if(bmi!=0)
				if(bmi<18)
					while(bmi<21) { health*=0.99f;bmi++; }
				else if(bmi>24)
					while(bmi>21) { health*=0.99f;bmi--; }

			SQLiteDatabase database=helper.getReadableDatabase();
			Cursor cursorVomit=database.rawQuery("SELECT * FROM vomit",null);
			// ultimi 7 giorni
			Calendar calendar=Calendar.getInstance();
			// The cut-off is exactly seven days before now. Every vomit row whose datetime millis
			// lie after it costs a further 1%.
			calendar.add(Calendar.DAY_OF_YEAR,-7);
			if(cursorVomit.getCount()>0)
			{
				cursorVomit.moveToFirst();
				while(!cursorVomit.isAfterLast())
				{
					if(calendar.getTimeInMillis()<cursorVomit.getLong(cursorVomit.getColumnIndexOrThrow("datetime")))
						health*=0.99f;
					cursorVomit.moveToNext();
				}
			}

			cursorVomit.close();
			((TextView)findViewById(R.id.textviewStatus)).setText(getString(R.string.health_status)+": "+(int)health+"%");
		}
		helper.close();
	}
	/**
	 * Takes the last row in the weight cursor as the current weight and converts it to kilograms
	 * according to current_weightunit (kg, lb or oz). Reads profile_height from preferences and
	 * accepts a comma as the decimal separator. Returns 0 when either value is missing, when the
	 * unit matches none of the three, or when anything throws, such as an unparsable height.
	 */
	private float updateBMI()
	{

		try
		{
			float weight=0;
			float height=0;
			DBHelper helper = new DBHelper(this);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM weight", null);

			//peso
			try
			{
				if (cursor.getCount() > 0)
				{
					// Depends on the newest weight being the last row in cursor order.
					cursor.moveToLast();

					// The table holds kilograms whatever unit is shown.
					weight=cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));
				}
			}
			finally
			{
				cursor.close();
			}

			//altezza
			if (!preferences.getString("profile_height", getString(R.string.dash)).equals(getString(R.string.dash)))
				height=Float.parseFloat(preferences.getString("profile_height", getString(R.string.dash)).replace(",","."));


			// calcola
			if (height == 0 || weight == 0) return 0;
			else
				return (Utils.calculateBMI(weight,height));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Attaches the drawer toggle to the toolbar, widens the drawer's drag edge, and wires the
	 * navigation menu and header views to this activity's listeners.
	 */
	private void setupDrawerLayout()
	{
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, getToolbar(), R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);

		try
		{
			// allarga l'area di trascinamento del drawer al 70% dello schermo
			Field mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
			mDragger.setAccessible(true);
			ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);
			Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
			mEdgeSize.setAccessible(true);
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			mEdgeSize.setInt(draggerObj, (int) (size.x * 0.7));

			// Everything from here shares the reflective try block, so it runs only if the field
			// lookups succeed. It also assigns navigationView, loadingIndicator, nameTextView and
			// profileImage.
			drawerToggle.syncState();

			navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);

			loadingIndicator=(AVLoadingIndicatorView)findViewById(R.id.loadingindicatorview);

			// Below API 24 the healthLockScreen item stays visible but disabled; from 24 up, the
			// healthLockScreenNotAvailable item is hidden instead.
			if (!Utils.isApiVersionGreaterOrEqual(24))
				navigationView.getMenu().findItem(R.id.healthLockScreen).setEnabled(false);
			else
				navigationView.getMenu().findItem(R.id.healthLockScreenNotAvailable).setVisible(false);

			navigationView.setVerticalScrollBarEnabled(true);
			navigationView.setVerticalFadingEdgeEnabled(false);
			navigationView.setScrollBarSize(10);

			// Header view 0 is the drawer header. The name, the photo and both header containers
			// all route to onClick.
			nameTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewName);
			profileImage=(ImageView)navigationView.getHeaderView(0).findViewById(R.id.imageviewProfile);

			navigationView.getHeaderView(0).findViewById(R.id.header).setOnClickListener(this);
			nameTextView.setOnClickListener(this);
			profileImage.setOnClickListener(this);
			navigationView.getHeaderView(0).findViewById(R.id.relativelayout_prof).setOnClickListener(this);
			navigationView.getHeaderView(0).findViewById(R.id.profileSettings).setOnClickListener(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Styles the radar chart, fills it through setData, and labels its five axes with string
	 * resources.
	 */
	private void setupRadarChar()
	{
		RadarChart chart=(RadarChart)findViewById(R.id.radarChart);
		chart.getDescription().setEnabled(false);
		chart.setWebLineWidth(1f);
		chart.setWebColor(Color.LTGRAY);
		chart.setWebLineWidthInner(1f);
		chart.setWebColorInner(Color.LTGRAY);
		chart.setWebAlpha(100);

		//markerview che vien visualizzato quando si tappa sulla radarchart
		MarkerView mv = new RadarMarkerView(this, R.layout.radar_markerview);
		mv.setChartView(chart); // For bounds control
		chart.setMarker(mv); // Set the marker to the chart

		// Data is set before the axes are configured; animateXY runs both axes over 1400 ms with
		// the same easing.
		setData(chart);

		chart.animateXY(
				1400, 1400,
				Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);

		XAxis xAxis = chart.getXAxis();
		xAxis.setTypeface(openSansLight);
		xAxis.setTextSize(9f);
		xAxis.setYOffset(0f);
		xAxis.setXOffset(0f);
		// Axis values are entry indices 0 to 4. The modulo keeps any index in range; for example,
		// 7 maps to index 2.
		xAxis.setValueFormatter(new IAxisValueFormatter()
		{

			private String[] mActivities = new String[]{getString(R.string.health_status),
					getString(R.string.nutrition), getString(R.string.fitness),
					getString(R.string.sleep),getString(R.string.stress)};

			@Override
			public String getFormattedValue(float value, AxisBase axis)
			{
				return mActivities[(int) value % mActivities.length];
			}
		});

		xAxis.setTextColor(Color.BLACK);

		YAxis yAxis = chart.getYAxis();
		yAxis.setTypeface(openSansLight);
		yAxis.setLabelCount(5, false);
		yAxis.setTextSize(9f);
		// A fixed 0 to 100 range keeps the web scale the same on every launch, and the values
		// between 20 and 100 that setData produces all lie within the web.
		yAxis.setAxisMinimum(0f);
		yAxis.setAxisMaximum(100f);
		yAxis.setDrawLabels(false);

		Legend l = chart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(true);
		l.setTypeface(openSansLight);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
		l.setTextColor(Color.DKGRAY);

		// The legend settings above take effect only if the legend is enabled again.
		chart.getLegend().setEnabled(false);
	}

    /**
     * Posts the language to the articles endpoint and, on success, turns the returned array into
     * Article objects for an auto-scrolling three-page pager. A tap on a page opens TabsActivity
     * at that article. The "see all" action is wired at once, whatever the request returns.
     */
    private void setupLastestArticles()
    {
		final ArrayList<Article> articles =new ArrayList();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("lang", Utils.getLanguage());

		client.post(Constants.LINK_ARTICOLI_LASTEST, params  , new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int i, Header[] headers, JSONArray jsonArray)
			{
				if(jsonArray!=null)
					for(int z=0;z<jsonArray.length();z++)
						try
						{
							// Each element contributes id, title and article_image. optString
							// yields an empty string for a missing key, and an element that is not
							// an object is skipped through the catch.
							articles.add(new Article(jsonArray.getJSONObject(z).optString("id").toString(),jsonArray.getJSONObject(z).optString("title").toString(),null,null,0,jsonArray.getJSONObject(z).optString("article_image").toString()));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

				// The pager is built only when exactly three articles arrived, which matches
				// SliderPagerAdapter's fixed page count of 3. With any other count the pager gets
				// no adapter.
				if(articles.size()==3)
                {
					articlesPager=(ViewPager)findViewById(R.id.viewpager);
					SliderPagerAdapter sp=new SliderPagerAdapter(articles);
					articlesPager.setAdapter(sp);

                    // Advances one page every 3000 ms and jumps from the last index, 2, back to 0.
                    // The runnable reposts itself each time, so the cycle keeps going until
                    // onDestroy removes it.
                    final Handler handler = articlesHandler;
                    final Runnable Update = new Runnable() {
                        @Override
                        public void run() {
                            if (2 == articlesPager.getCurrentItem()) {
								articlesPager.setCurrentItem(0,true); // loop back to 1st screen
                            } else {
								articlesPager.setCurrentItem(articlesPager.getCurrentItem()+1,true); //scroll by 1 page
                            }
                            handler.postDelayed(this, 3000);
                        }
                    };
					handler.postDelayed(Update, 3000);

					// 48 px of side padding with clipToPadding off lets the neighbouring cards
					// show at the edges. An offscreen limit of 3 keeps all three pages inflated.
					articlesPager.setClipToPadding(false);
					articlesPager.setPageMargin(24);
                    articlesPager.setPadding(48 ,8 ,48, 8);
					articlesPager.setOffscreenPageLimit(3);
					articlesPager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent)
						{
							drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
							drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
							switch (motionEvent.getAction())
							{
								// Returning true on ACTION_DOWN keeps this listener receiving the
								// rest of the gesture. Later events return false, so the pager
								// also processes them.
								case MotionEvent.ACTION_DOWN:
								{
									lastTouchDown = System.currentTimeMillis();

									initialTouchX = motionEvent.getRawX();
									initialTouchY = motionEvent.getRawY();

									return true;
								}

								case MotionEvent.ACTION_UP:
								{
									int xDiff = Math.abs((int) (motionEvent.getRawX() - initialTouchX));
									int yDiff = Math.abs((int) (motionEvent.getRawY() - initialTouchY));

									// Example: a release 80 ms after the press, after 6 px of
									// horizontal and 3 px of vertical movement, counts as a tap.
									// It opens TabsActivity with the id of the current page's
									// article.
									if (System.currentTimeMillis() - lastTouchDown < CLICK_ACTION_THRESHHOLD)
									{
										if (xDiff < 10 && yDiff < 10)
											startActivity(new Intent(HomeFirstActivity.this,TabsActivity.class)
													.putExtra("articleid",articles.get(articlesPager.getCurrentItem()).getId()));
									}

									break;
								}
							}
							return false;
						}
					});
                }
			}

			// On failure the stack trace is printed and the pager stays empty.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				throwable.printStackTrace();
			}
		});
		findViewById(R.id.actionSeeAllArticles).setOnClickListener(this);
		findViewById(R.id.cardviewArticles).setOnClickListener(this);
	}

	/**
	 * Fills five axes with Math.random()*80+20, so values lie in [20, 100) and change on every
	 * call. Two data sets are styled, but only thisMonthSet goes into the RadarData that is shown.
	 */
	private void setData(RadarChart chart)
	{
		ArrayList<RadarEntry> monthReturns = new ArrayList<>();
		ArrayList<RadarEntry> ratedReturns = new ArrayList<>();

		for (int i = 0; i < 5; i++)
		{
			float random = (float) (Math.random() * 80) + 20;
			monthReturns.add(new RadarEntry(random));

			float rated = (float) (Math.random() * 80) + 20;
			ratedReturns.add(new RadarEntry((rated)));
		}

		RadarDataSet lastMonthSet = new RadarDataSet(monthReturns, getString(R.string.lastMonth));
		lastMonthSet.setColor(Color.rgb(103, 110, 129));
		lastMonthSet.setFillColor(Color.rgb(103, 110, 129));
		lastMonthSet.setDrawFilled(true);
		lastMonthSet.setFillAlpha(180);
		lastMonthSet.setLineWidth(2f);
		lastMonthSet.setDrawHighlightCircleEnabled(true);
		lastMonthSet.setDrawHighlightIndicators(false);

		RadarDataSet thisMonthSet = new RadarDataSet(ratedReturns, getString(R.string.andamento));
		thisMonthSet.setColor(Color.rgb(121, 162, 175));
		thisMonthSet.setFillColor(Color.rgb(121, 162, 175));
		thisMonthSet.setDrawFilled(true);
		thisMonthSet.setFillAlpha(180);
		thisMonthSet.setLineWidth(2f);
		thisMonthSet.setDrawHighlightCircleEnabled(true);
		thisMonthSet.setDrawHighlightIndicators(false);

		List<IRadarDataSet> sets = new ArrayList<>();
		sets.add(thisMonthSet);

		RadarData data = new RadarData(sets);
		data.setValueTypeface(openSansLight);
		data.setValueTextSize(8f);
		data.setDrawValues(false);
		data.setValueTextColor(Color.WHITE);

		// Rotation is off, so axis labels stay where the formatter placed them.
		chart.setRotationEnabled(false);

		chart.setData(data);

		chart.invalidate();
	}

	/**
	 * Prepares the loader count, event colours and calendar view, brings stored cycle predictions
	 * up to date, paints cycle phases when the period switch is on, and wires the add-event button
	 * and calendar click.
	 */
	private void setupCalendar()
	{
		// Counts the loader callbacks expected for the enabled diary types. Pasti has two loaders
		// (ids 1 and 2) and wc and note one each, so with everything enabled the count is 4.
		if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_pasti",true)) pendingLoads+=2;
		if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_wc",true)) pendingLoads+=1;
		if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_note",true)) pendingLoads+=1;


		colorWc 	= ContextCompat.getColor(this,Utils.getColorForCalendarWc(getSharedPreferences("",MODE_PRIVATE)));
		colorPasto	= ContextCompat.getColor(this,Utils.getColorForCalendarPasto(getSharedPreferences("",MODE_PRIVATE)));
		colorNote	= ContextCompat.getColor(this,Utils.getColorForCalendarNote(getSharedPreferences("",MODE_PRIVATE)));

		calendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);

		// Runs before updatePeriod2, so the predicted starts it inserts into the period table are
		// painted as well.
		checkForDBUpdatesOnPeriod();

		ArrayList<CalendarEvent> calendarEvents =new ArrayList<>();

		if(getSharedPreferences("",MODE_PRIVATE).getBoolean("switchPeriod",false))
			updatePeriod2(null);

		findViewById(R.id.calendarFAB).setOnClickListener(this);

		// Day clicks and month scrolls do nothing here; any other click on the calendar opens
		// PersonalCalendarActivity.
		calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener()
		{
			@Override
			public void onDayClick(Date dateClicked)
			{
			}

			@Override
			public void onMonthScroll(Date firstDayOfNewMonth)
			{
			}

			@Override
			public void handleClick()
			{
				startActivity(new Intent(HomeFirstActivity.this,PersonalCalendarActivity.class));
			}
		});
		calendarView.shouldDrawIndicatorsBelowSelectedDays(true);
		Utils.applyGradientAnimationColorCalendar(calendarView,ContextCompat.getColor(this,R.color.primary)
				,ContextCompat.getColor(this,R.color.custom_whitegrey));
	}

	/**
	 * When the period switch is on, takes the last period row and adds the meanPeriod preference
	 * (rounded, default 28). If that date is still before today, inserts it as a new row with
	 * condition set to the rounded meanFlux (default 4), then calls itself so the next step starts
	 * from the new row. Example: a last row 60 days ago with a 28-day mean inserts rows 32 and 4
	 * days ago, then stops because the next date is 24 days ahead. Any exception, such as
	 * non-numeric preference text, is printed and ends the catch-up.
	 */
	public void checkForDBUpdatesOnPeriod()
	{
		try
		{

			if(getSharedPreferences("",MODE_PRIVATE).getBoolean("switchPeriod",false))
			{
				DBHelper helper = new DBHelper(this);

				SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor=db.rawQuery("SELECT * FROM period",null);

				if(cursor!=null && cursor.getCount()>0)
				{
					// Depends on the newest start being the last row in cursor order.
					cursor.moveToLast();
					nextPeriodCalendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
					nextPeriodCalendar.add(Calendar.DAY_OF_YEAR,Math.round(Float.parseFloat(getSharedPreferences("",MODE_PRIVATE).getString("meanPeriod","28"))));

					// aggiunge i cicli previsti già trascorsi finché non si raggiunge oggi
					if(nextPeriodCalendar.before(today))
					{
						ContentValues values = new ContentValues();
						values.put("datetime",nextPeriodCalendar.getTimeInMillis());
						values.put("condition",Math.round(Float.parseFloat(getSharedPreferences("",MODE_PRIVATE).getString("meanFlux","4"))));
						helper.getReadableDatabase().insert("period", null, values);
						checkForDBUpdatesOnPeriod();
					}
				}
				if(cursor!=null) cursor.close();
				helper.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Paints every recorded cycle, plus one predicted after the last record, onto the calendar,
	 * then hands dayCursor to updatePeriod3 for the cycles after that. Each cycle runs from one
	 * period row's datetime to the next. Its length in whole days becomes meanPeriodLength, and
	 * the row's condition becomes meanFlux, the number of IndianRed days at its start. A day
	 * already in drawnDays is never painted again. The date argument is only passed on to
	 * updatePeriod3.
	 */
	private void updatePeriod2(@Nullable Date date)
	{
		//se opzione selezionata nelle funzioni
		if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_ciclo",true) && getSharedPreferences("",MODE_PRIVATE).getBoolean("switchPeriod",false))
		{

		drawnDays.clear();
		calendarDays.clear();
		//recupero tutti i dati sulle mestruazioni dal db
		DBHelper helper = new DBHelper(this);

		helper.getWritableDatabase();
		ArrayList<Long> arrayDatetime=new ArrayList<>();
		ArrayList<Float> arrayCondition=new ArrayList<>();

		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor=db.rawQuery("SELECT * FROM period",null);

		if(cursor!=null && cursor.getCount()>0)
		{
			cursor.moveToFirst();

			while(!cursor.isAfterLast())
			{
				arrayDatetime.add(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
				arrayCondition.add(cursor.getFloat(cursor.getColumnIndexOrThrow("condition")));

				cursor.moveToNext();
			}
		}
		if(cursor!=null) cursor.close();
		helper.close();

		// The preference default is 28 days; it is used only to predict the end of the last
		// recorded cycle.
		meanPeriodLength=Float.parseFloat(getSharedPreferences("",MODE_PRIVATE).getString("meanPeriod","28"));

		if(arrayDatetime.size()>0)
		{
			periodStart=arrayDatetime.get(0);

			meanFlux=arrayCondition.get(0);

			dayCursor=Calendar.getInstance();
			dayCursor.setTimeInMillis(periodStart);

			// Appends the last recorded start plus meanPeriod days as an extra boundary, so the
			// last real row also has an end. Example: rows on day 0 and day 30 with meanPeriod 28
			// give the cycles 0–30 and 30–58.
			dayCursor.setTimeInMillis(arrayDatetime.get(arrayDatetime.size()-1));
			dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
			arrayDatetime.add(dayCursor.getTimeInMillis());
			// Walks consecutive pairs of boundaries. arrayCondition now has one entry fewer than
			// arrayDatetime, so index i is valid in both.
			for (int i = 0; i < arrayDatetime.size() - 1; i++)
			{
				periodStartDate = new Date(arrayDatetime.get(i));
				periodEndDate = new Date(arrayDatetime.get(i + 1));
				meanFlux = arrayCondition.get(i);

				// fasi del ciclo: mestruazione, poi ovulazione e fasi vicine
				dayCursor.setTime(periodStartDate);
				// The cursor is truncated to midnight so drawnDays.contains, which compares exact
				// Date millis, matches the same calendar day across cycles.
				dayCursor.set(Calendar.HOUR_OF_DAY, 0);
				dayCursor.set(Calendar.MINUTE, 0);
				dayCursor.set(Calendar.SECOND, 0);
				dayCursor.set(Calendar.MILLISECOND, 0);

				long ms=(periodEndDate.getTime()-periodStartDate.getTime());
				// toDays truncates, so a gap of 27.9 days counts as 27.
				meanPeriodLength=TimeUnit.MILLISECONDS.toDays(ms);

				// Paints meanFlux consecutive days from the start. If a day is already drawn, the
				// cursor does not move for the remaining iterations.
				for (int z = 0; z < meanFlux; z++)
				{
					if (!drawnDays.contains(dayCursor.getTime()))
					{
						currentEvent = new Event(ContextCompat.getColor(this, R.color.IndianRed), dayCursor.getTime().getTime(), null);
						calendarView.addEventForPeriod(currentEvent, false);
						drawnDays.add(dayCursor.getTime());
						calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.IndianRed));
						dayCursor.add(Calendar.DAY_OF_YEAR, 1);
					}
				}

				// Chooses the layout. With meanFlux 4 and a length of 28, 19 < 28 picks the branch
				// below, which is placed relative to the cycle end. With a length of 18, the else
				// branch paints forward from the day after the flux.
				if ((int) meanFlux + 15 < (int) meanPeriodLength)
				{

					//cursore a 14 giorni dalla fine del ciclo, poi si procede all'indietro
					dayCursor.add(Calendar.DAY_OF_YEAR, (int)-meanFlux);
					dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
					dayCursor.add(Calendar.DAY_OF_YEAR, -14);

					// z finisce a 4 se la fase si è interrotta prima del termine
					int z;
					// Each phase loop stops early when the day is already drawn or lies outside
					// [periodStartDate, periodEndDate). The else sets z to the loop limit, and the
					// increment then leaves it one past, so 3 becomes 4.
					for (z=0; z<3; z++)
					{
						if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
						{
							currentEvent = new Event(ContextCompat.getColor(this, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
							calendarView.addEventForPeriod(currentEvent, false);
							drawnDays.add(dayCursor.getTime());
							calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.LimeGreen));
							dayCursor.add(Calendar.DAY_OF_YEAR, -1);
						} else z = 3;
					}
					// z is 3 only when all three LimeGreen days were painted; only then does the
					// Gold phase follow.
					if(z!=4)
					{
						for (z=0; z<4; z++)
						{
							if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
							{
								currentEvent = new Event(ContextCompat.getColor(this, R.color.Gold), dayCursor.getTime().getTime(), null);
								calendarView.addEventForPeriod(currentEvent, false);
								drawnDays.add(dayCursor.getTime());
								calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.Gold));
								dayCursor.add(Calendar.DAY_OF_YEAR, -1);
							} else z = 4;
						}
						// In the same way, z is 4 only after four Gold days, and only then does
						// the SkyBlue fill run.
						if(z!=5)
						{
							z=0;
							// Runs until the first blocked day, filling the gap back toward the
							// flux days.
							while (z==0)
							{
								if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
								{
									currentEvent = new Event(ContextCompat.getColor(this, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
									calendarView.addEventForPeriod(currentEvent, false);
									drawnDays.add(dayCursor.getTime());
									calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.SkyBlue));
									dayCursor.add(Calendar.DAY_OF_YEAR, -1);
								} else z = 1;
							}
						}
					}

					// Restarts at start + length − 13, which is day 15 in the 28-day example, and
					// paints forward: Gold on days 15 to 19, then SkyBlue from day 20 until the
					// cycle end blocks it.
					dayCursor.setTime(periodStartDate);
					dayCursor.set(Calendar.HOUR_OF_DAY, 0);
					dayCursor.set(Calendar.MINUTE, 0);
					dayCursor.set(Calendar.SECOND, 0);
					dayCursor.set(Calendar.MILLISECOND, 0);
					dayCursor.add(Calendar.DAY_OF_YEAR, (int)meanPeriodLength);
					dayCursor.add(Calendar.DAY_OF_YEAR, -13);

					//fase lut
					for (z=0; z<5; z++)
					{
						if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
						{
							currentEvent = new Event(ContextCompat.getColor(this, R.color.Gold), dayCursor.getTime().getTime(), null);
							calendarView.addEventForPeriod(currentEvent, false);
							drawnDays.add(dayCursor.getTime());
							calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.Gold));
							dayCursor.add(Calendar.DAY_OF_YEAR, 1);
						} else z = 5;
					}
					// The early-stop value 6 skips the forward SkyBlue fill; the completed value 5
					// lets it run.
					periodPhase=z;
					if(periodPhase!=6)
					{
						periodPhase=0;
						while (periodPhase==0)
						{
							if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
							{
								currentEvent = new Event(ContextCompat.getColor(this, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
								calendarView.addEventForPeriod(currentEvent, false);
								drawnDays.add(dayCursor.getTime());
								calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.SkyBlue));
								dayCursor.add(Calendar.DAY_OF_YEAR, 1);
							} else periodPhase = 1;
						}
					}


				} else
					{

							//là dove la fase lut non ce la fa ad essere maggiore
							int z;
							// The cursor is still just past the flux days. Example with meanFlux 4
							// and a length of 18: LimeGreen on days 4 to 6, Gold on 7 to 10, then
							// SkyBlue from day 11 until the cycle end.
							for (z=0; z<3; z++)
							{
								if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
								{
									currentEvent = new Event(ContextCompat.getColor(this, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
									calendarView.addEventForPeriod(currentEvent, false);
									drawnDays.add(dayCursor.getTime());
									calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.LimeGreen));
									dayCursor.add(Calendar.DAY_OF_YEAR, 1);
								} else z = 3;
							}
							if(z!=4)
							{
								for (z=0; z<4; z++)
								{
									if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
									{
										currentEvent = new Event(ContextCompat.getColor(this, R.color.Gold), dayCursor.getTime().getTime(), null);
										calendarView.addEventForPeriod(currentEvent, false);
										drawnDays.add(dayCursor.getTime());
										calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.Gold));
										dayCursor.add(Calendar.DAY_OF_YEAR, 1);
									} else z = 4;
								}
								if(z!=5)
								{
									z=0;
									while (z==0)
									{
										if (!drawnDays.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
										{
											currentEvent = new Event(ContextCompat.getColor(this, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
											calendarView.addEventForPeriod(currentEvent, false);
											drawnDays.add(dayCursor.getTime());
											calendarDays.add(new CalendarDay(dayCursor.getTime(),R.color.SkyBlue));
											dayCursor.add(Calendar.DAY_OF_YEAR, 1);
										} else z = 1;
									}
								}
							}
					}

				}
			}
			else dayCursor=Calendar.getInstance();

			// updatePeriod3 reads dayCursor directly; the millis passed here matter only for its
			// zero check.
			updatePeriod3(date,dayCursor.getTimeInMillis());
			}
	}

	/**
	 * Projects future cycles from dayCursor using the meanPeriod and meanFlux preferences
	 * (defaults 28 and 4). It paints the same phase layout as updatePeriod2 but tracks days in
	 * drawnDaysFuture and drawnColorsFuture. It first steps dayCursor forward by whole cycles
	 * until the cursor is no longer before last. It then paints one cycle after another until a
	 * cycle ends in the month after last. It is only reached from updatePeriod2, whose flag check
	 * has already passed.
	 */
	private void updatePeriod3(@Nullable Date date,long datetimeLastDBEntry)
	{

		if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_ciclo",true) && getSharedPreferences("",MODE_PRIVATE).getBoolean("switchPeriod",true))
		{
			drawnDaysFuture.clear();
			drawnColorsFuture.clear();

			meanPeriodLength=Float.parseFloat(getSharedPreferences("",MODE_PRIVATE).getString("meanPeriod","28"));
			meanFlux=Float.parseFloat(getSharedPreferences("",MODE_PRIVATE).getString("meanFlux","4"));

			//calcolamo la periodStartDate del primo ciclo del calendario
			if(datetimeLastDBEntry==0)
			{
				Calendar calendar=Calendar.getInstance();
				datetimeLastDBEntry=calendar.getTimeInMillis();
				dayCursor.setTimeInMillis(datetimeLastDBEntry);
			}

			// A date later than dayCursor makes the projection cover that date. A null date starts
			// from the first day of the current month, keeping the current time of day. A date not
			// after dayCursor leaves last at now.
			Calendar last=Calendar.getInstance();
			if(date!=null)
			{
				if(date.after(dayCursor.getTime()))
					last.setTime(date);
			}
			else last.set(Calendar.DAY_OF_MONTH,last.getMinimum(Calendar.DAY_OF_MONTH));

			// Example: with dayCursor 10 days ago and a length of 28, one step moves it to 18 days
			// ahead.
			while(dayCursor.before(last))
				dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
			// The stop month is one past last: if last is in March, painting continues until a
			// cycle ends in April.
			last.add(Calendar.MONTH,1);

			boolean con=false;
			while (!con)
			{
				// The add and then subtract of meanPeriodLength only read off this cycle's end;
				// afterwards the cursor is back at the cycle start.
				periodStartDate=dayCursor.getTime();
				dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
				periodEndDate=dayCursor.getTime();

				dayCursor.add(Calendar.DAY_OF_YEAR, -(int) meanPeriodLength);


				// The cursor is not truncated to midnight here, so drawnDaysFuture matches exact
				// millis carried over from the starting point.
				for (int z = 0; z < meanFlux; z++)
				{
					if (!drawnDaysFuture.contains(dayCursor.getTime()))
					{
						currentEvent = new Event(ContextCompat.getColor(this, R.color.IndianRed), dayCursor.getTime().getTime(), null);
						calendarView.addEventForPeriod(currentEvent, false);
						drawnDaysFuture.add(dayCursor.getTime());
						drawnColorsFuture.add(ContextCompat.getColor(this,R.color.IndianRed));
						dayCursor.add(Calendar.DAY_OF_YEAR, 1);
					}
				}

				// The same threshold as in updatePeriod2: with 4 flux days, any cycle longer than
				// 19 days uses the layout placed relative to the cycle end.
				if ((int) meanFlux + 15 < (int) meanPeriodLength)
				{

					//cursore a 14 giorni dalla fine del ciclo, poi si procede all'indietro
					dayCursor.add(Calendar.DAY_OF_YEAR, (int)-meanFlux);
					dayCursor.add(Calendar.DAY_OF_YEAR, (int) meanPeriodLength);
					dayCursor.add(Calendar.DAY_OF_YEAR, -14);

					// z finisce a 4 se la fase si è interrotta prima del termine
					int z;
					for (z=0; z<3; z++)
					{
						if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
						{
							currentEvent = new Event(ContextCompat.getColor(this, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
							calendarView.addEventForPeriod(currentEvent, false);
							drawnDaysFuture.add(dayCursor.getTime());
							drawnColorsFuture.add(ContextCompat.getColor(this, R.color.LimeGreen));
							dayCursor.add(Calendar.DAY_OF_YEAR, -1);
						} else z = 3;
					}
					if(z!=4)
					{
						for (z=0; z<4; z++)
						{
							if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
							{
								currentEvent = new Event(ContextCompat.getColor(this, R.color.Gold), dayCursor.getTime().getTime(), null);
								calendarView.addEventForPeriod(currentEvent, false);
								drawnDaysFuture.add(dayCursor.getTime());
								drawnColorsFuture.add(ContextCompat.getColor(this, R.color.Gold));
								dayCursor.add(Calendar.DAY_OF_YEAR, -1);
							} else z = 4;
						}
						if(z!=5)
						{
							z=0;
							while (z==0)
							{
								if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
								{
									currentEvent = new Event(ContextCompat.getColor(this, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
									calendarView.addEventForPeriod(currentEvent, false);
									drawnDaysFuture.add(dayCursor.getTime());
									drawnColorsFuture.add(ContextCompat.getColor(this, R.color.SkyBlue));
									dayCursor.add(Calendar.DAY_OF_YEAR, -1);
								} else z = 1;
							}
						}
					}

					// The forward Gold run restarts at start + length − 13, as in updatePeriod2,
					// but without truncating to midnight.
					dayCursor.setTime(periodStartDate);
					dayCursor.add(Calendar.DAY_OF_YEAR, (int)meanPeriodLength);
					dayCursor.add(Calendar.DAY_OF_YEAR, -13);

					//fase lut
					for (z=0; z<5; z++)
					{
						if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
						{
							currentEvent = new Event(ContextCompat.getColor(this, R.color.Gold), dayCursor.getTime().getTime(), null);
							calendarView.addEventForPeriod(currentEvent, false);
							drawnDaysFuture.add(dayCursor.getTime());
							drawnColorsFuture.add(ContextCompat.getColor(this, R.color.Gold));
							dayCursor.add(Calendar.DAY_OF_YEAR, 1);
						} else z = 5;
					}
					if(z!=6)
					{
						z=0;
						while (z==0)
						{
							if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
							{
								currentEvent = new Event(ContextCompat.getColor(this, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
								calendarView.addEventForPeriod(currentEvent, false);
								drawnDaysFuture.add(dayCursor.getTime());
								drawnColorsFuture.add(ContextCompat.getColor(this, R.color.SkyBlue));
								dayCursor.add(Calendar.DAY_OF_YEAR, 1);
							} else z = 1;
						}
					}


				} else
				{

					//là dove la fase lut non ce la fa ad essere maggiore
					int z;
					for (z=0; z<3; z++)
					{
						if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
						{
							currentEvent = new Event(ContextCompat.getColor(this, R.color.LimeGreen), dayCursor.getTime().getTime(), null);
							calendarView.addEventForPeriod(currentEvent, false);
							drawnDaysFuture.add(dayCursor.getTime());
							drawnColorsFuture.add(ContextCompat.getColor(this,R.color.LimeGreen));
							dayCursor.add(Calendar.DAY_OF_YEAR, 1);
						} else z = 3;
					}
					if(z!=4)
					{
						for (z=0; z<4; z++)
						{
							if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
							{
								currentEvent = new Event(ContextCompat.getColor(this, R.color.Gold), dayCursor.getTime().getTime(), null);
								calendarView.addEventForPeriod(currentEvent, false);
								drawnDaysFuture.add(dayCursor.getTime());
								drawnColorsFuture.add(ContextCompat.getColor(this,R.color.Gold));
								dayCursor.add(Calendar.DAY_OF_YEAR, 1);
							} else z = 4;
						}
						if(z!=5)
						{
							z=0;
							while (z==0)
							{
								if (!drawnDaysFuture.contains(dayCursor.getTime())&&dayCursor.getTime().before(periodEndDate)&&!dayCursor.getTime().before(periodStartDate))
								{
									currentEvent = new Event(ContextCompat.getColor(this, R.color.SkyBlue), dayCursor.getTime().getTime(), null);
									calendarView.addEventForPeriod(currentEvent, false);
									drawnDaysFuture.add(dayCursor.getTime());
									drawnColorsFuture.add(ContextCompat.getColor(this,R.color.SkyBlue));
									dayCursor.add(Calendar.DAY_OF_YEAR, 1);
								} else z = 1;
							}
						}
					}
				}
				// The next cycle starts where this one ends. The stop test ends the loop once the
				// end date reaches the month of last or a later one.
				dayCursor.setTime(periodEndDate);

				if(dayCursor.get(Calendar.YEAR)*12+dayCursor.get(Calendar.MONTH)>=last.get(Calendar.YEAR)*12+last.get(Calendar.MONTH))
					con=true;

			}

		}
	}

	/**
	 * Turns each wc row into an Event at its datetime, with colorWc and a CalendarEvent of type 0.
	 * The title is the wc label plus the time zero-padded to HH:mm, so 9:05 becomes "09:05", and
	 * the whole row array travels with the event. All events reach the view in one addEvents call.
	 */
	private void addEventsForWC(ArrayList<String[]> projections_)
	{
		List<Event> events = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();

		events.clear();

		for(int z=0;z<projections_.size();z++)
		{
			Date d = null;
			try
			{
				// Column 1 holds the datetime text, because onLoadFinished builds the row in
				// projection order.
				d = Utils.simpleDateFormatComplete.parse(projections_.get(z)[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			calendar.setTime(d);

			String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(calendar.get(Calendar.MINUTE));

			if (hour.length() == 1)
				hour = "0" + hour;

			if (minute.length() == 1)
				minute = "0" + minute;

			events.add(new Event(colorWc, calendar.getTime().getTime(), new CalendarEvent(0, getString(R.string.event_title_wc) + " " + hour + ":" + minute, projections_.get(z), -1)));
		}

		calendarView.addEvents(events);
	}
	/**
	 * Same conversion as for wc rows, but with colorPasto and CalendarEvent type 1, using the
	 * pasti title string.
	 */
	private void addEventsForPasti(ArrayList<String[]> projections_)
	{
		List<Event> events = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();

		events.clear();
		// d is declared outside the loop, so a row whose date fails to parse reuses the previous
		// row's date.
		Date d = null;
		for(int z=0;z<projections_.size();z++)
		{

			try
			{
				d = Utils.simpleDateFormatComplete.parse(projections_.get(z)[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			calendar.setTime(d);

			String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(calendar.get(Calendar.MINUTE));

			if (hour.length() == 1)
				hour = "0" + hour;

			if (minute.length() == 1)
				minute = "0" + minute;

			events.add(new Event(colorPasto, calendar.getTime().getTime(), new CalendarEvent(1, getString(R.string.event_title_pasto) + " " + hour + ":" + minute, projections_.get(z), -1)));
		}

		calendarView.addEvents(events);
	}
	private void addEventsForPastiDetails(ArrayList<String[]> projections_)
	{
	}
	/**
	 * Same conversion, with colorNote and CalendarEvent type 3. Column 1 here comes from the note
	 * table's "date" column.
	 */
	private void addEventsForNote(ArrayList<String[]> projections_)
	{
		List<Event> events = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();

		events.clear();
		Date d = null;
		for(int z=0;z<projections_.size();z++)
		{

			try
			{
				d = Utils.simpleDateFormatComplete.parse(projections_.get(z)[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			calendar.setTime(d);

			String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = String.valueOf(calendar.get(Calendar.MINUTE));

			if (hour.length() == 1)
				hour = "0" + hour;

			if (minute.length() == 1)
				minute = "0" + minute;

			events.add(new Event(colorNote, calendar.getTime().getTime(), new CalendarEvent(3, getString(R.string.event_title_nota) + " " + hour + ":" + minute, projections_.get(z), -1)));
		}

		calendarView.addEvents(events);
	}

	/**
	 * Posts the language and the current month to the seasonal foods endpoint. It groups the
	 * returned items into one Month for the current month, sorts each category by name, and shows
	 * one random item's name and image on the food card. The card opens SeasonalFoodsActivity
	 * whatever the request returns.
	 */
	private void setupFoods()
	{
		final String monthNames[]=new String[]
				{ getString(R.string.gennaio),getString(R.string.febbraio),getString(R.string.marzo),
						getString(R.string.aprile),getString(R.string.maggio),getString(R.string.giugno),
						getString(R.string.luglio),getString(R.string.agosto), getString(R.string.settembre),
						getString(R.string.ottobre),getString(R.string.novembre),getString(R.string.dicembre)};

		foodList.clear();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("lang", Utils.getLanguage());
		// Calendar.MONTH is zero-based, so January is sent as 0.
		params.put("month", Calendar.getInstance().get(Calendar.MONTH));

		client.post(Constants.LINK_FOODS_MONTH,params,new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int i, Header[] headers, JSONArray jsonArray)
			{
				months.clear();

				// Only the current month is built, so the outer loop runs once. An item counts for
				// it when any entry of the item's months array parses to that month.
				months.add(new Month(Calendar.getInstance().get(Calendar.MONTH)));
				for(int z=0;z<months.size();z++)
				{
					for(int j=0;j<jsonArray.length();j++)
					{
						try
						{
							JSONArray monthsFood = jsonArray.getJSONObject(j).getJSONArray("months");

							for(int ji=0;ji<monthsFood.length();ji++)
							{
								if(months.get(z).getMonth()==Integer.parseInt((String) monthsFood.get(ji)))
								{
									// Type codes select the list: 1 goes to addFruit, 2 to
									// addVegetable and 3 to addFish; any other type is ignored.
									if((Integer.parseInt(jsonArray.getJSONObject(j).getString("type").toString())==1))
										months.get(z).addFruit(
												Integer.parseInt(jsonArray.getJSONObject(j).getString("id").toString())
												,jsonArray.getJSONObject(j).getString("title").toString()
												,jsonArray.getJSONObject(j).getString("content").toString());

									else if(Integer.parseInt(jsonArray.getJSONObject(j).getString("type").toString())==2)
										months.get(z).addVegetable(Integer.parseInt(jsonArray.getJSONObject(j).getString("id").toString())
												,jsonArray.getJSONObject(j).getString("title").toString()
												,jsonArray.getJSONObject(j).getString("content").toString());

									else if(Integer.parseInt(jsonArray.getJSONObject(j).getString("type").toString())==3)
										months.get(z).addFish(Integer.parseInt(jsonArray.getJSONObject(j).getString("id").toString())
												,jsonArray.getJSONObject(j).getString("title").toString()
												,jsonArray.getJSONObject(j).getString("content").toString());

								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}

				// Names are ordered with String.compareTo, which is case-sensitive, so upper-case
				// names sort before lower-case ones.
				for(int z=0;z< months.size();z++)
				{
					Collections.sort(months.get(z).getFruits(),new Comparator<FruitFishVegs>() { @Override
					public int compare(FruitFishVegs o1, FruitFishVegs o2) { return o1.getName().compareTo(o2.getName()); }});
					Collections.sort(months.get(z).getFishes(),new Comparator<FruitFishVegs>() { @Override
					public int compare(FruitFishVegs o1, FruitFishVegs o2) { return o1.getName().compareTo(o2.getName()); }});
					Collections.sort(months.get(z).getVegetables(),new Comparator<FruitFishVegs>() { @Override
					public int compare(FruitFishVegs o1, FruitFishVegs o2) { return o1.getName().compareTo(o2.getName()); }});
				}
				try
				{
					Random rand = new Random();
					// randomrand picks the category and rand picks the index inside it. If the
					// chosen list is empty, nextInt(0) throws IllegalArgumentException, and the
					// empty catch leaves the food card as it was.
					int randomrand = new Random().nextInt(3);

					FruitFishVegs fruitFishVegs=null;

					switch (randomrand)
					{
						case 0:
							int n = rand.nextInt(months.get(0).getFruits().size() - 0);
							fruitFishVegs = months.get(0).getFruits().get(n);
							break;

						case 1:
							int nk = rand.nextInt(months.get(0).getVegetables().size() - 0);
							fruitFishVegs = months.get(0).getVegetables().get(nk);
							break;

						case 2:
							int nl = rand.nextInt(months.get(0).getFishes().size() - 0);
							fruitFishVegs = months.get(0).getFishes().get(nl);
							break;

						default:
							n = rand.nextInt(months.get(0).getFruits().size() - 0);
							fruitFishVegs = months.get(0).getFruits().get(n);
							break;
					}

					((TextView) findViewById(R.id.textviewFoods)).setText(fruitFishVegs.getName());

					// The image file name is the item's id with a .png suffix; Picasso loads it
					// asynchronously into the card.
					Picasso.with(HomeFirstActivity.this).load(Constants.LINK_IMG_CIBI_DI_STAGIONE+fruitFishVegs.getId()+".png")
							.into(((ImageView) findViewById(R.id.currentMonthRandomFood)));

				}
				catch (Exception e)
				{
				}

			}

			// A failed request leaves the food card untouched.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});

		findViewById(R.id.cardviewFoods).setOnClickListener(this);
	}

	private void setupAdditives()
	{
		findViewById(R.id.actionShowAllAdditives).setOnClickListener(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Opens the screen for each drawer item. The monitoring items share ContainerActivity and pick
	 * their content through the "fragment" extra. Returning false for an unknown id tells the
	 * NavigationView the item was not handled.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item)
	{
		// Handle navigation view item clicks here.
		switch (item.getItemId())
		{
			case R.id.healthLockScreen:
			{
				startActivity(new Intent(this, ICELockScreenActivity.class));
				break;
			}

			case R.id.monitoringPeriod:
			{
				startActivity(new Intent(this, ContainerActivity.class).putExtra("fragment", "period"));
				break;
			}

			case R.id.monitoringPosture:
			{
				startActivity(new Intent(this, ContainerActivity.class).putExtra("fragment", "posture"));
				break;
			}

			case R.id.monitoringWeight:
			{
				startActivity(new Intent(this, ContainerActivity.class).putExtra("fragment", "weight"));
				break;
			}

			case R.id.nav_status:
			{
				startActivity(new Intent(this, UserActivity.class));
				break;
			}

			case R.id.relativelayout_prof:
			{
				startActivity(new Intent(this, UserActivity.class));
				break;
			}

			case R.id.settings:
			{
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			}

			case R.id.statistiche:
			{
				startActivity(new Intent(this,StatsActivity.class));
				break;
			}

			case R.id.export:
			{
				startActivity(new Intent(this,ExportActivity.class));
				break;
			}

			// Shares the invite text through the system chooser, so the user picks the target app.
			case R.id.invite:
			{
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.get_health_long));

				startActivity(Intent.createChooser(shareIntent, getString(R.string.invite_friend)));
				break;
			}

			default:
			{
				// Also accepts ids equal to the header name and photo views, which route to
				// UserActivity like the status entry.
				if(item.getItemId()==nameTextView.getId())
					startActivity(new Intent(this, UserActivity.class));
				else if (item.getItemId()==profileImage.getId())
						startActivity(new Intent(this, UserActivity.class));
				else return false;
			}
		}

		return true;
	}

	/**
	 * Handles two steps of the image flow. A successful crop opens FoodAdditivesActivity with the
	 * cropped uri as a string extra. A picked image goes straight to cropping, unless reading it
	 * needs READ_EXTERNAL_STORAGE; in that case the uri is kept in cropImageUri and permission is
	 * requested with code 201.
	 */
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);


		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK)
			{
				cropImageUri = result.getUri();

				Intent intent=new Intent(this, FoodAdditivesActivity.class).putExtra("uri", cropImageUri.toString());
				startActivity(intent);

			}
			else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
			{
				Exception error = result.getError();
			}
		}
		else if(requestCode==CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				Uri imageUri = CropImage.getPickImageResultUri(this, data);

				// we need to check specifically that we have permissions to read external storage.
				if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri))
				{
					// request permissions
					cropImageUri = imageUri;
					requestPermissions(
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
							201);
				}
				else startCropImageActivity(imageUri);
			}
		}

	}

	/**
	 * Launches the cropper for a known uri; the result returns under
	 * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
	 */
	private void startCropImageActivity(Uri imageUri)
	{
		CropImage.activity(imageUri).start(this);
	}

	/**
	 * Single dispatcher for the views registered in the setup methods, chosen by view id. Unknown
	 * ids do nothing.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ghostView:
			{
				startActivity(new Intent(this, TabsActivity.class).putExtra("infonumber",((Integer)swipeSelector.getSelectedItem().value+1)));
				break;
			}

			case R.id.calendarFAB:
			{
				// Shows the add-event bottom sheet with no tag.
				BSDFCalendarAddEvent bs=BSDFCalendarAddEvent.newInstance();
				bs.show(getSupportFragmentManager(),null);
				break;
			}

			case R.id.profileSettings:
			{
				startActivity(new Intent(this, UserActivity.class));
				break;
			}

			case R.id.actionSeeAllArticles:
			case R.id.cardviewArticles:
			{
				startActivity(new Intent(this, TabsActivity.class));
				break;
			}

			case R.id.actionShowAllAdditives:
			{
				startActivity(new Intent(this, FoodAdditivesActivity.class));
				break;
			}

			case R.id.textviewStatus:
			{
				startActivity(new Intent(this, UserActivity.class));
				break;
			}

			case R.id.relativelayout_prof:
			{
				startActivity(new Intent(this, UserActivity.class));
				break;
			}
			case R.id.imageviewProfile:
			{
				startActivity(new Intent(this, UserActivity.class));
				break;
			}
			case R.id.open_ocr:
			{
				// With a null uri the cropper library first lets the user pick an image. Its final
				// result returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
				CropImage.activity(null)
						.start(this);
				break;
			}
			case(R.id.cardviewFoods):
            {
                Intent i=new Intent(this, SeasonalFoodsActivity.class);
                startActivity(i);
                break;
            }

			default: break;
		}

	}

	/**
	 * info shows the info sheet with the "home" key. altre_app opens a store search through the
	 * market scheme; if no app handles it, startActivity throws and a toast appears instead, with
	 * duration 1, which is Toast.LENGTH_LONG.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.info:
				InfoBottomSheetDialogFragment bottomSheetDialogFragment = InfoBottomSheetDialogFragment.newInstance("home");
				bottomSheetDialogFragment.show(getSupportFragmentManager(),null);
				return true;
			case R.id.altre_app:
				try
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:HealthAppDev"));
					startActivity(browserIntent);
				}
				catch(Exception e)
				{
					Toast.makeText(this,R.string.errorNotInstalledGooglePlay,Toast.LENGTH_LONG).show();
				}
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * On the first launch (skipTutorial unset), the flag is stored with commit, which writes
	 * synchronously, before the activity opens FirstLaunchActivity and finishes; the next start
	 * therefore takes the normal path. Otherwise it refreshes the header name, shown only when
	 * both name and surname exist, the photo, and all diary events.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if(preferences.getBoolean("skipTutorial",false)==false)
		{
			preferences.edit().putBoolean("skipTutorial",true).commit();
			startActivity(new Intent(this,FirstLaunchActivity.class));
			finish();
		}
		else
		{

			if (preferences.getString("profile_name", "").length() > 0
					&& preferences.getString("profile_surname", "").length() > 0)
				nameTextView.setText(preferences.getString("profile_name", getString(R.string.loginNotLogged))
						+ " " + preferences.getString("profile_surname", ""));
			else nameTextView.setText(getString(R.string.loginNotLogged));

			updatePhoto();

			// Events are cleared before the loaders deliver fresh rows, so entries from an earlier
			// resume are not added twice.
			resetCalendar();
			resumeEventsFromDb();
		}
	}

	/**
	 * Loads the stored profile_photo uri into the header image and replaces it with a circular
	 * crop. If loading or the BitmapDrawable cast throws, the file at the uri's path is deleted,
	 * the anonymous placeholder is set as the background and the preference is cleared, so later
	 * calls skip the photo.
	 */
	public void updatePhoto()
	{
		try
		{
			String uri=getSharedPreferences("",MODE_PRIVATE).getString("profile_photo","");

			if(!uri.equals(""))
			{
				profileImage.setImageURI(Uri.parse(uri));
				Bitmap bm=((BitmapDrawable)profileImage.getDrawable()).getBitmap();
				profileImage.setImageBitmap(new CircleTransform().transform(bm));
			}

		}
		catch (Exception e)
		{
			Uri uri=Uri.parse(getSharedPreferences("",MODE_PRIVATE).getString("profile_photo",""));
			File file = new File(uri.getPath());

			if (file.exists())
				file.delete();

			profileImage.setBackground(ContextCompat.getDrawable(this,R.drawable.main_anonymous));
			preferences.edit().putString("profile_photo","").apply();
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		articlesHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/******** LOADER MANAGER *********/
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
	{
		// Loader ids map to content URIs: 0 wc, 1 pasti, 2 dettagli pasti, 3 note. Each
		// projection's column order is what onLoadFinished reads back, and any other id returns
		// null.
		CursorLoader cursorLoader=null;

		switch (i)
		{
			case 0:
			{
				//0 wc,1 pasti,2 dettaglipasti,3 note
				String projection_dbWC[] = {"_id", "datetime", "forma", "consistenza",
						"odore", "colore", "galleggia", "urgenza", "sangue",
						"note"};
				cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI, projection_dbWC, null, null, null);
				break;
			}

			case 1:
			{
				//0 wc,1 pasti,2 dettaglipasti,3 note
				String projection_dbP[] = {"_id", "datetime", "note"};
				cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_PASTI, projection_dbP, null, null, null);
				break;
			}

			case 2:
			{
				//0 wc,1 pasti,2 dettaglipasti,3 note
				String projection_dbPD[]={"_id","_id_pasto","cosa","quantita","note_","photo"};
				cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_PASTIDETTAGLI, projection_dbPD, null, null, null);
				break;
			}

			case 3:
			{
				//0 wc,1 pasti,2 dettaglipasti,3 note
				String projection_dbN[] = {"_id", "date", "data"};
				cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_NOTE, projection_dbN, null, null, null);
				break;
			}
		}

		return cursorLoader;
	}

	/**
	 * Every callback clears all four projection lists and then refills only the one for this
	 * loader id, so afterwards only the latest loader's rows are kept. Events are added to the
	 * calendar immediately, so the view keeps every type.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		projections_wc.clear();
		projections_pasti.clear();
		projections_pasti_dettagli.clear();
		projections_note.clear();

		// A closed cursor is skipped entirely, including the pendingLoads bookkeeping.
		if(!cursor.isClosed())
		{
			switch (loader.getId())
			{
				case 0:
				{
					//aggiungi al calendario gli eventi della wc ottenuti dal db
					cursor.moveToFirst();

					while(!cursor.isAfterLast())
					{
						projections_wc.add(new String[]{
								cursor.getString(cursor.getColumnIndexOrThrow("_id")),
								cursor.getString(cursor.getColumnIndexOrThrow("datetime")),
								cursor.getString(cursor.getColumnIndexOrThrow("forma")),
								cursor.getString(cursor.getColumnIndexOrThrow("consistenza")),
								cursor.getString(cursor.getColumnIndexOrThrow("odore")),
								cursor.getString(cursor.getColumnIndexOrThrow("colore")),
								cursor.getString(cursor.getColumnIndexOrThrow("galleggia")),
								cursor.getString(cursor.getColumnIndexOrThrow("urgenza")),
								cursor.getString(cursor.getColumnIndexOrThrow("sangue")),
								cursor.getString(cursor.getColumnIndexOrThrow("note"))});

						cursor.moveToNext();
					}

					// Rows are always read, but events are added only when the matching diary
					// switch is on (default true).
					if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_wc",true))
						addEventsForWC(projections_wc);
					cursor.close();
					break;
				}

				case 1:
				{
					//aggiungi al calendario gli eventi dei pasti ottenuti dal db
					cursor.moveToFirst();

					while(!cursor.isAfterLast())
					{
						projections_pasti.add(new String[]{
								cursor.getString(cursor.getColumnIndexOrThrow("_id")),
								cursor.getString(cursor.getColumnIndexOrThrow("datetime")),
								cursor.getString(cursor.getColumnIndexOrThrow("note"))});

						cursor.moveToNext();
					}

					if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_pasti",true))
						addEventsForPasti(projections_pasti);
					cursor.close();
					break;
				}

				case 2:
				{
					//aggiungi al calendario i dettagli dei pasti ottenuti dal db
					cursor.moveToFirst();

					while(!cursor.isAfterLast())
					{
						projections_pasti_dettagli.add(new String[]{
								cursor.getString(cursor.getColumnIndexOrThrow("_id")),
								cursor.getString(cursor.getColumnIndexOrThrow("_id_pasto")),
								cursor.getString(cursor.getColumnIndexOrThrow("cosa")),
								cursor.getString(cursor.getColumnIndexOrThrow("quantita")),
								cursor.getString(cursor.getColumnIndexOrThrow("note_")),
								cursor.getString(cursor.getColumnIndexOrThrow("photo"))});

						cursor.moveToNext();
					}

					if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_pasti",true))
						addEventsForPastiDetails(projections_pasti_dettagli);
					cursor.close();
					break;
				}

				case 3:
				{
					//aggiungi al calendario le note ottenute dal db
					cursor.moveToFirst();

					while(!cursor.isAfterLast())
					{
						projections_note.add(new String[]{
								cursor.getString(cursor.getColumnIndexOrThrow("_id")),
								cursor.getString(cursor.getColumnIndexOrThrow("date")),
								cursor.getString(cursor.getColumnIndexOrThrow("data"))});

						cursor.moveToNext();
					}

					if(getSharedPreferences("",MODE_PRIVATE).getBoolean("diario_note",true))
						addEventsForNote(projections_note);
					cursor.close();
					break;
				}
			}

			// Each callback of an enabled diary type uses up one pending load; once none remain,
			// the loading indicator is hidden.
			String diaryKey = loader.getId()==0 ? "diario_wc" : (loader.getId()==3 ? "diario_note" : "diario_pasti");
			if(getSharedPreferences("",MODE_PRIVATE).getBoolean(diaryKey,true))
				pendingLoads--;
			if(pendingLoads<=0)
				findViewById(R.id.loadingindicatorview).setVisibility(View.GONE);
		}

	}

	/**
	 * Drops the cached rows and every calendar event once the loader's cursor is no longer valid.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		projections_wc.clear();
		projections_pasti.clear();
		projections_pasti_dettagli.clear();
		projections_note.clear();

		calendarView.removeAllEvents();
	}

	/**
	 * Removes every event from the calendar view before a reload.
	 */
	public void resetCalendar()
	{
		calendarView.removeAllEvents();
	}

	/**
	 * On the first resume no loaders exist, so initLoader creates them and delivers their results.
	 * Later resumes find all four, and restartLoader forces a fresh query, so rows added on other
	 * screens appear.
	 */
	public void resumeEventsFromDb()
	{
		if(getSupportLoaderManager().getLoader(0)!=null &&
				getSupportLoaderManager().getLoader(1)!=null &&
				getSupportLoaderManager().getLoader(2)!=null &
				getSupportLoaderManager().getLoader(3)!=null)
		{
			//ora aggiorno i dati
			getSupportLoaderManager().restartLoader(0,null,this);
			getSupportLoaderManager().restartLoader(1,null,this);
			getSupportLoaderManager().restartLoader(2,null,this);
			getSupportLoaderManager().restartLoader(3,null,this);
		}
		else
		{
			//pulisco e ricarico il calendario con tutti gli eventi
			calendarView.removeAllEvents();

			getSupportLoaderManager().initLoader(0, null, this);
			getSupportLoaderManager().initLoader(1, null, this);
			getSupportLoaderManager().initLoader(2, null, this);
			getSupportLoaderManager().initLoader(3, null, this);
		}
	}

	/**
	 * Pager adapter with exactly three pages, each an inflated article_slider card showing the
	 * article image through Picasso and its title. It is created only when the list has exactly
	 * three entries, since getCount does not look at the list.
	 */
	private class SliderPagerAdapter extends PagerAdapter
	{
		ArrayList<Article> articles;
		private final int PAGES_NUMER=3;
		private LayoutInflater layoutInflater;

		public SliderPagerAdapter(ArrayList<Article> articles)
		{
			this.articles = articles;
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position)
		{
			CardView cardview = (CardView) layoutInflater.inflate(R.layout.article_slider, container, false);


			try
			{
				// Image load errors are ignored, so the title below is still set.
				Picasso.with(HomeFirstActivity.this).load(articles.get(position).getImage_link()).into(((ImageView) cardview.findViewById(R.id.article_image)));
			}
			catch(Exception e)
			{

			}
			((TextView) cardview.findViewById(R.id.article_title)).setText(articles.get(position).getTitle());

			// instantiateItem must add the view itself and return it. isViewFromObject then
			// matches by identity, and destroyItem removes that same view.
			container.addView(cardview);

			return cardview;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((CardView) object);
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			return view == ((CardView) object);
		}

		@Override
		public int getCount() {

			return PAGES_NUMER;
		}
	}
}
