/*
 * Shows an alert dialog with a caller-supplied title and message and a single OK button that
 * dismisses it. Callers create it with newInstance, then set the text through setTitle_ and
 * setDesc before showing it. The two strings are written to the saved state and read back in
 * onCreateDialog, so a recreated dialog keeps its text.
 */
package misatra.health.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import misatra.health.R;

public class MyDialogFragment extends DialogFragment {

    String title;
    String desc;
    Context context;

    /**
     * The int title goes only into the arguments bundle; the text the dialog shows comes from
     * setTitle_.
     */
    public static MyDialogFragment newInstance(int title) {
        MyDialogFragment frag = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setTitle_(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dialog_title", title);
        outState.putString("dialog_desc", desc);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments().getInt("title");
        // After recreation the new instance's fields start out null, so the saved strings replace
        // them here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("dialog_title");
            desc = savedInstanceState.getString("dialog_desc");
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle).setTitle(this.title)
                .setMessage(desc)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MyDialogFragment.this.dismiss();
                            }
                        }
                )
                .create();
        // Gives this dialog's window the DialogAnimation style for its enter and exit animations.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }
}
