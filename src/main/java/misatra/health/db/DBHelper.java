/*
 * Defines the app's SQLite database through Android's SQLiteOpenHelper. It holds constant table
 * and column names for other code to use, CREATE TABLE statements for twelve tables, and a lazily
 * created shared instance. SQLiteOpenHelper calls onCreate on a fresh install and onUpgrade when
 * the stored version is below DATABASE_VERSION. Every statement uses "create table if not exists",
 * so running one again on an existing table does nothing. Every column except the ids is declared
 * text.
 */
package misatra.health.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	 private static final String DATABASE_NAME = "health.db";
	 /**
	  * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
	  * existing installs run onUpgrade with their old number, e.g. a database at 7 gets oldVersion
	  * 7 and newVersion 9.
	  */
	 private static final int DATABASE_VERSION = 9;

	 // Table Names
	 public static final String TABLE_PASTI = "pasti";
	 public static final String TABLE_WC = "wc";
	 public static final String TABLE_PASTI_DETTAGLI = "pastidettagli";
	 public static final String TABLE_ARTICOLI = "articles";
    public static final String TABLE_NOTE = "note";
    public static final String TABLE_WEIGHT = "weight";
    public static final String TABLE_PERIOD = "period";
	 public static final String TABLE_VOMIT = "vomit";
	 public static final String TABLE_HANDTREMOR = "handtremor";
   public static final String TABLE_HANDTREMOR_REF = "handtremor_ref";
   public static final String TABLE_ADDED_ADDITIVES = "foodadditives_custom";
   /**
    * Scratch table the food additives screen rewrites on every successful load: one row per
    * additive with its lowercased name, its lowercased alternative names and its position in the
    * sorted list.
    */
   public static final String TABLE_STRINGSEARCH_TEMP = "string_search";

	 // Common column names
	 public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GENERIC_COUNTS = "counts";

	 // PASTI Table - column names
	 public static final String COLUMN_PASTI_ID = "_id";
	 public static final String COLUMN_PASTI_DATETIME = "datetime";
	 public static final String COLUMN_PASTI_NOTE = "note";

	 // PASTI DETTAGLI Table - column names
	 public static final String COLUMN_PASTI_DETTAGLI_ID = "_id";
	 /**
	  * Links a detail row to its meal by the pasti _id, stored as text; no foreign key is
	  * declared, so deleting a meal row leaves its detail rows in place.
	  */
	 public static final String COLUMN_PASTI_DETTAGLI_PASTO_ID = "_id_pasto"; // Id in TABLE_PASTI
	 public static final String COLUMN_PASTI_DETTAGLI_COSA = "cosa";
	 public static final String COLUMN_PASTI_DETTAGLI_QUANTITA = "quantita";
	 /**
	  * Named "note_" with a trailing underscore, unlike the "note" column of the pasti table.
	  */
	 public static final String COLUMN_PASTI_DETTAGLI_NOTE = "note_";
	 public static final String COLUMN_PASTI_DETTAGLI_PHOTO = "photo";

	 //WC table - column names
    public static final String COLUMN_DATETIME = "datetime";
	 public static final String COLUMN_WC_ID = "_id";
	 public static final String COLUMN_WC_DATETIME = "datetime";
	 public static final String COLUMN_WC_FORMA = "forma";
	 public static final String COLUMN_WC_CONSISTENZA = "consistenza";
	 public static final String COLUMN_WC_COLORE = "colore";
	 public static final String COLUMN_WC_ODORE = "odore";
	 public static final String COLUMN_WC_GALLEGGIA = "galleggia";
	 public static final String COLUMN_WC_URGENZA = "urgenza";
	 public static final String COLUMN_WC_SANGUE = "sangue";
	 public static final String COLUMN_WC_NOTE = "note";

	 //Articles table
	 public static final String COLUMN_ARTICOLI_ID = "_id";
	 public static final String COLUMN_ARTICOLI_LETTO = "letto";
	 public static final String COLUMN_ARTICOLI_PREFERITO = "preferito";
	 public static final String COLUMN_ARTICOLI_CONSIGLIATO = "consigliato";
	 public static final String COLUMN_ARTICOLI_TITOLO = "titolo";
	 public static final String COLUMN_ARTICOLI_TESTO = "testo";
	 public static final String COLUMN_ARTICOLI_VOTI = "voti";
	 public static final String COLUMN_ARTICOLI_CATEGORIE = "categorie";

    //Notes table
    public static final String COLUMN_NOTE_ID = "_id";
    public static final String COLUMN_NOTE_DATE = "date";
    public static final String COLUMN_NOTE_DATA = "data";

    //Weight table
    public static final String COLUMN_WEIGHT_ID = "_id";
    public static final String COLUMN_WEIGHT_DATE = "datetime";
    public static final String COLUMN_WEIGHT_WEIGHT = "weight";

    //Period table
    public static final String COLUMN_PERIOD_ID = "_id";
    public static final String COLUMN_PERIOD_DATE = "datetime";
    /**
     * The flux-days value is stored under the column name "condition".
     */
    public static final String COLUMN_PERIOD_FLUXDAYS = "condition";

    //Vomit table
    public static final String COLUMN_VOMIT_ID = "_id";
    public static final String COLUMN_VOMIT_DATETIME = "datetime";
    public static final String COLUMN_VOMIT_NOTE = "note";

    //Hand tremor tables
    public static final String COLUMN_HANDTREMOR_DATA = "data";

    //Custom food additives table
    public static final String COLUMN_ADDEDADDITIVES_ID = "_id";
    public static final String COLUMN_ADDEDADDITIVES_NAME = "name";
   
    private static final String DATABASE_CREATE_ADDEDADDITIVES = "create table if not exists "
            + TABLE_ADDED_ADDITIVES + " ( " + COLUMN_ID + " integer primary key not null, "
            + COLUMN_ADDEDADDITIVES_NAME + " text not null);";
    
    /**
     * The table holds id, letto, preferito and consigliato; consigliato takes its declared default
     * when an insert omits it, and onUpgrade adds the same column to tables made at version 2 or
     * earlier.
     */
    private static final String DATABASE_CREATE_ARTICOLI = "create table if not exists "
		+ TABLE_ARTICOLI + "( " + COLUMN_ARTICOLI_ID + " integer primary key not null, "
      + COLUMN_ARTICOLI_LETTO + " text not null, "
      + COLUMN_ARTICOLI_PREFERITO + " text not null, " + COLUMN_ARTICOLI_CONSIGLIATO + " text default false);";

