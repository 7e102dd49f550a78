/*
 * Gathers static helpers that the app's screens call directly. SiteAddress is the one shared
 * setting: GetIPAddress reads its response body as JSON, and GetToken derives another host from
 * it. The image helpers all work on one folder, gameImage, under the external storage root, and
 * find files only by name, so a file saved by one helper is the one the others check for, locate
 * and load. The rest stand alone: an interface address, a random UUID, a reward dialog that closes
 * its activity, and the display size in pixels.
 */
package com.talrotia.gameclubandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class ShareMethod {

    /**
     * The club's site: the launcher's web view and the game server's API. Runs and tests point it
     * at a stand-in server.
     */
    public static String SiteAddress = "https://m.gameclub.example/";

    /**
     * Returns the first non-loopback address found on any interface, as its text (IPv4 or IPv6).
     * Returns null when there is none or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress(){
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Link-local addresses are not loopback, so the result can be an IPv6
                    // link-local text with a scope suffix; which address wins depends on the order
                    // in which interfaces and addresses are enumerated.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex){
            Log.e("getLocalIpAddress", ex.toString());
        }
        return null;
    }

    public static JSONObject GetIPAddress() {
        try {
            // The body is accumulated line by line with the line breaks dropped, which does not
            // matter to JSON parsing.
            String json = "";
            // Any failure along the way, such as a bad address, an I/O error or a body that is not
            // a JSON object, is printed and turns into a null return.
            URL url = new URL(SiteAddress);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(url.openStream(), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null;) {
                    json+=line;
                }
                return new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String GetToken()
    {
        String token = "";

        try
        {
            URL oURL = new URL(SiteAddress);
            // Keeps only scheme and host, so any path, port or query in SiteAddress is dropped.
            String url = oURL.getProtocol()+"://"+oURL.getHost();
            // Matches only a host beginning with "m.", since the scheme part ends in the slash
            // just before it; any other host leaves token empty.
            if (url.contains("/m."))
            {
                // The token endpoint is built but not used; an empty string is returned.
                String tokenUrl = url.replace("/m.","/player.")+"/pub/get_player_token";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return token;
    }

    public static String GetUUID()
    {
        // A fresh random UUID on every call, in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    public static void SaveImage(Bitmap finalBitmap ,String imageName) {

        // Every image helper builds the same root plus gameImage path, so moving the folder means
        // changing each of them.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root+"/gameImage");
        // Creates the folder if it is missing; the result is ignored, so a failure only shows up
        // when the stream is opened.
        myDir.mkdirs();
        File file = new File(myDir, imageName);
        // Removing an old file first means a same-named image from a different url is replaced,
        // not kept.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect on the output.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isExistImage(String imageName){
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root+"/gameImage");
        // Checking also creates the folder as a side effect; only the name is compared, so two
        // urls ending in the same file name count as one image.
        myDir.mkdirs();
        File file = new File(myDir, imageName);
        return file.exists();
    }

    public static String getGameImagePath(String imageName)
    {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Neither creates the folder nor checks that the file exists; the path is returned either
        // way.
        File file = new File(root+"/gameImage/"+imageName);
        return file.getAbsolutePath();
    }

    /**
     * The cached image as a drawable, for the game screens.
     */
    public static Drawable getGameImage(String imageName)
    {
        // Yields null when no file at that path can be decoded.
        return Drawable.createFromPath(getGameImagePath(imageName));
    }

    /**
     * Shows a game's reward message; its button closes the game screen.
     */
    public static void showReward(final Activity activity, String rewardMsg)
    {
        new AlertDialog.Builder(activity)
                .setMessage(rewardMsg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static int getScreenWidth() {
        // System resources give the whole display's metrics, not the size of any activity's
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static  int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
