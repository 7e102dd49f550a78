/*
 * Holds one game round's data: whether play is allowed, the game type, the background skin url,
 * the game config and the message list. The flag records a cached background image, and the getter
 * names its cache file.
 */
package com.talrotia.gameclubandroid.ViewModel;

import java.util.List;

public class Resultdata  {
    public boolean is_allowed;
    public String count;
    public String external_request_id;
    public String game_type;
    public String game_para;
    public String background_skin_url;
    public GameConfig game_config;
    public String request_promotion_id;
    public RewardConfig reward_config;
    public List<GameList> game_list;
    public int background_animation_type;
    public String is_done;
    public List<String> message;
    public boolean isBackground_skin_imageExist = false;

    public String getBackgroundSkinFileName()
    {
        // Same rule as the config getters: everything after the last slash, the whole url when
        // there is none, and an exception when it is null.
        return background_skin_url.substring(background_skin_url.lastIndexOf('/')+1);
    }
}
