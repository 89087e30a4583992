/*
 * Drives a tone test over two pages (0 and 1) of points, one per frequency index: the current
 * point's frequency and level are played through the generator with optional masking, levels are
 * clamped and stored in dane.krzywaProgowa, and confirming a point sets dane.przebadano and moves
 * on to the next unset point. Point changes, taps, drags and flings all end in przesun, which
 * locks motion to one axis, interpolates the sliding value and calls aggiornare. Handler tasks
 * repeat it every 40 ms, either as a uniform slide from startSliding or as a decaying fling. The
 * shared sliding state is set by startSliding or iniziaAMuoverti and released by
 * interrompiMovimento. The nested data class adds per-point elapsed time and wired-headset flags,
 * and their pipe-separated form.
 */
package misatra.health.hearing.klient;

import android.app.Service;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;

import misatra.health.hearing.Audiogram;
import misatra.health.hearing.AudiogramTonalny;
import misatra.health.hearing.Grafica;
import misatra.health.hearing.PodsluchAudiogramu;
import misatra.health.hearing.Rect;
import misatra.health.hearing.Strumenti;
import misatra.health.hearing.eaudiologia.BadanieSluchu;

import java.util.Date;

public class AudiometriaTonalna extends AudiogramTonalny {

	/**
	 * May be null; every sound call below is guarded, so the grid still works without audio.
	 */
	protected GeneratoreSonoro generatoreSonoro = null;
	/**
	 * Read only by playTone; when false the masking argument is -100 whatever the tone level.
	 */
	protected boolean maskingEnabled = true;
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this object; every posted motion and fade task runs there and touches the fields without
	 * locking.
	 */
	protected Handler handler = new Handler();
	/* Cattura stato del punto scivolante */
	private float velocitaX;
	/**
	 * velocitaX and this hold the per-tick step in index units and level units; computeVelocity
	 * zeroes them below MIN_PREDKOSC, and both motion loops stop on zero.
	 */
	private float velocitaY;
	/**
	 * Sign from -signum(velocitaY) in startSliding; 0 hides the arrow, and ±1 mirrors the polygon
	 * in drawArrow.
	 */
	private float zwrotStrzalki;
	/**
	 * Runs from 1 down to 0; ArrowFadeTask removes 0.2 per tick, and drawArrow whitens the colour
	 * by 1 minus this.
	 */
	private float intensywonscStrzalki;
	/**
	 * Target page, index and level of a startSliding run, already normalized onto the two-page
	 * ring.
	 */
	private int stronaKonPrzesuwania;
	private int indKonPrzesuwania;
	private int natKonPrzesuwania;
	/**
	 * Part of scrollY beyond the target scroll of the sliding value; przesun adds it back, and
	 * UniformMotionTask shrinks it to zero.
	 */
	private float przesuwYRoznica;
	private float predkoscPrzesuwYRoznica;
	/**
	 * Written into dane.przebadano after a vertical move changes the stored level, because
	 * clampThreshold has just cleared it.
	 */
	private boolean czyPrzebadanoPoPrzesunieciu = false;
	/**
	 * Lets rozpocznijWymazywanieStrzalki start at most one fade chain; ustalStrzalke clears it,
	 * ending a chain after its pending tick.
	 */
	private boolean wTrakcieWymazywaniaStrzalki = false;
	private boolean drawBars = true;
	/**
	 * 25 per second matches the 40 ms delay used by both motion loops.
	 */
	public static final int CZEST_ODSWIEZANIA_HZ=25;
	/**
	 * Limit below which computeVelocity zeroes a velocity (index units for X, steps for Y), and
	 * the per-tick fraction startSliding uses.
	 */
	public static final float MIN_PREDKOSC=0.21F;

	@Override
	public DatiZKontrolaBadania getDati()
		{
		// Throws ClassCastException if dane holds another Dati type.
		return (DatiZKontrolaBadania)dane;
		}
	
	// ---------------------------------------------------------------------------------------

	public AudiometriaTonalna(GeneratoreSonoro generatoreSonoro) {
		this.generatoreSonoro = generatoreSonoro;
	}

	public void pronto(DatiZKontrolaBadania d) {
		if (generatoreSonoro != null) {
			generatoreSonoro.ustalOkresStym(0.5);
			generatoreSonoro.impostaModulazioni(true);
			generatoreSonoro.impostaPeriodoModulazione(0.5);
			generatoreSonoro.pronto();
		}

		ustalRodzajePkt(AudiogramTonalny.TipoPunto.puntoCerchio, AudiogramTonalny.TipoPunto.puntoX);
		// ustalDane must come before the automatic move, which reads dane.przebadano and
		// dane.krzywaProgowa at the current point.
		ustalDane(d);
		if (!eProvaFinita())
			cambioDiFrequenzaAutomatico();
		playTone();
	}

	public void start() {
		if (generatoreSonoro != null)
			generatoreSonoro.start();
		if (dane != null)
			{
			// An already running timer is kept, since the checkpoint is only set when it is zero.
			getDati().rozpocznijPomiarCzasuBadania();
			}
	}