private static final String DATABASE_CREATE_NOTE = "create table if not exists "
 + TABLE_NOTE + "( " + COLUMN_NOTE_ID + " integer primary key not null, "
  + COLUMN_NOTE_DATE + " text not null, " + COLUMN_NOTE_DATA + " text not null);";

   /**
    * Weight is kept as text, so SQL ordering on this column compares strings, e.g. "9.5" sorts
    * after "10.2".
    */
   private static final String DATABASE_CREATE_WEIGHT = "create table if not exists "
           + TABLE_WEIGHT + "( " + COLUMN_WEIGHT_ID + " integer primary key not null, "
           + COLUMN_WEIGHT_DATE + " text not null, " + COLUMN_WEIGHT_WEIGHT + " text not null);";

   private static final String DATABASE_CREATE_PERIOD = "create table if not exists "
           + TABLE_PERIOD + "( " + COLUMN_PERIOD_ID + " integer primary key not null, "
           + COLUMN_PERIOD_DATE + " text not null, " + COLUMN_PERIOD_FLUXDAYS + " text not null);";

   /**
    * With autoincrement, as for wc, pasti and pastidettagli, SQLite never reuses an id after a
    * deletion; tables declared with a plain integer primary key may hand out the id of a deleted
    * last row again.
    */
   private static final String DATABASE_CREATE_VOMIT = "create table if not exists "
           + TABLE_VOMIT + "( " + COLUMN_VOMIT_ID + " integer primary key autoincrement, "
           + COLUMN_VOMIT_DATETIME + " text not null, " + COLUMN_VOMIT_NOTE + " text not null);";

    private static final String DATABASE_CREATE_HANDTREMOR = "create table if not exists "
            + TABLE_HANDTREMOR + " ( " + COLUMN_ID + " integer primary key not null, "
            + COLUMN_DATETIME + " text not null, " + COLUMN_HANDTREMOR_DATA + " text not null);";

    /**
     * Same shape as handtremor: an id, a datetime and a text data column.
     */
    private static final String DATABASE_CREATE_HANDTREMOR_REF = "create table if not exists "
            + TABLE_HANDTREMOR_REF + " ( " + COLUMN_ID + " integer primary key not null, "
            + COLUMN_DATETIME + " text not null, " + COLUMN_HANDTREMOR_DATA + " text not null);";

    //Create table to store all strings
    private static final String DATABASE_CREATE_STRINGSEARCH_TEMP = "create table if not exists "
        + TABLE_STRINGSEARCH_TEMP
        + " ( " + COLUMN_ID + " integer primary key not null, "
        + "temp_string1" + " text, "
        + "temp_string2" + " text, "
        + "temp_string3" + " text, "
        + "temp_string4" + " text, "
        + "temp_string5" + " text, "
        + "temp_string6" + " text"
        + ");";

	    /**
	     * The datetime column comes from COLUMN_PASTI_DATETIME, whose value "datetime" equals
	     * COLUMN_WC_DATETIME, so both constants name this column.
	     */
	    private static final String DATABASE_CREATE_WC = "create table if not exists "
	        + TABLE_WC + "( " + COLUMN_WC_ID + " integer primary key autoincrement, "
	        + COLUMN_PASTI_DATETIME + " text not null, "
           + COLUMN_WC_FORMA + " text not null, "
	        + COLUMN_WC_CONSISTENZA + " text not null, "
	        + COLUMN_WC_COLORE + " text not null, "
	        + COLUMN_WC_ODORE + " text not null, "
	        + COLUMN_WC_GALLEGGIA + " text not null, "
           + COLUMN_WC_URGENZA + " text not null, "
           + COLUMN_WC_SANGUE + " text not null, "
	        + COLUMN_WC_NOTE + " text not null);";
	    
	    			/**
	    			 * Only _id_pasto and cosa are required; quantity, note and photo may be null.
	    			 */
	    			private static final String DATABASE_CREATE_PASTI_DETTAGLI = "create table if not exists "
                        + TABLE_PASTI_DETTAGLI + "( " + COLUMN_PASTI_DETTAGLI_ID + " integer primary key autoincrement, "
                        + COLUMN_PASTI_DETTAGLI_PASTO_ID + " text not null, "
                        + COLUMN_PASTI_DETTAGLI_COSA + " text not null, "
                        + COLUMN_PASTI_DETTAGLI_QUANTITA + " text, "
                        + COLUMN_PASTI_DETTAGLI_NOTE + " text, "
                        + COLUMN_PASTI_DETTAGLI_PHOTO + " text);";

	    private static final String DATABASE_CREATE_PASTI = "create table if not exists "
	        + TABLE_PASTI + "( " + COLUMN_PASTI_ID + " integer primary key autoincrement, "
	        + COLUMN_PASTI_DATETIME + " text not null, "
                    + COLUMN_PASTI_NOTE + " text not null);";


	    /**
	     * Shared helper created on the first getInstance call and kept for the life of the
	     * process.
	     */
	    private static DBHelper sInstance;
	    
	    /**
	     * Synchronized so two threads calling at once cannot build two helpers; later calls ignore
	     * their context and return the first instance.
	     */
	    public static synchronized DBHelper getInstance(Context context) {

	        // Use the application context
	        if (sInstance == null) {
	            // The application context is kept rather than the caller's, so the static field
	            // never holds an activity alive.
	            sInstance = new DBHelper(context.getApplicationContext());
	        }
	        return sInstance;
	    }
	    
	  /**
	   * Public as well, so code can also build separate helpers on the same file; passing null as
	   * the factory uses the default cursor factory.
	   */
	  public DBHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE_WC);
	    database.execSQL(DATABASE_CREATE_PASTI);
	    database.execSQL(DATABASE_CREATE_PASTI_DETTAGLI);
	    database.execSQL(DATABASE_CREATE_ARTICOLI);
	      database.execSQL(DATABASE_CREATE_NOTE);
	      database.execSQL(DATABASE_CREATE_WEIGHT);
	      database.execSQL(DATABASE_CREATE_PERIOD);
         database.execSQL(DATABASE_CREATE_VOMIT);
         database.execSQL(DATABASE_CREATE_HANDTREMOR);
         database.execSQL(DATABASE_CREATE_HANDTREMOR_REF);
       database.execSQL(DATABASE_CREATE_ADDEDADDITIVES);
       database.execSQL(DATABASE_CREATE_STRINGSEARCH_TEMP);
	  }
	  
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any exception is printed and not rethrown, so onUpgrade returns normally and the
		// statements after the failing one are skipped.
		try { 
          db.execSQL(DBHelper.DATABASE_CREATE_PERIOD);
          db.execSQL(DBHelper.DATABASE_CREATE_WEIGHT);
          db.execSQL(DBHelper.DATABASE_CREATE_VOMIT);
          db.execSQL(DATABASE_CREATE_HANDTREMOR);
           db.execSQL(DATABASE_CREATE_HANDTREMOR_REF);
           db.execSQL(DATABASE_CREATE_ADDEDADDITIVES);
          db.execSQL(DATABASE_CREATE_STRINGSEARCH_TEMP);

         if (oldVersion <= 2) {
             db.execSQL("ALTER TABLE articles ADD COLUMN consigliato TEXT DEFAULT false");
         }
        if (oldVersion < 8) {
            // Repeating these statements does nothing to existing tables, because each one has "if
            // not exists".
            onCreate(db);
        }

		} catch (Exception e) { e.printStackTrace(); }
		
	  }
	  
	  private boolean columnNotExists(String column, String table) {
		  boolean notExists = false;
		  
		  // Opening the readable database may itself run onCreate or onUpgrade if the helper has
		  // not opened the file yet; only the cursor is closed here, and the database stays open.
		  SQLiteDatabase db = this.getReadableDatabase();
		  Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		  notExists = true;
		  int nameIndex = c.getColumnIndex("name");
		  while (c.moveToNext()) {
		  if (column.equalsIgnoreCase(c.getString(nameIndex))) {
		  notExists = false;
		  }
		  }
		  c.close();
		  
		  return notExists;
	  }

}
