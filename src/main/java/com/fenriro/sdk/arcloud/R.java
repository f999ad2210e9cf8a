package com.fenriro.sdk.arcloud;

public final class R {
    public static final class string {
        public static int exception_msg_mask_is_not_available = 2131952072;
        public static int exception_msg_mask_is_not_found = 2131952073;
        public static int exception_msg_network_unavailable = 2131952074;
        public static int exception_msg_no_space_left = 2131952075;
        public static int exception_msg_server_is_not_available = 2131952076;
        public static int exception_msg_unknown_error = 2131952077;

        private string() {
        }
    }

    private R() {
    }
}