	public void stop() {
		if (generatoreSonoro != null)
			generatoreSonoro.stop();
		if (dane != null)
			{
			// Charges the time since the last checkpoint to the current point before timing stops;
			// the reverse order would drop that interval.
			getDati().uaktualnijParamKontrolne(aktIndeks,aktStrona);
			getDati().przerwijPomiarCzasuBadania();
			}
	}

	public void determinaRumoreMascheramento(boolean b) {
		maskingEnabled = b;
	}

	@Override
	public Audiogram ustalUkrywanieWynikow(boolean b) {
		super.ustalUkrywanieWynikow(b);
		// podajDocelowyPrzesuwY depends on resultsHidden, so sliding to the current point at its
		// own level animates scrollY to the new target.
		startSliding(aktStrona, aktIndeks, dane.krzywaProgowa[aktStrona][aktIndeks], dane.przebadano[aktStrona][aktIndeks]);
		return this;
	}

	protected int maxLoudness(float frequency) {
		// Rounds the generator maximum down to a multiple of the step, e.g. 87 with step 5 gives
		// floor(17.4)*5 = 85; with no generator the ceiling is 0.
		int scatto = podajSkokNatezenia();
		if (generatoreSonoro != null)
			return (int) Math.floor(generatoreSonoro.podajMaxGlosnosc(frequency) / scatto) * scatto;
		else
			return 0;
	}

	public void impostaTestato(boolean b, boolean aggiornaGrafica) {
		// Comparing eProvaFinita before and after means listeners get zakonczonoBadanie only on
		// the change to finished, not on repeated calls.
		boolean provaFinitaPrima = eProvaFinita();
		dane.przebadano[aktStrona][aktIndeks] = b;
		boolean provaFinitaDopo = eProvaFinita();
		if (provaFinitaPrima == false && provaFinitaDopo == true) {
			if (generatoreSonoro != null)
				generatoreSonoro.stop();
			if (dane != null)
				{
				getDati().uaktualnijParamKontrolne(aktIndeks,aktStrona);
				getDati().przerwijPomiarCzasuBadania();
				}
			for (PodsluchAudiogramu l : listeners)
				l.zakonczonoBadanie(this);
		}
	}

	protected void clampThreshold(int ind, int strona, int remap) {
		int minLoudness = minLoudness(dane.czestotliwosci[ind]);
		int maxLoudness = maxLoudness(dane.czestotliwosci[ind]);
		// Only requests above the ceiling set fuoriPortata; a request below minLoudness is raised
		// silently.
		dane.fuoriPortata[strona][ind] = (maxLoudness < remap);
		// A stored level that actually changes loses its przebadano flag; e.g. min -20 and max 85:
		// remap 90 stores 85 with fuoriPortata set, remap -25 stores -20.
		if (dane.krzywaProgowa[strona][ind] != Math.min(Math.max(minLoudness, remap), maxLoudness)) {
			dane.krzywaProgowa[strona][ind] = Math.min(Math.max(minLoudness, remap), maxLoudness);
			dane.przebadano[strona][ind] = false;
		}
	}

	@Override
	public void disegnaAudiogramma(Grafica dr) {
		/* Aggiorna parametri fade */
		if (dane != null && dane.krzywaProgowa != null && aktIndeks != -1) {
			// Idle uses the stored level; a drag or slide uses the moving value.
			float livAtt = !dragging && !animating ? dane.krzywaProgowa[aktStrona][aktIndeks] : wartoscSuwaka;
			float deltaY = halfSteps - livAtt / podajSkokNatezenia();
			if (deltaY == 0)
				alpha = resultsHidden ? 0 : 1;
			else
				alpha = Math.max(0, 1 - Math.abs(scrollY) / Math.abs(deltaY));
		}
		/* Disegna il resto */
		super.disegnaAudiogramma(dr);
		// Drawn after the base so the arrow lies on top.
		drawArrow(dr);
	}

