package com.fenriro.sdk.ve.flow;

/**
 * Hand-kept R of ve.flow: ids that other parts' R classes name keep their values there; the
 * flow's own resources sit at 0x7f..7a00.
 */
public final class R {
    public static final class drawable {
        public static int anim_rec_btn_photo_capturing = 0x7f087b00;
        public static int anim_rec_btn_photo_capturing_start = 0x7f087b01;
        public static int anim_rec_btn_photo_capturing_stop = 0x7f087b02;
        public static int anim_rec_btn_video_recording_start = 0x7f087b03;
        public static int anim_rec_btn_video_recording_stop = 0x7f087b04;
        public static int ic_rec_btn_video_recording = 0x7f087b05;
    }
    public static final class id {
        public static int progressBar = 0x7f0a035b;
        public static int revokedLicenseButton = 2131362680;
        public static int revokedLicenseLayout = 2131362681;
        public static int revokedLicenseMessage = 2131362682;
        public static int revokedLicenseParentView = 2131362683;
        public static int videoCreationBlurView = 0x7f0a7a00;
        public static int videoCreationFragmentContainer = 2131362984;
        public static int videoCreationParentView = 0x7f0a7a01;
    }
    public static final class layout {
        public static int activity_video_creation = 0x7f0d7a00;
        public static int layout_video_editor_revoked_license = 0x7f0d7a01;
    }
    public static final class string {
        public static int err_video_creation = 0x7f137a00;
        public static int not_supported_dialog_close = 0x7f137a01;
        public static int not_supported_dialog_description = 0x7f137a02;
        public static int pip_not_supported = 0x7f137a03;
        public static int preview_saved = 0x7f137a04;
        public static int video_creation_unavailable = 0x7f137a05;
        public static int video_creation_unavailable_close_button = 0x7f137a06;
    }
    public static final class styleable {
        public static int[] RecordButtonView = {0x7f047b00, 0x7f047b01};
        public static int RecordButtonView_recordButtonRingDrawable = 0;
        public static int RecordButtonView_recordButtonSize = 1;
    }
}
