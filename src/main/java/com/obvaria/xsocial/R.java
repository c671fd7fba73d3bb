package com.obvaria.xsocial;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int app_background = 2131034142;
        public static int black = 2131034147;
        public static int brand_accent = 2131034148;
        public static int brand_accent_deep = 2131034149;
        public static int brand_primary = 2131034150;
        public static int brand_secondary = 2131034151;
        public static int card_background = 2131034162;
        public static int card_border = 2131034163;
        public static int input_background = 2131034174;
        public static int purple_200 = 2131034197;
        public static int purple_500 = 2131034198;
        public static int purple_700 = 2131034199;
        public static int status_red = 2131034206;
        public static int teal_200 = 2131034213;
        public static int teal_700 = 2131034214;
        public static int text_muted = 2131034215;
        public static int white = 2131034218;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_accent_bg = 2131165271;
        public static int button_ghost_bg = 2131165272;
        public static int button_primary_bg = 2131165273;
        public static int card_bg = 2131165274;
        public static int ic_launcher_background = 2131165281;
        public static int ic_launcher_foreground = 2131165282;
        public static int input_bg = 2131165283;
        public static int status_connected_bg = 2131165297;
        public static int status_disconnected_bg = 2131165298;

        private drawable() {
        }
    }

    public static final class id {
        public static int facebookAccessTokenInput = 2131230804;
        public static int facebookCheckbox = 2131230805;
        public static int facebookPageIdInput = 2131230806;
        public static int facebookStatusText = 2131230807;
        public static int logText = 2131230824;
        public static int postContentInput = 2131230837;
        public static int postLinkInput = 2131230838;
        public static int progressBar = 2131230839;
        public static int publishButton = 2131230842;
        public static int refreshButton = 2131230844;
        public static int saveFacebookButton = 2131230848;
        public static int saveXButton = 2131230849;
        public static int xAccessTokenInput = 2131230912;
        public static int xAccessTokenSecretInput = 2131230913;
        public static int xApiKeyInput = 2131230914;
        public static int xApiKeySecretInput = 2131230915;
        public static int xCheckbox = 2131230916;
        public static int xStatusText = 2131230917;
        public static int xUserIdInput = 2131230918;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131558428;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131623941;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131755008;

        private xml() {
        }
    }
}
