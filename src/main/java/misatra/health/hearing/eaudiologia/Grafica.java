/*
 * Wraps an Android Canvas behind the app's drawing interface, with one shared Paint whose color,
 * font, stroke width and dash pattern stay set from call to call until changed. ustalPlotno must
 * supply the canvas before any drawing call, because the field starts out null. Each drawing
 * method sets its own fill or stroke style, so style setters only change color, font and line
 * settings. wytnij and usunWyciecie must be called in pairs, since one saves the canvas state and
 * the other restores it. Static helpers convert dp values and read screen, status-bar and
 * action-bar sizes.
 */
package misatra.health.hearing.eaudiologia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import misatra.health.R;

public class Grafica implements misatra.health.hearing.Grafica {

	public static final int TEKST_MALY = 14;
	public static final int TEKST_SREDNI = 18;
	public static final int TEXT_DUZY = 22;

	Canvas canvas;
	Context context;

	/**
	 * Shared by every drawing call, so a color, typeface, stroke or shader left set by one call
	 * also applies to the calls after it.
	 */
	Paint paint = new Paint();
	
	public Grafica(Context context) {
		this.context = context;
		paint.setAntiAlias(true);
	}

	public void ustalPlotno(Canvas canvas) {
		this.canvas = canvas;
	}
	
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to 160 dpi: at 320 dpi, 10 dp becomes 20 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}	

	@Override
	public int podajWysokoscCzcionki() {
		// top is negative (above the baseline) and bottom is positive (below it), so the result is
		// the height above the baseline minus the descent: top -20 and bottom 5 give 15.
		return (int) (-paint.getFontMetrics().top - paint.getFontMetrics().bottom);
	}

	@Override
	public int dareLunghezzaDelTesto(String text) {
		// The measured width is truncated to a whole pixel.
		return (int) paint.measureText(text);
	}


	@Override
	public void impostaColore(int color) {
		paint.setColor(color);
	}
	

	@Override
	public void impostaColore(float poziomCiemnosci, int color) {
		// Only the alpha byte (bits 24 to 31) is scaled and the RGB bits are kept: opaque 0xFF
		// with a factor of 0.5 becomes alpha 127.
		int odlegloscKoloruOdBialego = (color >> 24) & 0xFF;
		odlegloscKoloruOdBialego = (int) (odlegloscKoloruOdBialego * poziomCiemnosci);
		color = (color & 0x00FFFFFF) | (odlegloscKoloruOdBialego << 24);
		paint.setColor(color);
	}	

	/* (non-Javadoc)
	 * @see misatra.health.hearing.Grafica#ustalCzcionke(float)
	 */
	@Override
	public void ustalCzcionke(float rozmiarCzcionki) {
		paint.setTextSize(rozmiarCzcionki);
	}

	@Override
	public void impostaStileDelCarattere(boolean grubaCzcionka, boolean pochylaCzcionka) {
		// Bold uses both the bold typeface and fake-bold rendering; italic is simulated by a
		// horizontal skew of -0.25, reset to 0 when not wanted.
		paint.setTypeface(grubaCzcionka ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setFakeBoldText(grubaCzcionka);
		paint.setTextSkewX(pochylaCzcionka ? -((float) 0.25) : (float) 0.0);
	}

	@Override
	public void impostaLinee(float grubosc) {
		// The width is given in dp, converted to pixels and never thinner than 1 px; the dash
		// effect is cleared so a solid line follows any earlier dashed setting.
		float gr = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, grubosc, context.getResources().getDisplayMetrics());
		grubosc = Math.max(gr, 1);
		paint.setStrokeWidth(grubosc);
		paint.setPathEffect(null);
	}

	@Override
	public void impostaLinee(float grubosc, float[] linia) {
		// Must run before the dash is set, because the single-argument overload clears the path
		// effect; the round join and cap stay on the paint for later lines too.
		impostaLinee(grubosc);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// DashPathEffect(float[] intervals, float phase) ---- tzn. robi tablice interval naprzemianlegle to mala i duza linie i sprawia ze to ja rysuje
		paint.setPathEffect(new DashPathEffect(linia, 0));
	}

	@Override
	public void disegnaLinee(float x1, float y1, float x2, float y2) {
		// Each drawing method sets its own style because the Paint is shared with the fill
		// methods.
		paint.setStyle(Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
	
	/**
	 * Buduje sciezke z krzywych kwadratowych przechodzacych przez srodki odcinkow miedzy punktami
	 * i rysuje ja biezacym stylem pedzla.
	 * @param pktX tablica wspolrzednych x punktow krzywej
	 * @param pktY tablica wspolrzednych y punktow krzywej
	 */
	private void linieBeziera(float[] pktX, float[] pktY) {

		// Each interior point is a control point and each segment ends halfway to the next point:
		// (0,0), (10,10), (20,0) give a move to (0,0), a quad to (15,5), then a straight line to
		// (20,0). Empty arrays draw an empty path, and the shorter array sets the length.
		Path sciezka = new Path();
		if (pktX.length > 0 && pktY.length > 0)
			sciezka.moveTo(pktX[0], pktY[0]);
		for (int ii = 1; ii < pktX.length && ii < pktY.length; ii++) {
			if (ii < pktX.length - 1 && ii < pktY.length - 1)
				sciezka.quadTo(pktX[ii], pktY[ii], pktX[ii] / 2 + pktX[ii + 1] / 2, pktY[ii] / 2 + pktY[ii + 1] / 2);
			else
				sciezka.lineTo(pktX[ii], pktY[ii]);
		}
		canvas.drawPath(sciezka, paint);
	}
	/**
	 * 	rysuje krzywa beziera w kolorze ustawionym.
	 */
	@Override
	public void rysujLinieBeziera(float[] wspX, float[] wspY) {
		// The same path builder serves the filled variant; only the paint style differs.
		paint.setStyle(Style.STROKE);
		linieBeziera(wspX, wspY);
	}

	@Override
	public void rysujOwal(float x, float y, float w, float h) {
		// w and h are extents from (x, y), not a second corner.
		RectF ksztalt = new RectF(x, y, x + w, y + h);
		paint.setStyle(Style.STROKE);
		canvas.drawOval(ksztalt, paint);	
	}

	/* (non-Javadoc)
	 * @see misatra.health.hearing.Grafica#rysujTekst(java.lang.String, float, float)
	 */
	@Override
	public void rysujTekst(String text, float x, float y) {
		paint.setStyle(Style.FILL);
		canvas.drawText(text, x, y, paint);
	}
	
	/**
	 * Rysuje tekst w kolorze ustawionym i pod kontem <b>wzgledem</b> do współrzednych x i y,
	 * przy czym kąt mierzony jest w radianach i zliczany zgodnie ze wskazowkami zegara.
	 * @param text
	 * @param x
	 * @param y
	 * @param kat
	 */
	@Override
	public void rysujTekst(String text, float x, float y, double kat){
		canvas.save();
		// Radians become degrees (PI/2 gives 90) and rotation is about the text anchor; save and
		// restore keep the rotation from affecting later drawing.
		canvas.rotate((float) (kat * 180 / Math.PI), x, y);
		paint.setStyle(Style.FILL);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
			
		
	}

	@Override
	public void rysujTekst(String text, float x, float y, float szerokoscOgraniczenia, int kolorZanikania) {
		paint.setStyle(Style.FILL);
		// The fade is applied only when the text is wider than the limit: the gradient runs from
		// the current color to kolorZanikania over one font height ending at x plus the limit, and
		// CLAMP keeps the fade color beyond that point.
		if (szerokoscOgraniczenia < dareLunghezzaDelTesto(text)) {
			Shader shader = new LinearGradient(x + szerokoscOgraniczenia - podajWysokoscCzcionki(), 0, x
					+ szerokoscOgraniczenia, 0, paint.getColor(), kolorZanikania, TileMode.CLAMP);
			paint.setShader(shader);
		}
		canvas.drawText(text, x, y, paint);
		// Clearing the shader stops the gradient from tinting later drawing with the shared Paint.
		paint.setShader(null);
	}

	@Override
	public void rysujBitmape(Object bitmaa, float x, float y, float x2, float y2) {
		// The argument must be a Bitmap or the cast throws; the null source rectangle scales the
		// whole bitmap into the integer-truncated target.
		Bitmap bitmapka = (Bitmap) bitmaa;
		canvas.drawBitmap(bitmapka, null, new Rect((int)x, (int)y, (int)x2, (int)y2), paint);	
	}

	@Override
	public void riempiRettangolo(float x, float y, float w, float h) {
		paint.setStyle(Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}
	@Override
	public void wypelnijWielokat(float[] x, float[] y) {
		paint.setStyle(Style.FILL);
		Path sciezka = new Path();
		// At least one point is required, since index 0 is read without a check; close joins the
		// last point back to the first.
		sciezka.moveTo(x[0], y[0]);
		for (int ii = 1; ii < Math.min(x.length, y.length); ii++) {
			sciezka.lineTo(x[ii], y[ii]);
		}
		sciezka.close();
		canvas.drawPath(sciezka, paint);
		
	}

	@Override
	public void wypelnijLinieBeziera(float[] wspX, float[] wspY) {
		paint.setStyle(Style.FILL);
		linieBeziera(wspX, wspY);	
	}

	/* (non-Javadoc)
	 * @see misatra.health.hearing.Grafica#wytnij(float, float, float, float)
	 */
	@Override
	public void wytnij(float x, float y, float x2, float y2) {
		canvas.save();
		// DIFFERENCE excludes the rectangle, so later drawing skips that area until usunWyciecie
		// restores the state saved just above.
		canvas.clipRect(x, y, x2, y2, Op.DIFFERENCE);
	}
	/* (non-Javadoc)
	 * @see misatra.health.hearing.Grafica#usunWyciecie()
	 */
	@Override
	public void usunWyciecie() {
		canvas.restore();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int podajWysokoscEkranu(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Older platforms read the height directly; newer ones fill a Point with the display size
		// in pixels.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			return display.getHeight(); 
		} else {
			Point sizePoint = new Point();
			display.getSize(sizePoint);
			return sizePoint.y;
		}
	}
	
  protected static int getStatusBarHeight(Context context) {
      int result = 0;
      // Looks up the platform dimension by name and returns 0 when the resource id is not found.
      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0) {
          result = context.getResources().getDimensionPixelSize(resourceId);
      }
      return result;
  }

  protected static int getActionBarSize(Context context) {
  	  TypedValue typedValue = new TypedValue();
  	  // Returns 0 when the current theme does not resolve the action bar size attribute; otherwise
  	  // converts the dimension to pixels.
  	  if (context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
  	  {
  	 	   return TypedValue.complexToDimensionPixelSize(typedValue.data,
  	              context.getResources().getDisplayMetrics());
  	  }
  	  return 0;
  }
}
