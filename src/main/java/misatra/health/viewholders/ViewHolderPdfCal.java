/*
 * Caches one report row: six text views (data, urgenza, odore, note, forma, consistenza), a color
 * image and two checkboxes (galleggia, sangue), each found once by id so binding code can set them
 * without new lookups.
 */
package misatra.health.viewholders;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderPdfCal extends RecyclerView.ViewHolder {
    public TextView textView_data;
    public TextView textView_urgenza;
    public TextView textView_odore;
    public TextView textView_note;
    public TextView textView_forma;
    public TextView textView_consistenza;
    public View mainView;
    public ImageView imageView_color;
    public AppCompatCheckBox checkBox_galleggia;
    public AppCompatCheckBox checkBox_sangue;



    /**
     * Every id must exist in the row layout. A missing one leaves its field null, and later access
     * throws NullPointerException.
     */
    public ViewHolderPdfCal(View view) {
        super(view);
        textView_data = view.findViewById(R.id.textview_data);
        textView_urgenza = view.findViewById(R.id.textview_urgenza);
        textView_odore = view.findViewById(R.id.textview_odore);
        textView_note = view.findViewById(R.id.textview_note);
        textView_forma = view.findViewById(R.id.textview_forma);
        textView_consistenza = view.findViewById(R.id.textview_consistenza);
        mainView = view;
        imageView_color = view.findViewById(R.id.imageview_color);
        checkBox_galleggia = view.findViewById(R.id.checkbox_galleggia);
        checkBox_sangue = view.findViewById(R.id.checkbox_sangue);
    }
    /**
     * Cancels a running view animation on the row root.
     */
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
