/*
 * Runs a lobby of playable games shown in a two-column grid. Each resume sends three asynchronous
 * requests: scrolling messages, the game list, and unfinished rounds, the last offering to
 * continue the first of them. A tap requests a bonus under a fresh UUID. When play is allowed, the
 * result is stored in gameDataCentral, the static state the game screens share, and
 * DownloadAllImage walks the images that game needs one at a time. Each missing image is fetched
 * by a DownloadImage task that sets its flag, saves the file and re-enters the walk until the game
 * activity starts. One progress dialog spans the chain.
 */
package com.talrotia.gameclubandroid.game.lobby;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talrotia.gameclubandroid.LuckyWheelActivity;
import com.talrotia.gameclubandroid.R;
import com.talrotia.gameclubandroid.ScratchlotteryActivity;
import com.talrotia.gameclubandroid.ShareMethod;
import com.talrotia.gameclubandroid.ViewModel.BonusHistoryViewMode;
import com.talrotia.gameclubandroid.ViewModel.GameList;
import com.talrotia.gameclubandroid.ViewModel.GameMainViewModel;
import com.talrotia.gameclubandroid.ViewModel.Resultdata;
import com.talrotia.gameclubandroid.ViewModel.gameitemList;
import com.talrotia.gameclubandroid.WebServiceApiForGame;
import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;
import com.talrotia.gameclubandroid.tool.RecyclerItemClickListener;
import com.sunfusheng.marqueeview.MarqueeView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameLobbyActivity  extends AppCompatActivity {

    private RecyclerView recyclerView;
    private GameLobbyAdapter adapter;
    private Button btnSkip;
    private WebServiceApiForGame _webServiceApiForGame = new WebServiceApiForGame();
    /**
     * Replaced only by a non-empty list from the server, and handed to the adapter at the same
     * time, so a tapped grid position indexes the same entry here.
     */
    private List<GameList> game_list;
    private ProgressDialog dialog;
    MarqueeView marqueeView;
    /**
     * Set on a tap and cleared when the bonus request answers or fails, so a second tap cannot
     * start a second request in the meantime.
     */
    private boolean isRequestingBonus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promtion_view);
        marqueeView = findViewById(R.id.marqueeView);
        btnSkip = findViewById(R.id.skip);
        recyclerView = findViewById(R.id.rv1);
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setHasFixedSize(true);
        // Starts empty and is filled by GetData; Glide.with(this) ties image loads to this
        // activity's lifecycle.
        adapter = new GameLobbyAdapter(new ArrayList<>(0), Glide.with(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), recyclerView ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                if(!isRequestingBonus)
                {
                    // The guard is raised before StartGame, so taps arriving while the request is
                    // pending are ignored.
                    isRequestingBonus = true;
                    GameList item = game_list.get(position);
                    StartGame(item);
                }
            }

            @Override public void onLongItemClick(View view, int position) {
                // A long press lowers the guard without starting anything, which lets the next tap
                // through even while a request is still out.
                isRequestingBonus =false;
            }
        }));
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means that returning from a game screen refreshes
        // the list and asks again about unfinished rounds.
        GetData();
    }

    private void GetData()
    {
        // The three requests below are independent and may answer in any order; each touches only
        // its own part of the screen.
        Call<GameMainViewModel> data = _webServiceApiForGame.get_reward_history(gameDataCentral.userToken,"50");
        data.enqueue(new Callback<GameMainViewModel>() {
            @Override
            public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                // Retrofit on Android delivers these callbacks on the main thread, so the marquee
                // can be updated directly.
                if(response.isSuccessful()) {
                    GameMainViewModel item = response.body();
                    if(item.resultdata.message != null)
                    {
                        marqueeView.startWithList(item.resultdata.message);
                    }
                }
            }

            // A failure here leaves the marquee unchanged.
            @Override
            public void onFailure(Call<GameMainViewModel> call, Throwable t) {
            }
        });

        Call<GameMainViewModel> datas = _webServiceApiForGame.request_play_game_list(gameDataCentral.userToken);
        datas.enqueue(new Callback<GameMainViewModel>() {
            @Override
            public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                if(response.isSuccessful()) {
                    GameMainViewModel gameListItem = response.body();
                    // A false success flag or an HTTP error leaves the grid untouched; only a
                    // transport failure in onFailure closes the lobby.
                    if(gameListItem.success)
                    {
                        // An empty list keeps whatever the adapter already shows, and game_list
                        // with it, so a tapped position still refers to a shown game.
                        if(gameListItem.resultdata.game_list.size()>0)
                        {
                            game_list = gameListItem.resultdata.game_list;
                            // runOnUiThread runs the update at once when it is already on the main
                            // thread, as in this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.UpdateData(game_list);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                // Only a failure to complete the call reaches here; the lobby shows a notice and
                // closes itself.
                Toast.makeText(getApplicationContext(), "目前没有任合优惠活动", Toast.LENGTH_LONG).show();
                GameLobbyActivity.this.finish();
            }
        });

        Call<BonusHistoryViewMode> dataH = _webServiceApiForGame.get_bonus_history_list(gameDataCentral.userToken,2,50);
        dataH.enqueue(new Callback<BonusHistoryViewMode>() {
            @Override
            public void onResponse(Call<BonusHistoryViewMode> call, Response<BonusHistoryViewMode> response) {
                if(response.isSuccessful()) {
                    BonusHistoryViewMode historyItem = response.body();
                    final List<Resultdata> resultdata = historyItem.resultdata;
                    // A null or empty history means nothing is unfinished, so no dialog appears.
                    if(resultdata!=null)
                    {
                        if(resultdata.size()>0)
                        {
                            AlertDialog.Builder builder;
                            // The Material alert theme is used from Lollipop on, since that style
                            // exists only from that API level; older devices get the default
                            // dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(GameLobbyActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(GameLobbyActivity.this);
                            }
                            // The message states the count, but Continue resumes only the first
                            // round in the list, and Cancel just closes the dialog. The dialog
                            // returns on every resume while rounds stay unfinished.
                            builder.setTitle("")
                                    .setMessage("您有"+resultdata.size()+"未完成的游戏")
                                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ContinueStartGame(resultdata.get(0));
                                        }
                                    })
                                    .setNegativeButton("取消" , new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<BonusHistoryViewMode> call, Throwable t) {

            }
        });
    }

    private void ContinueStartGame(Resultdata item)
    {
        // A resumed round needs no new bonus request: its stored data becomes the current round,
        // and lifeStatus marks it as old before the walk, which uses the round's own game_type.
        dialog = ProgressDialog.show(this, "Downloading", "", true);
        gameDataCentral.resultdata = item;
        gameDataCentral.lifeStatus = gamelifeStatus._old;
        DownloadAllImage(item.game_type);
    }

    private void StartGame(GameList item)
    {
        // The dialog opens before the request and stays up through the whole download chain; only
        // dialogClose removes it.
        dialog = ProgressDialog.show(this, "Downloading", "", true);
        // A fresh UUID and the tapped game's id are stored globally before the request is sent
        // with that same UUID, so the game screens can read them later.
        gameDataCentral.uuid = ShareMethod.GetUUID();
        gameDataCentral.player_game_id = item.player_game_id;
        gameDataCentral.lifeStatus = gamelifeStatus._new;
        Call<GameMainViewModel> data = _webServiceApiForGame.request_bonus(gameDataCentral.userToken,gameDataCentral.uuid,item.player_game_id);
        data.enqueue(new Callback<GameMainViewModel>() {
            @Override
            public void onResponse(Call<GameMainViewModel> call, Response<GameMainViewModel> response) {
                // Cleared first, whatever the outcome, so the grid accepts taps again.
                isRequestingBonus = false;
                if(response.isSuccessful()) {
                    GameMainViewModel bonus = response.body();
                    if(bonus.success)
                    {
                       // A refusal, a false success flag and an HTTP error all just close the
                       // dialog, with no message to the player.
                       if(bonus.resultdata.is_allowed)
                       {
                           gameDataCentral.resultdata =  bonus.resultdata;
                           // The walk is keyed by the tapped list entry's gametype, not by the
                           // returned resultdata.game_type.
                           DownloadAllImage(item.gametype);
                       }
                       else{
                           dialogClose();
                       }
                    }
                    else {
                        dialogClose();
                    }
                }
                else {
                    dialogClose();
                }
            }

            @Override
            public void onFailure(Call<GameMainViewModel> call, Throwable t) {
                isRequestingBonus = false;
                dialogClose();
            }
        });
    }

    /**
     * Holds the most recent task; each download step replaces it, and nothing else here reads it.
     */
    public DownloadImage downloadA;
    // Fetches the next missing image for the game and calls itself again once it is present;
    // when all images are available the matching game activity is started.
    public void DownloadAllImage(String gametype)
    {
        // The order is fixed: the background comes first for every game type, then arrow, button
        // and skin for luckywheel, or the masking image and then the first item's image for
        // scratchcard. An image already on disk only sets its flag and re-enters at once, so a
        // fully cached luckywheel takes five calls: four flags set, then the launch.
        if (!gameDataCentral.resultdata.isBackground_skin_imageExist)
        {
            String url = gameDataCentral.resultdata.background_skin_url;
            String fileName = gameDataCentral.resultdata.getBackgroundSkinFileName();
            if(ShareMethod.isExistImage(fileName))
            {
                gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                    DownloadAllImage(gametype);
                return;
            }
            else {
                // When the file is not on disk, the download is started and the method returns;
                // the task's onPostExecute resumes the walk, so only one download runs at a time
                // in a chain.
                downloadA = new DownloadImage();
                downloadA.key = "background_skin_image";
                downloadA.imageName = fileName;
                downloadA.gametype = gametype;
                downloadA.execute(url);
                return;
            }
        }

       // The background is settled by this point, so each branch below checks only its own game's
       // images.
       if (gametype.equals("luckywheel"))
       {
           if(!gameDataCentral.resultdata.game_config.isArrowImageExist)
           {
               String url = gameDataCentral.resultdata.game_config.arrowurl;
               String fileName = gameDataCentral.resultdata.game_config.getArrowFileName();
               if(ShareMethod.isExistImage(fileName))
               {
                   gameDataCentral.resultdata.game_config.isArrowImageExist = true;
                   DownloadAllImage(gametype);
                   return;
               }
               else {
                   downloadA = new DownloadImage();
                   downloadA.key = "arrowimage";
                   downloadA.imageName = fileName;
                   downloadA.gametype = gametype;
                   // Nothing follows in this branch, so the method ends and the walk waits for the
                   // task.
                   downloadA.execute(url);
               }
           }
           else if (!gameDataCentral.resultdata.game_config.isButtonImageExist)
           {
               String url = gameDataCentral.resultdata.game_config.buttonurl;
               String fileName = gameDataCentral.resultdata.game_config.getButtonFileName();
               if(ShareMethod.isExistImage(fileName))
               {
                   gameDataCentral.resultdata.game_config.isButtonImageExist = true;
                   DownloadAllImage(gametype);
                   return;
               }
               else {
                   downloadA = new DownloadImage();
                   downloadA.key = "buttonimage";
                   downloadA.imageName = fileName;
                   downloadA.gametype = gametype;
                   downloadA.execute(url);
               }
           }
           else if (!gameDataCentral.resultdata.game_config.isSkinImageExist)
           {
               String url = gameDataCentral.resultdata.game_config.skinurl;
               String fileName = gameDataCentral.resultdata.game_config.getSkinFileName();
               if(ShareMethod.isExistImage(fileName))
               {
                   gameDataCentral.resultdata.game_config.isSkinImageExist = true;
                   DownloadAllImage(gametype);
               }
               else {
                   downloadA = new DownloadImage();
                   downloadA.key = "skinimage";
                   downloadA.imageName = fileName;
                   downloadA.gametype = gametype;
                   downloadA.execute(url);
               }
           }
           else
           {
               // Reached only once all four flags are true; the dialog is closed after the start
               // request.
               Intent intent = new Intent(this, LuckyWheelActivity.class);
               startActivity(intent);
               dialogClose();
           }
       }
        else if (gametype.equals("scratchcard"))
        {
            if(!gameDataCentral.resultdata.game_config.isMaskingImageExist)
            {
                String url = gameDataCentral.resultdata.game_config.maskingurl;
                String fileName = gameDataCentral.resultdata.game_config.getMaskingFileName();
                if(ShareMethod.isExistImage(fileName))
                {
                    gameDataCentral.resultdata.game_config.isMaskingImageExist = true;
                    DownloadAllImage(gametype);
                    return;
                }
                else {
                    downloadA = new DownloadImage();
                    downloadA.key = "maskingimage";
                    downloadA.imageName = fileName;
                    downloadA.gametype = gametype;
                    downloadA.execute(url);
                }
            }
            else if (gameDataCentral.resultdata.game_config.list.size() > 0 && !gameDataCentral.resultdata.game_config.list.get(0).isImageExist)
            {
                gameitemList firstItem = gameDataCentral.resultdata.game_config.list.get(0);
                String url = firstItem.imgurl;
                String fileName = firstItem.getImageFileName();
                if(ShareMethod.isExistImage(fileName))
                {
                    firstItem.isImageExist = true;
                    DownloadAllImage(gametype);
                    return;
                }
                else {
                    downloadA = new DownloadImage();
                    downloadA.key = "scratchcardImage";
                    downloadA.imageName = fileName;
                    downloadA.gametype = gametype;
                    downloadA.execute(url);
                }
            }
            else
            {
                Intent intent = new Intent(this, ScratchlotteryActivity.class);
                startActivity(intent);
                dialogClose();
            }
        }
        else {
            // An unknown game type launches nothing and only closes the dialog.
            dialogClose();
        }
    }
    public void dialogClose()
    {
        // dialog stays null until a game is first started or continued from this activity.
        if(dialog != null)
        {
            dialog.dismiss();
        }
    }
    /**
     * Downloads one image off the UI thread. A failed download closes the dialog and stops the
     * chain, so no flag is set and no game opens. key names the flag that onPostExecute sets and must
     * match the strings used in DownloadAllImage.
     */
    class DownloadImage extends AsyncTask<String,Void, Bitmap> {
        String gametype = "";
        String key = "";
        String imageName = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread, fetching and decoding the url in one pass.
         */
        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bitmap = null;
            try (InputStream input = new java.net.URL(imageURL).openStream()) {
                 bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null)
            {
                dialogClose();
                return;
            }
            // The flag is chosen by key within the game type; both branches accept the background
            // key, since every type downloads the background first.
            if (gametype.equals("luckywheel"))
            {

                if (this.key.equals("background_skin_image"))
                {
                    gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                }
                else if (this.key.equals("arrowimage"))
                {
                    gameDataCentral.resultdata.game_config.isArrowImageExist =true;
                }
                else if (this.key.equals("buttonimage"))
                {
                    gameDataCentral.resultdata.game_config.isButtonImageExist =true;
                }
                else if (this.key.equals("skinimage"))
                {
                    gameDataCentral.resultdata.game_config.isSkinImageExist =true;
                }
                // Runs on the UI thread after the flag is set; saving before the re-entry puts the
                // file on disk before the walk can launch the game.
                ShareMethod.SaveImage(result,imageName);
            }
            else if(gametype.equals("scratchcard"))
            {
                switch (this.key) {
                    case "background_skin_image":
                        gameDataCentral.resultdata.isBackground_skin_imageExist = true;
                        break;
                    case "maskingimage":
                        gameDataCentral.resultdata.game_config.isMaskingImageExist =true;
                        break;
                    case "scratchcardImage":
                        // Always the first entry, matching the only item image the walk requests.
                        gameDataCentral.resultdata.game_config.list.get(0).isImageExist =true;
                        break;
                }
                ShareMethod.SaveImage(result,imageName);
            }

            // Re-entering moves the walk on to the next unset flag, or to the launch.
            DownloadAllImage(gametype);
        }
    }
}
