/*
 * Holds app-wide settings: WeChat app and partner ids, the membership price and description, the
 * SDK company prefix, and key names grouped under ShowMsgActivity. APP_secret and pay_key can
 * change and are set at runtime through msgPkeyToNative.
 */
package com.alvono.sxwqn;

public class Constants {

    public static final int PERMISSIONS_REQUEST_STORAGE = 1;

    public static final String packageName = BuildConfig.APPLICATION_ID;

    /**
     * These start empty and are filled by msgPkeyToNative. WXEntryActivity puts APP_secret into
     * the token request and passes pay_key to the login callback.
     */
    public static String APP_secret         = "";
    public static String pay_key            = "";

    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static final String pay_partnerid = "YOUR_WX_PARTNER_ID";
    public static final String pay_key_touch = "";
    public static final String pay_partnerid_touch = "YOUR_WX_PARTNER_ID";

    public static final float wx_pay_price = 30.0f;
    public static final String wx_pay_desc = "国学上下五千年-永久会员";
    public static final String[] wx_pay_pkg = new String[]{};

    /********************************************************************************** sdk */
    private static final String[] compPrefixes = new String[]{"touch", "miz", "songbei"};

    /**
     * Picks the first prefix, so comp_name is "touch".
     */
    public static final String comp_name = compPrefixes[0];

    public static class ShowMsgActivity {
        public static final String  STitle      = "showmsg_title";
        public static final String  SMessage    = "showmsg_message";
        public static final String  BAThumbData = "showmsg_thumb_data";
    }

    /**
     * The secret is assigned before payKey is trimmed. If payKey is null, the NullPointerException
     * is caught and printed, APP_secret keeps the new value and pay_key keeps its old one.
     */
    public static void msgPkeyToNative(String appSecret, String payKey)
    {
        try {
            APP_secret = appSecret;
            pay_key = payKey.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
