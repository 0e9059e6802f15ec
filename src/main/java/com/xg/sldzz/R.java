package com.xg.sldzz;

public final class R {
    private R() {}

    public static final class anim {
        public static int loading = 0x7f01003b;
        private anim() {}
    }

    public static final class color {
        public static int colorAccent = 0x7f05003f;
        public static int colorPrimary = 0x7f050040;
        public static int colorPrimaryDark = 0x7f050041;
        public static int no1_gray_light = 0x7f05005a;
        public static int no2_orange = 0x7f05005b;
        public static int no3_white = 0x7f05005c;
        private color() {}
    }

    public static final class id {
        public static int imageView = 0x7f0801b7;
        public static int number_progress_bar = 0x7f0801dc;
        public static int splashscreen = 0x7f080217;
        public static int webview = 0x7f080261;
        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int splashscreen = 0x7f0b00af;
        private layout() {}
    }

    public static final class mipmap {
        public static int huahua = 0x7f0d0005;
        public static int ic_launcher = 0x7f0d0006;
        public static int loadingbg = 0x7f0d0017;
        public static int splashdialog = 0x7f0d001e;
        public static int splashscreen = 0x7f0d001f;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f00af;
        public static int loading_bg = 0x7f0f00b6;
        public static int splashscreen = 0x7f0f00ba;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f100006;
        private style() {}
    }
}
