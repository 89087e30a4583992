/*
 * Renders a copied list of strings as HTML-formatted text rows, choosing the fromHtml overload
 * that fits the running platform version.
 */
package misatra.health.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.viewholders.ViewHolderTextView;

import java.util.ArrayList;

public class RecyclerViewAdapterSimpleDetails extends RecyclerView.Adapter<ViewHolderTextView> {

    ArrayList<String> items;
    private int lastPosition = -1;
    Context context;
    /**
     * Evaluated once per adapter; true on API level 24 (N) and above, where the fromHtml call that
     * takes a flag exists.
     */
    private boolean isNorHighter = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);


    public RecyclerViewAdapterSimpleDetails(Context context, ArrayList<String> items) {
        // The list is copied, so later changes to the caller's list do not reach the rows.
        this.items = new ArrayList<String>(items);
        this.context = context;
    }

    @Override
    public ViewHolderTextView onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_item_consigliutili, viewGroup, false);
        return new ViewHolderTextView(view);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onBindViewHolder(ViewHolderTextView viewHolderArticle, int i) {


        // @TargetApi on the method allows the N-only call; this flag keeps that call off older
        // devices, which use the single-argument fromHtml instead.
        if(isNorHighter)
            viewHolderArticle.textView_name.setText(  Html.fromHtml(items.get(i).toString(), Html.FROM_HTML_MODE_LEGACY) );
        else
            viewHolderArticle.textView_name.setText(  Html.fromHtml(items.get(i).toString()));

    }



    @Override
    public int getItemCount() {
        return items.size() ;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderTextView holder) {
    }

}
