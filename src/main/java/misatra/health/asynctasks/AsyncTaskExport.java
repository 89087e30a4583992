/*
 * Builds the health export document from six boolean options and, unless generation threw, moves
 * the ExportActivity pager to its exported page. The context is cast to Activity and to
 * ExportActivity, so it must be an ExportActivity. Generation is posted to the UI thread from
 * doInBackground, and the failed flag it sets is what onPostExecute checks.
 */
package misatra.health.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.ExportActivity;
import misatra.health.fragments.FragmentExport1;

public class AsyncTaskExport extends AsyncTask<Void, Void, Void> {
  Context context;
  View scrollView;
  boolean optionC, optionD, optionE, optionF, optionG, optionH;
  boolean failed;
  public AsyncTaskExport(Context ctx, FragmentExport1 f, boolean c, boolean d, boolean e, boolean ff, boolean g, boolean h) {
    this.context = ctx;
    // The fragment's view must already exist, since getView() is dereferenced here.
    this.scrollView = f.getView().findViewById(R.id.scrollview_pdf);
    this.optionC = c; this.optionD = d; this.optionE = e; this.optionF = ff; this.optionG = g; this.optionH = h;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return generateDocument(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    if (!failed) {
      slideToExported(result);
    }
  }

  @Override
  protected void onPreExecute() {

  }

  protected void slideToExported(Void result) {
    ((ExportActivity) this.context).slideViewpagerToExported();
  }

  protected Void generateDocument(Void... params) {
    ((Activity) this.context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          Utils.generateHealthDocument(context, scrollView, optionC, optionD, optionE, optionF, optionG, optionH);
        } catch (Exception e) {
          e.printStackTrace();
          failed = true;
        }
      }
    });

    return null;
  }

}
