package com.cydalia.game;

public final class R {

    public static final class drawable {
        public static final int logo = 2130771968;
    }

    public static final class string {
        public static final int app_name = 2130837504;
    }

    public static final class style {
        public static final int GdxTheme = 2130903040;

    }

}
