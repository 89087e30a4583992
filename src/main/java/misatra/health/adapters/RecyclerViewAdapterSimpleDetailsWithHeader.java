/*
 * Lists HTML strings, turning any entry equal to "HEADER" into a header card. The card shows the
 * category, subcategory, nomi and a danger icon, all passed to the constructor. getItemViewType
 * picks the type per position, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. ViewHolderTextViewWithHeader is returned where a ViewHolderTextView
 * is expected, so both row types share one holder type and header rows are reached by casting.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.viewholders.ViewHolderTextView;
import misatra.health.viewholders.ViewHolderTextViewWithHeader;

import java.util.ArrayList;

public class RecyclerViewAdapterSimpleDetailsWithHeader extends RecyclerView.Adapter<ViewHolderTextView> {

    ArrayList<String> items;
    private int lastPosition = -1;
    Context context;
    /**
     * The header text values, shared by every header row in the list.
     */
    private String cat,subcat,nomi;
    /**
     * Selects the header icon: 1 green, 2 yellow, 3 red, any other value gray.
     */
    int dangerLevel;

    public static final int ITEM_TYPE_NORMAL = 0, ITEM_TYPE_HEADER = 1;



    public RecyclerViewAdapterSimpleDetailsWithHeader(Context context, ArrayList<String> items, String cat, String subcat, String nomi, int dangerLevel ) {
        this.items = new ArrayList<String>(items);
        this.context = context;

        this.cat=cat;
        this.subcat=subcat;
        this.nomi=nomi;
        this.dangerLevel=dangerLevel;
    }

    @Override
    public ViewHolderTextView onCreateViewHolder(ViewGroup viewGroup, int i) {

        // The viewType here comes from getItemViewType, which only ever returns the normal or the
        // header value.
        if (i == ITEM_TYPE_NORMAL) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_item_consigliutili, viewGroup, false);
            return new ViewHolderTextView(view);
        } else if (i == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_badplus, viewGroup, false);
            return new ViewHolderTextViewWithHeader(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolderTextView viewHolderArticle, int i) {

        int type = getItemViewType(i);

        if (type == ITEM_TYPE_NORMAL) {

            viewHolderArticle.textView_name.setText(Html.fromHtml(items.get(i)));
            // Applies the platform medium text style to each normal row on bind.
            viewHolderArticle.textView_name.setTextAppearance(context,android.R.style.TextAppearance_Medium);

        } else if (type == ITEM_TYPE_HEADER) {

            // The cast holds because a header position gets its holder from the header branch of
            // onCreateViewHolder.
            ViewHolderTextViewWithHeader vh = (ViewHolderTextViewWithHeader)viewHolderArticle;
            vh.textView_categoria.setText(cat);
            vh.textView_sottocategoria.setText(subcat);
            vh.textView_nomialternativi.setText(nomi);

            // For example dangerLevel 2 shows the yellow drawable, while 0 or 5 fall through to
            // gray.
            switch(dangerLevel){
                case 1:
                    ((ViewHolderTextViewWithHeader)viewHolderArticle).imageView_danger.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green));
                    break;
                case 2:
                    ((ViewHolderTextViewWithHeader)viewHolderArticle).imageView_danger.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yellow));
                    break;
                case 3:
                    ((ViewHolderTextViewWithHeader)viewHolderArticle).imageView_danger.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red));
                    break;
                default:
                    ((ViewHolderTextViewWithHeader)viewHolderArticle).imageView_danger.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gray));
                    break;

            }

        }

    }



    @Override
    public int getItemCount() {
        return items.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        String item = items.get(position);
        // The match is exact and case-sensitive, so "header" or " HEADER" is shown as a normal
        // HTML row.
        if (item.equals("HEADER")){
            return ITEM_TYPE_HEADER;
        }
        return ITEM_TYPE_NORMAL;

    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderTextView holder) {
    }

}
