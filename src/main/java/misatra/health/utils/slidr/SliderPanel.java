package misatra.health.utils.slidr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The panel Slidr wraps a screen's content in. A horizontal drag that starts at the configured
 * edge moves the content with the finger; released past a quarter of the width, or flung away from
 * the edge, the content slides out and the listener hears onClosed, otherwise it slides back and
 * the listener hears onOpened. Only horizontal slides are made: from the right edge for RIGHT,
 * from the left edge for every other position. A null config means the defaults.
 */
public class SliderPanel extends FrameLayout {

    public interface OnPanelSlideListener {
        void onStateChanged(int state);

        void onClosed();

        void onOpened();

        void onSlideChange(float percent);
    }

    private final View decorView;
    private final SlidrConfig config;
    // 1 slides to the right from the left edge, -1 to the left from the right edge.
    private final int direction;
    private final Paint scrimPaint = new Paint();
    private ViewDragHelper dragHelper;
    private OnPanelSlideListener listener;
    private boolean locked;

    /** decorView is the content the caller adds to this panel. */
    public SliderPanel(Context context, View decorView, SlidrConfig config) {
        super(context);
        this.decorView = decorView;
        this.config = config != null ? config : new SlidrConfig.Builder().build();
        direction = this.config.getPosition() == SlidrPosition.RIGHT ? -1 : 1;
        setWillNotDraw(false);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == SliderPanel.this.decorView && dragHelper.isEdgeTouched(
                        direction > 0 ? ViewDragHelper.EDGE_LEFT : ViewDragHelper.EDGE_RIGHT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return direction > 0 ? Math.max(0, Math.min(left, getWidth())) : Math.max(-getWidth(), Math.min(left, 0));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (listener != null)
                    listener.onSlideChange(Math.abs(left) / (float) getWidth());
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                float away = xvel * direction;
                float fling = 400 * getResources().getDisplayMetrics().density;
                boolean close = away > fling || (away > -fling && Math.abs(releasedChild.getLeft()) > getWidth() / 4);
                dragHelper.settleCapturedViewAt(close ? direction * getWidth() : 0, releasedChild.getTop());
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (listener == null)
                    return;
                listener.onStateChanged(state);
                if (state == ViewDragHelper.STATE_IDLE) {
                    if (SliderPanel.this.decorView.getLeft() == 0)
                        listener.onOpened();
                    else
                        listener.onClosed();
                }
            }
        });
    }

    public void setOnPanelSlideListener(OnPanelSlideListener listener) {
        this.listener = listener;
    }

    public void lock() {
        dragHelper.abort();
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * Called when a slide popped one back stack entry instead of closing the screen: the content
     * that remains comes back into place.
     */
    public void remNumber() {
        decorView.offsetLeftAndRight(-decorView.getLeft());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked)
            return false;
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    /** Darkens the strip the content has uncovered, fading out as the slide goes on. */
    @Override
    protected void onDraw(Canvas canvas) {
        float percent = Math.abs(decorView.getLeft()) / (float) getWidth();
        scrimPaint.setColor(Color.argb((int) (255 * config.getScrimStartAlpha() * (1 - percent)), 0, 0, 0));
        if (direction > 0)
            canvas.drawRect(0, 0, decorView.getLeft(), getHeight(), scrimPaint);
        else
            canvas.drawRect(decorView.getRight(), 0, getWidth(), getHeight(), scrimPaint);
    }
}
