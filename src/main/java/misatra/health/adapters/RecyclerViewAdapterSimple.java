/*
 * Shows a list of notions one per row, with the title parsed as HTML and drawn bold in dark red.
 */
package misatra.health.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.objects.Notion;
import misatra.health.viewholders.ViewHolderArticle;

import java.util.ArrayList;

public class RecyclerViewAdapterSimple extends RecyclerView.Adapter<ViewHolderArticle> {

    /**
     * Kept by reference, not copied, so getItemCount reads the caller's list as it is at the time
     * of the call.
     */
    ArrayList<Notion> notions;
    private int lastPosition = -1;
    Context context;


    public RecyclerViewAdapterSimple(Context context, ArrayList<Notion> notions) {
        this.notions = notions;
        this.context = context;
    }

    @Override
    public ViewHolderArticle onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_item_textview, viewGroup, false);
        return new ViewHolderArticle(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderArticle viewHolderArticle, int i) {


        // Html.fromHtml turns markup in the title into styled text, so a tag like <b> changes the
        // look instead of appearing literally.
        viewHolderArticle.textView_name.setText(  Html.fromHtml(notions.get(i).getTitle()) );
        // Typeface and colour are set on every bind, so recycled holders always end up with the
        // same style.
        viewHolderArticle.textView_name.setTypeface(null, Typeface.BOLD);
        viewHolderArticle.textView_name.setTextColor( ContextCompat.getColor(context, android.R.color.holo_red_dark) );

        viewHolderArticle.mainView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


            }
        });

    }



    @Override
    public int getItemCount() {
        // Follows the shared list, so a caller that changes it must notify the adapter for rows to
        // update.
        return notions.size() ;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderArticle holder) {
    }

}
