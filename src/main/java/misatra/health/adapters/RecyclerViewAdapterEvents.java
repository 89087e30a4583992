/*
 * Lists one day's calendar events in a bottom sheet, coloring each row by event type with colors
 * taken through Utils from shared preferences. Tapping a name reopens the event. WC and meal
 * events start their activities with the event, its color and its time as extras, and notes open
 * FragmentDialogAddNota with the same values in a Bundle. The bottom sheet is then dismissed.
 */
package misatra.health.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.AddPastoActivity;
import misatra.health.activities.AddWCActivity;
import misatra.health.calendar.domain.Event;
import misatra.health.fragments.BSDFCalendarSingleDayEvents;
import misatra.health.fragments.FragmentDialogAddNota;
import misatra.health.objects.CalendarEvent;
import misatra.health.viewholders.ViewHolderCalendarEvent;

import java.util.ArrayList;

/**
 * This class is a custom adapter for the RecyclerView in the BottomSheetDialogFragment
 * for showing events from a specific date.
 */

public class RecyclerViewAdapterEvents extends RecyclerView.Adapter<ViewHolderCalendarEvent>{

    /**
     * Holds a copy of the list given to the constructor, so later changes to the caller's list do
     * not reach this adapter.
     */
    ArrayList<Event> events;
    Context context;
    BSDFCalendarSingleDayEvents calendarDialog;
    private int lastPosition = -1;
    /**
     * Shared by every click, and each branch assigns a new Intent before starting it.
     */
    Intent intent;

    public RecyclerViewAdapterEvents(BSDFCalendarSingleDayEvents calendarDialog, Context context, ArrayList<Event> data) {
        events=new ArrayList<>(data);
        this.calendarDialog=calendarDialog;
        this.context=context;
    }

    @Override
    public ViewHolderCalendarEvent onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_calendar_event,parent, false);
        return new ViewHolderCalendarEvent(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderCalendarEvent viewHolder, final int position) {
        // Each Event's data is cast to CalendarEvent, so every event given to this adapter must
        // carry one.
        final CalendarEvent calendarEvent=(CalendarEvent) events.get(position).getData();
        viewHolder.textView_name.setText(calendarEvent.getEventName());
        viewHolder.textView_name.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // Only types 0, 1, 3 and 5 set a background, and for any other type the row's background
        // is left as it is.
        if(calendarEvent.getEventType()==0) { //WC
            viewHolder.view.setBackgroundResource(Utils.getColorForCalendarWc(context.getSharedPreferences("",Context.MODE_PRIVATE)));
        }else if(calendarEvent.getEventType()==1){ //Pasto
            viewHolder.view.setBackgroundResource(Utils.getColorForCalendarPasto(context.getSharedPreferences("",Context.MODE_PRIVATE)));
        }else if(calendarEvent.getEventType()==3){ //Nota
            viewHolder.view.setBackgroundResource(Utils.getColorForCalendarNote(context.getSharedPreferences("",Context.MODE_PRIVATE)));
        }else if(calendarEvent.getEventType()==5){ //Vomito
            viewHolder.view.setBackgroundResource(Utils.getColorForCalendarVomit(context.getSharedPreferences("",Context.MODE_PRIVATE)));
        }

        viewHolder.textView_name.setOnClickListener(new View.OnClickListener() {
            @Override
            //starts the appropriate activity with a recall of the event just before the BottomSheetDialogFragment is dismissed.
            //Starts FragmentDialogAddNota if needed.
            public void onClick(View v) {
                // Types 0 and 1 start an activity with mode 1 and the same three extras, and type
                // 3 shows a dialog with those values. Type 5 and any other type open nothing and
                // only dismiss the sheet.
                if(calendarEvent.getEventType()==0) { //WC
                    intent = new Intent(context,AddWCActivity.class);
                    intent.putExtra("mode",1);
                    intent.putExtra("event_data",calendarEvent); //the specific event
                    intent.putExtra("event_color",events.get(position).getColor()); //the color of the event
                    intent.putExtra("event_time",events.get(position).getTimeInMillis()); //the timeInMillis of the event
                    context.startActivity(intent);
                }else if(calendarEvent.getEventType()==1){ //Pasto
                    intent = new Intent(context,AddPastoActivity.class);
                    intent.putExtra("mode",1);
                    intent.putExtra("event_data",calendarEvent); //the specific event
                    intent.putExtra("event_color",events.get(position).getColor()); //the color of the event
                    intent.putExtra("event_time",events.get(position).getTimeInMillis()); //the timeInMillis of the event
                    context.startActivity(intent);
                }else if(calendarEvent.getEventType()==3){ //Nota
                    Bundle bundle=new Bundle();
                    bundle.putInt("mode",1);
                    bundle.putSerializable("event_data",calendarEvent); //the specific event
                    bundle.putInt("event_color",events.get(position).getColor()); //the color of the event
                    bundle.putLong("event_time",events.get(position).getTimeInMillis()); //the timeInMillis of the event
                    FragmentDialogAddNota fragSpecificDialog=FragmentDialogAddNota.newInstance(1,null);
                    fragSpecificDialog.setArguments(bundle);
                    // The context is cast to AppCompatActivity to reach its support fragment
                    // manager, so the note dialog is shown by the activity rather than by the
                    // sheet dismissed just below.
                    fragSpecificDialog.show(((AppCompatActivity)context).getSupportFragmentManager(),"");
                }
                // Runs after any start or show call, so the sheet closes whether or not something
                // was opened.
                calendarDialog.dismiss();
            }
        });
    }

    // stops the holder's animation when it is detached
    @Override
    public void onViewDetachedFromWindow(ViewHolderCalendarEvent holder) {
        holder.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }


}
