/*
 * One game item with an image url, name and reward message; the getter names its cached image
 * file.
 */
package com.talrotia.gameclubandroid.ViewModel;

public class gameitemList {
    public int id;
    public String imgurl;
    public String name;
    public String reward_msg;
    public boolean isImageExist = false;
    public String getImageFileName()
    {
        return imgurl.substring(imgurl.lastIndexOf('/')+1);
    }
}
