/*
 * A minimal row holder that caches the root view and its single name text view.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderSimpleTextView extends RecyclerView.ViewHolder{
    public TextView textView_name;
    public View mainView;


    public ViewHolderSimpleTextView(View view) {
        super(view);
        textView_name = view.findViewById(R.id.name);
        mainView = view;
    }
    /**
     * Cancels any running view animation on the row root.
     */
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
