package com.valratec.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int enkrova_alert = 0x7f06003b;
        public static int enkrova_caution = 0x7f06003c;
        public static int enkrova_clay = 0x7f06003d;
        public static int enkrova_clay_deep = 0x7f06003e;
        public static int enkrova_good = 0x7f06003f;
        public static int enkrova_ink = 0x7f060040;
        public static int enkrova_ink_2 = 0x7f060041;
        public static int enkrova_sage = 0x7f060042;
        public static int enkrova_sand = 0x7f060043;
        public static int enkrova_slate = 0x7f060044;
        public static int enkrova_stone = 0x7f060045;
        public static int enkrova_white = 0x7f060046;

        
    }

    public static final class drawable {
        private drawable() {}

        // aapt resource value: 0x7f080078
        public static int ic_arrow_back = 0x7f080078;

        // aapt resource value: 0x7f080079
        public static int ic_brand_logo = 0x7f080079;

        // aapt resource value: 0x7f08007a
        public static int ic_brand_mark = 0x7f08007a;

        // aapt resource value: 0x7f08007b
        public static int ic_brand_mark_isolated = 0x7f08007b;

        // aapt resource value: 0x7f08007c
        public static int ic_brand_mark_light = 0x7f08007c;

        // aapt resource value: 0x7f080083
        public static int ic_launcher_background = 0x7f080083;

        // aapt resource value: 0x7f080084
        public static int ic_launcher_foreground = 0x7f080084;

        // aapt resource value: 0x7f080085
        public static int ic_launcher_monochrome = 0x7f080085;

        // aapt resource value: 0x7f080086
        public static int ic_lock_moon = 0x7f080086;

        // aapt resource value: 0x7f080087
        public static int ic_lock_stopwatch = 0x7f080087;

        // aapt resource value: 0x7f08008c
        public static int ic_refresh = 0x7f08008c;

        // aapt resource value: 0x7f08008d
        public static int ic_settings_gear = 0x7f08008d;

        // aapt resource value: 0x7f08008e
        public static int ic_stat_brand = 0x7f08008e;

        // aapt resource value: 0x7f08008f
        public static int ic_trash = 0x7f08008f;

        
    }

    public static final class font {
        private font() {}

        // aapt resource value: 0x7f090000
        public static int atkinson_bold = 0x7f090000;

        // aapt resource value: 0x7f090001
        public static int atkinson_italic = 0x7f090001;

        // aapt resource value: 0x7f090002
        public static int atkinson_regular = 0x7f090002;

        // aapt resource value: 0x7f090003
        public static int fraunces_variable = 0x7f090003;

        
    }

    public static final class mipmap {
        private mipmap() {}

        // aapt resource value: 0x7f0e0000
        public static int ic_launcher = 0x7f0e0000;

        // aapt resource value: 0x7f0e0001
        public static int ic_launcher_round = 0x7f0e0001;

        
    }

    public static final class string {
        private string() {}

        // aapt resource value: 0x7f10001d
        public static int accessibility_service_description = 0x7f10001d;

        // aapt resource value: 0x7f10001f
        public static int app_name = 0x7f10001f;

        // aapt resource value: 0x7f10008a
        public static int gcm_defaultSenderId = 0x7f10008a;

        // aapt resource value: 0x7f10008e
        public static int google_api_key = 0x7f10008e;

        // aapt resource value: 0x7f10008f
        public static int google_app_id = 0x7f10008f;

        // aapt resource value: 0x7f100090
        public static int google_crash_reporting_api_key = 0x7f100090;

        // aapt resource value: 0x7f100091
        public static int google_storage_bucket = 0x7f100091;

        // aapt resource value: 0x7f1000a1
        public static int project_id = 0x7f1000a1;

        
    }

    public static final class style {
        private style() {}

        // aapt resource value: 0x7f11010d
        public static int Theme_Enkrova = 0x7f11010d;

        
    }

    public static final class xml {
        private xml() {}

        // aapt resource value: 0x7f130000
        public static int accessibility_service_config = 0x7f130000;

        // aapt resource value: 0x7f130001
        public static int device_admin_config = 0x7f130001;

        // aapt resource value: 0x7f130002
        public static int provider_paths = 0x7f130002;

        
    }
}
