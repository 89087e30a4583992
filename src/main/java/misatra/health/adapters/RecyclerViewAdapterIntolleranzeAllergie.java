/*
 * Lists food intolerances or allergies by name with an intensity rating. The list is the caller's
 * own, held by reference, so the caller's changes show after a notify. If the first item is
 * flagged by isJollyForNoProblems, the whole list is a placeholder: ratings are blank and taps do
 * nothing. Otherwise a tap passes the row position and the removeAll flag to the fragment's
 * removeFrom. The context constructor leaves the fragment null, so taps are ignored.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.fragments.ProfileFragment2Sanita;
import misatra.health.objects.Intolleranza;
import misatra.health.viewholders.ViewHolderIntolleranzeAllergie;

import java.util.ArrayList;

public class RecyclerViewAdapterIntolleranzeAllergie extends RecyclerView.Adapter<ViewHolderIntolleranzeAllergie> {

    ArrayList<Intolleranza> items;
    Context context;
    ProfileFragment2Sanita fragment;
    boolean removeAll;

    public RecyclerViewAdapterIntolleranzeAllergie(Context mcontext, ArrayList<Intolleranza> modelData, boolean rAll) {

        // Keep reference to modelData
        this.items = modelData;
        this.context = mcontext;
        this.removeAll = rAll;


    }

    public RecyclerViewAdapterIntolleranzeAllergie(ProfileFragment2Sanita mfragment, ArrayList<Intolleranza> modelData, boolean rAll) {

        // Keep reference to modelData
        this.items = modelData;
        this.fragment = mfragment;
        this.removeAll = rAll;


    }


    @Override
    public ViewHolderIntolleranzeAllergie onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView;
        contactView = inflater.inflate(R.layout.viewholder_item_intolleranzeallergie, parent, false);


        // Return a new holder instance
        ViewHolderIntolleranzeAllergie viewHolder = new ViewHolderIntolleranzeAllergie(contactView);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolderIntolleranzeAllergie holder, final int position) {

        holder.textView_name.setText(Utils.fromHtml(items.get(position).getFood()));
        // Only item 0 is checked, for every row. An empty list binds no rows, so items.get(0) is
        // never reached.
        if (items.get(0).isJollyForNoProblems()){
            holder.textView_rating.setText("");
        }else {

            // Intensity 6 is shown as "??", and every other value is printed as a number.
            if (items.get(position).getIntensity() == 6) {
                holder.textView_rating.setText("" + "??");
            } else {
                holder.textView_rating.setText("" + items.get(position).getIntensity());
            }
        }

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null fragment or a placeholder list ignores the tap, and position is the value
                // captured at bind time.
                if (fragment != null && !items.get(0).isJollyForNoProblems()) {
                    fragment.removeFrom(position, removeAll);
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        return items.size();
    }


}
