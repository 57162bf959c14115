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
     * Kind of the login under way: 50 Google, 51 Facebook, 52 guest, 49 email or phone, 53 pay
     * (0 until one is chosen).
     */
    public static int loginType = 0;
    public static String userToken = "";
    public static String userName = "";
    // 仅有一种登录方式
    public static boolean singleLoginMode = false;
    public static String googleClientId = "";
    public static String googlePublicKey = "";
    /**
     * Set when the user drags the floating icon onto the close target.
     */
    public static boolean floatClosedByUser = false;
}
