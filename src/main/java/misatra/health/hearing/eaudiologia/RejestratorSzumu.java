/*
 * Tracks ambient noise during a test and grades the listening conditions. Each aktualizujRozklady
 * call adds one sample to two histograms: one of the background level, and one of the background
 * level minus the estimated own-noise level. obliczParametry turns each histogram into a mean and
 * three percentile levels for podajParamSzumu. podajKlaseSzumu compares running averages from the
 * parent class against two pairs of thresholds, which are kept in SharedPreferences and loaded by
 * wczytajProgiSzumu or refreshed from the server in the background. The histograms are carried
 * across recreation in a Bundle.
 */
package misatra.health.hearing.eaudiologia;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;

import misatra.health.hearing.eaudiologia.baza.BazaDanychSerwer;

public class RejestratorSzumu extends RejestratorDzwieku {
	
	/**
	 * Acceptable and alarm limits for one quantity, stored under keys made of kluczTrzon plus a
	 * fixed suffix, e.g. "ProgiSzumuTla" + "WartAlarmowa".
	 */
	public static class ProgiSzumu {
		/**
		 * Both current limits stay 0.0f until wczytaj or the server load sets them.
		 */
		public float wartAlarmowa;
		public float wartDopuszczalna;
		
		public float domyslnaWartDopuszczalna;
		public float domyslnaWartAlarmowa;
		
		public final String KLUCZPOSTFIX_WARTALARMOWA = "WartAlarmowa";
		public final String KLUCZPOSTFIX_WARTDOPUSZCZALNA = "WartDomyslna";
		public String kluczTrzon;
		
		public ProgiSzumu(float _domyslnaWartDopuszczalna, float _domyslnaWartAlarmowa, String trzon) {
			domyslnaWartDopuszczalna = _domyslnaWartDopuszczalna;
			domyslnaWartAlarmowa = _domyslnaWartAlarmowa;
			kluczTrzon = trzon;
		}
		
		/**
		 * A missing key falls back to the default given to the constructor.
		 */
		public void wczytaj (Context context) {
			SharedPreferences wlasciwosci = BadanieSluchu.podajWlasciwosci(context);
			wartDopuszczalna = wlasciwosci.getFloat(kluczTrzon + KLUCZPOSTFIX_WARTDOPUSZCZALNA, domyslnaWartDopuszczalna);
			wartAlarmowa = wlasciwosci.getFloat(kluczTrzon + KLUCZPOSTFIX_WARTALARMOWA, domyslnaWartAlarmowa);
		}
		public void zapisz (Context context) {
			SharedPreferences.Editor wlasciwoscie = BadanieSluchu.podajWlasciwosci(context).edit();
			wlasciwoscie.putFloat(kluczTrzon + KLUCZPOSTFIX_WARTDOPUSZCZALNA, wartDopuszczalna);
			wlasciwoscie.putFloat(kluczTrzon + KLUCZPOSTFIX_WARTALARMOWA, wartAlarmowa);
			wlasciwoscie.commit();
		}
	}
	protected ProgiSzumu progiRoznicySzumu;
	protected ProgiSzumu progiSzumuTla;
	
	public RejestratorSzumu(AudioManager managerAudio) {
		super(managerAudio);
		// Constructor order is acceptable then alarm: the difference limits are 3 and 6, the
		// background limits 30 and 40.
		progiRoznicySzumu = new ProgiSzumu(3,6,"ProgiRoznicySzumu");
		progiSzumuTla = new ProgiSzumu(30,40,"ProgiSzumuTla");
	}
	