	protected void drawArrow(Grafica dr) {
		if (resultsHidden && przesunietyWPionie && zwrotStrzalki != 0 && intensywonscStrzalki != 0) {
			float centerX = podajWspXZWart(dane.czestotliwosci[aktIndeks]);
			float centerY = podajWspYZWart(!dragging && !animating ? dane.krzywaProgowa[aktStrona][aktIndeks] : wartoscSuwaka);
			// The arrow sits one point size off the point, on the side given by zwrotStrzalki;
			// multiplying the lengths by it mirrors the shape.
			centerY -= zwrotStrzalki * rozmiarPtk;
			float footLength = zwrotStrzalki * 1.5f * rozmiarPtk;
			float footWidth = zwrotStrzalki * 2.0f * rozmiarPtk;
			int color = aktStrona == 0 ? kolorLewy : kolorPrawy;
			// Blends each 8-bit channel (alpha, red, green, blue) toward white by 1 - intensity
			// and ORs them back; intensity 1 keeps the colour, 0.5 lands halfway.
			color = interpolaColore(color, Color.WHITE, 1 - intensywonscStrzalki, 24) | interpolaColore(color, Color.WHITE, 1 - intensywonscStrzalki, 16) | interpolaColore(color, Color.WHITE, 1 - intensywonscStrzalki, 8) | interpolaColore(color, Color.WHITE, 1 - intensywonscStrzalki, 0);
			dr.impostaColore(color);
			// Eight vertices trace a tip, two head corners and a shaft footLength/3 wide, ending
			// on the tip again to close the outline.
			dr.wypelnijWielokat(new float[] { centerX, centerX + footLength / 2, centerX + footLength / 6, centerX + footLength / 6, centerX - footLength / 6, centerX - footLength / 6, centerX - footLength / 2, centerX }, new float[] { centerY - footWidth, centerY - footWidth + footLength / 2, centerY - footWidth + footLength / 2, centerY - footWidth + footWidth, centerY - footWidth + footWidth, centerY - footWidth + footLength / 2, centerY - footWidth + footLength / 2, centerY - footWidth });
		}
	}

	protected void playTone() {
		if (generatoreSonoro != null) {
			Integer f = podajAktCzestotliwosc();
			Integer l = podajAktNatezenie();
			// Without a current frequency or level, every level argument is -100, the value used
			// below for an unused channel.
			if (f == null || l == null) {
				generatoreSonoro.odtworzTonISzum(1000, 1000, -100, -100, -100, -100);
				return;
			}
			// Masking only above 40: 60 when the level is above 60 and the frequency is at most
			// FREQDIVISIONEAUDIOGRAMMA, otherwise 40; e.g. level 70 at a low frequency gives 60,
			// level 50 gives 40, level 40 gives -100.
			int volumeMascheramento = (maskingEnabled && l > 40 ? (l > 60 && f <= FREQDIVISIONEAUDIOGRAMMA ? 60 : 40) : -100);
			// Page 0 sends the tone in the third argument and masking in the sixth; page 1 uses
			// the fourth and fifth.
			if (aktStrona == 0)
				generatoreSonoro.odtworzTonISzum(f, f, l, -100, -100, volumeMascheramento);
			else
				generatoreSonoro.odtworzTonISzum(f, f, -100, l, volumeMascheramento, -100);
		}
	}

	// ---------------------------------------------------------------------------------------

	public void aggiornare(int ind, int strona, int remap) {
		// Clamping first lets the tone play at the stored, clamped level.
		clampThreshold(ind, strona, remap);
		aggiornare(ind, strona);
	}

	public void aggiornare(int ind, int strona) {
		// Out-of-range targets are ignored without error.
		if (ind >= 0 && ind < dane.czestotliwosci.length && strona >= 0 && strona <= 2) {
			// Time is charged to the point being left, before the indices change.
			getDati().uaktualnijParamKontrolne(aktIndeks,aktStrona);
			aktIndeks = ind;
			aktStrona = strona;
			playTone();
			disegnaDiNuovo();
		}
	}

	/**
	 * Visits indices from podajPoczInd down to 0, then from podajPoczInd+1 up to the last, then
	 * back to the start; e.g. with 8 frequencies and start 3: 3,2,1,0,4,5,6,7,3. If the start is
	 * the last index, 0 returns straight to it.
	 */
	private int ustalNastIndCzestotliwosci(int indCorrente) {
		int indIniziale = podajPoczInd();
		if (indCorrente > 0 && indCorrente <= indIniziale)
			return indCorrente - 1;
		else if (indCorrente == 0) {
			int ind = indIniziale + 1;
			return (int) (ind < dane.czestotliwosci.length ? ind : podajPoczInd());
		} else if (indIniziale < indCorrente && indCorrente < dane.czestotliwosci.length - 1)
			return indCorrente + 1;
		else
			return podajPoczInd();
	}

	public void cambioDiFrequenzaAutomatico() {
		System.out.println("aktInd: " + aktIndeks);
		System.out.println("aktStrona: " + aktStrona);
		System.out.println("dati è null: " + (dane == null));
		System.out.println("dati.przebadano è null: " + (dane.przebadano == null));
		System.out.println("dati.testati[strona][ind]: " + (dane.przebadano[aktStrona][aktIndeks]));
		int ind = aktIndeks;
		int startInd = aktIndeks;
		int strona = aktStrona;
		int startStrona = aktStrona;
		boolean isFirst = true;
		// The first pass leaves the start point alone; later passes advance while the candidate is
		// set in przebadano, toggling the page whenever the order wraps to podajPoczInd. With the
		// check after the loop, at most ten steps are taken.
		for (int i = 0; i < 10; i++) {
			if (!(ind == startInd && strona == startStrona && isFirst) && (dane != null && dane.przebadano != null && dane.przebadano[strona][ind])) {
				ind = ustalNastIndCzestotliwosci(ind);
				if (ind == podajPoczInd()) {
					strona++;
					strona %= 2;
				}
			}
			isFirst = false;
		}
		// E.g. start (0,3) set and (0,2) unset: the second pass moves to (0,2), which then stays.
		if (dane != null && dane.przebadano != null && dane.przebadano[strona][ind]) {
			ind = ustalNastIndCzestotliwosci(ind);
			if (ind == podajPoczInd()) {
				strona++;
				strona %= 2;
			}
		}
		if (dane != null && dane.krzywaProgowa != null) {
			// The current point's level is carried as the target level, so only the position
			// moves.
			startSliding(strona, ind, dane.krzywaProgowa[aktStrona][aktIndeks], false);
		}
	}

