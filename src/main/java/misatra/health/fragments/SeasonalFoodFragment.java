/*
 * Shows the detail page for one seasonal food passed in as an argument. The page has a toolbar
 * titled with the food's name, its image, a column of month labels coloured by whether the food is
 * in season, and a series of WebViews that each load one HTML text field of the food. The image
 * comes from the food's stored bytes, with a Picasso download as the fallback when those are
 * absent or can't be decoded. Season months are not read from the food: they are requested from
 * the SeasonalFoods fragment registered under the tag "main", so that fragment must be in the
 * activity's fragment manager while this one is created.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.objects.FruitFishVegs;

import java.util.ArrayList;

public class SeasonalFoodFragment extends SlidingFragment {

    SharedPreferences preferences;
    View rootView;

    /**
     * Packs the food as a Serializable under the "food" key, which onCreateView reads back; a
     * fragment created without this factory has no arguments and fails when it reads them.
     */
    public static SeasonalFoodFragment newInstance(FruitFishVegs food) {
        Bundle args = new Bundle();
        SeasonalFoodFragment fragment = new SeasonalFoodFragment();
        args.putSerializable("food", food);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seasonafood, container, false);

        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        final FruitFishVegs food = (FruitFishVegs) getArguments().getSerializable("food");

        // initialize toolbar
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(food.getName());
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.action_home_black);
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationContentDescription(R.string.seasonalFood);
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation goes through the activity's own back handling rather than
                // removing this fragment directly.
                getActivity().onBackPressed();
            }
        });
        setHasOptionsMenu(true);

        // Transition names exist only from API 21. The food id as a string (id 7 gives "7") gives
        // each food's image view a distinct name for shared element transitions.
        if (Utils.isApiVersionGreaterOrEqual(21))
            rootView.findViewById(R.id.imageview_food).setTransitionName(food.getId() + "");

        // The bitmap is decoded from the stored bytes first. If the image is null,
        // getImage().length throws. decodeByteArray itself returns null on bytes it can't decode,
        // and that case is sent to the fallback as well.
        try {
            // put the bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(food.getImage(), 0, food.getImage().length);
            if (bitmap == null)
                throw new IllegalStateException("image bytes could not be decoded");
            ((FloatingActionButton) rootView.findViewById(R.id.imageview_food)).setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback URL is the constant prefix plus the id and ".png", so id 12 requests
            // the prefix followed by "12.png". A failure here is only logged, and the button is
            // left without an image.
            try {
                // load the image from the server
                Picasso.with(getActivity())
                        .load(Constants.LINK_IMG_CIBI_DI_STAGIONE + food.getId() + ".png")
                        .into((FloatingActionButton) rootView.findViewById(R.id.imageview_food));
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        // extract all the months to check background color
        SeasonalFoods fragment = ((SeasonalFoods) getActivity().getSupportFragmentManager().findFragmentByTag("main"));
        // Month names in which the food appears, computed by SeasonalFoods from its current food
        // type and hemisphere. The cast throws if the "main" fragment has another type, and a null
        // lookup fails at this call.
        ArrayList<String> months = fragment.getSingleFoodDetails(food.getName());

        ((LinearLayout) rootView.findViewById(R.id.linearlayout_months)).removeAllViewsInLayout();

        // One right-aligned label per month from Utils.getMonths. A label is highlighted in
        // primary_dark when its text equals an entry of months, and in gray otherwise.
        for (int i = 0; i < Utils.getMonths(getActivity()).length; i++) {
            TextView monthTextView = new TextView(getActivity());
            monthTextView.setGravity(Gravity.RIGHT);
            monthTextView.setText(Utils.getMonths(getActivity())[i]);
            if (months.contains(Utils.getMonths(getActivity())[i]))
                monthTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
            else
                monthTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((LinearLayout) rootView.findViewById(R.id.linearlayout_months)).addView(monthTextView);
        }

        // launch WebViews

        // MAIN content
        WebView webView = (WebView) rootView.findViewById(R.id.content);

        // Every field gets the same cleanup: each &nbsp; entity is removed and each newline
        // becomes an empty paragraph, because HTML rendering would otherwise collapse line breaks.
        // For example, "A\nB" becomes "A<p></p>B".
        String contentText = food.getContent().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        // The default encoding is set only on this first WebView; the later ones rely on the
        // charset given in the mime type.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The charset in the mime type lets non-ASCII text in the content render correctly.
        // loadDataWithBaseURL does not process '#', '%' or '?' in this HTML in a special way.
        webView.loadDataWithBaseURL(null, contentText, "text/html; charset=utf-8", "utf-8", null);

        // SCIENTIFIC_NAME
        webView = (WebView) rootView.findViewById(R.id.content_scientificName);

        // Each remaining section rebinds the webView variable to the next WebView and loads one
        // field with the same cleanup and encoding as the main content. A null field throws at
        // replaceAll.
        String scientificName = food.getScientificName().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, scientificName, "text/html; charset=utf-8", "utf-8", null);

        // FAMILY_ET_SIMILIA
        webView = (WebView) rootView.findViewById(R.id.content_familyEtSimilia);

        String familyEtSimilia = food.getFamilyEtSimilia().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, familyEtSimilia, "text/html; charset=utf-8", "utf-8", null);

        // CURIOSITIES
        webView = (WebView) rootView.findViewById(R.id.content_curiosities);

        String curios = food.getCuriosities().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, curios, "text/html; charset=utf-8", "utf-8", null);

        // VALUES
        webView = (WebView) rootView.findViewById(R.id.content_values);

        String values = food.getValues().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, values, "text/html; charset=utf-8", "utf-8", null);

        // BENEFITS
        webView = (WebView) rootView.findViewById(R.id.content_benefits);

        String benefits = food.getBenefits().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, benefits, "text/html; charset=utf-8", "utf-8", null);

        // HOW_TO_COOK_THEM
        webView = (WebView) rootView.findViewById(R.id.content_howToCookThem);

        String cookThem = food.getHowToCook().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, cookThem, "text/html; charset=utf-8", "utf-8", null);

        // RECOGNIZE_THE_BEST
        webView = (WebView) rootView.findViewById(R.id.content_recognizeTheBest);

        String best = food.getRecognizeBests().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, best, "text/html; charset=utf-8", "utf-8", null);

        // contraindications
        webView = (WebView) rootView.findViewById(R.id.content_contraindications);

        String contra = food.getContraindications().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        webView.loadDataWithBaseURL(null, contra, "text/html; charset=utf-8", "utf-8", null);

        return rootView;
    }
}