	/**
	 * Either quantity under a limit is enough to lower the class. With the defaults, background 35
	 * and difference 5 miss both acceptable limits (30, 3), but 35 is under the alarm limit 40, so
	 * the result is 1.
	 */
	public int podajKlaseSzumu() {
		double szumTla = podajSredniaKroczacaSzumuTla();
		double roznica = szumTla - podajSredniaKroczacaEstymSzumuWlasnego();
		if (szumTla < progiSzumuTla.wartDopuszczalna || roznica < progiRoznicySzumu.wartDopuszczalna) {
			return 0;	// dobre warunki
		} else if (szumTla < progiSzumuTla.wartAlarmowa || roznica < progiRoznicySzumu.wartAlarmowa) {
			return 1;	// umiarkowane warunki
		} else {
			return 2;	// dużo warunków alarmowych
		}
	}
	/**
	 * Each sample stands for one interval, so the sample count times the interval length gives the
	 * duration; e.g. 600 samples at 0.5 give 300.
	 */
	public double podajCzasRejestracji() {
		return rozkladRoznicySzumu.podajLiczbeElem() * podajDlugoscInterwalu();
	}
	public static class ParamSzumu {
		public double laeq;
		public double laf10;
		public double laf50;
		public double laf90;
		public double ldeq;
		public double ldf10;
		public double ldf50;
		public double ldf90;
		public double czasRejestracji;
	}
	/**
	 * Element 0 of each array is the mean; elements 1 to 3 go to the *10, *50 and *90 fields.
	 * Returns null while either histogram is empty.
	 */
	public ParamSzumu podajParamSzumu() {
		Double[] szumTla = rozkladSzumuTla.obliczParametry();
		Double[] szumWlasny = rozkladRoznicySzumu.obliczParametry();
		if (szumTla != null && szumWlasny != null) {
			ParamSzumu paramSzumu = new ParamSzumu();
			paramSzumu.laeq = szumTla[0];
			paramSzumu.laf10 = szumTla[1];
			paramSzumu.laf50 = szumTla[2];
			paramSzumu.laf90 = szumTla[3];
			paramSzumu.ldeq = szumWlasny[0];
			paramSzumu.ldf10 = szumWlasny[1];
			paramSzumu.ldf50 = szumWlasny[2];
			paramSzumu.ldf90 = szumWlasny[3];
			paramSzumu.czasRejestracji = podajCzasRejestracji();
			return paramSzumu;
		}
		else {
			return null;
		}
	}
	public void wczytajProgiSzumu (Context context) {
		progiSzumuTla.wczytaj(context);
		progiRoznicySzumu.wczytaj(context);
	}
	/**
	 * The server fills both threshold objects on an AsyncTask thread, and they are then written to
	 * preferences. If the load throws, saving is skipped and the exception is only printed.
	 */
	public void wczytajProgiSzumuAsynchronicznieZBazyDanych(final Context context) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					BazaDanychSerwer bazaDanychSerwer = new BazaDanychSerwer(context);
					bazaDanychSerwer.wczytajProgiSzumuTla(progiSzumuTla, progiRoznicySzumu);
					progiSzumuTla.zapisz(context);
					progiRoznicySzumu.zapisz (context);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Counts per fixed-width bin from min to max, with (max-min)/ziarno + 1 bins.
	 */
	public static class RozkladSzumu {
		public int[] rozklad;
		public double ziarno;	// krok między poziomami szumu, np rozkład szumu %% = [0,1,2,...,100] ma ziarno = 1
		public int min;
		public int max;	// zakres poziomów szumu (min, max)
		
		protected String klucz;
		
		public void zapisz(Bundle stanInstancji) {
			stanInstancji.putIntArray(klucz, rozklad);
		}
		/**
		 * A bundle without this key leaves the current counts as they are.
		 */
		public void wczytaj(Bundle stanInstancji) {
			if (stanInstancji.getIntArray(klucz) != null) {
				rozklad = stanInstancji.getIntArray(klucz);		
			}
		}
				
