/*
 * Downloads a seasonal food catalogue and its month schedule, both filtered by the app language,
 * and groups the catalogue items into twelve Month objects as fruits, vegetables or fishes.
 * onPreExecute rebuilds the month list, doInBackground fills and sorts it, and onPostExecute hands
 * it to the AsyncResponse context in a Bundle tagged with task id 1. Being offline or any
 * exception is reported as connectionfailed instead of a partial list.
 */
package misatra.health.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import misatra.health.Constants;
import misatra.health.Utils;
import misatra.health.interfaces.AsyncResponse;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;
import misatra.health.utils.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

//fetch food calendar
public class AsyncTaskFoods extends AsyncTask<Void, Void, Void > {
	// The months of the year
	ArrayList<Month> months = new ArrayList<Month>();
	
	// These are the JSON files we receive
	JSONArray itemsJson;
	/**
	 * Both arrays must be non-null for deliverResult to send the months; an exception clears
	 * itemsJson, so a half-built list is never delivered.
	 */
	JSONArray scheduleJson;
	
	public AsyncResponse delegate = null;
	Context context;
	Bundle result;

	public AsyncTaskFoods(Context ctx){
		this.context = ctx;
		// The context must implement AsyncResponse or this cast throws ClassCastException.
		delegate = (AsyncResponse) context;
		result = new Bundle();
		result.putInt("Which Task has finished executing?", 1);
	}


	@Override
	protected void onPreExecute() {
		// Cleared first so the list always holds exactly twelve months, constructed with 0 through
		// 11.
		months.clear();
		months.add(new Month(0));
		months.add(new Month(1));
		months.add(new Month(2));
		months.add(new Month(3));
		months.add(new Month(4));
		months.add(new Month(5));
		months.add(new Month(6));
		months.add(new Month(7));
		months.add(new Month(8));
		months.add(new Month(9));
		months.add(new Month(10));
		months.add(new Month(11));
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			if (Utils.isOnline(context)) {
				// getting JSON arrays from URL
				itemsJson = new HttpRequest(Constants.LINK_BADS_CIBI_DI_STAGIONE)
				.preparePost()
				.withData(Utils.getLanguageFieldParsedForPHP()+Utils.getLanguage())
				.sendAndReadJSONArray();
				
				scheduleJson = new HttpRequest(Constants.LINK_BADS_CIBI_DI_STAGIONE_WHEN)
				.preparePost()
				.withData(Utils.getLanguageFieldParsedForPHP()+Utils.getLanguage())
				.sendAndReadJSONArray();
				
				//put the items from the schedule data into the months
				for (int i = 0; i< months.size();i++){									// for all months
					// For each month, every schedule entry whose month_id matches getMonth() is
					// looked up by id in the items array. For example, an entry with id "5" and
					// month_id "3" plus an item with id "5" and type "2" add that item as a
					// vegetable to the month whose getMonth() returns 3.
					for (int k =0;k<scheduleJson.length();k++){
						if (months.get(i).getMonth() == Integer.parseInt(scheduleJson.getJSONObject(k).getString("month_id").toString())){ 	// if month id is equal to the current month

							for (int j =0;j<itemsJson.length();j++){
		
								if (Integer.parseInt(itemsJson.getJSONObject(j).getString("id").toString()) == Integer.parseInt(scheduleJson.getJSONObject(k).getString("id").toString())){ // find the item of the schedule entry
		
									// Types 1, 2 and 3 go to fruits, vegetables and fishes, and
									// any other type is skipped. An item is added once per
									// matching schedule entry, so an item scheduled in several
									// months appears in each of them.
									if (Integer.parseInt(itemsJson.getJSONObject(j).getString("type").toString()) == 1){ // if type 1 its a fruit
										months.get(i).addFruit(Integer.parseInt(itemsJson.getJSONObject(j).getString("id").toString()),itemsJson.getJSONObject(j).getString("title").toString(),itemsJson.getJSONObject(j).getString("content").toString());
		
									}		
										else if (Integer.parseInt(itemsJson.getJSONObject(j).getString("type").toString()) == 2){ // if type 2 its a vegetable
										months.get(i).addVegetable(Integer.parseInt(itemsJson.getJSONObject(j).getString("id").toString()),itemsJson.getJSONObject(j).getString("title").toString(),itemsJson.getJSONObject(j).getString("content").toString());	
									}
									else if (Integer.parseInt(itemsJson.getJSONObject(j).getString("type").toString()) == 3){ // if type 3 its a fish
										months.get(i).addFish(Integer.parseInt(itemsJson.getJSONObject(j).getString("id").toString()),itemsJson.getJSONObject(j).getString("title").toString(),itemsJson.getJSONObject(j).getString("content").toString());
									}									
								}
							}
						}
					}
				}
				//sort data
				for (int i=0;i<months.size();i++){
					// Each of the three lists is sorted ascending by getName() using compareTo.
					Collections.sort(months.get(i).getFruits(), new Comparator<FruitFishVegs>(){
						@Override
						public int compare(FruitFishVegs s1, FruitFishVegs s2) {

							return s1.getName().compareTo(s2.getName());
						}});
					Collections.sort(months.get(i).getFishes(), new Comparator<FruitFishVegs>(){
						@Override
						public int compare(FruitFishVegs s1, FruitFishVegs s2) {

							return s1.getName().compareTo(s2.getName());
						}});
					Collections.sort(months.get(i).getVegetables(), new Comparator<FruitFishVegs>(){
						@Override
						public int compare(FruitFishVegs s1, FruitFishVegs s2) {

							return s1.getName().compareTo(s2.getName());
						}});
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Nulling itemsJson routes deliverResult to the connectionfailed branch. This also
			// covers non-numeric id, month_id or type strings that make parseInt throw.
			itemsJson = null;
		}
		return null;
	}
	@Override
	protected void onPostExecute( Void result ) {
		  deliverResult(result);
		  }
	protected void deliverResult(Void result){
		if (itemsJson == null || scheduleJson == null){
			this.result.putBoolean("connectionfailed", true);
			delegate.processFinish(this.result);
		}
		else{
			this.result.putSerializable("months", months);
			delegate.processFinish(this.result);
		}
	}
}
