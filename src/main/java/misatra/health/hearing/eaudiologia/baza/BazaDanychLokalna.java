/*
 * Keeps hearing-test records on the device in one SQLite table, badanie. DbHelper creates the
 * table and adds the notatka2 and wiek columns to older databases. Every method opens its own
 * connection from the shared helper, runs its query or update, and closes it before returning.
 * Rows are addressed by the local _id, while idBadania holds the matching remote id once one is
 * known. Deletion only sets usuniete to 1, and times are stored as epoch milliseconds.
 */
package misatra.health.hearing.eaudiologia.baza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import misatra.health.R;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.Strumenti;
import misatra.health.hearing.eaudiologia.VisualizzaRisultatiFragment;
import misatra.health.hearing.eaudiologia.WspKalibMobile;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class BazaDanychLokalna {
	
	public static class DbHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "eaudiologia.db";
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version on the
		 * next open; fresh installs run only onCreate, so its schema must already hold every
		 * column onUpgrade adds.
		 */
		public static final int DATABASE_VERSION = 3;
		
	    public DbHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	String sql;
	    	
	    	// The audiogram and calibration are stored as the text their toString produces.
	    	sql = "CREATE TABLE badanie (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
      				"idBadania INTEGER DEFAULT NULL," +
      				"data INTEGER DEFAULT NULL," +
      				"dataModyfikacji INTEGER DEFAULT NULL," +
      				"dataZapisu INTEGER DEFAULT NULL," +
      				"audiometriaTonalna TEXT DEFAULT NULL,"+
      				"wspKalib TEXT DEFAULT NULL,"+
      				"notatka TEXT DEFAULT NULL," +
      				"notatka2 TEXT DEFAULT NULL," +
      				"wiek TEXT DEFAULT NULL," +
      				"usuniete INTEGER NOT NULL DEFAULT '0')";
	        db.execSQL(sql);
	    }
	    
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// The steps are cumulative rather than exclusive, so a version 1 database gets both
			// columns in order and a version 2 database gets only wiek.
			if (oldVersion < 2) {
				final String DATABASE_ALTER = "ALTER TABLE "
			              + "badanie" + " ADD COLUMN " + "notatka2" + " TEXT AFTER notatka";
			    db.execSQL(DATABASE_ALTER);
			}
			
			if (oldVersion < 3) {
				final String DATABASE_ALTER = "ALTER TABLE "
			              + "badanie" + " ADD COLUMN " + "wiek" + " TEXT AFTER notatka2";
			    db.execSQL(DATABASE_ALTER);
			}
		}
	}

	protected DbHelper dbHelper = null;

	public BazaDanychLokalna(Context context) {
		dbHelper = new DbHelper(context);
	}
	
	/**
	 * Returns the local _id of the saved row. The row is chosen in this order: idBadaniaWej when
	 * given, else the row already holding remote id idBadania, else a new row. wiek is not in
	 * values, so an update keeps stored ages. wsp, dane and the three timestamps are dereferenced
	 * and must not be null.
	 */
	public int zapiszDaneAudiometriiTonalnej(WspKalibMobile wsp,
			Integer idBadaniaWej, Integer idBadania, Timestamp data,
			Timestamp dataModyfikacji, Timestamp dataZapisu, AudiogramTonalny.Dati dane,
			String notatka, String notatka2, boolean usuniete) throws IOException{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Integer id = idBadaniaWej;
		
		if (idBadaniaWej == null && idBadania != null) {
			// Finding the row for this remote id lets a second save of the same remote record
			// update it instead of adding a duplicate.
			Cursor cursor = db.query("badanie", new String[] {"_id"}, "idBadania = ?", 
					new String[] {idBadania.toString()}, null, null, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
		}
		
		ContentValues values = new ContentValues();
		values.put("idBadania", idBadania);
		values.put("data", data.getTime());
		values.put("dataModyfikacji", dataModyfikacji.getTime());
		values.put("dataZapisu", dataZapisu.getTime());
		values.put("audiometriaTonalna", dane.toString());
		values.put("wspKalib", wsp.toString());
		values.put("notatka", notatka);
		values.put("notatka2", notatka2);
		values.put("usuniete", usuniete);

		if(id == null){
			id = null;
	        long id_long = db.insert("badanie", null, values);
	        // insert returns -1 on failure, which leaves id null.
	        if(id_long != -1) id = (int)id_long;
		}
		else{
			db.update("badanie", values, "_id = ?", new String[]{id.toString()});
		}
		
		db.close();
		return id;
	}

	/**
	 * The row stays in the table, so a later change query by date still returns it.
	 */
	public void usunBadanie(Integer idBadaniaLokalne, Timestamp dataModyfikacji, Timestamp dataZapisu) throws IOException{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("usuniete", true);
		values.put("dataModyfikacji", dataModyfikacji.getTime());
		values.put("dataZapisu", dataZapisu.getTime());

		db.update("badanie", values, "_id = ?", new String[]{Integer.valueOf(idBadaniaLokalne).toString()});
		
		db.close();
	}
	
	/**
	 * Rows come newest data first, and the method always returns true. With no dataZapisu, the
	 * literal 'NULL' is bound and the first clause matches every row with usuniete = 0. With a
	 * date, its millisecond string is compared numerically with the three integer columns, and any
	 * later one selects the row, deleted rows included.
	 */
	public boolean wczytajBadania(VisualizzaRisultatiFragment.WynikiBadan wyniki, Timestamp dataZapisu) throws IOException{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] KOLUMNY_BADANIA = {"_id","idBadania","data","dataModyfikacji", "dataZapisu","audiometriaTonalna","wspKalib","notatka", "notatka2", "usuniete"};
		String strDataZapisu = dataZapisu!=null ? ((Long) (dataZapisu.getTime())).toString() : "NULL";

		Cursor cursor = db.query("badanie", KOLUMNY_BADANIA,
				"(? ='NULL' AND usuniete = 0) OR ? < dataZapisu OR ? < dataModyfikacji OR ? < data",
				new String[]{strDataZapisu, strDataZapisu, strDataZapisu, strDataZapisu}, null, null, "data desc");
		int WSP_id               = cursor.getColumnIndex("_id");
		int WSP_idBadania        = cursor.getColumnIndex("idBadania");
		int WSP_data             = cursor.getColumnIndex("data");
		int WSP_dataModyfikacji  = cursor.getColumnIndex("dataModyfikacji");
		int WSP_daneAudiogramu   = cursor.getColumnIndex("audiometriaTonalna");
		int WSP_wspKalib         = cursor.getColumnIndex("wspKalib");
		int WSP_notatka          = cursor.getColumnIndex("notatka");
		int WSP_notatka2         = cursor.getColumnIndex("notatka2");
		int WSP_usuniete         = cursor.getColumnIndex("usuniete");

		// The loop appends to parallel lists, so index i in each of them belongs to the same row.
		wyniki.wyczysc();
		wyniki.przygotuj(cursor.getCount());

		if (cursor.moveToFirst()){
			do{
				wyniki.id.add(cursor.getInt(WSP_id));
				// The isNull check is needed because getInt would turn a missing remote id into 0.
				wyniki.idBadania.add(cursor.isNull(WSP_idBadania) ? null : cursor.getInt(WSP_idBadania));
				wyniki.data.add(cursor.getLong(WSP_data));
				wyniki.dataModyfikacji.add(cursor.getLong(WSP_dataModyfikacji));
				wyniki.daneAudiogramu.add(cursor.getString(WSP_daneAudiogramu));
				wyniki.wspKalib.add(cursor.getString(WSP_wspKalib));
				wyniki.notatka.add(cursor.getString(WSP_notatka));
				wyniki.notatka2.add(cursor.getString(WSP_notatka2));
				wyniki.usuniete.add(cursor.getInt(WSP_usuniete));
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		db.close();
		
		wyniki.formatujDate();
		
		return true;

	}
	
	/**
	 * Pairs each distinct calibration string with the dates of its non-deleted tests, which
	 * GROUP_CONCAT joins with ',' and Strumenti rewrites with the resource separators. A group is
	 * kept only when its headphone kind matches rodzajSluchawek and its calibration kind is not
	 * -1.
	 */
	public boolean wczytajListeWspKalib(Context context, ArrayList<String> wsp, ArrayList<String> dat, int rodzajSluchawek) throws IOException{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] KOLUMNY_BADANIA = {"wspKalib", "GROUP_CONCAT(data,',') as datyBadan"};
		Cursor cursor = db.query("badanie", KOLUMNY_BADANIA, "usuniete = 0",
				null, "wspKalib", null, "data desc");
		int WSP_wspKalib    = cursor.getColumnIndex("wspKalib");
		int WSP_datyBadan   = cursor.getColumnIndex("datyBadan");
		
		wsp.clear();
		dat.clear();
		
		String separator = context.getString(R.string.separatorListyDat);
		String separatorAlternatywny = context.getString(R.string.separatorAlternatywnyListyDat);
		if (cursor.moveToFirst()){
			do{
				String wspKalibMobileStr = cursor.getString(WSP_wspKalib);
				int rodzaj = WspKalibMobile.Parsuj(wspKalibMobileStr).rodzajWsp;
		        if (WspKalibMobile.podajRodzajSluchawek(rodzajSluchawek) == WspKalibMobile.podajRodzajSluchawek(rodzaj)
		        	&& WspKalibMobile.podajRodzajKalibracji(rodzaj) != -1) {
		        	wsp.add(wspKalibMobileStr);
		        	String daty = Strumenti.konwertujDatyNaFormatLokalny(cursor.getString(WSP_datyBadan), separator, separatorAlternatywny);
		        	dat.add(daty);
		        }
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		db.close();

		return true;
	}
	
	public void zapiszNotatke(Integer idBadaniaLokalne, Timestamp dataModyfikacji, Timestamp dataZapisu,
			String tekst, String tekst2){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("notatka", tekst);
		values.put("notatka2", tekst2);
		values.put("dataModyfikacji", dataModyfikacji.getTime());
		values.put("dataZapisu", dataZapisu.getTime());

		db.update("badanie", values, "_id = ?", new String[]{Integer.valueOf(idBadaniaLokalne).toString()});
		
		db.close();
	}
	
	/**
	 * Keeps a ';'-separated list of ages in wiek with the given value first; an empty column just
	 * gets the value.
	 */
	public void zapiszWiek(Integer idBadaniaLokalne, Timestamp dataModyfikacji, Timestamp dataZapisu, Integer wiek){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] args = {Integer.valueOf(idBadaniaLokalne).toString()};
		String wiekStr = null;
		
		Cursor cursor = db.query("badanie", new String[] {"wiek"}, "_id = ?", args, null, null, null);

		if (cursor.moveToFirst()) {
			wiekStr = cursor.getString(cursor.getColumnIndex("wiek"));
		}
		cursor.close();

		ContentValues values = new ContentValues();
		if (wiekStr == null) {
			values.put("wiek", wiek.toString());
		}
		else {
			// Entries are compared whole, between ';' separators, so 3 is not found inside "30".
			String token = ";" + wiek.toString() + ";";
			String wiekSep = ";" + wiekStr + ";";
			// When the value is absent it is prepended, so a stored "30" with wiek 3 gives "3;30".
			if (wiekSep.indexOf(token) == -1) {
				values.put("wiek", wiek.toString() + ";" + wiekStr);
			}
			else if (wiekSep.indexOf(token) == 0) {
				values.put("wiek", wiekStr);
			}
			else {
				String reszta = wiekSep.replace(token, ";;");
				values.put("wiek", wiek.toString() + ";" + reszta.substring(1, reszta.length() - 1));
			}
		}
		values.put("dataModyfikacji", dataModyfikacji.getTime());
		values.put("dataZapisu", dataZapisu.getTime());

		db.update("badanie", values, "_id = ?", args);
		
		db.close();
	}
	
	/**
	 * Stores on the local row the remote id returned after an upload, and the calibration text
	 * when one is given.
	 */
	public boolean zapiszIdBadania(int id, int idBadania, WspKalibMobile wspKalib) throws IOException{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("idBadania", idBadania);
		if(wspKalib != null) values.put("wspKalib", wspKalib.toString());
		
        db.update("badanie", values, "_id = ?", new String[]{Integer.valueOf(id).toString()});
		
		db.close();
		
        return true;
	}
}
