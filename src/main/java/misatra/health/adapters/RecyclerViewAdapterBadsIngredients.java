/*
 * Lists food additives in a RecyclerView, each row showing the HTML-parsed name and a colored dot
 * for its danger level. Tapping a row opens WebViewSingleBadIngredientActivity with that additive.
 * animateTo reshapes the shown list into a new one through removal, insertion and move
 * notifications, so a filtered list animates instead of being redrawn as a whole.
 */
package misatra.health.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.WebViewSingleBadIngredientActivity;
import misatra.health.foodadditives.FoodAdditive;
import misatra.health.viewholders.ViewHolderTextViewImageView;

import java.util.ArrayList;

/**
 * This class is a custom adapter for the RecyclerView showing food additives.
 * <br>It animates changes of the list.
 */

public class RecyclerViewAdapterBadsIngredients extends RecyclerView.Adapter<ViewHolderTextViewImageView> {


    ArrayList<FoodAdditive> additives=new ArrayList<>();
    private int lastPosition = -1;
    Context context;

    public RecyclerViewAdapterBadsIngredients(Context c, ArrayList<FoodAdditive> array) {
        // Keeps the caller's list itself rather than a copy, so the add, remove and move methods
        // below edit that same list in place. The empty list from the field initializer is
        // replaced here.
        additives=array;
        context=c;
    }

    @Override
    public ViewHolderTextViewImageView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_item_textview_bads,parent, false);
        return new ViewHolderTextViewImageView(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolderTextViewImageView holder, final int position) {
        holder.textView_name.setText(Utils.fromHtml(additives.get(position).getName()));
        holder.textView_name.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // Danger 1 maps to gray, 2 to red, 3 to yellow and 4 to green, and any other value, such
        // as 0, also falls back to gray.
        switch(additives.get(position).getDanger()){
            case 1 :
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.gray));
                break;
            case 2 :
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.red));
                break;
            case 3 :
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.yellow));
                break;
            case 4 :
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.green));
                break;
            default:
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.gray));
                break;
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            //starts the WebViewSingleBadIngredientActivity
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewSingleBadIngredientActivity.class);

                Bundle bundle=new Bundle();
                // The row's current position, since animateTo moves rows without rebinding them.
                bundle.putSerializable("bad",additives.get(holder.getAdapterPosition()));

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return additives.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderTextViewImageView holder) {
    }

    public FoodAdditive removeItem(int position) {
        final FoodAdditive model = additives.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, FoodAdditive model) {
        additives.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final FoodAdditive model = additives.remove(fromPosition);
        additives.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals go first, so additions insert at their target indices and the moves then fix the
     * order of kept items. No full refresh follows, so only the notified rows change. For current
     * [E1, E2] and new [E2, E3], E1 is removed giving [E2], E3 is added at 1, and no move is
     * needed.
     */
    public void animateTo(ArrayList<FoodAdditive> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<FoodAdditive> newModels) {
        // Iterates from the end so that a removal never shifts an index still to be checked.
        for (int i = additives.size() - 1; i >= 0; i--) {
            final FoodAdditive model = additives.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<FoodAdditive> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final FoodAdditive model = newModels.get(i);
            // An additive that is already present is left where it is here, and the move pass
            // places it.
            if (!additives.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<FoodAdditive> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final FoodAdditive model = newModels.get(toPosition);
            // The index is searched again on each step since earlier moves shift positions. A
            // result of -1 means the item is not present and is skipped, as is an item already at
            // its target.
            final int fromPosition = additives.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

}
