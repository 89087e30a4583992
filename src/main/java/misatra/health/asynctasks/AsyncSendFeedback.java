/*
 * Posts a user comment to the feedback endpoint in the background and reports the outcome with
 * toasts. One toast shows on start; on completion it shows a connection error, a hint-sent or a
 * feedback-sent message, chosen by whether the post succeeded and by useHintMessage.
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

public class AsyncSendFeedback extends AsyncTask<String, Void, Integer> {
	Context context;
	String feedbackUrl;
	/**
	 * Set only from the return value of send(); it stays false when offline or when the request
	 * throws, and that selects the error toast.
	 */
	boolean sent = false;
	String comment;
	boolean useHintMessage;

	public AsyncSendFeedback(Context ctx, String comment, boolean useHintMessage){
		this.context = ctx;
		this.useHintMessage = useHintMessage;
		this.comment = comment;
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(context, R.string.sending, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!sent)
			Toast.makeText(context, R.string.errorConnectionFailed, Toast.LENGTH_LONG).show();
		else if (useHintMessage)
			Toast.makeText(context, R.string.feedbackHintSent, Toast.LENGTH_LONG).show();
		else
		Toast.makeText(context, R.string.feedback_sent, Toast.LENGTH_LONG).show();
	}
	@Override
	protected Integer doInBackground(String... arg0) {

		feedbackUrl = Constants.LINK_FEEDBACK;
		if (Utils.isOnline(context)) {
			try {
				sent = new HttpRequest(feedbackUrl)
				.preparePost()
				.withData("comment="+URLEncoder.encode(String.valueOf(comment), "UTF-8")+Utils.getLanguageFieldParsedForPHP()+Utils.getLanguage())
				.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isCancelled())
			return 1;
		else
			return 0;
	}

}
