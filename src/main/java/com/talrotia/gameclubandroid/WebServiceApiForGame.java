/*
 * Builds one Retrofit client on ShareMethod.SiteAddress with Gson conversion and offers its four
 * GET endpoints as wrapper methods. Each wrapper returns a Call that has not been run. The caller
 * executes or enqueues it, and enqueued callbacks arrive on the main thread.
 */
package com.talrotia.gameclubandroid;

import android.os.Handler;
import android.os.Looper;

import com.talrotia.gameclubandroid.ViewModel.BonusHistoryViewMode;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The game server's API, on the site's address. Callbacks run on the main thread.
 */
public class WebServiceApiForGame {

    interface GameApi {
        @GET("get_reward_history")
        Call<GameMainViewModel> get_reward_history(@Query("token") String token, @Query("count") String count);

        @GET("request_play_game_list")
        Call<GameMainViewModel> request_play_game_list(@Query("token") String token);

        @GET("request_bonus")
        Call<GameMainViewModel> request_bonus(@Query("token") String token, @Query("uuid") String uuid, @Query("player_game_id") String player_game_id);

        @GET("get_bonus_history_list")
        Call<BonusHistoryViewMode> get_bonus_history_list(@Query("token") String token, @Query("status") int status, @Query("count") int count);
    }

    private GameApi api;

    public WebServiceApiForGame() {
        // Posting callbacks through a main-looper Handler lets callers touch views directly in
        // onResponse and onFailure.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // SiteAddress is read only here, so changing it later has no effect on this instance.
        // Retrofit rejects a base URL that does not end in a slash.
        api = new Retrofit.Builder()
                .baseUrl(ShareMethod.SiteAddress)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(GameApi.class);
    }

    public Call<GameMainViewModel> get_reward_history(String token, String count) {
        return api.get_reward_history(token, count);
    }

    public Call<GameMainViewModel> request_play_game_list(String token) {
        return api.request_play_game_list(token);
    }

    public Call<GameMainViewModel> request_bonus(String token, String uuid, String player_game_id) {
        return api.request_bonus(token, uuid, player_game_id);
    }

    /**
     * status and count are sent as plain integers in the query string.
     */
    public Call<BonusHistoryViewMode> get_bonus_history_list(String token, int status, int count) {
        return api.get_bonus_history_list(token, status, count);
    }
}
