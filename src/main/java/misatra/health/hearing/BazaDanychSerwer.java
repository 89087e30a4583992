/*
 * Sends a database procedure call to a servlet over HTTP and reads back a table of rows, both as
 * serialized Java objects. wykonajProcBazy opens a new connection for each call, writes the
 * argument array, then reads the reply, accepting only class names from KLASY_ODPOWIEDZI.
 * pobierzWartosc reduces that table to its first cell. Any failure is printed and rethrown as a
 * bare IOException, and the connection is disconnected whether or not the call succeeds.
 */
package misatra.health.hearing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BazaDanychSerwer  {
	/** The classes a server reply is made of: rows of numbers, text, booleans and times. Nothing else is read. */
	private static final List<String> KLASY_ODPOWIEDZI = Arrays.asList("java.util.ArrayList", "java.lang.Number",
			"java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
			"java.math.BigDecimal", "java.math.BigInteger", "[B", "java.lang.Boolean", "java.lang.String", "java.util.Date",
			"java.sql.Timestamp", "java.sql.Date");
	protected String host, path;
	protected int port;
	public BazaDanychSerwer(String host, int port, String path) {
		this.host = host;
		this.port = port;
		this.path = path;
	}
	private HttpURLConnection utworzPolaczenieZSerwerem()
			throws MalformedURLException, IOException {
		// The servlet name "baza_danych" is fixed; only host, port and path come from the
		// constructor.
		URL url = new URL(Adres.podajAdresSerwleta(host, port, path, "baza_danych"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}
	@SuppressWarnings("unchecked")
	public ArrayList<ArrayList<Object>> wykonajProcBazy(Object... otp)
			throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = utworzPolaczenieZSerwerem();
			ObjectOutputStream oos = new ObjectOutputStream(conn.getOutputStream());
			oos.writeObject(otp);
			oos.flush();
			// Closing the output stream completes the request body, so this must happen before
			// getInputStream, which waits for the response.
			oos.close();
			InputStream is = conn.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Array classes are checked by their descriptor name, so byte[] passes as "[B"
					// while any other array or class fails readObject with InvalidClassException.
					if (!KLASY_ODPOWIEDZI.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "not part of a server reply");
					return super.resolveClass(desc);
				}
			};
			// The cast is unchecked, so the element types inside the rows are not verified here.
			ArrayList<ArrayList<Object>> answer = (ArrayList<ArrayList<Object>>) ois.readObject();
			ois.close();
			is.close();
			return answer;
		}
		catch(Exception e) {
			e.printStackTrace();
			// The original exception is only printed, so callers see an IOException without a
			// cause.
			throw new IOException();
		}
		finally {
			if (conn != null) conn.disconnect();
		}
	}
	/**
	 * Zwraca wartosc pierwszego rzedu 
	 * uzyskanego z serwera po wykonaniu procedury bazy danych
	 * @param otp - parametry procedury 
	 * 			(nazwa procedury oraz argumenty swoidcie dobrane 
	 * 			do konkretnej procedury)
	 * @return - wartosc pierwsza uzyskana z wykonania
	 * 			 procedury
	 * @throws IOException
	 */
	public Object pobierzWartosc(Object... otp) 
			throws IOException { 
		ArrayList<ArrayList<Object>> res = wykonajProcBazy(otp);
		// Returns null for a null reply, no rows, or an empty first row; for [[5, "x"], [7]] it
		// returns 5.
		return res == null || res.size() <= 0 || res.get(0).size() <= 0 ? null : res.get(0).get(0);
	}
}
