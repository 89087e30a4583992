/*
 * Caches a row's root view with its name and rating text views, each looked up once by id.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderIntolleranzeAllergie extends RecyclerView.ViewHolder {
    public TextView textView_name;
    public TextView textView_rating;
    public View mainView;


    public ViewHolderIntolleranzeAllergie(View view) {
        super(view);
        // findViewById returns null if the inflated layout lacks an id, and later use of that
        // field then throws.
        textView_rating = view.findViewById(R.id.rating);
        textView_name = view.findViewById(R.id.name);
        mainView = view;
    }
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
