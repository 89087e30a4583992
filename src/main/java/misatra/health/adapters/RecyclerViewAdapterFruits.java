/*
 * Shows one month's fruits, vegetables or fish as a list or grid, each with a name and an image
 * loaded by Picasso from a URL built from the item id. A tap saves the shown bitmap into the item
 * as PNG bytes, then opens the item's detail. On Lollipop and later, the detail is a
 * SeasonalFoodFragment added over R.id.main with shared-element transitions for the image and the
 * name. On older versions, the adapter calls SeasonalFoodsActivity.goToDetail. The context must be
 * a SeasonalFoodsActivity holding a SeasonalFoods fragment tagged "main", since both are cast.
 */
package misatra.health.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionInflater;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.SeasonalFoodsActivity;
import misatra.health.fragments.SeasonalFoodFragment;
import misatra.health.fragments.SeasonalFoods;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;
import misatra.health.viewholders.ViewHolderTextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class RecyclerViewAdapterFruits extends RecyclerView.Adapter<ViewHolderTextView> {

    ArrayList<FruitFishVegs> items;

    private int lastPosition = -1;
    Context context;

    Month month;
    boolean listLayout;
    int category; // 0 is fruit, 1 is ortaggio, 2 is fish

    public RecyclerViewAdapterFruits(Context mcontext, Month month, int category, boolean listlayout) {

        this.category = category;
        this.listLayout = listlayout;
        // Any category other than 1 or 2 shows the fruit list, the same as 0.
        switch (category) {
            case 0: {
                this.items = month.getFruits();
                break;
            }
            case 1: {
                this.items = month.getVegetables();
                break;
            }
            case 2: {
                this.items = month.getFishes();
                break;
            }
            default: {
                this.items = month.getFruits();
                break;
            }
        }

        this.context = mcontext;


        this.month = month;
    }


    @Override
    public ViewHolderTextView onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView;
        // The listLayout flag picks the row layout once per holder, and both layouts must provide
        // the views ViewHolderTextView looks up.
        if (listLayout) {
            contactView = inflater.inflate(R.layout.viewholder_item_months_list, parent, false);
        } else {
            contactView = inflater.inflate(R.layout.viewholder_item_months, parent, false);
        }


        // Return a new holder instance
        ViewHolderTextView viewHolder = new ViewHolderTextView(contactView);


        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolderTextView holder, final int position) {


        holder.textView_name.setText(Utils.fromHtml(items.get(position).getName()));


        try {
            // The URL is the constant prefix, the item id and ".png", so id 12 loads
            // "<prefix>12.png". If building the request throws, the image view is hidden.
            Picasso.with(context).load(Constants.LINK_IMG_CIBI_DI_STAGIONE + items.get(position).getId() + ".png").into(holder.imageview_month);
        } catch (Exception e) {
            e.printStackTrace();
            holder.imageview_month.setVisibility(View.INVISIBLE);
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Store the shown image in the item as PNG bytes
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    // If the view holds no drawable or a non-bitmap one, this line throws and the
                    // catch logs it, so the item keeps whatever image it had. PNG is lossless, so
                    // the quality value 0 is ignored.
                    Bitmap bitmap = ((BitmapDrawable) holder.imageview_month.getDrawable()).getBitmap();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byte[] byteArray = stream.toByteArray();


                    items.get(position).setImage(byteArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Transition names and fragment transitions need API 21, so older devices go
                // through the activity instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // These names must equal the ones passed to addSharedElement below for the
                    // shared elements to match. For example, id 7 and name "Pear" give "7" and
                    // "7Pear".
                    holder.imageview_month.setTransitionName("" + items.get(position).getId());
                    (holder).textView_name.setTransitionName(items.get(position).getId() + items.get(position).getName());

                    ((SeasonalFoods) ((SeasonalFoodsActivity) context).getSupportFragmentManager().findFragmentByTag("main")).setSharedElementReturnTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                    ((SeasonalFoods) ((SeasonalFoodsActivity) context).getSupportFragmentManager().findFragmentByTag("main")).setExitTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));

                    // The detail fragment is added on top of the list, not replacing it, and the
                    // back stack entry lets Back return to the list.
                    Fragment fragment = SeasonalFoodFragment.newInstance(items.get(position));
                    fragment.setSharedElementEnterTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                    fragment.setSharedElementReturnTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));

                    fragment.setEnterTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                    fragment.setExitTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));

                    ((SeasonalFoodsActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.main, fragment, null).addToBackStack(null)
                            .addSharedElement(holder.imageview_month, "" + items.get(position).getId())
                            .addSharedElement(holder.textView_name, items.get(position).getId() + items.get(position).getName())
                            .commit();

                } else {

                    ((SeasonalFoodsActivity) context).goToDetail(items.get(position));
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderTextView holder) {

    }

    /**
     * Runs bounds, transform and image-transform changes together as one set.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class DetailsTransition extends TransitionSet {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public DetailsTransition() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
        }
    }


}
