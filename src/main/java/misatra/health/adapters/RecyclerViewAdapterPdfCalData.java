/*
 * Turns each String[] row of the caller's list, held by reference, into a card. The card shows a
 * date, shape and consistency text, a colour swatch, odor and urgency scores, floats and blood
 * checkboxes, and a note that is hidden when empty. Fields 2, 3, 5, 6 and 8 go through
 * Integer.parseInt, so a non-numeric value there throws during binding.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.viewholders.ViewHolderPdfCal;

import java.util.ArrayList;

/**
 * Each row needs at least 10 fields, in the wc projection's order: 1 date, 2 shape code, 3
 * consistency code, 4 odor, 5 color code, 6 floats flag, 7 urgency, 8 blood flag, 9 note. Index 0
 * is not read here.
 */
public class RecyclerViewAdapterPdfCalData extends RecyclerView.Adapter<ViewHolderPdfCal> {

    ArrayList<String[]> rows;
    Context context;

    private int lastPosition = -1;


    public RecyclerViewAdapterPdfCalData(Context context, ArrayList<String[]> modelData) {

        // Keep reference to modelData
        this.rows = modelData;
        this.context = context;
    }

    @Override
    public ViewHolderPdfCal onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.viewholder_pdf_cal_wc, parent, false);

        // Return a new holder instance
        ViewHolderPdfCal viewHolder = new ViewHolderPdfCal(contactView);
        // The swatch is made circular once per holder, at creation rather than on each bind.
        Utils.doCircleToImageview(viewHolder.imageView_color, context);
        // The layout labels are kept in the tags so each bind starts from them.
        viewHolder.textView_odore.setTag(viewHolder.textView_odore.getText().toString());
        viewHolder.textView_urgenza.setTag(viewHolder.textView_urgenza.getText().toString());
        viewHolder.textView_note.setTag(viewHolder.textView_note.getText().toString());
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolderPdfCal holder, final int position) {

        holder.textView_data.setText(Utils.fromHtml(rows.get(position)[1]));

        int consistenza = Integer.parseInt(rows.get(position)[3]);
        // Codes outside 1 to 3 leave the text as it was, so a recycled holder keeps the previous
        // row's consistency.
        switch (consistenza) {
            case 1:
                holder.textView_consistenza.setText(context.getString(R.string.con_morbida));
                break;

            case 2:
                holder.textView_consistenza.setText(context.getString(R.string.con_dura));
                break;

            case 3:
                holder.textView_consistenza.setText(context.getString(R.string.con_molle));
                break;
            default:
                break;

        }

        int forma = Integer.parseInt(rows.get(position)[2]);
        switch (forma) {
            case 1:
                holder.textView_forma.setText(context.getString(R.string.forma1));
                break;

            case 2:
                holder.textView_forma.setText(context.getString(R.string.forma2));
                break;

            case 3:
                holder.textView_forma.setText(context.getString(R.string.forma3));
                break;
            default:
                break;

        }

        int colore = Integer.parseInt(rows.get(position)[5]);

        // Only codes 1 to 5 set a drawable, so any other code keeps the swatch from the previous
        // bind.
        switch (colore) {
            case 1:
                holder.imageView_color.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green));
                break;
            case 2:
                holder.imageView_color.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.roundedgb));
                break;
            case 3:
                holder.imageView_color.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.roundedbrown));
                break;
            case 4:
                holder.imageView_color.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.roundedby));
                break;
            case 5:
                holder.imageView_color.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.roundedyellow));
                break;

            default:
        }


        String odore = Utils.fromHtml(rows.get(position)[4]);
        // Appends to the layout's label. For example, the label "Odore" with "40" gives
        // "Odore:40/100".
        holder.textView_odore.setText(holder.textView_odore.getTag() + ":" + odore + "/100");

        String urgenza = Utils.fromHtml(rows.get(position)[7]);
        // Built the same way as odor, but out of 5. For example, the label L with "3" gives
        // "L:3/5".
        holder.textView_urgenza.setText(holder.textView_urgenza.getTag() + ":" +urgenza + "/5");

        // Only exactly 1 checks the box, and any other integer unchecks it.
        if (Integer.parseInt(rows.get(position)[6])==1) {
            holder.checkBox_galleggia.setChecked(true);
        } else {
            holder.checkBox_galleggia.setChecked(false);
        }

        if (Integer.parseInt(rows.get(position)[8])==1) {
            holder.checkBox_sangue.setChecked(true);
        } else {
            holder.checkBox_sangue.setChecked(false);
        }

        try {
            // The try also covers rows shorter than 10 fields. An empty note hides the view, and
            // any other note shows it.
            holder.textView_note.setText(holder.textView_note.getTag() + ": " + Utils.fromHtml(rows.get(position)[9]));
            if (Utils.fromHtml(rows.get(position)[9]).length() == 0) {
                holder.textView_note.setVisibility(View.GONE);
            } else {
                holder.textView_note.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // When the note field is missing, the note view keeps the text and visibility from its
            // previous bind.
            e.printStackTrace();
        }

        // The date colour is set on every bind, after all other fields.
        holder.textView_data.setTextColor(ContextCompat.getColor(context, R.color.CadetBlue));


    }


    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderPdfCal holder) {

    }


}
