/*
 * Lists exported PDF files, with each row showing two parts of the file name, the file size, and
 * buttons to open or delete the file. The adapter works on its own list of the files. Opening
 * builds a FileProvider content URI and starts a viewer with read permission granted. Deleting
 * asks for confirmation, removes the file from disk and from the list, rebinds every row and then
 * calls the owning fragment's resetView. If no app can show the PDF, a toast is shown instead.
 */
package misatra.health.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.fragments.FragmentExport2;
import misatra.health.viewholders.ViewHolderFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterExportedFiles extends RecyclerView.Adapter<ViewHolderFile> {

    /**
     * A new ArrayList built from the caller's list, so removals here leave the caller's list
     * unchanged, though both hold the same File objects.
     */
    ArrayList<File> files;
    Context context;
    private int lastPosition = -1;
    FragmentExport2 fragment;

    /**
     * Written by the open button with the tapped row's position, then read straight away to pick
     * the file.
     */
    private int positionUtil;


    public RecyclerViewAdapterExportedFiles(Context mcontext, FragmentExport2 fragment, List<File> modelData) {

        // Keep a copy of modelData
        this.files = new ArrayList<>(modelData);
        // The cast throws ClassCastException for a non-Activity context, so only an Activity can
        // be passed; the context is later used to start activities and build dialogs.
        this.context = (Activity) mcontext;

        this.fragment = fragment;
    }

    @Override
    public ViewHolderFile onCreateViewHolder(ViewGroup parent, int viewType) {


        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView;
        contactView = inflater.inflate(R.layout.viewholder_item_pdffile, parent, false);


        // Return a new holder instance
        ViewHolderFile viewHolder = new ViewHolderFile(contactView);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolderFile holder, final int position) {

        // The name is cleaned by dropping parentheses, "Health" and ".pdf", then split on "-". For
        // example, "Health(report-weight).pdf" becomes "report-weight", which shows "report" here
        // and "weight" below.
        holder.textView_name.setText(files.get(position).getName().replace("(", "").replace(")", "").replace("Health", "").replace(".pdf", "").split("-")[0]);
        // After cleaning, the name must contain a "-", otherwise index 1 does not exist and
        // binding throws ArrayIndexOutOfBoundsException.
        holder.textView_name2.setText(files.get(position).getName().replace("(", "").replace(")", "").replace("Health", "").replace(".pdf", "").split("-")[1]);

        holder.buttonOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                positionUtil = position;

                // The authority is the package name plus ".provider" and must match the app's
                // declared FileProvider. The call sits outside the try, so a file outside the
                // provider's paths throws here uncaught.
                Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", files.get(positionUtil));

                Intent intent;
                // startActivity throws when no app handles application/pdf; the catch turns that
                // into a long toast.
                try {

                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(photoURI, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Without this grant, the viewer app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.errorNotInstalledPdf), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Hidden on every bind, so a recycled holder never shows it.
        holder.buttonSend.setVisibility(View.GONE);
        holder.buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(files.get(position)), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.errorNotInstalledPdf), Toast.LENGTH_LONG).show();
                }

            }
        });

        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle(context.getString(R.string.deletequestion));
                // The confirmation dialog shows the full, uncleaned file name.
                alertDialog.setMessage(files.get(position).getName());
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.actionDelete),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {



                                try {
                                    // Deletes the file on disk, then drops it from the list. Each
                                    // row's listeners captured their position at bind time, so
                                    // notifyDataSetChanged rebinds every row to give the remaining
                                    // rows their new positions.
                                    File other = new File(files.get(position).getAbsolutePath());
                                    other.delete();
                                    files.remove(position);

                                    notifyDataSetChanged();
                                    dialog.dismiss();

                                    // Called last, once the list and rows already reflect the
                                    // removal.
                                    fragment.resetView();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                // Setting Negative Btn
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.actionCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.show();

            }
        });

        // The size text comes from Utils for this single file.
        holder.textView_filesize.setText(Utils.getFolderSizeadaptSize(files.get(position)));


    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolderFile holder) {

    }

}
