package com.selnero.lwjpro;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int awv_centerTextColor = 2130968643;
        public static final int awv_dividerTextColor = 2130968644;
        public static final int awv_initialPosition = 2130968645;
        public static final int awv_isLoop = 2130968646;
        public static final int awv_itemsVisibleCount = 2130968647;
        public static final int awv_lineSpace = 2130968648;
        public static final int awv_outerTextColor = 2130968649;
        public static final int awv_scaleX = 2130968650;
        public static final int awv_textsize = 2130968651;
        public static final int MaxShowNum = 2130968576;
        public static final int RecycleMode = 2130968578;
        public static final int TextColor = 2130968582;
        public static final int TextMaxScale = 2130968583;
        public static final int TextMinAlpha = 2130968584;
        public static final int TextPadding = 2130968585;
        public static final int TextSize = 2130968586;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2131099702;
        public static final int colorBlack = 2131099703;
        public static final int colorPrimary = 2131099704;
        public static final int colorPrimaryDark = 2131099705;
        public static final int colorWhite = 2131099706;
        public static final int colorec = 2131099707;
        public static final int divider = 2131099736;
        public static final int gr = 2131099747;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 2131231028;
        public static final int ic_launcher_foreground = 2131231029;
        public static final int ic_left = 2131231030;
        public static final int ic_right = 2131231065;
        public static final int layerlist_tvdivid = 2131231121;
        public static final int shape_datapick = 2131231164;
    }

    public static final class id {
        private id() {
        }
        public static final int textView = 2131296904;
        public static final int textView2 = 2131296905;
        public static final int textView3 = 2131296906;
        public static final int textView4 = 2131296907;
        public static final int imgleft = 2131296529;
        public static final int imgright = 2131296530;
        public static final int loopviewendday = 2131296695;
        public static final int loopviewendmonth = 2131296696;
        public static final int loopviewstartday = 2131296697;
        public static final int loopviewstartmonth = 2131296698;
        public static final int tv_year = 2131297185;
        public static final int tvcancel = 2131297186;
        public static final int tvconfirm = 2131297187;
    }

    public static final class layout {
        private layout() {
        }

        public static final int demoac = 2131492950;
        public static final int dialog_date = 2131492966;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131623939;
        public static final int ic_launcher_round = 2131623940;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689541;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 2131755016;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] LoopView = {2130968643, 2130968644, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651};
        public static final int LoopView_awv_centerTextColor = 0;
        public static final int LoopView_awv_dividerTextColor = 1;
        public static final int LoopView_awv_initialPosition = 2;
        public static final int LoopView_awv_isLoop = 3;
        public static final int LoopView_awv_itemsVisibleCount = 4;
        public static final int LoopView_awv_lineSpace = 5;
        public static final int LoopView_awv_outerTextColor = 6;
        public static final int LoopView_awv_scaleX = 7;
        public static final int LoopView_awv_textsize = 8;
        public static final int[] NumberPickerView = {2130968576, 2130968578, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586};
        public static final int NumberPickerView_MaxShowNum = 0;
        public static final int NumberPickerView_RecycleMode = 1;
        public static final int NumberPickerView_TextColor = 2;
        public static final int NumberPickerView_TextMaxScale = 3;
        public static final int NumberPickerView_TextMinAlpha = 4;
        public static final int NumberPickerView_TextPadding = 5;
        public static final int NumberPickerView_TextSize = 6;
    }
}
