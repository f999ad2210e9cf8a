package com.fenriro.sdk.export;

public final class R {
    public static final class drawable {
        public static int ic_export_notification = 2131231277;

        private drawable() {
        }
    }

    public static final class string {
        public static int error_not_valid_token = 2131952065;
        public static int export_action_name = 2131952085;
        public static int export_codec_error = 2131952086;
        public static int export_notification_fail = 2131952087;
        public static int export_notification_started = 2131952088;
        public static int export_notification_success = 2131952089;
        public static int export_result_error = 2131952090;
        public static int export_unknown_error = 2131952091;
        public static int internal_error = 2131952143;
        public static int preview_error = 2131952353;

        private string() {
        }
    }

    private R() {
    }
}
