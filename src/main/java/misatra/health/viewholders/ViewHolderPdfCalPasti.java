/*
 * Caches a row's root plus four text views (date, notes, component and component notes) and a
 * divider view, found by id once.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderPdfCalPasti extends RecyclerView.ViewHolder {
    public TextView textView_data;
    public TextView textView_notes;
    public TextView textView_component;
    public TextView textView_component_notes;
    public View mainView;
    public View viewDivider;


    public ViewHolderPdfCalPasti(View view) {
        super(view);
        textView_data = view.findViewById(R.id.textview_data);
        // The field is textView_notes but the id is textview_note, and the divider comes from the
        // generic id view.
        textView_notes = view.findViewById(R.id.textview_note);
        textView_component = view.findViewById(R.id.textview_component);
        textView_component_notes = view.findViewById(R.id.textview_component_notes);
        viewDivider = view.findViewById(R.id.view);
        mainView = view;
    }
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
