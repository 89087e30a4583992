/*
 * Shows a list of question and answer pairs under a toolbar whose title comes from the "name"
 * extra. The lists come either from the string-list extras infoa and infoq or, when the "activity"
 * extra is ICELockScreen, from one built-in pair; with neither, the list is empty. The
 * RecyclerView adapter parses each pair as HTML, and Slidr is attached to the activity.
 */
package misatra.health.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.utils.slidr.Slidr;
import misatra.health.utils.slidr.SlidrConfig;
import misatra.health.utils.slidr.SlidrPosition;

import java.util.ArrayList;

public class InfoActivity extends AppCompatActivity {

    ArrayList<String> answers =new ArrayList<>();
    ArrayList<String> questions =new ArrayList<>();
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        initToolbar();
        setSlidr();

        // When infoa is present, infoq must be present too and hold no more items than infoa,
        // because the adapter counts questions but reads answers at the same index; a null infoq
        // makes getItemCount throw.
        if (getIntent().getStringArrayListExtra("infoa") != null) {
            answers = getIntent().getStringArrayListExtra("infoa");
            questions= getIntent().getStringArrayListExtra("infoq");
        } else if(getIntent()!= null && getIntent().getStringExtra("activity")!=null && getIntent().getStringExtra("activity").equals("ICELockScreen")) {
            questions.add(getString(R.string.whyThisSection));
            answers.add(getString(R.string.whyICELockScreen1));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final RecyclerViewAdapterQA adapter = new RecyclerViewAdapterQA(this, questions,answers);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        }

        // String concatenation turns a missing name extra into the text null, so the title would
        // then end in null.
        getSupportActionBar().setTitle(getString(R.string.info) + " - " + getIntent().getStringExtra("name"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, but the call still falls through to super, whose result is
            // what gets returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSlidr() {
        // The same dark primary color fills both color slots of the Slidr config.
        int primaryColor = getResources().getColor(R.color.primary_dark);
        int secondaryColor = getResources().getColor(R.color.primary_dark);

        SlidrConfig config = new SlidrConfig.Builder()
                .primaryColor(primaryColor)
                .secondaryColor(secondaryColor)
                .position(SlidrPosition.LEFT)
                .build();

        Slidr.attach(this, config);

    }

    private class RecyclerViewAdapterQA extends RecyclerView.Adapter<ViewHolderQA> {

        private int lastPosition = -1;

        ArrayList<String> answers;
        ArrayList<String> questions;
        Context context;


        public RecyclerViewAdapterQA(Context context, ArrayList<String> questions, ArrayList<String> answers) {
            super();
            this.context=context;
            this.answers=answers;
            this.questions = questions;
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolderQA holder) {
        }

        @Override
        public ViewHolderQA onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_qa, parent, false);
            ViewHolderQA viewHolder = new ViewHolderQA(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolderQA holder, int position) {
            // From API 24 the fromHtml overload that takes a mode is used; older levels use the
            // single-argument form, and both parse in the legacy way.
            if (Build.VERSION.SDK_INT >= 24) {
                holder.textView_q.setText(Html.fromHtml(questions.get(position), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
                holder.textView_a.setText(Html.fromHtml(answers.get(position), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            } else {
                holder.textView_q.setText(Html.fromHtml(questions.get(position)), TextView.BufferType.SPANNABLE);
                holder.textView_a.setText(Html.fromHtml(answers.get(position)), TextView.BufferType.SPANNABLE);
            }
        }

        @Override
        public int getItemCount() {
            // The question list sets the row count, so the answer list must have at least as many
            // entries.
            return  questions.size();
        }


    }

    /**
     * Looks up the two text views once per inflated row, so binding only has to set their text.
     */
    private class ViewHolderQA extends RecyclerView.ViewHolder {
        public TextView textView_q, textView_a;
        public View mainView;

        public ViewHolderQA(View v) {
            super(v);
            textView_q = (TextView) v.findViewById(R.id.textview_question);
            textView_a = (TextView) v.findViewById(R.id.textview_answer);
            mainView = v;
        }

        public void clearAnimation() {
            mainView.clearAnimation();
        }

    }

}
