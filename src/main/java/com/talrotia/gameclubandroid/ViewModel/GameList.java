package com.talrotia.gameclubandroid.ViewModel;

/**
 * One game of the lobby grid. gametype is "luckywheel" or "scratchcard".
 */
public class GameList {
    public String player_game_id;
    public String gametype;
    public String name;
    public String imgurl;
}
