package com.melretec.ossdk.agent.util;

/**
 * 常用配置参数
 */
public final class Config {
    // SDK版本号
    public static String sdkVersion = "1";
    // SDK渠道号
    public static String sdkChannel = "1";
    // 游戏ID键名
    public static String GAME_ID_KEY = "melretec_game_id";
    // 游戏分区键名
    public static String ZONE_ID_KEY = "melretec_zone_id";
    // Admob APP_ID 键名
    public static String ADMOB_APP_ID_KEY = "com.google.android.gms.ads.APPLICATION_ID";
    // 游戏ID
    public static String gameId = "";
    // 游戏分区号
    public static String zoneId = "";

    /**
     * Gates all Logger output.
     */
    public static boolean debugEnabled;
    /**
     * Default alpha for the floating icon.
     */
    public static int floatAlpha = 50;
    public static String userToken = "";
    public static String userName = "";
    public static boolean loggedIn = false;
    /**
     * Set when the user drags the floating icon onto the close target.
     */
    public static boolean floatClosedByUser = false;
}
