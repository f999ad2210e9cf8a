package com.fenriro.sdk.veui;

public final class R {

    public static final class styleable {
        private styleable() {
        }

        public static int VideoEditorStyle_trimmerThumbsHintTextStyle = 166;
        public static int VideoEditorStyle_trimmerThumbsItemImageStyle = 167;
        public static int VideoEditorStyle_trimmerThumbsItemParentStyle = 168;
        public static int VideoEditorStyle_trimmerThumbsItemTimeTextStyle = 169;
        public static int VideoEditorStyle_trimmerThumbsRecyclerViewStyle = 170;
        public static int VideoEditorStyle_trimmerTimelineActionButtonsRecyclerStyle = 171;
        public static int VideoEditorStyle_trimmerTimelineActionImageStyle = 172;
        public static int VideoEditorStyle_trimmerTimelineActionParentStyle = 173;
        public static int VideoEditorStyle_trimmerTimelineActionTextStyle = 174;
        public static int VideoEditorStyle_trimmerTimelineStyle = 175;
        public static int VideoEditorStyle_trimmerTransitionsItemImageStyle = 176;
        public static int VideoEditorStyle_trimmerTransitionsItemParentStyle = 177;
        public static int VideoEditorStyle_trimmerTransitionsItemThumbStyle = 178;
        public static int VideoEditorStyle_trimmerTransitionsItemTitleStyle = 179;
        public static int VideoEditorStyle_trimmerTransitionsRecyclerViewStyle = 180;
        public static int VideoEditorStyle_trimmerVideoContainerStyle = 181;
        public static int VideoEditorStyle_trimmer_icon_pause = 182;
        public static int VideoEditorStyle_trimmer_icon_pause_with_effect = 183;
        public static int VideoEditorStyle_trimmer_icon_play = 184;
        public static int VideoEditorStyle_videoEditorNextButtonStyle = 185;
        public static int VideoEditorStyle_videoEditorPlayButtonStyle = 186;
        public static int VideoEditorStyle_videoEditorTimelineStyle = 187;
        public static int VideoEditorStyle_videoEditorV2CheckableEffectStyle = 188;
        public static int VideoEditorStyle_videoEditorV2TransitionEffectStyle = 189;
        public static int VideoEditorStyle_videoSharingCloseButtonStyle = 190;
        public static int VideoEditorStyle_videoSharingSubTitleTextAppearance = 191;
        public static int VideoEditorStyle_videoSharingTitleTextStyle = 192;
        public static int VideoEditorStyle_videoTimelineCheckedIconStyle = 193;
        public static int VideoEditorStyle_videoTimelineCheckedStyle = 194;
        public static int VideoEditorStyle_videoTimelineUncheckedStyle = 195;
        public static int VideoEditorStyle_video_sharing_background = 196;

        public static int VideoVolumeControllerView_video_volume_icon_done = 0;
        public static int VideoVolumeControllerView_video_volume_progress_background_tint = 1;
        public static int VideoVolumeControllerView_video_volume_progress_tint = 2;
        public static int VideoVolumeControllerView_video_volume_title_color = 3;
        public static int VideoVolumeControllerView_video_volume_title_text_font = 4;
        public static int VideoVolumeControllerView_video_volume_title_text_size = 5;
        public static int VideoVolumeControllerView_video_volume_value_color = 6;
        public static int VideoVolumeControllerView_video_volume_value_text_font = 7;
        public static int VideoVolumeControllerView_video_volume_value_text_size = 8;
        public static int VideoVolumeControllerView_video_volume_volume_thumb_tint = 9;

        public static int VideoVolumeView_timeline_video_volume_background = 0;
        public static int VideoVolumeView_timeline_video_volume_color = 1;
        public static int VideoVolumeView_timeline_video_volume_icon = 2;
        public static int VideoVolumeView_timeline_video_volume_text_size_factor = 3;

        public static int VoiceRecordingButton_voice_recording_btn_bg_start = 0;
        public static int VoiceRecordingButton_voice_recording_btn_bg_stop = 1;
        public static int VoiceRecordingButton_voice_recording_btn_icon_start = 2;
        public static int VoiceRecordingButton_voice_recording_btn_icon_stop = 3;
        public static int VoiceRecordingButton_voice_recording_icon_height = 4;
        public static int VoiceRecordingButton_voice_recording_icon_width = 5;

        public static int VoiceRecordingControllerView_voice_recording_controller_icons_chain = 0;