	public void zatwierdzProg() {
		impostaTestato(true, true);
		if (!eProvaFinita())
			cambioDiFrequenzaAutomatico();
	}

	private float podajDocelowyPrzesuwY(float liv) {
		// Target vertical scroll for a level: 0 when results are shown, otherwise liv in steps
		// minus halfSteps; e.g. halfSteps 12, step 5 and level 30 give -6.
		return (resultsHidden ? -halfSteps + liv / podajSkokNatezenia() : 0);
	}

	public void zmienStrone(boolean analizzaDx) {
		int newStrona = (analizzaDx ? 0 : 1);
		if (newStrona != getPaginaCorrente()) {
			aggiornare(getIndiceAttuale(), newStrona);
			// Snaps the scroll to the new point's target instead of animating; przesun then acts
			// only if a drag or slide is in progress.
			scrollY = podajDocelowyPrzesuwY(dane.krzywaProgowa[aktStrona][aktIndeks]);
			przesun(aktStrona, aktIndeks, dane.krzywaProgowa[aktStrona][aktIndeks]);
		}
	}

	public boolean cambiaIntensitaDelSuono(boolean aumentare) {
		int level = dane.krzywaProgowa[aktStrona][aktIndeks] + (aumentare ? podajSkokNatezenia() : -podajSkokNatezenia());
		int minLoudness = minLoudness(dane.czestotliwosci[aktIndeks]);
		int maxLoudness = maxLoudness(dane.czestotliwosci[aktIndeks]);
		// A step past either bound stores the clamped level, confirms the point and returns true;
		// e.g. 85 + 5 with a ceiling of 85 stores 85 and sets fuoriPortata.
		if (level < minLoudness || maxLoudness < level) {
			aggiornare(aktIndeks, aktStrona, level);
			zatwierdzProg();
			return true;
		} else {
			// Inside the range the level slides, and true here sets the point's flag once przesun
			// stores the new level.
			startSliding(aktStrona, aktIndeks, level, true);
			return false;
		}
	}

	public void cambiaFrequenza(boolean aumentare) {
		// Index -1 or the array length is passed as is; startSliding wraps it onto the other page.
		startSliding(aktStrona, aktIndeks + (aumentare ? 1 : -1), dane.krzywaProgowa[aktStrona][aktIndeks], false);
	}

	public void selezionaPunto(int x, int y) {
		if (dane != null && dane.czestotliwosci != null && dane.krzywaProgowa != null && dane.fuoriPortata != null) {
			int strona = aktStrona;
			boolean trovato = false;
			// Searches the current page first, then the other.
			for (int i = 0; i < 2; i++, strona++, strona %= 2) {
				if (trovato == false) {
					for (int j = 0; j < dane.czestotliwosci.length; j++) {
						// Only points whose interpolateLevel equals scrollX are hit-tested.
						if (interpolateLevel(j) == scrollX) {
							// The hit box is a square two point sizes wide, centred on the point.
							Rect r = new Rect(podajWspXZWart(dane.czestotliwosci[j]) - (int) rozmiarPtk, podajWspYZWart(dane.krzywaProgowa[strona][j]) - (int) rozmiarPtk, (int) rozmiarPtk * 2, (int) rozmiarPtk * 2);
							if (r.zawiera(x, y)) {
								if (j != aktIndeks || strona != aktStrona)
									aggiornare(j, strona);
								trovato = true;
							}
						}
					}
				}
			}
		}
	}

	// ----------------------------A utilità per la scivolamento punto
	// ---------------------------------------------------------------------------------------

	public void iniziaAMuoverti(boolean aPartDaPrima) {
		// When the scroll is not at rest for the current point, a slide back there replaces the
		// drag.
		if (scrollY != podajDocelowyPrzesuwY(dane.krzywaProgowa[aktStrona][aktIndeks])) {
			startSliding(aktStrona, aktIndeks, dane.krzywaProgowa[aktStrona][aktIndeks], dane.przebadano[aktStrona][aktIndeks]);
			return;
		}

		dragging = true;
		animating = false;

		// Resetting the axis lock lets the first przesun choose the direction.
		przesunietyWPionie = przesunietyWPoziomie = false;
		wartoscSuwaka = dane.krzywaProgowa[aktStrona][aktIndeks];
		pozycjaSuwaka = aktIndeks;

		pokazAktywnyPunkt = false;
		showSlidingPoint = true;
		czyPrzebadanoPoPrzesunieciu = aPartDaPrima;
	}

