/*
 * Sends an advice marker for one article, identified by postId, to the server, then shows a thanks
 * toast on success or a connection error toast otherwise. The response body is read but not used;
 * success means only that the request completed without an exception while online.
 */
package misatra.health.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.URLEncoder;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.utils.HttpRequest;

public class AsyncTaskSendAdvice extends AsyncTask<Void, Void, Void> {
    Context context;
    //id of the article the advice is given for
    String postId;
    boolean sent;
    public AsyncTaskSendAdvice(Context context, String postId) {
        this.context = context;
        // String.valueOf later turns a null postId into "null" before URL encoding.
        this.postId = postId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendAdvice(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showThanksToast(result);
    }

    protected Void sendAdvice(Void ...params) {
        try {
          if (Utils.isOnline(this.context)) {
              new HttpRequest(Constants.LINK_GIVE_ADVICE_FOR_ARTICLE)
              .preparePost()
              .withData("post_id=" + URLEncoder.encode(String.valueOf(postId), "UTF-8"))
              .sendAndReadString();
              // Reached only after sendAndReadString returns normally, so an exception or being
              // offline leaves sent false.
              sent = true;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }

        return null;
    }

    protected void showThanksToast(Void result) {
      Toast.makeText(this.context, this.context.getString(sent ? R.string.toastActionDoneThanks : R.string.errorConnectionFailed), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {

    }
}
