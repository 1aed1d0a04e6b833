package com.torneren.android.feature_widget;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static int widget_app_icon_size = 0x7f070482;

        public static int widget_corner_radius = 0x7f070483;

        public static int widget_minimum_resizable_height = 0x7f070484;

        public static int widget_minimum_resizable_width = 0x7f070485;

        public static int widget_padding = 0x7f070486;

        public static int widget_text_size = 0x7f070487;

        public static int widget_weather_icon_size = 0x7f070488;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_widget = 0x7f08009b;
    }

    public static final class id {
        private id() {}

        public static int alerts_number = 0x7f0b0070;

        public static int top_part_container = 0x7f0b05e5;

        public static int top_story = 0x7f0b05e7;

        public static int topstories_button = 0x7f0b05e9;

        public static int weather_button = 0x7f0b0646;

        public static int weather_description = 0x7f0b0647;

        public static int weather_symbol = 0x7f0b0648;

        public static int widget_station_logo = 0x7f0b065d;
    }

    public static final class layout {
        private layout() {}

        public static int widget_layout_expanded = 0x7f0e0168;

        public static int widget_layout_minimized = 0x7f0e0169;

        public static int widget_top_part = 0x7f0e016a;
    }

    public static final class style {
        private style() {}

        public static int WidgetText = 0x7f1405c5;
    }
}