	public int normalizujStrone(int st, float ind) {
		// Treats both pages as one ring of 2L positions, with page borders halfway between the
		// last and first index; e.g. with L 8, index -1 or 8 on page 0 both give page 1.
		float nuovInd = (float) (ind + (double) dane.czestotliwosci.length * (2 + st) + .5);
		int nuovStrona = (int) (((float) nuovInd) / dane.czestotliwosci.length);
		return (nuovStrona % 2);
	}

	public float normalizujInd(int st, float ind) {
		// Pairs with normalizujStrone: on page 0, -1 becomes 7 and 7.6 becomes -0.4, so positions
		// run from -0.5 up to L-0.5.
		float nuovInd = (float) (ind + (double) dane.czestotliwosci.length * st + .5);
		while (nuovInd < 0)
			nuovInd += dane.czestotliwosci.length;
		return nuovInd % dane.czestotliwosci.length - .5f;
	}

	public void przesun(int st, float ind, float livEff) {
		if ((dragging || animating) && aktIndeks != -1) {
			// Horizontal locks if not already vertical and there is X velocity or the position is
			// over 0.1 from aktIndeks; vertical then needs Y velocity, a scroll offset, or a level
			// over 0.1 step away. Once one is set the other stays false.
			przesunietyWPoziomie |= !przesunietyWPionie && (velocitaX != 0 || !(Math.abs(aktIndeks - (ind % dane.czestotliwosci.length)) <= 0.1)) == true;
			przesunietyWPionie |= !przesunietyWPoziomie && (velocitaY != 0 || przesuwYRoznica != 0 || !(Math.abs((dane.krzywaProgowa[aktStrona][aktIndeks] - livEff) / podajSkokNatezenia()) <= 0.1)) == true;
			if (przesunietyWPoziomie) {
				float newInd;
				int strona = normalizujStrone(st, ind);
				newInd = normalizujInd(st, ind);
				int indNatur = Math.round(newInd);
				pozycjaSuwaka = newInd;
				if (pozycjaSuwaka < 0) {
					wartoscSuwaka = dane.krzywaProgowa[strona][0];
				} else if (dane.czestotliwosci.length - 1 < pozycjaSuwaka) {
					wartoscSuwaka = dane.krzywaProgowa[strona][dane.czestotliwosci.length - 1];
				} else {
					int indSx = (int) Math.floor(pozycjaSuwaka);
					int indDx = (int) Math.ceil(pozycjaSuwaka);
					int sx = dane.krzywaProgowa[strona][indSx];
					int dx = dane.krzywaProgowa[strona][indDx];
					// Linear blend of the two neighbours; e.g. position 2.25 between levels 20 and
					// 40 gives 25. Positions in the half step past either end take the end value.
					wartoscSuwaka = sx + (dx - sx) * (pozycjaSuwaka - indSx);
				}
				scrollX = interpolateLevel(pozycjaSuwaka);
				scrollY = przesuwYRoznica + podajDocelowyPrzesuwY(wartoscSuwaka);
				// Crossing a rounding border switches the current point, which replays the tone.
				if (indNatur == aktIndeks && strona == aktStrona)
					disegnaDiNuovo();
				else
					aggiornare(indNatur, strona);
			}
			if (przesunietyWPionie) {
				pozycjaSuwaka = aktIndeks;
				wartoscSuwaka = Math.min(Math.max(livEff, minLoudness(dane.czestotliwosci[aktIndeks])), maxLoudness(dane.czestotliwosci[aktIndeks]));
				scrollY = przesuwYRoznica + podajDocelowyPrzesuwY(wartoscSuwaka);
				drawBars = false;
				/* Ricalcola altezza pointer */
				int newLiv = Math.round(wartoscSuwaka / (float) podajSkokNatezenia()) * podajSkokNatezenia();
				if (newLiv != dane.krzywaProgowa[aktStrona][aktIndeks]) {
					aggiornare(aktIndeks, aktStrona, newLiv);
					// Must follow aggiornare, since clampThreshold clears the flag when the level
					// changes.
					dane.przebadano[aktStrona][aktIndeks] = czyPrzebadanoPoPrzesunieciu;
				} else
					disegnaDiNuovo();
			}
		}
	}

