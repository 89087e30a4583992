/*
 * Caches a calendar event row: its root, its name text, and the view_color child, stored in the
 * field named view.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderCalendarEvent extends RecyclerView.ViewHolder {
    public TextView textView_name;
    public View mainView;
    public View view;


    public ViewHolderCalendarEvent(View view) {
        super(view);
        textView_name = view.findViewById(R.id.name);
        mainView = view;
        // this.view is needed because the constructor parameter is also named view.
        this.view = view.findViewById(R.id.view_color);
    }
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
