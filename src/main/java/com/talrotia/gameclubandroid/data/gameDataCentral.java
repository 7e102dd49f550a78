package com.talrotia.gameclubandroid.data;

import com.talrotia.gameclubandroid.ViewModel.Resultdata;

/**
 * The current player and game play, shared by the launcher, the lobby and the game screens.
 */
public class gameDataCentral {
    public static String userToken;
    public static Resultdata resultdata;
    public static String uuid;
    public static String player_game_id;
    public static gamelifeStatus lifeStatus;
}