	@Override
	public void interrompiMovimento() {
		dragging = false;
		rozpocznijWymazywanieStrzalki();
		if (!animating) {
			// Zero input measures only the snap left toward the nearest grid index and level; with
			// nothing left on the locked axis the view settles at rest, otherwise a decaying
			// animation finishes the snap.
			computeVelocity(0, 0);
			if (!(velocitaX != 0 && !przesunietyWPionie) && !(velocitaY != 0 && !przesunietyWPoziomie)) {
				drawBars = true;
				pokazAktywnyPunkt = true;
				showSlidingPoint = false;
				scrollY = podajDocelowyPrzesuwY(dane.krzywaProgowa[aktStrona][aktIndeks]);
				scrollX = Audiogram.indexForFrequency(frequencie, splitFrequenza) * Math.round(podajPrzesuniecieZakresuCzest());
				disegnaDiNuovo();
				return;
			}
			kontynuujPrzesuwanieRuchemJednostajnieOpoznionym(velocitaX, velocitaY);
		}
	}

	// Animazione
	public void kontynuujPrzesuwanieRuchemJednostajnieOpoznionym(float vx, float vy) {
		// Ignored while any animation runs.
		if (animating == false) {
			velocitaX = vx;
			velocitaY = vy;
			animating = true;
			przesuwajAutomatycznieRuchemJednostajnieOpoznionym();
		}
	}

	protected void computeVelocity(float dx, float dy) {
		// Half the distance from the position to the grid index nearest twice the step ahead; e.g.
		// position 2.0 and dx 0.5 give 0.5, while 2.3 and dx 0 give -0.15, below MIN_PREDKOSC, so
		// 0.
		velocitaX = (Math.round(pozycjaSuwaka + dx * 2) - pozycjaSuwaka) / 2.0f;
		// Same for the level in whole steps; e.g. step 5, value 32.5, dy 0 gives (35-32.5)/2 =
		// 1.25, i.e. 0.25 step, kept.
		velocitaY = ((float) podajSkokNatezenia() * Math.round((wartoscSuwaka + dy * 2) / podajSkokNatezenia()) - wartoscSuwaka) / 2.0f;
		if (Math.abs(velocitaX) < MIN_PREDKOSC)
			velocitaX = 0;
		if (Math.abs(velocitaY) / podajSkokNatezenia() < MIN_PREDKOSC)
			velocitaY = 0;
	}

	class DelayedMotionTask implements Runnable {
		@Override
		public void run() {
			// Each tick re-aims at the grid, moves by the velocity and halves it, so velocities
			// soon fall under MIN_PREDKOSC.
			computeVelocity(velocitaX, velocitaY);
			przesun(aktStrona, pozycjaSuwaka + velocitaX, wartoscSuwaka + velocitaY);
			velocitaX /= 2;
			velocitaY /= 2;
			przesuwajAutomatycznieRuchemJednostajnieOpoznionym();
		}
	}

	public void przesuwajAutomatycznieRuchemJednostajnieOpoznionym() {
		if (!animating)
			return;
		// X velocity counts only without a vertical lock, and Y only without a horizontal lock.
		if (!(velocitaX != 0 && !przesunietyWPionie) && !(velocitaY != 0 && !przesunietyWPoziomie)) {
			animating = false;
			// animating is cleared first so interrompiMovimento takes its settle path.
			interrompiMovimento();
		} else
			handler.postDelayed(new DelayedMotionTask(), 40);

	}

	// Animazione

	protected void startSliding(int towardPage, int towardInd, int towardLiv, boolean aPartDaPrima) {
		if (!animating) {
			// A slide started during another keeps the moving position and only retargets.
			wartoscSuwaka = dane.krzywaProgowa[aktStrona][aktIndeks];
			pozycjaSuwaka = aktIndeks;
			przesunietyWPionie = przesunietyWPoziomie = false;
			pokazAktywnyPunkt = false;
			showSlidingPoint = true;
			czyPrzebadanoPoPrzesunieciu = aPartDaPrima;
		}
		stronaKonPrzesuwania = normalizujStrone(towardPage, towardInd);
		indKonPrzesuwania = (int) normalizujInd(towardPage, towardInd);
		natKonPrzesuwania = towardLiv;
		// MIN_PREDKOSC per tick toward the target index, halved when scrollX is off the target's
		// level. The sign flips for another page, so from index 7 on page 0 to index 3 on page 1
		// the move runs forward past the ring end. Same page and index gives 0.
		velocitaX = (towardPage != aktStrona || towardInd != pozycjaSuwaka ? (towardPage == aktStrona ? 1 : -1) * (0 < towardInd - pozycjaSuwaka ? 1 : -1) * MIN_PREDKOSC / (scrollX != interpolateLevel(indKonPrzesuwania) ? 2 : 1) : 0);
		// Fixed per-tick level step; e.g. 30 to 35 gives 1.05, about five ticks.
		velocitaY = (natKonPrzesuwania - wartoscSuwaka) * MIN_PREDKOSC;
		przesuwYRoznica = scrollY - podajDocelowyPrzesuwY(wartoscSuwaka);
		// The offset shrinks by 0.105 of its start value each tick, about ten ticks.
		predkoscPrzesuwYRoznica = przesuwYRoznica * MIN_PREDKOSC / 2;
		// A slide with no level change gives direction 0, so no arrow.
		ustalStrzalke(1, -(int) Math.signum(velocitaY));
		if (!animating) {
			animating = true;
			przesuwajAutomatycznieRuchemJednostajnym();
		}
	}

