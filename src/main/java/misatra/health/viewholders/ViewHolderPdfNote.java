/*
 * Caches a row's root and two text views, textview_data and textview_dati, so binding avoids
 * repeated lookups.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderPdfNote extends RecyclerView.ViewHolder {
    public TextView textView_data;
    public TextView textView_dati;
    public View mainView;


    public ViewHolderPdfNote(View view) {
        super(view);
        textView_data = view.findViewById(R.id.textview_data);
        textView_dati = view.findViewById(R.id.textview_dati);
        mainView = view;
    }
    /**
     * Cancels any animation on the row root so a recycled row starts clean.
     */
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
