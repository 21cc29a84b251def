/*
 * Holds its own copy of a fight list and draws each row with the fighters' title and, when the
 * fight has a video, its thumbnail. One selected position is kept: update clears it, select finds
 * it by video id, and each change redraws the whole list. Clicks read the holder's position at tap
 * time, so a row that has moved is reported with its current index, and a row being removed is
 * ignored.
 */
package br.tv.horizonte.combate.vod.android.ui.fightslists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.tv.horizonte.combate.vod.android.R;
import br.tv.horizonte.combate.vod.android.utils.FightUtils;
import br.tv.horizonte.combate.vod.android.utils.ImageUtils;

import java.util.ArrayList;

import tv.alsavel.fightssdk.models.Fight;

/**
 * A list of fights (thumbnail and fighters' title); the fight being watched is marked selected,
 * and a click goes to the listener with the fight and its position.
 */
public class FightAdapter extends RecyclerView.Adapter<FightAdapter.ViewHolder> {

    private final Activity activity;
    private final OnFightClickListener listener;
    private final ArrayList<Fight> fights = new ArrayList<>();
    /**
     * NO_POSITION means no row is highlighted; any other value is an index into fights.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public FightAdapter(Activity activity, OnFightClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Replaces the list; a null list empties it.
     */
    public void update(ArrayList<Fight> newFights) {
        fights.clear();
        if (newFights != null) {
            fights.addAll(newFights);
        }
        // An old index may point at a different fight in the new list, so the selection is
        // dropped; call select afterwards to mark the current fight again.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public ArrayList<Fight> getFights() {
        // Returns the internal list itself, so changes made through it appear only after the
        // adapter is notified.
        return fights;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // There is no bounds check: a position past the end matches no row in onBindViewHolder, so
        // nothing is highlighted.
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Selects the fight with the same video id, or nothing when it is not in the list.
     */
    public void select(Fight fight) {
        int position = RecyclerView.NO_POSITION;
        // A null fight, or one without a video, ends the loop before the first pass and leaves
        // NO_POSITION. The first matching id wins: with ids [4, 9, 9] and a fight with id 9,
        // position 1 is selected.
        for (int i = 0; i < fights.size() && fight != null && fight.getVideo() != null; i++) {
            Fight current = fights.get(i);
            // List entries without a video are skipped rather than compared.
            if (current != null && current.getVideo() != null
                    && current.getVideo().getId() == fight.getVideo().getId()) {
                position = i;
                break;
            }
        }
        setSelectedPosition(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fight, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Fight fight = fights.get(position);
        holder.title.setText(FightUtils.buildFightersTitle(fight));
        // Set on every bind because rows are recycled; a reused view would otherwise keep the
        // highlight of the fight it showed before.
        holder.itemView.setSelected(position == selectedPosition);
        if (fight.getVideo() != null) {
            ImageUtils.load(activity, fight.getVideo().getUrlThumbnail(), null, holder.thumb);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from the bind-time argument, because
                // rows can move after binding without being bound again.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION here means the row is being removed or is not laid out yet, so the
                // tap is dropped.
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onFightClick(fights.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fights.size();
    }

    public interface OnFightClickListener {
        void onFightClick(Fight fight, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView thumb;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.fight_title);
            thumb = itemView.findViewById(R.id.fight_thumb);
        }
    }
}
