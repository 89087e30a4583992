/*
 * Shows articles by title, and a tap opens WebViewActivity with the tapped Article in a bundle
 * under the key "article". Because putSerializable takes a Serializable, Article must implement
 * it. The adapter keeps its own list. animateTo moves that list to a new one in three ordered
 * passes: it removes rows missing from the new list, inserts new ones, then reorders to match.
 * Each pass fires item-level notifications, and a full refresh follows.
 */
package misatra.health.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.WebViewActivity;
import misatra.health.objects.Article;
import misatra.health.viewholders.ViewHolderArticle;

import java.util.ArrayList;

public class RecyclerViewAdapterFitness extends RecyclerView.Adapter<ViewHolderArticle> {

    ArrayList<Article> articles;

    private int lastPosition = -1;
    Context context;


    public RecyclerViewAdapterFitness(Context mcontext, ArrayList<Article> modelData) {

        // Keep a copy of modelData
        this.articles = new ArrayList<>(modelData);

        for (int i = 0; i < articles.size(); i++) {
            articles.get(i).getData().replaceAll("\n", "&nbsp");
        }

        this.context = mcontext;
    }


    @Override
    public ViewHolderArticle onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView;
        contactView = inflater.inflate(R.layout.viewholder_item_article, parent, false);


        // Return a new holder instance
        ViewHolderArticle viewHolder = new ViewHolderArticle(contactView);


        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolderArticle holder, final int position) {

        holder.textView_name.setText(Utils.fromHtml(articles.get(position).getTitle()));

        // Cleared and hidden on every bind, so a recycled holder never shows a favourite icon.
        holder.imageView_favorite.setImageDrawable(null);
        holder.imageView_favorite.setVisibility(View.INVISIBLE);

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A tap resets the title to normal style and the primary text colour before the
                // activity starts.
                holder.textView_name.setTypeface(null, Typeface.NORMAL);
                holder.textView_name.setTextColor(ContextCompat.getColor(context, android.R.color.primary_text_light));


                Intent intent = new Intent(context, WebViewActivity.class);

                //Create the bundle
                Bundle bundle = new Bundle();

                //Add the article to the bundle
                bundle.putSerializable("article", articles.get(position));

                //Add the bundle to the intent
                intent.putExtras(bundle);

                //Start details activity
                context.startActivity(intent);


            }
        });
    }


    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderArticle holder) {

    }

    //CODE FOR FILTER
    // Removes the data at position from the underlying modelData
    // and signals that the item at position has been removed
    public Article removeItem(int position) {
        // Removing by index shifts every later item down by one, which is why callers that remove
        // in a loop go backwards.
        final Article model = articles.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    // Adds the given item to the underlying modelData
    // at the specified position and signals that the item
    // at position has been added
    public void addItem(int position, Article model) {
        articles.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Article model = articles.remove(fromPosition);
        articles.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters because removals first leave only kept items, so additions and moves index
     * into a shorter list. Example: current [A,B,C] and new [C,A,D]. Removal drops B, giving
     * [A,C]. Addition inserts D at 2, giving [A,C,D]. The move pass finds A at 0 for target 1,
     * giving [C,A,D].
     */
    public void animateTo(ArrayList<Article> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        notifyDataSetChanged();
    }

    private void applyAndAnimateRemovals(ArrayList<Article> newModels) {
        // Runs from the end so that removing an item does not shift the indexes still to be
        // checked.
        for (int i = articles.size() - 1; i >= 0; i--) {
            final Article model = articles.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<Article> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Article model = newModels.get(i);
            // contains and indexOf compare with Article.equals, so matching depends on how Article
            // defines equality.
            if (!articles.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<Article> newModels) {
        // Runs from the last target backwards, so positions already settled near the end are not
        // disturbed by later moves.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Article model = newModels.get(toPosition);
            final int fromPosition = articles.indexOf(model);
            // indexOf returns -1 for a missing model, and an item already in place needs no move.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
