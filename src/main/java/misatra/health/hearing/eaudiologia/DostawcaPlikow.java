/*
 * Serves files from the app's private files directory to other apps as read-only content, and
 * writes and prunes the audiogram images it serves. podajPlik resolves each URI path inside that
 * directory and is used by both openFile and query. query returns a one-row cursor with the
 * display name and size, which is what receivers usually ask for. Insert, update and delete change
 * nothing. zapiszObraz saves a bitmap under a given name after removing audiogram files older than
 * LICZBA_PRZECHOWYWANYCH_DNI days.
 */
package misatra.health.hearing.eaudiologia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Date;

public class DostawcaPlikow extends ContentProvider {

    /**
     * Age limit in days used by usunStarePliki; being public and non-final, other code can change
     * it at runtime.
     */
    public static int LICZBA_PRZECHOWYWANYCH_DNI = 7;
	public static Uri CONTENT_URI = Uri.parse("content://misatra.health.files/");
	
	private static final String[] OPENABLE_PROJECTION = new String[] 
	{
		OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
	};

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// The MIME type is guessed from the file extension alone, for example a name ending in
		// ".png" gives "image/png"; an unknown extension gives null.
		return URLConnection.guessContentTypeFromName(uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	protected String getFileName(Uri uri) {
		return uri.getLastPathSegment();
	}
	
	/**
	 * Returns 0 when the path resolves outside the directory or cannot be resolved; for a missing
	 * file File.length also gives 0.
	 */
	protected long getFileSize(Uri uri) {
		File temp;
		try {
			temp = podajPlik(uri);
		} catch (IOException e) {
			return 0;
		}
		if (temp == null)
			return 0;
		return temp.length();
	}

	private File podajPlik(Uri uri) throws IOException {
		// Both paths are made canonical so that ".." segments and symlinks are resolved before the
		// prefix check. For example "/../shared_prefs/x" resolves outside the directory and yields
		// null.
		File katalog = getContext().getFilesDir().getCanonicalFile();
		File plik = new File (katalog, uri.getPath()).getCanonicalFile();
		if (!plik.getPath().startsWith(katalog.getPath() + File.separator))
			return null;
		return plik;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A null projection means the two OpenableColumns, name and size.
		if (projection == null)
			projection = OPENABLE_PROJECTION;
		
		MatrixCursor cursor = new MatrixCursor(projection, 1);
		
		MatrixCursor.RowBuilder rowBuilder = cursor.newRow();
		
		for (String column : projection)
		{
			if (OpenableColumns.DISPLAY_NAME.equals(column))
				rowBuilder.add(getFileName(uri));
			else if (OpenableColumns.SIZE.equals(column))
				rowBuilder.add(getFileSize(uri));
			else
				rowBuilder.add(null);
		}
		
		return cursor;
	}
	

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		File temp;
		try {
			temp = podajPlik(uri);
		} catch (IOException e) {
			throw new FileNotFoundException (uri.getPath());
		}
		if (temp != null && temp.exists())
			return ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_ONLY);
		throw new FileNotFoundException (uri.getPath());
	}
	
	public static void zapiszObraz (Context kontekst, Bitmap obraz,
			Bitmap.CompressFormat format, String nazwaPliku)
	{ 	
		// Old images are pruned before each save, so the directory does not grow with every share.
		usunStarePliki(kontekst);
		java.io.FileOutputStream obrazOutputStream = null;
		try 
		{
			obrazOutputStream = new java.io.FileOutputStream(new File (kontekst.getFilesDir(), nazwaPliku));	 
			// The quality value 90 applies only to lossy formats such as JPEG; PNG ignores it. Any
			// failure is printed and swallowed, so the caller is not told that the write failed.
			obraz.compress(format, 90, obrazOutputStream);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{ 
			try
			{  
				if (obrazOutputStream != null)
					obrazOutputStream.close();  
			} 
			catch (IOException e1)  
			{  
				e1.printStackTrace();
			} 
		}	
	}


	/**
	 * Usuwanie plikow, ktore przechowywane sa dluzej niz LICZBA_PRZECHOWYWANYCH_DNI
	 */
	public static void usunStarePliki (Context kontekst) {
		File dir = kontekst.getFilesDir();
		File[] pliki = dir.listFiles();

		// Seven days is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. listFiles()
		// returns null if the directory cannot be listed. Only the audiogram images written for
		// sharing and printing are pruned; the logo and other files stay.
		for (int i = 0; i < pliki.length; i++)
			if (pliki[i].getName().startsWith("audiogram_") && pliki[i].lastModified() < (new Date()).getTime() - LICZBA_PRZECHOWYWANYCH_DNI*24*60*60*1000)
				pliki[i].delete();
	}
	
}