	class UniformMotionTask implements Runnable {
		@Override
		public void run() {
			// The step is clamped to the distance left, but on the wrong page the page difference
			// of 1 keeps the full step; przesun then normalizes the position onto the ring.
			float nwInd = pozycjaSuwaka + (int) Math.signum(velocitaX) * Math.min(Math.abs(velocitaX), Math.max(Math.abs(indKonPrzesuwania - normalizujInd(aktStrona, pozycjaSuwaka)), Math.abs(aktStrona - stronaKonPrzesuwania)));
			// Clamped so the level lands exactly on natKonPrzesuwania.
			float nwLiv = wartoscSuwaka + (int) Math.signum(natKonPrzesuwania - wartoscSuwaka) * Math.min(Math.abs(natKonPrzesuwania - wartoscSuwaka), Math.abs(velocitaY));
			przesuwYRoznica = przesuwYRoznica - (int) Math.signum(przesuwYRoznica) * Math.min(Math.abs(przesuwYRoznica), Math.abs(predkoscPrzesuwYRoznica));
			przesun(aktStrona, nwInd, nwLiv);
			przesuwajAutomatycznieRuchemJednostajnym();
		}
	}

	public void przesuwajAutomatycznieRuchemJednostajnym() {
		if (!animating)
			return;
		// Exact equality holds because both steps are clamped to the remainder; an axis also
		// counts as done with no velocity or when the other axis holds the lock.
		if ((pozycjaSuwaka == indKonPrzesuwania && aktStrona == stronaKonPrzesuwania || velocitaX == 0 || przesunietyWPionie) && (wartoscSuwaka == natKonPrzesuwania || velocitaY == 0 || przesunietyWPoziomie) && przesuwYRoznica == 0) {
			animating = false;
			interrompiMovimento();
		} else
			handler.postDelayed(new UniformMotionTask(), 40);
	}

	// ----------------------------Disegna
	// ---------------------------------------------------------------------------------------

	public void ustalStrzalke(float intensywonsc, float zwrot) {
		// Clearing the flag lets a later fade start.
		wTrakcieWymazywaniaStrzalki = false;
		this.intensywonscStrzalki = intensywonsc;
		this.zwrotStrzalki = zwrot;
	}

	public void rozpocznijWymazywanieStrzalki() {
		if (!wTrakcieWymazywaniaStrzalki) {
			wTrakcieWymazywaniaStrzalki = true;
			wymazujStrzalke();
		}
	}

	public void wymazujStrzalke() {
		if (wTrakcieWymazywaniaStrzalki && 0 < intensywonscStrzalki)
			handler.postDelayed(new ArrowFadeTask(), 20);
	}

	class ArrowFadeTask implements Runnable {
		@Override
		public void run() {
			// From 1 the arrow reaches 0 after about five 20 ms ticks, with a redraw on each tick
			// including the last.
			intensywonscStrzalki = Math.max(intensywonscStrzalki - 0.2f, 0);
			if (wTrakcieWymazywaniaStrzalki && 0 < intensywonscStrzalki)
				wymazujStrzalke();
			disegnaDiNuovo();
		}
	}

	// ---------------------------------------------------------------------------------------

	private int interpolaColore(int c0, int c1, float k, int bitsRotore) {
		// Shift then mask, so the alpha byte reads correctly even for a negative colour int.
		int v0 = (c0 >> bitsRotore) & 255;
		int v1 = (c1 >> bitsRotore) & 255;
		// Truncating blend; e.g. 64 toward 255 with k 0.5 gives 159.
		int vF = (int) (v0 + (v1 - v0) * k);
		return vF << bitsRotore;
	}

	protected int minLoudness(float frequency) {
		// One floor for every frequency; protected, so a subclass may override it, and every clamp
		// above calls this method.
		return -20;
	}
	
	// ---------------------------------------------------------------------------------------
	
	public static class DatiZKontrolaBadania extends AudiogramTonalny.Dati
		{

 		/**
 		 * Seconds spent per page and frequency index, summed by uaktualnijParamKontrolne.
 		 */
 		public double /* <- Strona */ /* <- Frequenza (indice) */ czas[][] = null;
 		/**
 		 * Wired-headset state last seen at each point.
 		 */
 		public boolean /* <- Strona */ /* <- Frequenza (indice) */ cuffia[][] = null;
 		
 		
 		/**
 		 * Wall-clock milliseconds of the last checkpoint; 0 means timing is stopped.
 		 */
 		private long ostatniMiedzyczas;
 		
 		public DatiZKontrolaBadania()
 			{
 			super();
 			}
 		
 		@Override
 		public void impostaValoriPredefiniti(int[] soglie)
 			{
 			super.impostaValoriPredefiniti(soglie);
 			// Sized from czestotliwosci after the base call has run.
 			czas = new double[2][];
 			cuffia = new boolean[2][];
 			czas[0] = new double[czestotliwosci.length];
 			czas[1] = new double[czestotliwosci.length];
 			cuffia[0] = new boolean[czestotliwosci.length];
 			cuffia[1] = new boolean[czestotliwosci.length];
 			}
 		
