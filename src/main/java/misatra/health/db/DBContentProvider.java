/*
 * Exposes the SQLite tables wc, pasti, pastidettagli, articles, note, period, vomit and weight
 * through the Android ContentProvider interface, each under a collection URI and a single-row URI
 * ending in a numeric id. A static UriMatcher turns every incoming URI into an integer code, and
 * query, getType, insert, delete and update each switch on that code to pick the table and, for
 * single-row codes, to restrict work to the row whose _id is the last path segment. Insert, delete
 * and update notify observers of the URI the caller passed, and an unregistered URI makes every
 * method throw IllegalArgumentException.
 */
package misatra.health.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

// The BaseColumns interface contains convenience definitions for the most commonly used column names, including _ID.

public class DBContentProvider extends ContentProvider
{

    /**
     * Collection URIs, one per table; insert appends the new row id to one of these to build the
     * URI it returns. Their path names must stay in step with the patterns registered in the
     * static block, or the returned URIs will no longer match. The "tables" path stands for the wc
     * table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://misatra.health.db.DBContentProvider/tables");
    public static final Uri CONTENT_URI_PASTI = Uri.parse("content://misatra.health.db.DBContentProvider/pasti");
    public static final Uri CONTENT_URI_PASTIDETTAGLI = Uri.parse("content://misatra.health.db.DBContentProvider/pastidettagli");
    public static final Uri CONTENT_URI_ARTICOLI = Uri.parse("content://misatra.health.db.DBContentProvider/articoli");
    public static final Uri CONTENT_URI_NOTE = Uri.parse("content://misatra.health.db.DBContentProvider/note");
    public static final Uri CONTENT_URI_WEIGHT = Uri.parse("content://misatra.health.db.DBContentProvider/weight");
    public static final Uri CONTENT_URI_PERIOD = Uri.parse("content://misatra.health.db.DBContentProvider/period");
    public static final Uri CONTENT_URI_VOMIT = Uri.parse("content://misatra.health.db.DBContentProvider/vomit");
    /**
     * Must equal the authority in the URI constants above, because the matcher only recognises
     * URIs under this authority.
     */
    private static final String AUTHORITY = "misatra.health.db.DBContentProvider";
    /**
     * Matcher codes: each odd value is a table's collection URI and the next even value is the
     * same table's single-row URI; the values only need to be distinct for the switches to work.
     */
    private static final int ALL_DAYS = 1;
    private static final int SINGLE_DAY_EDIT = 2;
    private static final int PASTI = 3;
    private static final int PASTI_EDIT = 4;
    private static final int PASTIDETTAGLI = 5;
    private static final int PASTIDETTAGLI_EDIT = 6;
    private static final int ARTICOLI = 7;
    private static final int ARTICOLI_EDIT = 8;
    private static final int NOTE = 9;
    private static final int NOTE_EDIT = 10;
    private static final int WEIGHT = 11;
    private static final int WEIGHT_EDIT = 12;
    private static final int PERIOD = 13;
    private static final int PERIOD_EDIT = 14;
    private static final int VOMIT = 15;
    private static final int VOMIT_EDIT = 16;
    /**
     * Shared by all instances and filled once in the static block; built with NO_MATCH, so
     * unregistered URIs yield -1 and reach each switch's default branch.
     */
    private static final UriMatcher uriMatcher;

    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "tables", ALL_DAYS); // To match content://misatra.health.db.DBContentProvider/tables
        uriMatcher.addURI(AUTHORITY, "tables/#", SINGLE_DAY_EDIT); // To match content://misatra.health.db.DBContentProvider/tables/<id>
        uriMatcher.addURI(AUTHORITY, "pasti", PASTI); // To match content://misatra.health.db.DBContentProvider/pasti
        uriMatcher.addURI(AUTHORITY, "pasti/#", PASTI_EDIT); // To match content://misatra.health.db.DBContentProvider/pasti/<id>
        uriMatcher.addURI(AUTHORITY, "pastidettagli/", PASTIDETTAGLI); // To match content://misatra.health.db.DBContentProvider/pastidettagli
        uriMatcher.addURI(AUTHORITY, "pastidettagli/#", PASTIDETTAGLI_EDIT); // To match content://misatra.health.db.DBContentProvider/pastidettagli/<id>
        uriMatcher.addURI(AUTHORITY, "articoli/" , ARTICOLI); // To match content://misatra.health.db.DBContentProvider/articoli
        uriMatcher.addURI(AUTHORITY, "articoli/#", ARTICOLI_EDIT); // To match content://misatra.health.db.DBContentProvider/articoli/<articleId>
        uriMatcher.addURI(AUTHORITY, "note/" , NOTE); // To match content://misatra.health.db.DBContentProvider/note
        uriMatcher.addURI(AUTHORITY, "note/#", NOTE_EDIT); // To match content://misatra.health.db.DBContentProvider/note/<noteId>
        uriMatcher.addURI(AUTHORITY, "period/" , PERIOD); // To match content://misatra.health.db.DBContentProvider/period
        uriMatcher.addURI(AUTHORITY, "period/#", PERIOD_EDIT); // To match content://misatra.health.db.DBContentProvider/period/<id>
        uriMatcher.addURI(AUTHORITY, "vomit/" , VOMIT); // To match content://misatra.health.db.DBContentProvider/vomit
        uriMatcher.addURI(AUTHORITY, "vomit/#", VOMIT_EDIT); // To match content://misatra.health.db.DBContentProvider/vomit/<id>
        uriMatcher.addURI(AUTHORITY, "weight/" , WEIGHT); // To match content://misatra.health.db.DBContentProvider/weight
        uriMatcher.addURI(AUTHORITY, "weight/#", WEIGHT_EDIT); // To match content://misatra.health.db.DBContentProvider/weight/<id>
    }
    /**
     * Created in onCreate and used by every data method to obtain the database; it is null until
     * onCreate has run.
     */
    private DBHelper dbHelper;

    /**
     * Only constructs the helper; no database call is made here, the first one happens when a data
     * method calls getWritableDatabase.
     */
    @Override
    public boolean onCreate()
    {
        dbHelper = new DBHelper(getContext());
        return false;
    }

    /**
     * Resolves the URI to a table and, for single-row URIs, adds an _id restriction through
     * appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection; for example pasti/3
     * with selection "x=?" reads pasti where _id=3 AND (x=?). The caller owns the returned cursor
     * and must close it.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        qb = new SQLiteQueryBuilder();

        switch(uriMatcher.match(uri))
        {
            case ALL_DAYS:
                qb.setTables("wc");
                break;
            case SINGLE_DAY_EDIT:
                qb.setTables("wc");
                // Segment 0 is the path name and segment 1 the id, so tables/5 becomes _id=5
                // against the wc table; URI path and table name differ for this pair.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case PASTI:
                qb.setTables("pasti");
                break;
            case PASTI_EDIT:
                qb.setTables("pasti");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case PASTIDETTAGLI:
                qb.setTables("pastidettagli");
                break;
            case PASTIDETTAGLI_EDIT:
                qb.setTables("pastidettagli");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            // The articoli URIs map to the table named articles.
            case ARTICOLI:
                qb.setTables("articles");
                break;
            case ARTICOLI_EDIT:
                qb.setTables("articles");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case NOTE:
                qb.setTables("note");
                break;
            case NOTE_EDIT:
                qb.setTables("note");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case PERIOD:
                qb.setTables("period");
                break;
            case PERIOD_EDIT:
                qb.setTables("period");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case VOMIT:
                qb.setTables("vomit");
                break;
            case VOMIT_EDIT:
                qb.setTables("vomit");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case WEIGHT:
                qb.setTables("weight");
                break;
            case WEIGHT_EDIT:
                qb.setTables("weight");
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            // Reached for any URI the matcher did not register, including other authorities and
            // non-numeric id segments.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // No grouping or having clause is applied; projection and sortOrder pass straight through,
        // and a null projection returns all columns.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null /*groupBy*/, null /*having*/, sortOrder);

        return c;
    }

    /**
     * Maps each matched code to a MIME type: collection codes get the vnd.android.cursor.dir
     * prefix and single-row codes the vnd.android.cursor.item prefix, each followed by a per-table
     * subtype. Unregistered URIs throw rather than return null.
     */
    @Nullable
    @Override
    public String getType(Uri uri)
    {
        switch(uriMatcher.match(uri))
        {
            case ALL_DAYS:
                // The subtype follows the URI path "tables", not the table name wc.
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.tables";
            case SINGLE_DAY_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.tables";
            case PASTI:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.pasti";
            case PASTI_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.pasti";
            case PASTIDETTAGLI:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.pastidettagli";
            case PASTIDETTAGLI_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.pastidettagli";
            case ARTICOLI:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.articoli";
            case ARTICOLI_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.articoli";
            case NOTE:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.note";
            case NOTE_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.note";
            case WEIGHT:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.weight";
            case WEIGHT_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.weight";
            case PERIOD:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.period";
            case PERIOD_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.period";
            case VOMIT:
                return "vnd.android.cursor.dir/vnd.misatra.health.contentprovider.vomit";
            case VOMIT_EDIT:
                return "vnd.android.cursor.item/vnd.misatra.health.contentprovider.vomit";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        long rowId;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri _uri;
        switch(uriMatcher.match(uri))
        {
            case ALL_DAYS:
                // db.insert returns -1 on failure and does not throw, so a failed insert returns
                // null without notifying observers.
                rowId = db.insert("wc", null, values);
                if (rowId == -1) return null;
                // Observers of the collection URI the caller passed are notified, not observers of
                // the new row's URI.
                getContext().getContentResolver().notifyChange(uri, null);
                // Built from the constant rather than the incoming uri, so any query string on the
                // caller's URI is not carried into the result.
                _uri = Uri.parse(CONTENT_URI + "/" + rowId);
                break;
            case PASTI:
                rowId = db.insert("pasti", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_PASTI + "/" + rowId);
                break;
            case PASTIDETTAGLI:
                rowId = db.insert("pastidettagli", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_PASTIDETTAGLI + "/" + rowId);
                break;
            case ARTICOLI:
                rowId = db.insert("articles", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_ARTICOLI + "/" + rowId);
                break;
            case NOTE:
                rowId = db.insert("note", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_NOTE + "/" + rowId);
                break;
            case PERIOD:
                rowId = db.insert("period", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_PERIOD + "/" + rowId);
                break;
            case VOMIT:
                rowId = db.insert("vomit", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_VOMIT + "/" + rowId);
                break;
            case WEIGHT:
                rowId = db.insert("weight", null, values);
                if (rowId == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                _uri = Uri.parse(CONTENT_URI_WEIGHT + "/" + rowId);
                break;
            // Single-row codes land here too, as well as unregistered URIs.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return _uri;
    }

    /**
     * Collection URIs delete whatever the caller's selection matches, and a null selection makes
     * SQLiteDatabase.delete remove every row of the table. Single-row URIs delete the row with
     * that _id, narrowed further by the selection when one is given. Each matched case notifies
     * observers of the passed URI even when no row was removed, and the number of deleted rows is
     * returned.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch(uriMatcher.match(uri))
        {
            case ALL_DAYS:
                // delete matching rows
                count = db.delete("wc", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // The id variable declared in this case is in scope for the whole switch body, so
            // later single-row cases assign the same variable; moving or removing this case would
            // leave them without a declaration.
            case SINGLE_DAY_EDIT:
                // delete selected row
                String id = uri.getPathSegments().get(1);
                // For id 7 and selection "date<?" the clause becomes _id=7 AND (date<?); an empty
                // or null selection leaves just _id=7. The parentheses keep an OR inside the
                // selection from escaping the _id restriction, and selectionArgs fill only
                // placeholders in the selection since the id is inlined as digits.
                count = db.delete("wc", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case PASTI:
                // delete matching rows
                count = db.delete("pasti", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case PASTI_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("pasti", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case PASTIDETTAGLI:
                // delete matching rows
                count = db.delete("pastidettagli", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case PASTIDETTAGLI_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("pastidettagli", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ARTICOLI:
                // delete matching rows
                count = db.delete("articles", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case ARTICOLI_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("articles", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTE:
                // delete matching rows
                count = db.delete("note", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTE_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("note", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case PERIOD:
                // delete matching rows
                count = db.delete("period", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case PERIOD_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("period", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case VOMIT:
                // delete matching rows
                count = db.delete("vomit", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case VOMIT_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("vomit", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case WEIGHT:
                // delete matching rows
                count = db.delete("weight", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case WEIGHT_EDIT:
                // delete selected row
                id = uri.getPathSegments().get(1);
                count = db.delete("weight", BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Reached only for unregistered URIs; every registered code, collection and
            // single-row, is handled above.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return count;
    }

    /**
     * Mirrors delete: collection URIs update the rows the selection matches, single-row URIs
     * update the row with that _id ANDed with any selection, and values holds the new column
     * values. Unlike insert and delete, notification is sent once after the switch, so it also
     * goes out when zero rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch(uriMatcher.match(uri))
        {
            case ALL_DAYS:
                // A null selection here updates every row of wc.
                count = db.update("wc", values, selection, selectionArgs);
               break;
            case SINGLE_DAY_EDIT:
                // Declared in this first single-row case; the switch body is one scope, so the
                // later single-row cases assign this same variable, and moving or removing this
                // case would leave them without a declaration.
                String id = uri.getPathSegments().get(1);
                // Same clause construction as delete, e.g. tables/3 with selection "name=?"
                // updates wc where _id=3 AND (name=?).
                count = db.update("wc", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case PASTI:
                count = db.update("pasti", values, selection, selectionArgs);
                break;
            case PASTI_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("pasti", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case PASTIDETTAGLI:
                count = db.update("pastidettagli", values, selection, selectionArgs);
                break;
            case PASTIDETTAGLI_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("pastidettagli", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case ARTICOLI:
                count = db.update("articles", values, selection, selectionArgs);
                break;
            case ARTICOLI_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("articles", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case NOTE:
                count = db.update("note", values, selection, selectionArgs);
                break;
            case NOTE_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("note", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case PERIOD:
                count = db.update("period", values, selection, selectionArgs);
                break;
            case PERIOD_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("period", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case VOMIT:
                count = db.update("vomit", values, selection, selectionArgs);
                break;
            case VOMIT_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("vomit", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case WEIGHT:
                count = db.update("weight", values, selection, selectionArgs);
                break;
            case WEIGHT_EDIT:
                id = uri.getPathSegments().get(1);
                count = db.update("weight", values, BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            // Throwing here also skips the notification below, so unregistered URIs never notify.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // notify the registered content observers of a change
        getContext().getContentResolver().notifyChange(uri, null);

        // The row count reported by SQLiteDatabase.update, returned as is even when it is zero.
        return count;
    }
}
