/*
 * Shows a bottom sheet of question-and-answer pairs about one app section. A caller builds it
 * through newInstance with a section key, which is stored in the fragment arguments. onCreateView
 * reads the key back and maps it to an index. That index fills the questions and answers lists
 * with matching string resources and sets the toolbar title and close action. Both lists then go
 * to the inner adapter, which binds entry i of each list to one row built from the inner view
 * holder.
 */
package misatra.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class InfoBottomSheetDialogFragment extends BottomSheetDialogFragment{

    /**
     * Answer texts, index-aligned with questions: answers.get(i) answers questions.get(i), so both
     * lists must always grow together to the same length.
     */
    ArrayList<String> answers = new ArrayList<>();
    /**
     * Question texts; the size of this list alone decides how many rows the adapter reports.
     */
    ArrayList<String> questions = new ArrayList<>();
    /**
     * Inflated sheet layout, kept so the toolbar and recycler view can be looked up from it while
     * the branches below run.
     */
    View rootView;

    /**
     * Packs the section key under "section" so onCreateView can read it back; arguments are kept
     * by the framework when the fragment is recreated, unlike values passed to a constructor.
     */
    public static InfoBottomSheetDialogFragment newInstance(String whichInfoSampleNumber){
        Bundle args = new Bundle();
        args.putString("section", whichInfoSampleNumber);
        InfoBottomSheetDialogFragment fragment = new InfoBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the close item from the same menu resource that each branch below also inflates
        // into the toolbar.
        inflater.inflate(R.menu.fragment_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the close item is consumed here; any other item falls through to the default
        // handling of the superclass.
        switch (item.getItemId()) {
            case R.id.close:
                dismiss();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the dialog itself.
        rootView = inflater.inflate(R.layout.activity_info, container, false);
        // Reads the key stored by newInstance, so the sheet expects to be created through that
        // method with arguments set.
        final String section = getArguments().getString("section");
        // Stays -1 when the key matches no case below, which sends control to the default branch
        // of the next switch.
        int whichInfo = -1;
        // Maps the key to a branch index. For example "food" gives 2, which loads three question
        // and answer pairs and the seasonal-food title.
        switch (section) {
            case "home": whichInfo = 0; break;
            case "info": whichInfo = 1; break;
            case "food": whichInfo = 2; break;
            case "calendar": whichInfo = 3; break;
            case "lockscreen": whichInfo = 4; break;
            case "export": whichInfo = 5; break;
            case "additives": whichInfo = 6; break;
            case "wc": whichInfo = 7; break;
            case "meal": whichInfo = 8; break;
        }
        // Each branch adds answers and questions in the same order and count, so pair i lines up.
        // The title, menu and dismiss listener are also set inside each branch, so a new section
        // needs all of these plus a key case above.
        switch (whichInfo) {
            case 0: {
                // Home branch: four pairs, and its title joins the info label and the app name
                // with a dash.
                answers.add(getString(R.string.a_home_1));
                answers.add(getString(R.string.a_home_2));
                answers.add(getString(R.string.a_home_3));
                answers.add(getString(R.string.a_home_4));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.info) + " - " + getString(R.string.app_name));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    // Any toolbar menu item closes the sheet, since the item id is never checked;
                    // the same listener is repeated in every branch.
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_home_1));
                questions.add(getString(R.string.q_home_2));
                questions.add(getString(R.string.q_home_3));
                questions.add(getString(R.string.q_home_4));
                break;
            }
            case 1: {
                answers.add(getString(R.string.a_info_1));
                answers.add(getString(R.string.a_info_2));
                answers.add(getString(R.string.a_info_3));
                answers.add(getString(R.string.a_info_4));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.info));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_info_1));
                questions.add(getString(R.string.q_info_2));
                questions.add(getString(R.string.q_info_3));
                questions.add(getString(R.string.q_info_4));
                break;
            }
            case 2: {
                answers.add(getString(R.string.a_foods_1));
                answers.add(getString(R.string.a_foods_2));
                answers.add(getString(R.string.a_foods_3));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.seasonalFood));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_foods_1));
                questions.add(getString(R.string.q_foods_2));
                questions.add(getString(R.string.q_foods_3));
                break;
            }
            case 3: {
                answers.add(getString(R.string.a_calendar_1));
                answers.add(getString(R.string.a_calendar_2));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.personalCalendar));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_calendar_1));
                questions.add(getString(R.string.q_calendar_2));
                break;
            }
            // This section has a single pair, so the list shows exactly one row.
            case 4: {
                answers.add(getString(R.string.whyICELockScreen1));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.healthLockScreen));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.whyThisSection));
                break;
            }
            case 5: {
                answers.add(getString(R.string.a_export_1));
                answers.add(getString(R.string.a_export_2));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.actionExport));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_export_1));
                questions.add(getString(R.string.q_export_2));
                break;
            }
            case 6: {
                answers.add(getString(R.string.a_additives_1));
                answers.add(getString(R.string.a_additives_2));
                answers.add(getString(R.string.a_additives_3));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.food_additives));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_additives_1));
                questions.add(getString(R.string.q_additives_2));
                questions.add(getString(R.string.q_additives_3));
                break;
            }
            case 7: {
                answers.add(getString(R.string.a_wc_1));
                answers.add(getString(R.string.a_wc_2));
                answers.add(getString(R.string.a_wc_3));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.addWC));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_wc_1));
                questions.add(getString(R.string.q_wc_2));
                questions.add(getString(R.string.q_wc_3));
                break;
            }
            case 8: {
                answers.add(getString(R.string.a_meal_1));
                answers.add(getString(R.string.a_meal_2));
                answers.add(getString(R.string.a_meal_3));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.actionMealAdd));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                questions.add(getString(R.string.q_meal_1));
                questions.add(getString(R.string.q_meal_2));
                questions.add(getString(R.string.q_meal_3));
                break;
            }
            // Unknown keys get only the app name as title and no pairs, so the list stays empty
            // while the close action still works.
            default: {
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle(getString(R.string.app_name));
                ((Toolbar) rootView.findViewById(R.id.toolbar)).inflateMenu(R.menu.fragment_info);
                ((Toolbar) rootView.findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        dismiss();
                        return true;
                    }
                });
                break;
            }
        }
        // Both lists are complete before the adapter is built, so it sees every pair from its
        // first layout pass.
        RecyclerView recyclerView= (RecyclerView) rootView.findViewById(R.id.recyclerview);
        RecyclerViewAdapterQA adapter = new RecyclerViewAdapterQA(getActivity(), questions, answers);
        // The content is fixed once set, so the view's own size never needs to change in response
        // to adapter updates.
        recyclerView.setHasFixedSize(true);
        // Lays the rows out one under another in a single column, the default vertical orientation
        // of LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Adapter over the two index-aligned lists. It holds the fragment's own list instances rather
     * than copies, so the row count always follows the fragment's questions list.
     */
    private class RecyclerViewAdapterQA extends RecyclerView.Adapter<ViewHolderQA> {
        ArrayList<String> questions;
        ArrayList<String> answers;
        Context context;
        private int lastPosition = -1;

        public RecyclerViewAdapterQA(Context context, ArrayList<String> questions, ArrayList<String> answers) {
            this.context = context;
            this.answers = answers;
            this.questions = questions;
        }

        @Override
        public ViewHolderQA onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each row is inflated with the parent for layout parameters but not attached, because
            // RecyclerView attaches rows itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.viewholder_qa, viewGroup, false);
            ViewHolderQA viewHolderQA = new ViewHolderQA(v);
            return viewHolderQA;
        }

        @Override
        public void onBindViewHolder(ViewHolderQA viewHolder, final int i) {
            // Position i indexes both lists, so answers must hold at least as many entries as
            // questions or this lookup throws.
            viewHolder.textView_q.setText(questions.get(i));
            viewHolder.textView_a.setText(answers.get(i));
        }

        @Override
        public int getItemCount() {
            // The count comes from questions alone; for example the "home" section gives 4 rows
            // and the "lockscreen" section gives 1.
            return this.questions.size();
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolderQA holder){
        }
    }

    /**
     * Caches the two text views of a row so binding avoids repeated view lookups each time a row
     * is reused.
     */
    private class ViewHolderQA extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView textView_q;
        public TextView textView_a;

        public ViewHolderQA(View v) {
            super(v);
            textView_q = (TextView) v.findViewById(R.id.textview_question);
            textView_a = (TextView) v.findViewById(R.id.textview_answer);
            // The root view is kept so clearAnimation can act on the whole row.
            mainView = v;
        }

        public void clearAnimation()
        {
            mainView.clearAnimation();
        }
    }

}
