/*
 * Carries one game's settings: image urls for skin, arrow, button and masking, a reward, and a
 * list of items. The four flags start false and are set by the lobby once each image is on disk;
 * each getter cuts the cache file name from its url.
 */
package com.talrotia.gameclubandroid.ViewModel;

import java.util.List;

public class GameConfig {
    public String skinurl;
    public String arrowurl;
    public String buttonurl;
    public String maskingurl;
    public int reward_id;
    public String reward_msg;
    public List<gameitemList> list;
    /**
     * There is no reset here, so a flag that has been set stays true for the life of this object.
     */
    public boolean isSkinImageExist = false;
    public boolean isArrowImageExist = false;
    public boolean isButtonImageExist = false;
    public boolean isMaskingImageExist = false;

    public String getSkinFileName()
    {
        // Keeps the text after the last slash, so ".../a/skin.png" gives "skin.png". A url with no
        // slash is returned whole, since lastIndexOf gives -1, and a null url throws.
        return skinurl.substring(skinurl.lastIndexOf('/')+1);
    }

    public String getArrowFileName()
    {
        return arrowurl.substring(arrowurl.lastIndexOf('/')+1);
    }

    public String getButtonFileName()
    {
        return buttonurl.substring(buttonurl.lastIndexOf('/')+1);
    }

    public String getMaskingFileName()
    {
        return maskingurl.substring(maskingurl.lastIndexOf('/')+1);
    }
}
