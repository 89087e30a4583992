/*
 * Holds one article row for a RecyclerView: the root view, the name and advices text views, and
 * the favorite image, each looked up once at construction.
 */
package misatra.health.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import misatra.health.R;

public class ViewHolderArticle extends RecyclerView.ViewHolder {
    public TextView textView_name;
    public TextView textView_advices;
    public ImageView imageView_favorite;
    public View mainView;


    public ViewHolderArticle(View view) {
        super(view);
        mainView = view;
        textView_name = view.findViewById(R.id.name);
        imageView_favorite = view.findViewById(R.id.imageview_favorite);
        textView_advices = view.findViewById(R.id.textview_advices);
    }
    /**
     * Cancels any view animation on the row root, so a reused row does not keep one still running.
     */
    public void clearAnimation() {
        mainView.clearAnimation();
    }
}
