/*
 * Bottom sheet showing one seasonal food item, passed in as a serialized FruitFishVegs argument.
 * It sets a transition name (API 21 and up), the toolbar title and the image, decoding the item's
 * bytes or, if that fails, loading a remote PNG named by the item id. It then asks the "main"
 * SeasonalFoods fragment for the item's details and renders the item's HTML content in a WebView.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.objects.FruitFishVegs;

/**
 * Shows a detailed page for a food item
 */
public class SeasonalFoodDetail extends BottomSheetDialogFragment {

    View rootView;
    SharedPreferences preferences;

    public static SeasonalFoodDetail newInstance(FruitFishVegs foodObject) {
        Bundle args = new Bundle();
        SeasonalFoodDetail fragment = new SeasonalFoodDetail();
        args.putSerializable("food", foodObject);
        fragment.setArguments(args);
        return fragment;
    }

    public SeasonalFoodDetail() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fooddetail, container, false);
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        FruitFishVegs foodObject = (FruitFishVegs) getArguments().getSerializable("food");

        // Options Menu
        setHasOptionsMenu(true);

        if (Utils.isApiVersionGreaterOrEqual(21)) {
            // The item id becomes the transition name, so it must match the name used by the view
            // this sheet opens from.
            rootView.findViewById(R.id.imageview_food).setTransitionName("" + foodObject.getId());
        }

        ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(foodObject.getName());
        try {
            Bitmap bitmap = BitmapFactory
                    .decodeByteArray(foodObject.getImage(), 0, foodObject.getImage().length);
            if (bitmap == null) {
                throw new IllegalArgumentException("Image bytes could not be decoded");
            }
            ((FloatingActionButton) rootView.findViewById(R.id.imageview_food)).setImageBitmap(bitmap);
        } catch (Exception e) {
            // Null or undecodable bytes land here; Picasso then fetches the image by id, and any
            // failure is only logged.
            e.printStackTrace();
            try {
                Picasso.with(getActivity()).load(Constants.LINK_IMG_CIBI_DI_STAGIONE + foodObject.getId() + ".png").into(((ImageView) rootView.findViewById(R.id.imageview_food)));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        ((SeasonalFoods) getActivity().getSupportFragmentManager().findFragmentByTag("main")).getSingleFoodDetails(foodObject.getName());

        WebView content = ((WebView) rootView.findViewById(R.id.content2));
        // Non-breaking-space entities are stripped, and each newline becomes an empty paragraph so
        // line breaks survive in HTML.
        String htmlText = foodObject.getContent().replaceAll("&nbsp;", "").replaceAll("\n", "<p></p>");
        content.getSettings().setDefaultTextEncodingName("utf-8");
        // The charset is declared in both the MIME type and the encoding argument, matching the
        // UTF-8 default set just above.
        content.loadDataWithBaseURL(
                null,
                htmlText,
                "text/html; charset=utf-8",
                "utf-8",
                null);

        return rootView;
    }
}
