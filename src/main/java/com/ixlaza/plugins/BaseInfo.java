/*
 * Process-wide mutable state kept in public static fields, which other classes read and write
 * directly instead of passing values around. For example, BusinessUtil reads code, userid, videoid
 * and the endpoint URLs, and writes code and remainingTime.
 */
package com.ixlaza.plugins;

import com.tencent.tauth.Tencent;

public class BaseInfo {
    public static int screenOrientation = 1;
    public static int screenChangeState = 0;
    public static int currentStreamMusic = 0;
    public static int maxStreamMusic = 0;
    /**
     * Starts empty and is replaced by the code field of each successful start or end reply in
     * BusinessUtil.
     */
    public static String code = "";
    public static String rootDir = "";
    public static int remainingTime = 0;
    public static String startHttpPosUrl = "https://203.0.113.7:8087/app/shop/learningcenter/startHttp.do";
    public static String endHttpPosUrl = "https://203.0.113.7:8087/app/shop/learningcenter/endHttp.do";
    public static String saveTimePosUrl = "https://203.0.113.7:8087/app/m/learningcenter/saveTime.do";
    public static String barragesUrl = "https://203.0.113.7:8087/app/m/learningcenter/barrages.do";
    public static String saveBarrage = "https://203.0.113.7:8087/app/m/learningcenter/saveBarrage.do";
    public static boolean confFlag = false;
    public static String userid = "";
    public static String videoid = "";
    public static String assid = "";
    /**
     * Null by default; the share methods in BusinessUtil do nothing while it is null.
     */
    public static Tencent mTencent = null;

    public static Boolean wxOpate = false;
    public static String wxinfo = "";

    public static String shareToURL = "http://203.0.113.10:8092/app/index.html";
    public static String shareTitle = "";
    public static String shareContent = "";
    public static String shareType = "";
    public static String shareImage = "";
}
