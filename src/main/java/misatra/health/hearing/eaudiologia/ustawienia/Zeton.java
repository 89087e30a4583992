package misatra.health.hearing.eaudiologia.ustawienia;

import java.util.zip.CRC32;

/**
 * Klasa generująca żeton na podstawie identyfikatora użytkownika.
 */
public class Zeton {

	/** Stała dołączana do identyfikatora przy generowaniu żetonu. */
	private static String STALA = "eaudiologia";
	
	/**
	 * Generuje żeton.
	 * 
	 * @param user Identyfikator użytkownika
	 * @return Wygenerowany żeton
	 */
	public static String wygeneruj(String user) {
    	if (user == null) return null;
    	else {
    		CRC32 crc = new CRC32();
    		crc.update( new StringBuilder(user + STALA).reverse().toString().getBytes());
    		return String.valueOf( crc.getValue() );
    	}
	}
	
}
