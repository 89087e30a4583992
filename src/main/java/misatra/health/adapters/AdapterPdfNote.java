/*
 * Binds a list of string-array notes to rows inflated from the note layout, one row per array. The
 * list passed in is kept as it is rather than copied, so whoever changes it afterwards has to send
 * the notify call.
 */
package misatra.health.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.viewholders.ViewHolderPdfNote;

import java.util.ArrayList;

/**
 * This class is a custom adapter for the RecyclerView showing pdf notes.
 */

public class AdapterPdfNote extends RecyclerView.Adapter<ViewHolderPdfNote> {

    private int lastPosition = -1;
    ArrayList<String[]> pdfNotes;
    Context context;

    public AdapterPdfNote(Context context, ArrayList<String[]> data) {
        pdfNotes=data;
        this.context=context;
    }

    @Override
    public ViewHolderPdfNote onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_pdf_cal_note,parent, false);
        return new ViewHolderPdfNote(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderPdfNote holder, final int position) {

        // Each array needs at least three entries. Index 2 fills textView_data and index 1 fills
        // textView_dati, both parsed as HTML, and index 0 is not read here.
        holder.textView_data.setText(Utils.fromHtml(pdfNotes.get(position)[2]));

        holder.textView_dati.setText(Utils.fromHtml(pdfNotes.get(position)[1]));
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderPdfNote holder) {
    }

    @Override
    public int getItemCount() {
        return pdfNotes.size();
    }

}
