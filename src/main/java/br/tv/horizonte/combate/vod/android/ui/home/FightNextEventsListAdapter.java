/*
 * Keeps its own copy of the next events and draws each one as a name plus a date line built from
 * the event's date and its hour text. A click passes the event at the holder's current position to
 * the presenter.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import tv.alsavel.fightssdk.models.Event;

/**
 * The next events on Home: name, date and hour; a click goes to the presenter with the event and
 * its position.
 */
public class FightNextEventsListAdapter extends RecyclerView.Adapter<FightNextEventsListAdapter.ViewHolder> {

    private final HomeInteface.ViewEvents presenter;
    private final ArrayList<Event> events = new ArrayList<>();
    /**
     * Day/month/year in the device's locale. A single instance per adapter is used only while
     * binding, which runs on the main thread.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    FightNextEventsListAdapter(HomeInteface.ViewEvents presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces the list, and a null list empties it; the whole list is then redrawn.
     */
    public void update(ArrayList<Event> newEvents) {
        events.clear();
        if (newEvents != null) {
            events.addAll(newEvents);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_next_event, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Event event = events.get(position);
        holder.name.setText(event.getName());
        // A date d and an hour h give "dd/MM/yyyy h". With no date and an hour h, the result is
        // just h, because trim removes the leading space. With neither, the line is empty.
        String date = event.getDate() != null ? dateFormat.format(event.getDate()) : "";
        if (event.getHour() != null) {
            date = (date + " " + event.getHour()).trim();
        }
        holder.date.setText(date);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so a moved row reports its current event; NO_POSITION, for a
                // row being removed, drops the tap.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    presenter.onClickNextEvent(events.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.next_event_name);
            date = itemView.findViewById(R.id.next_event_date);
        }
    }
}
