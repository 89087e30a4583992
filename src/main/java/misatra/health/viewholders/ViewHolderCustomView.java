/*
 * Builds a foldable card row. For view type 0 it configures the FoldableLayout with cover and
 * detail layouts and a cover height, then caches the open button, on/off switch, name and duration
 * texts, and icon.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.utils.FoldableLayout;

public class ViewHolderCustomView extends RecyclerView.ViewHolder{
    public TextView textViewName;
    public TextView textViewDurata;
    public Button buttonOpen;
    public SwitchCompat  switchOnOff;
    public FoldableLayout foldableLayout;
    public View mainView;
    public ImageView imageView;

    public ViewHolderCustomView(int viewType, FoldableLayout view){
        super(view);
        // Any other viewType leaves every field null, so callers must check the type before
        // touching them.
        if (viewType == 0) {
            foldableLayout = view;
            // The lookups come after setupViews, so they search the layout as it stands once setup
            // has run.
            foldableLayout.setupViews(R.layout.foldable_card_cover, R.layout.foldable_card_detail, R.dimen.card_cover_height, itemView.getContext());
            buttonOpen = view.findViewById(R.id.button_open);
            textViewName = view.findViewById(R.id.textview_percorso);
            switchOnOff = view.findViewById(R.id.switch_onoff);
            textViewDurata = view.findViewById(R.id.textview_durata);
            imageView = view.findViewById(R.id.imageview_icon);
            mainView = view;
        }
    }

}