        public static int[] ActionableEffectTitleStyle = {
            2130968612
        };
        public static int[] ActionableEffectView = {
            2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968619
        };
        public static int[] ActionableProgressIndicatorStyle = {
            2130968613
        };
        public static int[] AdjustAudioBottomSheetStyle = {
            2130968625, 2130968626, 2130968627, 2130968628, 2130968629
        };
        public static int[] AutoCutAttributes = {
            2130968710
        };
        public static int[] BlurEffectView = {
            2130968771
        };
        public static int[] BoardView = {
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187
        };
        public static int[] CaptionsAttributes = {
            2130968840, 2130968841
        };
        public static int[] DraftStyle = {
            2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969090
        };
        public static int[] DurationTimeLineView = {
            2130970179, 2130970180, 2130970181, 2130970182, 2130970183, 2130970184, 2130970185
        };
        public static int[] EditTrackAttributes = {
            2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119
        };
        public static int[] EditVolumeBottomSheetStyle = {
            2130969120, 2130969121, 2130969122, 2130969123, 2130969124
        };
        public static int[] EditorActionsView = {
            2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167,
            2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173,
            2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969181
        };
        public static int[] EditorOverlayView = {
            2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193,
            2130969414, 2130969415
        };
        public static int[] EditorTextActionsView = {
            2130969401, 2130969402, 2130969404, 2130969405, 2130969463,
            2130970115, 2130970116, 2130970117
        };
        public static int[] MediaTrimmerView = {
            2130969787, 2130969788, 2130969789, 2130969790, 2130970302, 2130970303, 2130970305, 2130970307
        };
        public static int[] NewTimelineContainerView = {};
        public static int[] PlaybackControllerView = {
            2130969864
        };
        public static int[] SoundWaveView = {
            2130968763, 2130968764, 2130968765, 2130969053, 2130969054, 2130969055, 2130969056,
            2130969057, 2130969058, 2130969059, 2130969064
        };
        public static int[] ThumbnailPickerView = {
            2130970135, 2130970136, 2130970137
        };
        public static int[] TimeLineEditorView = {
            2130970150, 2130970155, 2130970156, 2130970161, 2130970162, 2130970163, 2130970186, 2130970187
        };
        public static int[] TimelineContainerView = {
            2130970146, 2130970147, 2130970148, 2130970149, 2130970152, 2130970153,
            2130970154, 2130970157, 2130970158, 2130970164, 2130970165, 2130970166,
            2130970167, 2130970168, 2130970169, 2130970170, 2130970171, 2130970172,
            2130970173, 2130970174, 2130970175, 2130970176, 2130970193, 2130970194,
            2130970195, 2130970197, 2130970198, 2130970199
        };
        public static int[] TimelineEffectsContainerView = {
            2130970178, 2130970188, 2130970189, 2130970190, 2130970191, 2130970192, 2130970196
        };
        public static int[] TimelineSingleView = {
            2130970177
        };
        public static int[] TrimmerView = {
            2130970290, 2130970291, 2130970292, 2130970293, 2130970294, 2130970295, 2130970299, 2130970300,
            2130970301, 2130970304, 2130970306, 2130970308, 2130970309, 2130970310, 2130970311, 2130970312,
            2130970359
        };
        public static int[] VideoEditorStyle = {
            2130968630, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654,
            2130968655, 2130968656, 2130968657, 2130968767, 2130968768, 2130968769,
            2130968834, 2130968838, 2130969125, 2130969126, 2130969127, 2130969128,
            2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
            2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140,
            2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
            2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152,
            2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158,
            2130969159, 2130969160, 2130969161, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247,
            2130969248, 2130969249, 2130969250, 2130969251, 2130969445, 2130969446,
            2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452,
            2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969593,
            2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969734,
            2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740,
            2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746,
            2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752,
            2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758,
            2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764,
            2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770,
            2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776,
            2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782,
            2130969783, 2130969784, 2130969785, 2130969786, 2130969804, 2130969805,
            2130969806, 2130969807, 2130969808, 2130969809, 2130969999, 2130970000,
            2130970001, 2130970002, 2130970003, 2130970145, 2130970151, 2130970159,
            2130970160, 2130970259, 2130970260, 2130970261, 2130970262, 2130970263,
            2130970264, 2130970265, 2130970266, 2130970267, 2130970268, 2130970269,
            2130970270, 2130970271, 2130970272, 2130970273, 2130970274, 2130970275,
            2130970276, 2130970277, 2130970278, 2130970279, 2130970280, 2130970281,
            2130970282, 2130970283, 2130970284, 2130970285, 2130970286, 2130970287,
            2130970288, 2130970289, 2130970296, 2130970297, 2130970298, 2130970336,
            2130970337, 2130970338, 2130970339, 2130970340, 2130970341, 2130970342,
            2130970343, 2130970344, 2130970345, 2130970346, 2130970358
        };
        public static int[] VideoVolumeControllerView = {
            2130970360, 2130970361, 2130970362, 2130970363, 2130970364,
            2130970365, 2130970366, 2130970367, 2130970368, 2130970369
        };
        public static int[] VideoVolumeView = {
            2130970200, 2130970201, 2130970202, 2130970203
        };
        public static int[] VoiceRecordingButton = {
            2130970374, 2130970375, 2130970376, 2130970377, 2130970379, 2130970380
        };
        public static int[] VoiceRecordingControllerView = {
            2130970378
        };
    }
}
