/*
 * Previews a lock screen: a wallpaper background with an ICE line, notes, blood group and an
 * allergy list drawn over it, all read from private SharedPreferences. The host must be both a
 * SlidingActivity and an ICELockScreenActivity, since the code casts to each. onCreateView sets
 * the wallpaper, the toolbar and the fixed texts, and onResume applies the saved ICE, notes, card
 * background and card position. The edit menu item stacks FragmentLockScreenEdit on top; save
 * reads its controls by tag, writes them to preferences and goes back. showMenuItems and
 * hideMenuItems switch the toolbar between view and edit mode.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.ICELockScreenActivity;
import misatra.health.activities.SlidingActivity;
import misatra.health.objects.Intolleranza;

import java.io.File;
import java.util.ArrayList;

public class FragmentLockScreen extends Fragment {

    View rootView;
    SharedPreferences preferences;
    /**
     * Filled in onCreateOptionsMenu; showMenuItems and hideMenuItems need that to have run first.
     */
    MenuItem infoMenuItem, editMenuItem,saveMenuItem;

    /**
     * editMode is true after hideMenuItems and false after showMenuItems; neither flag is saved
     * across recreation.
     */
    boolean editMode=false, canClick=false;

    public boolean isEditMode() {
        return editMode;
    }

    public static FragmentLockScreen newInstance(){
        Bundle bundle = new Bundle();
        FragmentLockScreen fragment = new FragmentLockScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lockscreen, container, false);
        // Must be set before updatePhoto runs, because that method reads the wallpaper URI from
        // it.
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
        updatePhoto();

        ((SlidingActivity)getActivity()).setToolbar(Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.healthLockScreen)));
        setHasOptionsMenu(true);

        // Stored codes "0" to "8" map to string resources, e.g. "3" becomes abrhplus. A missing or
        // empty value shows idontknow, and an unknown code is shown as stored.
        String bloodGroup = preferences.getString("profile_blood","");
        if(!bloodGroup.equals("")){
            switch (bloodGroup){
                case "0":
                    bloodGroup = getString(R.string.idontknow);
                    break;
                case "1":
                    bloodGroup = getString(R.string.zerorhplus);
                    break;
                case "2":
                    bloodGroup = getString(R.string.zerorhminus);
                    break;
                case "3":
                    bloodGroup=getString(R.string.abrhplus);
                    break;
                case "4":
                    bloodGroup=getString(R.string.abrhminus);
                    break;
                case "5":
                    bloodGroup=getString(R.string.arhplus);
                    break;
                case "6":
                    bloodGroup=getString(R.string.arhminus);
                    break;
                case "7":
                    bloodGroup=getString(R.string.brhplus);
                    break;
                case "8":
                    bloodGroup=getString(R.string.brhminus);
                    break;
            }
        }else{
            bloodGroup=getString(R.string.idontknow);
        }
        ((TextView)rootView.findViewById(R.id.blood)).setText(getString(R.string.profileBloodgroup) + ": " + bloodGroup);
        // Appends to the label text that comes from the layout. With foods A and B the view ends
        // as the label plus ": \n" plus "A\nB"; with no entries it ends in ": -".
        ArrayList<Intolleranza> intolleranze = (ArrayList<Intolleranza>) Utils.getArrayIntolleranze(preferences,"allergie","allergie_ratings");
        if(intolleranze.isEmpty()){
            ((TextView)rootView.findViewById(R.id.allergies)).setText(((TextView)rootView.findViewById(R.id.allergies)).getText() + ": -");
        }else {
            ((TextView)rootView.findViewById(R.id.allergies)).setText(((TextView)rootView.findViewById(R.id.allergies)).getText() + ": \n");
            for(int i = 0;i<intolleranze.size();i++){
                if(i!=0) {
                    ((TextView)rootView.findViewById(R.id.allergies)).setText(((TextView)rootView.findViewById(R.id.allergies)).getText() + "\n");
                }
                ((TextView)rootView.findViewById(R.id.allergies)).setText(((TextView)rootView.findViewById(R.id.allergies)).getText() + intolleranze.get(i).getFood());
            }
        }
        return rootView;
    }

    /**
     * true gives the card a white tint on Lollipop and above, with dark slate gray text; false
     * tints it transparent, with white text. Below Lollipop the tint goes through DrawableCompat
     * and the tinted background is set back on the card.
     */
    public void updateLockScreen(boolean condition){
        try {
            if(condition){
                if(Utils.isApiVersionGreaterOrEqual(Build.VERSION_CODES.LOLLIPOP)){
                    ((CardView)rootView.findViewById(R.id.screen)).getBackground().setTint(Color.WHITE);
                }else{
                    DrawableCompat.setTint(((CardView)rootView.findViewById(R.id.screen)).getBackground(),Color.TRANSPARENT);
                    Utils.setBackground(rootView.findViewById(R.id.screen),((CardView)rootView.findViewById(R.id.screen)).getBackground());
                }

                ((TextView)rootView.findViewById(R.id.ice)).setTextColor(ContextCompat.getColor(getActivity(),R.color.DarkSlateGray));
                ((TextView)rootView.findViewById(R.id.blood)).setTextColor(ContextCompat.getColor(getActivity(),R.color.DarkSlateGray));
                ((TextView)rootView.findViewById(R.id.notes)).setTextColor(ContextCompat.getColor(getActivity(),R.color.DarkSlateGray));
                ((TextView)rootView.findViewById(R.id.allergies)).setTextColor(ContextCompat.getColor(getActivity(),R.color.DarkSlateGray));
            }else{
                if(Utils.isApiVersionGreaterOrEqual(Build.VERSION_CODES.LOLLIPOP)){
                    ((CardView)rootView.findViewById(R.id.screen)).getBackground().setTint(Color.TRANSPARENT);
                }else{
                    DrawableCompat.setTint(((CardView)rootView.findViewById(R.id.screen)).getBackground(),Color.TRANSPARENT);
                    Utils.setBackground(rootView.findViewById(R.id.screen),((CardView)rootView.findViewById(R.id.screen)).getBackground());
                }

                ((TextView)rootView.findViewById(R.id.blood)).setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                ((TextView)rootView.findViewById(R.id.ice)).setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                ((TextView)rootView.findViewById(R.id.notes)).setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
                ((TextView)rootView.findViewById(R.id.allergies)).setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            }
        } catch (Exception e) {
            // Any failure, such as a call made before onCreateView, is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Updates one line. When ice is non-null only the ICE line changes, even if notes is also
     * given; notes is used only when ice is null. An empty string shows the dash resource, and
     * null for both does nothing.
     */
    public void updateLockScreen(@Nullable String ice, @Nullable String notes){
        try {
            if(ice!=null) {
                if(ice.length()==0){
                    ice=getString(R.string.dash);
                }
                ((TextView) rootView.findViewById(R.id.ice)).setText(getString(R.string.ice) + ": " + ice);
            }else if(notes!=null) {
                if(notes.length()==0){
                    notes=getString(R.string.dash);
                }
                ((TextView) rootView.findViewById(R.id.notes)).setText(getString(R.string.notes) + ": " + notes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is a view id: R.id.top aligns the card to the top, R.id.center centres it, and any
     * other id aligns it to the bottom. That includes -1, which a RadioGroup returns when nothing
     * is checked.
     */
    public void updatePosition(int position){
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) rootView.findViewById(R.id.screenToMove).getLayoutParams();

        // All three rules are cleared first, so the old placement cannot combine with the new one.
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);

        if(position==R.id.top){
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else if(position==R.id.center){
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // Setting the params back on the view makes the change take effect.
        rootView.findViewById(R.id.screenToMove).setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored non-empty value is shown as is; a missing or empty value shows the dash
        // resource.
        if(preferences.getString("lockScreenICENumber","").length()>0) {
            ((TextView) rootView.findViewById(R.id.ice)).setText(getString(R.string.ice) + ": " + preferences.getString("lockScreenICENumber", null));
        }else{
            ((TextView) rootView.findViewById(R.id.ice)).setText(getString(R.string.ice) + ": " + getString(R.string.dash));
        }
        if(preferences.getString("lockScreenNotes","").length()>0){
            ((TextView)rootView.findViewById(R.id.notes)).setText(getString(R.string.notes) + ": " + preferences.getString("lockScreenNotes",null));
        }else{
            ((TextView)rootView.findViewById(R.id.notes)).setText(getString(R.string.notes) + ": " + getString(R.string.dash));
        }
        // When nothing was saved, the defaults are a transparent card and the bottom position.
        updateLockScreen(preferences.getBoolean("lockScreenBackground",false));
        updatePosition(preferences.getInt("lockScreenPosition",R.id.bottom));
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater){
        super.onCreateOptionsMenu(m, inflater);
        inflater.inflate(R.menu.fragment_lockscreen, m);
        infoMenuItem = m.findItem(R.id.info);
        editMenuItem = m.findItem(R.id.edit);
        saveMenuItem = m.findItem(R.id.save);
    }

    /**
     * Pairs with hideMenuItems; both need the SlidingActivity toolbar set up in onCreateView.
     */
    public void showMenuItems(){
        ((SlidingActivity)getActivity()).getToolbar().setNavigationIcon(R.drawable.action_home);
        saveMenuItem.setVisible(false);
        editMenuItem.setVisible(true);
        infoMenuItem.setVisible(true);
        editMode=false;
    }

    public void hideMenuItems(){
        ((SlidingActivity)getActivity()).getToolbar().setNavigationIcon(R.drawable.ic_close);
        editMenuItem.setVisible(false);
        infoMenuItem.setVisible(false);
        saveMenuItem.setVisible(true);
        editMode=true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.edit:
                // add, not replace, keeps this fragment under the edit one. Save later finds the
                // edit fragment by this tag, and the back-stack entry is what the later back press
                // removes.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fragment_container, FragmentLockScreenEdit.newInstance(), "FragmentLockScreenTools").commit();
                break;
            // Precondition: the edit fragment added under this tag must be showing, because its
            // controls are read directly from its view.
            case R.id.save:
                ((ICELockScreenActivity)getActivity()).changeWallpaper(((SwitchCompat) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.switchLockScreen)).isChecked());
                // Each value is written with its own apply. The radio group's checked button id is
                // stored as the position that updatePosition reads.
                preferences.edit().putBoolean("switch_lockscreen",((SwitchCompat) getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.switchLockScreen)).isChecked()).apply();
                preferences.edit().putString("lockScreenICENumber",((AppCompatEditText)getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.edit_ice)).getText().toString()).apply();
                preferences.edit().putString("lockScreenNotes",((AppCompatEditText)getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.edit_notes)).getText().toString()).apply();
                preferences.edit().putBoolean("lockScreenBackground",((AppCompatCheckBox)getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.optionBackground)).isChecked()).apply();
                preferences.edit().putInt("lockScreenPosition",((RadioGroup)getActivity().getSupportFragmentManager().findFragmentByTag("FragmentLockScreenTools").getView().findViewById(R.id.radiogroup)).getCheckedRadioButtonId()).apply();
                // Hands off to the activity's back handling to leave the edit fragment.
                getActivity().onBackPressed();
                break;
        }
        // Returns true for any item, so every menu selection counts as handled here.
        return true;
    }

    /**
     * Needs rootView and preferences set, as they are at this point in onCreateView.
     */
    public void updatePhoto(){
        try {
            String pathPortraitMode;
            // The stored value is a URI string; its path is loaded as a drawable. If it is empty,
            // cannot be loaded, or loading throws, the system wallpaper is used instead.
            String s = preferences.getString("lockScreenWallpaper", "");
            if(!s.equals("")) {
                // Only the URI's path is used, so the value must point to a local file, e.g. a URI
                // with path /a/b.jpg loads /a/b.jpg.
                File f = new File(Uri.parse(s).getPath());
                pathPortraitMode = f.getAbsolutePath();
                Drawable d = Drawable.createFromPath(pathPortraitMode);
                // createFromPath returns null when the file cannot be opened or decoded.
                if(d==null){
                    d = ((ICELockScreenActivity)getActivity()).getWallpaperManager().getDrawable();
                }
                rootView.findViewById(R.id.lockScreenView).setBackground(d);
            }else {
                rootView.findViewById(R.id.lockScreenView).setBackground(((ICELockScreenActivity)getActivity()).getWallpaperManager().getDrawable());
            }
        } catch (Exception e) {
            e.printStackTrace();
            rootView.findViewById(R.id.lockScreenView).setBackground(((ICELockScreenActivity)getActivity()).getWallpaperManager().getDrawable());
        }
    }

    /**
     * Nothing in this class changes canClick; it is only stored and returned for callers.
     */
    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }
}