		public int podajZakresInd() {
			return (int)((max-min)/ziarno);
		}
		/**
		 * Subtracts min, clamps to the range and truncates. In the background histogram, 55.7 goes
		 * to bin 35, 150 to the last bin 100 and 10 to bin 0.
		 */
		public int podajInd(double wartSzumu) {
			int indElem = (int)(Math.max(Math.min(wartSzumu-min, max-min)/ziarno, 0.0));
			return indElem;
		}
		
		public RozkladSzumu(int minSzumu, int maxSzumu, double ziarnoSzumu, String nazwaKlucza) {
			min = minSzumu;
			max = maxSzumu;
			ziarno = ziarnoSzumu;
			rozklad = new int[podajZakresInd()+1];
			klucz = nazwaKlucza;
		}
		public void uaktualnij(double wartSzumu) {
			rozklad[podajInd(wartSzumu)]++;
		}
		public int podajLiczbeElem() {
			int suma = 0;
			for (int wart : rozklad) {
				suma += wart;
			}
			return suma;
		}
		/**
		 * Builds cumulative counts and returns null when the total is zero. Otherwise it returns
		 * the mean and, for 10%, 50% and 90%, the highest bin level whose cumulative count stays
		 * below that share, with bin j at level (min+j)*ziarno. Example: 5 samples in bin 30 and 5
		 * in bin 40 of the background histogram give {55, 59, 49, 49}.
		 */
		public Double[] obliczParametry() {
			int[] cdf = new int[rozklad.length];
			cdf[0] = rozklad[0];
			for (int i = 1; i < cdf.length; i++) {
				cdf[i] = cdf[i-1] + rozklad[i];
			}
			if (cdf[cdf.length-1] > 0) {
				double srednia = 0.0;
				for (int i = 0; i < rozklad.length; i++) {
					srednia += (min + i) * ziarno * rozklad[i];
				}
				double ilosc = cdf[cdf.length-1];	// całkowita liczba elementow
				srednia /= ilosc;
				// Each level starts at bin 0, and the scan from bin 1 can only raise it.
				double l10 = min*ziarno;
				double l50 = min*ziarno;
				double l90 = min*ziarno;
				// największy poziom, poniżej którego leży mniej niż 10%, 50% i 90% próbek
				for (int j = 1; j < cdf.length; j++) {
					if (cdf[j] < 0.1*ilosc) {
						l10 = (min + j)*ziarno;
					}
					if (cdf[j] < 0.5*ilosc) {
						l50 = (min + j)*ziarno;
					}
					if (cdf[j] < 0.9*ilosc) {
						l90 = (min + j)*ziarno;
					}
				}
				// L10 is the level exceeded by 10% of the samples, i.e. the 90th percentile.
				return new Double[] {srednia,l90,l50,l10};
			} else {
				return null;
			}
		}
	}
	/**
	 * The difference histogram spans 0 to 20 in steps of 0.1 (201 bins); the background one spans
	 * 20 to 120 in steps of 1 (101 bins).
	 */
	protected RozkladSzumu rozkladRoznicySzumu = new RozkladSzumu(0,20,0.1,"RozkladRoznicySzumu");
	protected RozkladSzumu rozkladSzumuTla = new RozkladSzumu(20,120,1.0,"RozkladSzumuTla");

    public void wczytajRozkladySzumu(Bundle bundle) {
        rozkladSzumuTla.wczytaj(bundle);
        rozkladRoznicySzumu.wczytaj(bundle);
    }
    public void zapiszRozkladySzumu(Bundle bundle) {
        rozkladSzumuTla.zapisz(bundle);
        rozkladRoznicySzumu.zapisz(bundle);
    }

	/**
	 * Every call adds exactly one count to each histogram.
	 */
	@Override
	protected void aktualizujRozklady() {
		double szTla = podajChwilowySzumTla();
		double szWlasny = podajChwilowyEstymSzumWlasny();
		double roznica = szTla - szWlasny;
		rozkladSzumuTla.uaktualnij(szTla);
		rozkladRoznicySzumu.uaktualnij(roznica);
	}
}