 		public void rozpocznijPomiarCzasuBadania()
 			{
 			// A running timer is not restarted, so repeated start calls lose no time.
 			if (ostatniMiedzyczas==0)
 				ostatniMiedzyczas=(new Date()).getTime();
 			}
 		
 		public void przerwijPomiarCzasuBadania()
 			{
 			// Time since the last checkpoint is dropped unless uaktualnijParamKontrolne ran first.
 			ostatniMiedzyczas=0;
 			}
 		
 		public void uaktualnijParamKontrolne(int indice,int pagina)
 			{
 			// Indices past the arrays return silently, leaving the checkpoint where it is.
 			if (czas==null || pagina>=czas.length || czas[pagina]==null || indice>=czas[pagina].length || cuffia==null || pagina>=cuffia.length || cuffia[pagina]==null || indice>=cuffia[pagina].length) return;
 			long aTempo=(new Date()).getTime();
 			if (ostatniMiedzyczas!=0)
 				{
 				// E.g. checkpoint 10000 ms and now 12500 ms adds 2.5 s and moves the checkpoint to
 				// 12500.
 				czas[pagina][indice]+=(double)(aTempo-ostatniMiedzyczas)/1000.0;
 				ostatniMiedzyczas=aTempo;
 				}
 			// The headset flag is recorded whether or not timing runs, whenever the static context
 			// exists.
 			if (BadanieSluchu.badanieSluchu!=null)
 				{
 				AudioManager manager=(AudioManager) BadanieSluchu.badanieSluchu.getSystemService(Service.AUDIO_SERVICE);
 				cuffia[pagina][indice]=manager.isWiredHeadsetOn();
 				}
 			}
 		
		public double podajSumarycznyCzasBadania()
			{
			double ilWyn=0;
			if (czas!=null)
				for (int j=0;j<czas.length;j++)
					if (czas[j]!=null) 
						for (double r:czas[j]) ilWyn+=r;
			// Includes the interval still running.
			if (ostatniMiedzyczas!=0) return ilWyn+(double)((new Date()).getTime()-ostatniMiedzyczas)/1000.0;
			return ilWyn;
			}

 		@Override
 		public boolean czyPoprawneDane()
 			{
 			// Data without the two time rows is rejected.
 			return super.czyPoprawneDane() && czas!=null && czas.length==2;
 			}
 		
 		public static DatiZKontrolaBadania Parsuj(String dati)
 			{
 			DatiZKontrolaBadania dataC=new DatiZKontrolaBadania();
 			// Returned even when parsing fails; czas is then null, so czyPoprawneDane reports
 			// false.
 			konwertujObjekt(dati,dataC);
 			return dataC;
 			}
 		
 		@Override
 		public String toString()
 			{
 			return konwertujDane(this);
 			}
 		
 		public static boolean konwertujObjekt(Object dati,DatiZKontrolaBadania dataC)
 			{
 			if (!Dati.konwertujObjekt(dati,dataC) || dati==null || dataC==null)
 				return false;
 			
 			// The pipe is escaped because split takes a regular expression; the base part must
 			// fill fields 0 to 6.
 			String[] par=dati.toString().split("\\|");
 			
 			try
 				{
 				dataC.czas=new double[2][];
 				dataC.cuffia=new boolean[2][];
 	 			dataC.czas[0]=Strumenti.konwertujDoTabDouble(par[7]);
 	 			dataC.czas[1]=Strumenti.konwertujDoTabDouble(par[8]);
 	 			dataC.cuffia[0]=Strumenti.konwertujDoTabBool(par[9]);
 	 			dataC.cuffia[1]=Strumenti.konwertujDoTabBool(par[10]);
 				return true;
 				}
 			catch (Exception ee)
 				{
 				// A short or malformed string, e.g. fewer than eleven fields, lands here and
 				// clears czas.
 				ee.printStackTrace();
 				dataC.czas=null;
 				return false;
 				}
 			}

 		public static String konwertujDane(DatiZKontrolaBadania dati)
 			{
 			String ris=convertireDati(dati);
 			// Appends the four extra fields in the order konwertujObjekt reads them back, times
 			// passed with the pattern #.##; returns null when the base string or the two time rows
 			// are missing.
 			if (ris!=null && dati!=null && dati.czas!=null && dati.czas.length==2)
 				return ris+"|"+
 				Strumenti.konwertujTabDouble(dati.czas[0],"#.##")+'|'+Strumenti.konwertujTabDouble(dati.czas[1],"#.##")+'|'+
 				Strumenti.konwertujTabBool(dati.cuffia[0])+'|'+Strumenti.konwertujTabBool(dati.cuffia[1]);
 			return null;
 			}
 		}
	}
