/*
 * The screen reads an Event from the intent and finishes at once when it is missing. It then fills
 * the name and a date line, and gives each card list its own adapter. Last, it sends the analytics
 * screen name, which is built from the event name.
 */
package br.tv.horizonte.combate.vod.android.ui.nextevent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.analytics.GAListener;
import br.tv.horizonte.combate.vod.android.ui.fightslists.FightAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import tv.alsavel.fightssdk.models.Card;
import tv.alsavel.fightssdk.models.Event;
import tv.alsavel.fightssdk.models.Fight;

/**
 * An upcoming event (extra "Event"): its name, date and hour, and the fights of its main and
 * preliminary cards. Nothing plays yet, so the fights are not clickable.
 */
public class NextEventActivity extends AppCompatActivity {
    /**
     * The intent key under which callers must put a Serializable Event.
     */
    public static final String EVENT_EXTRA = "Event";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_event);

        Event event = (Event) getIntent().getSerializableExtra(EVENT_EXTRA);
        if (event == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.next_event_name)).setText(event.getName());
        // The date uses the dd/MM/yyyy pattern and the device locale. With no date but with an
        // hour, the text starts as "" and trim removes the leading space, so only the hour shows.
        String date = event.getDate() != null
                ? new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(event.getDate()) : "";
        if (event.getHour() != null) {
            date = (date + " " + event.getHour()).trim();
        }
        ((TextView) findViewById(R.id.next_event_date)).setText(date);

        // Missing cards, or a missing main or preliminary card, pass null, and that list stays
        // empty.
        showCard(R.id.next_event_main_cards, event.getCards() != null ? event.getCards().getMain() : null);
        showCard(R.id.next_event_preliminary_cards, event.getCards() != null ? event.getCards().getPreliminary() : null);

        GAListener.getInstance(this).eventSendScreen("/proximo-evento/" + event.getName());
    }

    /**
     * Every list gets an adapter, even when there is nothing to show, so each RecyclerView is
     * always set up.
     */
    private void showCard(int listId, Card card) {
        FightAdapter adapter = new FightAdapter(this, null);
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        if (card != null && card.getFights() != null) {
            // The fights are copied into an ArrayList, the type that FightAdapter.update is given
            // here.
            adapter.update(new ArrayList<Fight>(card.getFights()));
        }
    }
}
