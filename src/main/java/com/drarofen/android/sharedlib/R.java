package com.drarofen.android.sharedlib;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837696;
        public static final int twitter_icon = 2130837937;
        public static final int twitter_img_off = 2130837938;
        public static final int twitter_img_on = 2130837939;
    }
    public static final class string {
        public static final int app_name = 2131230778;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296263;
        public static final int AppTheme = 2131296264;
    }
}
