package misatra.health.hearing;

/**
 * Prostokąt pozwalający sprawdzić, czy dany punkt leży w jego wnętrzu
 */
public class Rect {
	public float left, top, dx, dy;

	public Rect(final float dLeft, final float dTop, final float dWidth, final float dHeight) {
		this.left = dLeft;
		this.top = dTop;
		this.dx = dWidth;
		this.dy = dHeight;
	}

	/**
	 * The range is half-open: the left and top edges count as inside, the right and bottom edges
	 * do not. With zero or negative width or height, no point is inside.
	 */
	public boolean zawiera(float x, float y) {
		return (left <= x && x < left + dx && top <= y && y < top + dy);
	}
}
