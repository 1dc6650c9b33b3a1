package com.lanmedor.sdk.hybrid.rahyab;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int karen_channel_config = 2131951616;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755049;
        public static final int msg_printer_has_paper = 2131755060;
        public static final int msg_printer_lake_paper = 2131755061;
        public static final int msg_printer_print_error = 2131755062;

        private string() {
        }
    }

    public static final class raw {
        public static final int sound_failure = 2131689472;
        public static final int sound_success = 2131689473;

        private raw() {
        }
    }

    public static final class layout {
        public static final int activity_card_payment = 2131558428;
        public static final int dialog_announce = 2131558473;
        public static final int watermark = 2131558518;

        private layout() {
        }
    }

    public static final class id {
        public static final int body_txt = 2131361832;
        public static final int dialog_confirm_button = 2131361893;
        public static final int dialog_ignore_button = 2131361894;
        public static final int giv_swipe_card = 2131361913;
        public static final int horizontal_separator = 2131361922;
        public static final int ll_receipt_container = 2131361962;
        public static final int status_icon = 2131362057;
        public static final int tv_merchant_name = 2131362106;

        private id() {
        }
    }

    public static final class drawable {
        public static final int bottom_bg = 2131230815;
        public static final int img_swipe_card = 2131230837;
        public static final int img_swipe_card_label = 2131230838;
        public static final int rounded_dialog_background = 2131230863;

        private drawable() {
        }
    }
}
