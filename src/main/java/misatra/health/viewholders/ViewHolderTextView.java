/*
 * Caches a row's root, its name text and its month image. ViewHolderTextViewImageView and
 * ViewHolderTextViewWithHeader extend it with extra views.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderTextView extends RecyclerView.ViewHolder{
    public TextView textView_name;
    public View mainView;
    public ImageView imageview_month;


    public ViewHolderTextView(View view) {
        super(view);
        imageview_month = view.findViewById(R.id.imageview_month);
        textView_name = view.findViewById(R.id.name);
        mainView = view;
    }
    /**
     * Cancels a running animation on the root view; ViewHolderTextViewWithHeader overrides it.
     */
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
