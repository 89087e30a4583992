/*
 * Shows articles in a RecyclerView, asking the hosting TabsActivity on each bind whether an
 * article is stored, still to be read, and a favorite. Unstored or to-be-read titles are bold,
 * read ones normal, and favorites get a tinted pin icon. Tapping a row records the article as
 * viewed or updates its stored entry, drops the bold style at once, and opens WebViewActivity with
 * the article. animateTo turns the current list into a new one through removals, additions and
 * moves, then rebinds everything.
 */
package misatra.health.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.TabsActivity;
import misatra.health.activities.WebViewActivity;
import misatra.health.objects.Article;
import misatra.health.viewholders.ViewHolderArticle;

import java.util.ArrayList;

/**
 * This class is a custom adapter for the RecyclerView showing articles. <br>
 * It animates changes of the list and ensures not read articles stand out
 * from read articles. Favorite articles are moved to the top.
 */

public class RecyclerViewAdapterArticles extends RecyclerView.Adapter<ViewHolderArticle> {

    private int lastPosition = -1;
    ArrayList<Article> articles;
    Context context;
    Drawable favoriteIcon;
    /**
     * These are scratch values that onBindViewHolder reuses for the row being bound, and they
     * carry no meaning between binds.
     */
    boolean isInDatabase;
    boolean isToBeRead;


    public RecyclerViewAdapterArticles(Context context, ArrayList<Article> data) {
        // Copies the input so that reordering and animateTo never change the caller's list. The
        // context has to be a TabsActivity, since it is cast to one here and on every bind and
        // click.
        articles= new ArrayList<>(data);
        this.context=context;
        String s;
        for(int i = 0; i< articles.size(); i++){
            s= articles.get(i).getData();
            s=s.replaceAll("\n","&nbsp");
            // Moves each favorite to index 0. Inserting at the front shifts the current item to
            // i+1, which is then removed, so the entries from i+1 onwards are unchanged and the
            // loop carries on. For [A, B*, C, D*] this gives [B, A, C, D] after i=1 and [D, B, A,
            // C] after i=3, so later favorites end up above earlier ones.
            if(((TabsActivity)context).existingArticleInDBIsFavorite(articles.get(i).getId())){
                Article temp=articles.get(i);
                articles.add(0,temp);
                articles.remove(i+1);
            }
        }
        favoriteIcon= ContextCompat.getDrawable(context,R.drawable.pinned);
        DrawableCompat.setTint(favoriteIcon,ContextCompat.getColor(context,R.color.DarkGray));
    }

    @Override
    public ViewHolderArticle onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_item_article,parent, false);
        return new ViewHolderArticle(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderArticle viewHolder, final int position) {
        viewHolder.textView_name.setText(Utils.fromHtml(articles.get(position).getTitle()));
        isInDatabase=((TabsActivity)context).isArticleInDB(articles.get(position).getId());
        if(isInDatabase){
            isToBeRead=((TabsActivity)context).existingArticleInDBToBeRead(articles.get(position).getId());
            if(!isToBeRead){
                viewHolder.textView_name.setTypeface(null, Typeface.NORMAL);
                viewHolder.textView_name.setTextColor(ContextCompat.getColor(context,android.R.color.primary_text_light));
            }else{
                viewHolder.textView_name.setTypeface(null, Typeface.BOLD);
                viewHolder.textView_name.setTextColor(ContextCompat.getColor(context,android.R.color.primary_text_light));
            }
        }else{
            viewHolder.textView_name.setTypeface(null,Typeface.BOLD);
            viewHolder.textView_name.setTextColor(ContextCompat.getColor(context,android.R.color.primary_text_light));
        }

        // For non-favorites the icon is cleared and made invisible rather than gone, so the row
        // keeps the same layout either way.
        if(((TabsActivity)context).existingArticleInDBIsFavorite(articles.get(position).getId())){
            viewHolder.imageView_favorite.setImageDrawable(favoriteIcon);
            viewHolder.imageView_favorite.setVisibility(View.VISIBLE);
        }else{
            viewHolder.imageView_favorite.setImageDrawable(null);
            viewHolder.imageView_favorite.setVisibility(View.INVISIBLE);
        }

        viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            //Starts the WebViewActivity
            public void onClick(View v) {
                // An article that is not stored yet is added as viewed. A stored one is updated
                // only if it is still marked to be read, so reopening a read article changes
                // nothing in storage.
                if (!((TabsActivity) context).isArticleInDB(articles.get(position).getId())) {
                    ((TabsActivity) context).addArticleToViewed(articles.get(position).getId());
                }else{
                    if(((TabsActivity) context).existingArticleInDBToBeRead(articles.get(position).getId())) {
                        ((TabsActivity) context).existingArticleInDBUpdate(articles.get(position).getId());
                    }
                }
                // Restyles the title right away, without waiting for a rebind, to match the read
                // state just recorded.
                viewHolder.textView_name.setTypeface(null, Typeface.NORMAL);
                viewHolder.textView_name.setTextColor(ContextCompat.getColor(context,android.R.color.primary_text_light));
                Intent intent = new Intent(context, WebViewActivity.class);

                Bundle bundle=new Bundle();
                bundle.putSerializable("article",articles.get(position));

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        viewHolder.textView_advices.setText("+"+articles.get(position).getAdvices());
    }


    @Override
    public int getItemCount() {
        return articles.size();
    }

    public Article removeItem(int position) {
        final Article model = articles.remove(position);
        notifyItemRemoved(position);
        return model;
    }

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
     * Removals run first, so additions insert at their final indices into a list holding only kept
     * items, and the moves then put those items in the new order. For current [A, B, C] and new
     * [C, A, D]: B is removed giving [A, C], D is added at 2 giving [A, C, D], and the move pass
     * shifts A from 0 to 1, giving [C, A, D]. Membership uses Article equality.
     */
    public void animateTo(ArrayList<Article> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
        // Rebinds every row afterwards, so each click listener captures a position that matches
        // the reordered list.
        notifyDataSetChanged();
    }


    private void applyAndAnimateRemovals(ArrayList<Article> newModels) {
        // Walks backwards so that removing index i never shifts an index not yet visited.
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
            if (!articles.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<Article> newModels) {
        // The index is looked up again on each step because earlier moves shift positions. A model
        // missing from the current list gives -1 and is skipped, as is one already at its target.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Article model = newModels.get(toPosition);
            final int fromPosition = articles.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }



    @Override
    public void onViewDetachedFromWindow(ViewHolderArticle holder) {
    }
}
