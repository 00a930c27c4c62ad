package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {

        public final static int cardBackgroundColor = 2130903199;

        /**
         * 卡片圆角半径
         */

        public final static int cardCornerRadius = 2130903200;

        /**
         * 卡片阴影
         */

        public final static int cardElevation = 2130903201;

        /**
         * 卡片最大阴影
         */

        public final static int cardMaxElevation = 2130903203;


        public final static int cardPreventCornerOverlap = 2130903204;


        public final static int cardUseCompatPadding = 2130903205;

        /**
         * CardView 的默认样式
         */

        public final static int cardViewStyle = 2130903206;

        /**
         *  卡片内容的padding
         */

        public final static int contentPadding = 2130903297;


        public final static int contentPaddingBottom = 2130903298;


        public final static int contentPaddingLeft = 2130903300;


        public final static int contentPaddingRight = 2130903301;


        public final static int contentPaddingTop = 2130903303;

        private attr() {
        }

    }

    public static final class color {

        public final static int cardview_dark_background = 2131034167;


        public final static int cardview_light_background = 2131034168;


        public final static int cardview_shadow_end_color = 2131034169;


        public final static int cardview_shadow_start_color = 2131034170;

        private color() {
        }

    }

    public static final class dimen {

        public final static int cardview_compat_inset_shadow = 2131099733;


        public final static int cardview_default_elevation = 2131099734;


        public final static int cardview_default_radius = 2131099735;

        private dimen() {
        }

    }

    public static final class style {

        public final static int Base_CardView = 2131689495;


        public final static int CardView = 2131689709;


        public final static int CardView_Dark = 2131689710;


        public final static int CardView_Light = 2131689711;


        private style() {
        }

    }

    public static final class styleable {


        public final static int[] CardView = {
                16843071
                , 16843072
                , 2130903199
                , 2130903200
                , 2130903201
                , 2130903203
                , 2130903204
                , 2130903205
                , 2130903297
                , 2130903298
                , 2130903300
                , 2130903301
                , 2130903303
        };

        public final static int CardView_android_minHeight = 1;

        public final static int CardView_android_minWidth = 0;

        public final static int CardView_cardBackgroundColor = 2;


        public final static int CardView_cardCornerRadius = 3;


        public final static int CardView_cardElevation = 4;


        public final static int CardView_cardMaxElevation = 5;


        public final static int CardView_cardPreventCornerOverlap = 6;


        public final static int CardView_cardUseCompatPadding = 7;


        public final static int CardView_contentPadding = 8;

        public final static int CardView_contentPaddingBottom = 9;


        public final static int CardView_contentPaddingLeft = 10;


        public final static int CardView_contentPaddingRight = 11;


        public final static int CardView_contentPaddingTop = 12;

        private styleable() {
        }

    }

}
