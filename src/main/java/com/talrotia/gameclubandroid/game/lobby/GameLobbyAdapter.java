/*
 * Binds a list of GameList items to lobby grid cells. Each cell is inflated from game_item, its
 * name is set as text, and its image is loaded from its URL through the given Glide
 * RequestManager. The adapter keeps the list by reference rather than copying it.
 */
package com.talrotia.gameclubandroid.game.lobby;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.talrotia.gameclubandroid.R;
import com.talrotia.gameclubandroid.ViewModel.GameList;

import java.util.List;

/**
 * The lobby grid: each cell shows a game's image and name.
 */
public class GameLobbyAdapter extends RecyclerView.Adapter<GameLobbyAdapter.ViewHolder> {

    private List<GameList> game_list;
    private RequestManager glide;

    public GameLobbyAdapter(List<GameList> game_list, RequestManager glide) {
        this.game_list = game_list;
        this.glide = glide;
    }

    /**
     * Only swaps the reference. It makes no notify call, so the grid shows the new list only after
     * the caller signals a data change.
     */
    public void UpdateData(List<GameList> game_list) {
        this.game_list = game_list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GameList item = game_list.get(position);
        holder.name.setText(item.name);
        // Glide drops any earlier load on a recycled ImageView, so a reused cell does not flash
        // the previous game's image.
        glide.load(item.imgurl).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // game_list must not be null, or the grid fails here on its first layout.
        return game_list.size();
    }

    /**
     * Looks up the two child views once per cell, not on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.game_image);
            name = view.findViewById(R.id.game_name);
        }
    }
}
