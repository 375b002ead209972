package fr.welveria.billienotificator;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034886;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165329;
        public static int ic_launcher_foreground = 2131165330;
        public static int notification_icon = 2131165406;

        private drawable() {
        }
    }

    public static final class id {
        public static int artist = 2131230802;
        public static int button = 2131230822;
        public static int main = 2131230968;
        public static int pauseplay = 2131231075;
        public static int song = 2131231132;
        public static int songs = 2131231133;
        public static int songs2 = 2131231134;
        public static int toggle_service = 2131231194;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int channel_description = 2131689515;
        public static int channel_description_small = 2131689516;
        public static int channel_name = 2131689517;
        public static int channel_name_small = 2131689518;
        public static int enable_service = 2131689523;
        public static int pause = 2131689637;
        public static int play = 2131689638;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_BillieEilish = 2131755097;
        public static int Theme_BillieEilish = 2131755554;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
