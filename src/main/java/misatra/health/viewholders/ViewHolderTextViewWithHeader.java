/*
 * Extends the base row with categoria, sottocategoria and altrinomi text views and a danger image,
 * each found once by id after the superclass lookups.
 */
package misatra.health.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderTextViewWithHeader extends ViewHolderTextView {
    /**
     * textView_name and mainView redeclare and hide the superclass fields. Both constructors
     * assign the same views, so either copy refers to the same objects.
     */
    public TextView textView_name;
    public TextView textView_categoria;
    public TextView textView_sottocategoria;
    public TextView textView_nomialternativi;
    public ImageView imageView_danger;
    public View mainView;

    public ViewHolderTextViewWithHeader(View view) {
        super(view);
        textView_name = view.findViewById(R.id.name);
        textView_categoria = view.findViewById(R.id.categoria);
        textView_sottocategoria = view.findViewById(R.id.sottocategoria);
        textView_nomialternativi = view.findViewById(R.id.altrinomi);
        imageView_danger = view.findViewById(R.id.danger);
        mainView = view;
    }
    /**
     * Uses this class's mainView, which holds the same root as the hidden superclass field.
     */
    @Override
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
