package com.cylalor.imagefetcherlibrary;

public final class R {
    public static final class dimen {
        public static final int image_thumbnail_size = 0x7f09002f;
    }
    public static final class drawable {
        public static final int empty_photo = 0x7f020039;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0000;
        public static final int AppTheme = 0x7f0d0001;
    }
    public static final class string {
        public static final int app_name = 0x7f0c0011;
    }
}
