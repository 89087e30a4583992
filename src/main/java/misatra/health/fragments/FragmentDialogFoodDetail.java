/*
 * Shows a food's image and a row of month labels in a dialog, each label colored by whether the
 * food is in season that month. The image comes from the "bitmap_food" parcelable argument. The
 * title text comes from setTitle_, which must be called before the dialog is built, because it is
 * also the key used to look up the food's months. The month list is obtained from the
 * SeasonalFoods fragment tagged "main".
 */
package misatra.health.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.transition.Fade;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.RecyclerViewAdapterFruits;

import java.util.ArrayList;

public class FragmentDialogFoodDetail extends DialogFragment {
    Context context;
    String title;

    public static FragmentDialogFoodDetail newInstance(int title) {
        FragmentDialogFoodDetail f = new FragmentDialogFoodDetail();
        Bundle args = new Bundle();
        args.putInt("title", title);
        f.setArguments(args);
        return f;
    }

    public void setContext(Context c) {
        context = c;
    }

    public void setTitle_(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getArguments().getInt("title");
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_fooddetail, null);
        ((ImageView) view.findViewById(R.id.imageview_food)).
                setImageBitmap((Bitmap) getArguments().getParcelable("bitmap_food"));

        // The fragment tagged "main" must exist and be a SeasonalFoods, or this cast or call
        // throws. The lookup is by the title string.
        ArrayList<String> monthsList = ((SeasonalFoods) getActivity().getSupportFragmentManager().findFragmentByTag("main")).
                getSingleFoodDetails(this.title);

        // One label is added per entry of Utils.getMonths, in that order. A label is primary_dark
        // when the list holds that exact month string, and gray otherwise.
        for (int i = 0; i < Utils.getMonths(getActivity()).length; i++) {
            TextView textview = new TextView(getActivity());
            textview.setGravity(Gravity.CENTER_HORIZONTAL);
            textview.setText(Utils.getMonths(getActivity())[i]);
            if (monthsList.contains(Utils.getMonths(getActivity())[i])) {
                textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));

            } else {
                textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
            ((LinearLayout) view.findViewById(R.id.linearlayout_months)).
                    addView(textview);
        }
        final Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(this.title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })

                .create();

        // Window transitions exist only from API 21, so older devices show the dialog without
        // them.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.getWindow().setSharedElementEnterTransition(new RecyclerViewAdapterFruits.DetailsTransition());
            dialog.getWindow().setEnterTransition(new Fade());
            dialog.getWindow().setSharedElementReturnTransition(new RecyclerViewAdapterFruits.DetailsTransition());
        }
        return dialog;
    }
}
