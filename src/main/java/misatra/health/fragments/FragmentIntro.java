/*
 * Shows one page of an intro slider, chosen by a page index from 0 to 3. The index arrives through
 * the constructor and is saved in, and restored from, the fragment arguments. onCreateView
 * inflates the layout, initUI looks up the title, description and image views, and initData then
 * fills them for that page. Through ISlideBackgroundColorHolder it reports a page's default
 * background color and applies colors to the root view once that view exists.
 */
package misatra.health.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.paolorotolo.appintro.ISlideBackgroundColorHolder;

import misatra.health.R;
import misatra.health.Utils;

public class FragmentIntro extends Fragment implements ISlideBackgroundColorHolder {

    /**
     * Page index 0 to 3 that selects content in initData; any other value leaves the layout's own
     * content in place. It stays 0 when the fragment has no arguments.
     */
    int page;

    /**
     * Root of the inflated layout; it is null until onCreateView runs, which is why
     * setBackgroundColor checks it.
     */
    View rootView;
    TextView titleView;
    TextView descriptionView;
    ImageView imageView;

    /**
     * Returns null until onCreateView has run initUI.
     */
    public ImageView getImage() {
        return imageView;
    }

    /**
     * Leaves page at 0; onCreate then restores the real value from the arguments if any were set.
     */
    public FragmentIntro() {

    }


    /**
     * Page is also kept in the arguments, so a fragment the system recreates through the empty
     * constructor comes back with its own page.
     */
    public FragmentIntro(int page) {
        this.page = page;
        Bundle args = new Bundle();
        args.putInt("page", page);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments override the field, so a recreated instance gets the page that the page
        // constructor stored.
        if (getArguments() != null)
            page = getArguments().getInt("page");
    }

    public int getPage() {
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro2, container, false);

        // Order matters: initData uses the view fields that initUI fills.
        initUI();
        initData();


        return rootView;
    }

    private void initUI(){
        titleView=(TextView) rootView.findViewById(R.id.title);
        descriptionView=(TextView) rootView.findViewById(R.id.description);
        imageView=(ImageView) rootView.findViewById(R.id.image);
    }

    @SuppressWarnings("deprecation")
    private void initData(){
        // Page 0 gets a scaled app icon and android.R.color.primary_text_light text. Pages 1 to 3
        // paint the root with the primary color, use android.R.color.primary_text_dark for text
        // and show a banner image.
        switch (page) {
            case 0:
                titleView.setText(getString(R.string.app_name));
                descriptionView.setText(Utils.fromHtml(getString(R.string.intro_0_desc)));
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.icona_nobordo512));
                // Shrinks the icon to 70% of its laid-out size on both axes; the space it takes in
                // the layout is unchanged.
                imageView.setScaleX( (float) 0.7);
                imageView.setScaleY( (float) 0.7);

                // The font is loaded from the app's assets; the same font is applied to title and
                // description on every page.
                titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                titleView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_light));
                descriptionView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_light));
                descriptionView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                break;
            case 1:
                // rootView already exists at this point, so the color is applied rather than
                // skipped.
                setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                titleView.setText(getString(R.string.tutorial_firstlaunch_title1));
                descriptionView.setText(Utils.fromHtml(getString(R.string.tutorial_firstlaunch_description1)));
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.banner_1));

                titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                titleView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
                descriptionView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
                descriptionView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                break;
            case 2:
                setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                titleView.setText(getString(R.string.tutorial_firstlaunch_title2));
                descriptionView.setText(Utils.fromHtml(getString(R.string.tutorial_firstlaunch_description2)));
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.banner_2));

                titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                titleView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
                descriptionView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
                descriptionView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                break;
            case 3:
                setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
                titleView.setText(getString(R.string.tutorial_firstlaunch_title3));
                descriptionView.setText(Utils.fromHtml(getString(R.string.tutorial_firstlaunch_description3)));
                imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.banner_3));

                // Only page 3 does this: the image keeps its aspect ratio inside the view, and the
                // view's bounds follow the drawable's proportions.
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                titleView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                titleView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
                descriptionView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.primary_text_dark));
                descriptionView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/rmedium.ttf"));
                break;

        }
    }

    /**
     * Page 0 reports custom_whitegrey and every other page the primary color, which is also the
     * color pages 1 to 3 paint in initData.
     */
    @SuppressWarnings("deprecation")
    @Override
    public int getDefaultBackgroundColor() {
        // Background color
        if(page==0) {
            return ContextCompat.getColor(getActivity(), R.color.custom_whitegrey);
        }
        return ContextCompat.getColor(getActivity(), R.color.primary);
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        // Calls made before onCreateView are ignored, since there is no view to paint yet.
        if(rootView != null) {
            rootView.setBackgroundColor(backgroundColor);
        }
    }
}
