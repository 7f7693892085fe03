/*
 * Shared constants used by the plugin classes. They hold action-name strings, resolution values
 * with their display labels, the on-demand and live resolution lists, and integer player-state
 * codes.
 */
package com.ixlaza.plugins;

public class BaseConst {
    //java调用js函数
    public static final String PLAYERVISIBILITY = "playerVisibility";
    public static final String RETURNTOJAVA = "returnToJava";
    public static final String CONFIGFUN = "configFun";

    public static final String CREATEPLAYER = "createPlayer";
    public static final String CLOSEPLAYER = "closePlayer";
    public static final String STOPPLAY = "stopPlay";

    public static final String SHOWNAVTABSIGN = "showNavTabSign";
    public static final String SHOWDANMAKUFLAME = "showDanmakuFlame";
    public static final String CHANAGERESOLUTION = "chanageResolution";
    public static final String SHOWNAVBAR = "showNavBar";
    public static final String  INITDANMAKFLAMECONTENT = "initDanmakFlameContent";
    public static final String  SENDDANMAKUFLAMECONTENT = "sendDanmakuFlameContent";

    public static final String DELSEEK = "delSeek";
    public static final String ADDSEEK = "addSeek";
    public static final String SHOWSEEK = "showSeek";

    public static final String QQSHARE = "QQShare";
    public static final String WXLOGIN = "wxLogin";
    public static final String GETPOST = "getPost";
    public static final String SHAREINFO = "shareInfo";

    public static final String SHOWWEBVIEW = "showWebView";
    public static final String STARTSCHEDULE = "StartSchedule";
    public static final String STOPSCHEDULE = "StopSchedule";

    public static final String EXPORTWEB = "exportWeb";

    /**
     * These are the display labels; both arrays below hold labels, not the 1080p, 720p and 480p
     * value strings.
     */
    public static final String _1080p_t = "超清";
    public static final String _720p_t = "高清";
    public static final String _480p_t = "标清";

    public static final String _1080p = "1080p";
    public static final String _720p = "720p";
    public static final String _480p = "480p";
    public static final String OD = "原始";

    /**
     * Holds three labels, in the order of the 1080p, 720p and 480p labels.
     */
    public static final String[] onDemandResolution = new String[]{_1080p_t, _720p_t, _480p_t};
    /**
     * Holds only two entries: OD first, then the 480p label.
     */
    public static final String[] onLiveResolution = new String[]{OD, _480p_t};

    public static final String hideBar = "hide";
    /**
     * Integer player states: 1 means shown and 0 means hidden.
     */
    public static final int STATE_SHOW_PLAYER = 1;
    public static final int STATE_HIDE_PLAYER = 0;

}
