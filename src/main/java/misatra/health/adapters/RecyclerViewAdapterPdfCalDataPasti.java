/*
 * Flattens the components of every meal into one list and binds each component as a row. A row
 * shows the date, meal notes and divider only when it starts a run of equal dates. The constructor
 * builds the list once, and binding and the item count read it by position. Only the row just
 * before is compared, so components sharing a date are grouped only if they are next to each other
 * in the input order.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.objects.Meal;
import misatra.health.objects.MealComponent;
import misatra.health.viewholders.ViewHolderPdfCalPasti;

import java.util.ArrayList;

public class RecyclerViewAdapterPdfCalDataPasti extends RecyclerView.Adapter<ViewHolderPdfCalPasti> {

    /**
     * Filled once in the constructor, in meal order and then component order within each meal; its
     * size is the item count.
     */
    ArrayList<MealComponent> mealComponents = new ArrayList<MealComponent>();
    private int lastPosition = -1;
    Context context;


    public RecyclerViewAdapterPdfCalDataPasti( Context context,  ArrayList<Meal> meals ) {
        this.context = context;

        ////// appiattisco i componenti di tutti i pasti in un'unica lista

        for(int i=0; i < meals.size() ; i++){
            this.mealComponents.addAll(  meals.get(i).getMeal_components() );
        }

    }

    @Override
    public ViewHolderPdfCalPasti onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_pdf_cal_pasti, viewGroup, false);
        return new ViewHolderPdfCalPasti(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderPdfCalPasti viewHolderArticle, int i) {

        //////// verificare se hanno la stessta data
        if(i>0) {
            // Only the previous row is compared, so dates A, A, B show the header on rows 0 and 2
            // and hide it on row 1. Both branches set visibility explicitly because holders are
            // recycled and may carry the other state.
            if (mealComponents.get(i - 1).getMeal_date().equals(mealComponents.get(i).getMeal_date())) {
                viewHolderArticle.textView_data.setVisibility(View.GONE);
                viewHolderArticle.textView_notes.setVisibility(View.GONE);
                viewHolderArticle.viewDivider.setVisibility(View.GONE);
            } else {
                viewHolderArticle.textView_data.setVisibility(View.VISIBLE);
                viewHolderArticle.textView_notes.setVisibility(View.VISIBLE);
                viewHolderArticle.viewDivider.setVisibility(View.VISIBLE);
            }
        }else{
            viewHolderArticle.textView_data.setVisibility(View.VISIBLE);
            viewHolderArticle.textView_notes.setVisibility(View.VISIBLE);
            // The first row always shows date and notes, but hides the divider because nothing
            // sits above it.
            viewHolderArticle.viewDivider.setVisibility(View.GONE);
        }


        //////////// data ///////////////////
        viewHolderArticle.textView_data.setText( mealComponents.get(i).getMeal_date() );

        //////////// note /////////////////////
        if(mealComponents.get(i).getMeal_notes().toString().length()>0) {
            // Meal notes are shown only when non-empty; otherwise the text view is cleared.
            viewHolderArticle.textView_notes.setText(context.getString(R.string.notes)+": "+mealComponents.get(i).getMeal_notes() );
        } else {
            // Cleared explicitly so a recycled holder does not keep a previous row's notes text.
            viewHolderArticle.textView_notes.setText("");
        }


        viewHolderArticle.textView_component.setText( mealComponents.get(i).getComponent_what() );

        //////////// note component /////////////////////
        if(mealComponents.get(i).getComponent_notes()!=null && mealComponents.get(i).getComponent_notes().toString().length()>0) {
            // Component notes get the localized notes label as a prefix, for example "Notes: "
            // followed by the text.
            viewHolderArticle.textView_component_notes.setText(context.getString(R.string.notes) + ": " + mealComponents.get(i).getComponent_notes());
            viewHolderArticle.textView_component_notes.setVisibility(View.VISIBLE);
          }else{
            // Hidden when component notes are null or empty.
            viewHolderArticle.textView_component_notes.setVisibility(View.GONE);
        }



        // Colour is reapplied on every bind, so all date labels use the same colour whatever
        // holder they land in.
        viewHolderArticle.textView_data.setTextColor( ContextCompat.getColor(context, R.color.CadetBlue) );

    }



    @Override
    public int getItemCount() {
        return mealComponents.size() ;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderPdfCalPasti holder) {
    }

}
