package misatra.health.hearing;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class BazaDanychSerwer  {
	protected String host, path;
	protected int port;
	public BazaDanychSerwer(String host, int port, String path) {
		this.host = host;
		this.port = port;
		this.path = path;
	}
	private HttpURLConnection utworzPolaczenieZSerwerem()
			throws MalformedURLException, IOException {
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
			oos.close();
			InputStream is = conn.getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			ArrayList<ArrayList<Object>> answer = (ArrayList<ArrayList<Object>>) ois.readObject();
			ois.close();
			is.close();
			return answer;
		}
		catch(Exception e) {
			e.printStackTrace();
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
		return res == null || res.size() <= 0 || res.get(0).size() <= 0 ? null : res.get(0).get(0);
	}
}
