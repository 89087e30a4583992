package misatra.health.hearing;

/**
 * Pomocnicze zawarto¶æ statyczna okre¶laj±ca budowê adresu do wywo³ania serwletów.
 */
public class Adres
{
	/**
	 * Zwraca adres serwletu wraz z parametrami stanu, akcji i parametru.
	 * 
	 * @param serwer nazwa serwera
	 * @param port port
	 * @param kontekst nazwa kontekstu - po nim zawsze doklejany jest slash i nazwa serwletu
	 * @param serwlet nazwa serwletu
	 * @param stan symbol zdefiniowanego stanu
	 * @param akcja symbol zdefiniowanej akcji
	 * @param param parametr
	 */
	public static String podajAdres(String serwer, Integer port, String kontekst, String serwlet, String stan, String akcja, String param)
	{
		String s = ""; 

		// With a null server the result is a relative path such as "/serwlet", because the
		// protocol is added only together with a server name.
		s += serwer==null?"":(PROTOKOL + serwer);
		s += (port==null || port==80 || port==443)?"":(":" + port);
		s += kontekst==null?"":kontekst;
		s += "/";
		s += serwlet;
		// The "?" is added only when at least one of stan, akcja or param is set, so a bare
		// servlet address has no empty query.
		s += (stan==null && akcja==null && param==null)?"":"?";
		// Each parameter appends "&amp;" only when a later one is non-null, so there is never a
		// trailing separator; stan=a with param=p gives "?stan=a&amp;param=p".
		s += stan==null?"":("stan="+stan+((akcja==null && param==null)?"":"&amp;"));
		s += akcja==null?"":("akcja="+akcja+((param==null)?"":"&amp;"));
		s += (param==null)?"":("param="+param);
		
		return s;
	}
	
	/**
	 * Zwraca adres zasobu na serwerze z okre¶lonego serwletu.
	 * 
	 * @param serwer nazwa serwera
	 * @param port port
	 * @param kontekst nazwa kontekstu bez slasha
	 * @param serwlet nazwa serwletu
	 * @return adres zasobu albo null dla nieznanego serwletu
	 */
	public static String podajAdresSerwleta(String serwer, int port, String kontekst, String serwlet)
	{
		// With no server the address falls back to localhost and the context is dropped.
		if (serwer==null || serwer.equals(""))
		{
			serwer = "localhost";
			kontekst = "";
		}
		
		String s = PROTOKOL+serwer+((port==80 || port==443 || port==-1)?"":(":" + port))+kontekst+"/servlet";
		
		if (SERWLET_PDF.equals(serwlet))
		{
			s += "/wynik.pdf";
		}
		else if (	(SERWLET_IMG_AUDIOMETRIATONALNA.equals(serwlet)) ||
					(SERWLET_IMG_AUDIOMETRIABEKESYEGO.equals(serwlet)) ||
					(SERWLET_IMG_POZIOMDYSKOMFORTOWEGOSLYSZENIA.equals(serwlet)) ||
					(SERWLET_IMG_TESTWYROWNANIAGLOSNOSCI.equals(serwlet)) ||
					(SERWLET_IMG_AUDIOMETRIAMOWY.equals(serwlet)) ||
					(SERWLET_IMG_AUDIOMETRIAMOWYWSZUMIE.equals(serwlet)))
		{			
			// The query separator is the HTML entity "&amp;", so this address is meant for
			// embedding in markup, not for a direct HTTP request.
			s += "/wynik.png?test="+serwlet+"&amp;k=f0f5f9";
		}
		else if (SERWLET_BAZADANYCH.equals(serwlet))
		{
			s += "/baza";
		}
		else if (SERWLET_MASKER.equals(serwlet))
		{
			s += "/masker/";
		}
		else
			s = null;
	
		return s;
	}
		
	/**
	 * Zwraca adres bazdowy zasobów dla s³ów.
	 * 
	 * @param serwer nazwa serwera
	 * @param port port
	 * @param kontekst nazwa kontekstu zakonczona slashem
	 */
	public static String podajBazeAdresuSlow(String serwer, int port, String kontekst)	
	{
		if (serwer==null || serwer.equals(""))
		{
			serwer = "localhost";
			kontekst = "/";
		}
		
		return PROTOKOL+serwer+((port==80 || port==443 || port==-1)?"":(":" + port))+kontekst+"sound/slowa/";
	}
	
	public static String podajBazeAdresuCyfr(String serwer, int port, String kontekst)	
	{
		if (serwer==null || serwer.equals(""))
		{
			serwer = "localhost";
			kontekst = "/";
		}
		
		return PROTOKOL+serwer+((port==80 || port==443 || port==-1)?"":(":" + port))+kontekst+"sound/cyfry/";
	}

	public static String podajBazeAdresuWzorcowSzumu(String serwer, int port, String kontekst, boolean poprawna)	
	{
		if (serwer==null || serwer.equals(""))
		{
			serwer = "localhost";
			kontekst = "/";
		}
		
		// Unlike the sibling methods, a null or empty context becomes "/" here, so the path never
		// glues the host to "sound".
		if (kontekst==null || kontekst.equals(""))
			kontekst = "/";
		
		return PROTOKOL+serwer+((port==80 || port==443 || port==-1)?"":(":" + port))+kontekst+(poprawna?"sound/wzorce/":"sound/wzorce2/");
	}
	
	public static String podajAdresSlowa(String serwer, int port, String kontekst, int pierwsza, int druga)
	{
		// Both numbers are zero-padded to two digits, e.g. 3 and 12 give "03_12.mp3"; values of
		// 100 or more are not cut.
		return podajBazeAdresuSlow(serwer, port, kontekst) +(pierwsza<=9?"0":"")+Integer.valueOf(pierwsza).toString()+
					  "_" +(druga <=9?"0":"")+Integer.valueOf(druga ).toString()+".mp3";
	}
	
	public static String podajAdresCyfry(String serwer, int port, String kontekst, int cyfra)
	{
		return podajBazeAdresuCyfr(serwer, port, kontekst) + 
			   Integer.valueOf(cyfra).toString()+
			   ".mp3";
	}

	/**
	 * Scheme, host and port of the hearing server. The JVM system property misatra.health.hearingServer
	 * points the module at another server (the stand-in in stubs/server).
	 */
	public static final java.net.URI SERWER = java.net.URI.create(System.getProperty("misatra.health.hearingServer", "https://sync.hearing-tests.example"));
	public static final String PROTOKOL = SERWER.getScheme() + "://";
	public static final String SERWLET_IMG_AUDIOMETRIATONALNA = "audiometria_tonalna";
  	public static final String SERWLET_IMG_AUDIOMETRIABEKESYEGO = "audiometria_bekesyego";
  	public static final String SERWLET_IMG_POZIOMDYSKOMFORTOWEGOSLYSZENIA = "poziom_dyskomfortowego_slyszenia";
  	public static final String SERWLET_IMG_TESTWYROWNANIAGLOSNOSCI = "test_wyrownania_glosnosci";
  	public static final String SERWLET_IMG_AUDIOMETRIAMOWY = "audiometria_mowy";
  	public static final String SERWLET_IMG_AUDIOMETRIAMOWYWSZUMIE = "audiometria_mowy_w_szumie";
  	public static final String SERWLET_PDF = "pdf";
  	public static final String SERWLET_MASKER = "masker";
  	public static final String SERWLET_BAZADANYCH = "baza_danych";
}
