package misatra.health.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A card that folds: a cover of fixed height with its detail under it. The detail starts folded
 * away, and a tap on the cover unfolds or folds it. setupViews takes two layout ids and the
 * cover height as a dimension id.
 */
public class FoldableLayout extends LinearLayout {

    public FoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setupViews(int coverLayout, int detailLayout, int coverHeight, Context context) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        View cover = inflater.inflate(coverLayout, this, false);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(coverHeight)));
        final View detail = inflater.inflate(detailLayout, this, false);
        detail.setVisibility(GONE);
        addView(detail);
        cover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detail.setVisibility(detail.getVisibility() == GONE ? VISIBLE : GONE);
            }
        });
    }
}
