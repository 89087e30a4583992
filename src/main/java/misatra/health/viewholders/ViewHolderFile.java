/*
 * Caches the views of one file row: the month image, date and time texts, file size, and open,
 * send and delete buttons, all found once by id in the constructor.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderFile extends RecyclerView.ViewHolder {
    public TextView textView_name;
    public TextView textView_name2;
    public TextView textView_filesize;
    public View mainView;
    public Button buttonOpen;
    public Button buttonSend;
    public Button buttonDelete;
    public ImageView imageview_month;


    public ViewHolderFile(View view) {
        super(view);
        imageview_month = view.findViewById(R.id.imageview_month);
        // The field names differ from the ids: textView_name holds the date view and
        // textView_name2 the time view.
        textView_name = view.findViewById(R.id.date);
        textView_name2 = view.findViewById(R.id.time);
        mainView = view;
        buttonOpen = view.findViewById(R.id.button_open);
        buttonSend = view.findViewById(R.id.button_send);
        buttonDelete = view.findViewById(R.id.button_erase);
        textView_filesize = view.findViewById(R.id.filesize);
    }
    /**
     * Stops any view animation on the row root.
     */
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
