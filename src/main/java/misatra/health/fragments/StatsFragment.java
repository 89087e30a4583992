/*
 * Shows a list of statistics categories and opens the matching stats screen when one is tapped.
 * onCreateView fills the field arrayList with five localized labels, then hands a copy to an inner
 * RecyclerView adapter that draws one text row per label. Each row's click listener compares the
 * label at its position with the localized strings to pick the fragment to open. That fragment is
 * added over the container with a back-stack entry, so Back returns to this list.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.Utils;

import java.util.ArrayList;

public class StatsFragment extends SlidingFragment {
	
	
	/**
	 * Category labels in display order; the click handler looks labels up here by row position.
	 */
	private ArrayList<String> arrayList = new ArrayList<>();
	private View fragmentView;
	
	public static StatsFragment newInstance() {
		Bundle args = new Bundle();
		StatsFragment fragment = new StatsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so layout parameters on the XML root are not applied.
		fragmentView = inflater.inflate(R.layout.fragment_stats, null);
		Utils.initToolbarInFragment((AppCompatActivity) getActivity(), fragmentView, true,
				getString(R.string.statistics));
		
		// The order of these adds is the row order on screen.
		arrayList.add(getString(R.string.generals));
		arrayList.add(getString(R.string.profileWeight));
		arrayList.add(getString(R.string.notifications_period_monitor));
		arrayList.add(getString(R.string.evaquazioni));
		arrayList.add(getString(R.string.meals));
		
		RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
		// Lets RecyclerView skip measuring itself again when its items change.
		recyclerView.setHasFixedSize(true);
		// Lets rows scroll into the list's padding instead of being clipped at its edge.
		recyclerView.setClipToPadding(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(
				new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		StatsRecyclerViewAdapter mAdapter = new StatsRecyclerViewAdapter(arrayList);
		recyclerView.setAdapter(mAdapter);
		
		
		return fragmentView;
	}
	
	private class StatsRecyclerViewAdapter
			extends RecyclerView.Adapter<StatsRecyclerViewAdapter.StatsViewHolder> {
		/**
		 * The adapter's own copy of the labels, made in the constructor.
		 */
		ArrayList<String> items;
		
		public StatsRecyclerViewAdapter(ArrayList<String> items) {
			this.items = new ArrayList<>(items);
		}
		
		@Override
		public StatsViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			View view = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.viewholder_stats, viewGroup, false);
			StatsViewHolder statsViewHolder = new StatsViewHolder(view);
			
			return statsViewHolder;
		}
		
		@Override
		public void onBindViewHolder(StatsViewHolder viewHolder2, final int position) {
			// Labels pass through Utils.fromHtml, so markup inside the strings is rendered.
			viewHolder2.textView_name.setText(Utils.fromHtml(items.get(position).toString()));
			viewHolder2.textView_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Matching by text rather than by index means reordering the adds above still
					// opens the right screen for each row; a label that matches none of the
					// branches does nothing.
					if (arrayList.get(position).equals(getString(R.string.profileWeight))) {
						// add keeps this list underneath the new screen, and addToBackStack lets
						// Back remove the new screen again.
						getActivity().getSupportFragmentManager().beginTransaction()
								.add(R.id.container, StatsFragmentWeight.newInstance())
								.addToBackStack(null)
								.commit();
					} else if (arrayList.get(position).equals(getString(R.string.meals))) {
						getActivity().getSupportFragmentManager().beginTransaction()
								.add(R.id.container, FragmentStat2Pasti.newInstance())
								.addToBackStack(null)
								.commit();
					} else if (arrayList.get(position).equals(getString(R.string.evaquazioni))) {
						getActivity().getSupportFragmentManager().beginTransaction()
								.add(R.id.container, FragmentStat1Evacuazioni.newInstance())
								.addToBackStack(null)
								.commit();
					} else if (arrayList.get(position).equals(getString(R.string.generals))) {
						getActivity().getSupportFragmentManager().beginTransaction()
								.add(R.id.container, FragmentStat0General.newInstance())
								.addToBackStack(null)
								.commit();
					} else if (arrayList.get(position)
							.equals(getString(R.string.notifications_period_monitor))) {
						getActivity().getSupportFragmentManager().beginTransaction()
								.add(R.id.container, StatsPeriod.newInstance())
								.addToBackStack(null)
								.commit();
					}
				}
			});
			
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
		
		protected class StatsViewHolder extends RecyclerView.ViewHolder {
			public TextView textView_name;
			
			public StatsViewHolder(final View itemView) {
				super(itemView);
				
				// Looked up once per holder, so binding needs no further view search.
				textView_name = (TextView) itemView.findViewById(R.id.name);
				
				
			}
		}
	}
}
