/*
 * Shows the full detail of a FruitFishVegs passed through newInstance. It sets a toolbar titled
 * with the food's name and an image from the embedded bytes, falling back to a web fetch by id. A
 * row of month labels is colored by season using the SeasonalFoods fragment tagged "main". The
 * HTML content is shown in a WebView.
 */
package misatra.health.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.objects.FruitFishVegs;

import java.util.ArrayList;

public class FragmentFoodDetail extends Fragment {
    View rootView;

    /**
     * The food is stored as a Serializable argument, so it survives fragment re-creation with the
     * arguments.
     */
    public static FragmentFoodDetail newInstance(FruitFishVegs food) {
        Bundle args = new Bundle();
        FragmentFoodDetail fragment = new FragmentFoodDetail();
        args.putSerializable("food", food);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fooddetail, container, false);

        FruitFishVegs food = (FruitFishVegs) getArguments().getSerializable("food");
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, food.getName());
        this.setHasOptionsMenu(true);

        // On API 21 and up the image view's transition name is the food id as a string.
        if (Build.VERSION.SDK_INT >= 21) {
            ((ImageView) rootView.findViewById(R.id.imageview_food)).
                    setTransitionName(food.getId() + "");
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // Tries the embedded image bytes first. A null or undecodable image throws here, and the
        // image is then fetched from the web by id.
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(food.getImage(), 0, food.getImage().length);
            if (bitmap == null)
                throw new IllegalStateException("image bytes could not be decoded");
            ((ImageView) rootView.findViewById(R.id.imageview_food)).setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                //load from web
                Picasso.with(getActivity()).load(Constants.LINK_IMG_CIBI_DI_STAGIONE + food.getId() + ".png").
                        into(((ImageView) rootView.findViewById(R.id.imageview_food)));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // The fragment tagged "main" must exist and be a SeasonalFoods. The lookup is by food
        // name, and each month string listed colors its label primary_dark.
        ArrayList<String> monthsList = ((SeasonalFoods) getActivity().getSupportFragmentManager().findFragmentByTag("main")).
                getSingleFoodDetails(food.getName());


        for (int i = 0; i < Utils.getMonths(getActivity()).length; i++) {
            TextView textview = new TextView(getActivity());
            textview.setGravity(Gravity.CENTER_HORIZONTAL);
            textview.setText(Utils.getMonths(getActivity())[i]);
            if (monthsList.contains(Utils.getMonths(getActivity())[i])) {
                textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));

            } else {
                textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
            ((LinearLayout) rootView.findViewById(R.id.linearlayout_months)).
                    addView(textview);

        }

        // The TextView is filled from the HTML but hidden. The WebView below is what shows the
        // content.
        TextView content = ((TextView) rootView.findViewById(R.id.content));
        content.setText(Utils.fromHtml(food.getContent()));
        content.setVisibility(View.GONE);
        WebView webview = ((WebView) rootView.findViewById(R.id.content2));

        // Non-breaking-space entities are dropped and each newline becomes an empty paragraph, so
        // line breaks survive HTML rendering. For example, "a\nb" becomes "a<p></p>b".
        String htm = food.getContent().replaceAll("&nbsp;", "");
        htm = htm.replaceAll("\n", "<p></p>");

        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // The content is loaded as UTF-8 text with a null base URL.
        webview.loadDataWithBaseURL(null, htm, "text/html; charset=utf-8", "utf-8", null);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        return rootView;
    }
}
