/*
 * Reports the ads setting to the hosting context through AsyncResponse, tagging its Bundle with
 * task id 4; the background step does no work, so the outcome depends only on the value of enabled
 * when onPostExecute runs.
 */
package misatra.health.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import misatra.health.interfaces.AsyncResponse;

public class AsyncTaskAds extends AsyncTask<Void, Void, Void > {
	public AsyncResponse delegate = null;
	Context context;
	Bundle result;
	public int enabled;
	public AsyncTaskAds(Context ctx){
		this.context = ctx;
		// The context must implement AsyncResponse, otherwise this cast throws ClassCastException.
		delegate = (AsyncResponse) context;
		result = new Bundle();
		result.putInt("Which Task has finished executing?", 4);
	}
	@Override
	protected void onPreExecute() {
		enabled = -1;
	}

  @Override
  protected void onPostExecute( Void result ) {
    deliverResult(result);
  }

	protected void deliverResult(Void result){
			// -1 maps to connectionfailed, 0 to ads_system false, and any other value to
			// ads_system true.
			if (enabled == -1) {
				this.result.putBoolean("connectionfailed", true);
				delegate.processFinish(this.result);
			}
			else if (enabled == 0) {
				this.result.putSerializable("ads_system", false);
				delegate.processFinish(this.result);
			}
			else {
				this.result.putSerializable("ads_system", true);
				delegate.processFinish(this.result);
			}
	}
	@Override
	protected Void doInBackground(Void... arg0) {
    return null;
  }
}
