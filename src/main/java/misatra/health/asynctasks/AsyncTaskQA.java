/*
 * Fetches question and answer entries for the app language and delivers them to the AsyncResponse
 * context as three parallel string lists, tagged with task id 0. doInBackground fills the lists
 * from the JSON array. deliverResult reports connectionfailed whenever infoJson is null, which
 * covers being offline and any request or parsing exception.
 */
package misatra.health.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import misatra.health.Constants;
import misatra.health.Utils;
import misatra.health.interfaces.AsyncResponse;
import misatra.health.utils.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;

public class AsyncTaskQA extends AsyncTask<Void, Void, Void > {
    JSONArray infoJson;
    /**
     * questions, answers and activities share indexes: entry i of each comes from the same JSON
     * object.
     */
    ArrayList<String> answers = new ArrayList<String>();  // Use this for Q/A
    ArrayList<String> questions = new ArrayList<String>();
    ArrayList<String> activities = new ArrayList<String>();
    public AsyncResponse delegate = null;
    Context context;
    Bundle result;

    public AsyncTaskQA(Context ctx) {
        this.context = ctx;
        delegate = (AsyncResponse) context;
        result = new Bundle();
        result.putInt("Which Task has finished executing?", 0);
    }


    @Override
    protected void onPreExecute() {
        // Both lists are emptied before the background step appends to them.
        questions.clear();
        answers.clear();
    }

    @Override
    protected void onPostExecute( Void result ) {
        deliverResult(result);
    }

    protected void deliverResult(Void result){
        if (infoJson == null) {
            this.result.putBoolean("connectionfailed", true);
            delegate.processFinish(this.result);
        }
        else {
            // The keys are singular, but "answer", "question" and "activity" each hold a whole
            // list.
            this.result.putStringArrayList("answer", answers);
            this.result.putStringArrayList("question", questions);
            this.result.putStringArrayList("activity", activities);
            delegate.processFinish(this.result);
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            if (Utils.isOnline(context)) {

                infoJson = new HttpRequest(Constants.LINK_QA)
                        .preparePost()
                        .withData(Utils.getLanguageFieldParsedForPHP()+Utils.getLanguage())
                        .sendAndReadJSONArray();

                // A missing question, answer or activity key makes getString throw. That nulls
                // infoJson, so the lists are never delivered, even if some entries were already
                // added.
                for (int i = 0; i < infoJson.length(); i++) {
                    questions.add(infoJson.getJSONObject(i).getString("question").toString());
                    answers.add(infoJson.getJSONObject(i).getString("answer").toString());
                    activities.add(infoJson.getJSONObject(i).getString("activity").toString());
                }
            }
        }
        catch (Exception e) {
            infoJson = null;
            e.printStackTrace();
        }


        return null;
    }
}
