package com.fenriro.sdk.veui;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int actionableEffectTitleStyle = 2130968612;

        public static int actionableProgressIndicatorStyle = 2130968613;

        public static int actionable_effect_border_drawable = 2130968614;

        public static int actionable_effect_corner_radius = 2130968615;

        public static int actionable_effect_download_icon = 2130968616;

        public static int actionable_effect_scale_checked = 2130968617;

        public static int actionable_effect_scale_unchecked = 2130968618;

        public static int actionable_effect_title_visible = 2130968619;

        public static int adjustAudioCancelButtonStyle = 2130968625;

        public static int adjustAudioDescriptionTextViewStyle = 2130968626;

        public static int adjustAudioSaveButtonStyle = 2130968627;

        public static int adjustAudioTitleTextViewStyle = 2130968628;

        public static int adjustTrackLengthTextViewStyle = 2130968629;

        public static int advancedAudioVolumeBackgroundStyle = 2130968630;

        public static int alert_editor_adjust_clips = 2130968650;

        public static int alert_editor_create_new_captions = 2130968651;

        public static int alert_editor_discard_auto_cut = 2130968652;

        public static int alert_editor_export_interrupted = 2130968653;

        public static int alert_editor_import_failed = 2130968654;

        public static int alert_editor_reset_all = 2130968655;

        public static int alert_editor_reset_effects = 2130968656;

        public static int alert_editor_reset_single_video = 2130968657;

        public static int autoCutDialogCircularProgress = 2130968710;

        public static int block_color = 2130968763;

        public static int block_sec_duration = 2130968764;

        public static int block_width = 2130968765;

        public static int blurEffectViewStyle = 2130968766;

        public static int blur_editor_icon_circle = 2130968767;

        public static int blur_editor_icon_delete = 2130968768;

        public static int blur_editor_icon_square = 2130968769;

        public static int blur_scale_icon = 2130968771;

        public static int cameraTimerAnimationStyle = 2130968834;

        public static int camera_progress_color = 2130968838;

        public static int captionsCircularProgress = 2130968840;

        public static int captionsLanguageItemBg = 2130968841;

        public static int description_bottom_padding = 2130969053;

        public static int description_start_padding = 2130969054;

        public static int description_text_color = 2130969055;

        public static int description_text_font_family = 2130969056;

        public static int description_text_size = 2130969057;

        public static int description_text_visibility = 2130969058;

        public static int description_top_padding = 2130969059;

        public static int display_mode = 2130969064;

        public static int draftColumnsNumber = 2130969077;

        public static int draftItemDurationStyle = 2130969078;

        public static int draftItemNameStyle = 2130969079;

        public static int draftItemOptionsButtonStyle = 2130969080;

        public static int draftItemParentStyle = 2130969081;

        public static int draftItemThumbnailStyle = 2130969082;

        public static int draftOptionsDeleteButtonStyle = 2130969083;

        public static int draftOptionsEditButtonStyle = 2130969084;

        public static int draftOptionsPopupStyle = 2130969085;

        public static int draftsBackButtonStyle = 2130969086;

        public static int draftsEmptyTextStyle = 2130969087;

        public static int draftsParentStyle = 2130969088;

        public static int draftsRecyclerViewStyle = 2130969089;

        public static int draftsTitleStyle = 2130969090;

        public static int editTrackFadeInSeekBarStyle = 2130969114;

        public static int editTrackFadeInTitleStyle = 2130969115;

        public static int editTrackFadeInValueStyle = 2130969116;

        public static int editTrackFadeOutSeekBarStyle = 2130969117;

        public static int editTrackFadeOutTitleStyle = 2130969118;

        public static int editTrackFadeOutValueStyle = 2130969119;

        public static int editVolumeCancelButtonStyle = 2130969120;

        public static int editVolumeDescriptionTextViewStyle = 2130969121;

        public static int editVolumeSaveButtonStyle = 2130969122;

        public static int editVolumeTitleTextViewStyle = 2130969123;

        public static int editVolumeValueTextViewStyle = 2130969124;

        public static int editorActionButtonStyle = 2130969125;

        public static int editorActionsStyle = 2130969126;

        public static int editorApplyEffectHintStyle = 2130969127;

        public static int editorBackButtonStyle = 2130969128;

        public static int editorBackPopupStyle = 2130969129;

        public static int editorBoardStyle = 2130969130;

        public static int editorCircleIndicatorAnimator = 2130969131;

        public static int editorColorEffectsLabelStyle = 2130969132;

        public static int editorColorEffectsRecyclerStyle = 2130969133;

        public static int editorDiscardChangesButtonStyle = 2130969134;

        public static int editorEffectLutItemStyle = 2130969135;

        public static int editorEffectMaskStyle = 2130969136;

        public static int editorEffectTimeStyle = 2130969137;

        public static int editorEffectVisualStyle = 2130969138;

        public static int editorLutIntensitySeekBarStyle = 2130969139;

        public static int editorLutIntensityValueStyle = 2130969140;

        public static int editorNextButtonStyle = 2130969141;

        public static int editorOverlayStyle = 2130969142;

        public static int editorPlaybackControllerCancelStyle = 2130969143;

        public static int editorPlaybackControllerDoneStyle = 2130969144;

        public static int editorPlaybackControllerParentStyle = 2130969145;

        public static int editorPlaybackControllerPlayStyle = 2130969146;

        public static int editorTextActionsStyle = 2130969147;

        public static int editorTextColorBackground = 2130969148;

        public static int editorTextColorItemBackground = 2130969149;

        public static int editorTextColorLabelStyle = 2130969150;

        public static int editorTextDoneStyle = 2130969151;

        public static int editorTextEditorInputStyle = 2130969152;

        public static int editorTextTypefaceItemBackground = 2130969153;

        public static int editorTextTypefaceLabelStyle = 2130969154;

        public static int editorTimelineStyle = 2130969155;

        public static int editorTopMusicButtonStyle = 2130969156;

        public static int editorTrimButtonStyle = 2130969157;

        public static int editorTypefaceSwitcherStyle = 2130969158;

        public static int editorUndoButtonStyle = 2130969159;

        public static int editorUpdateDraftButtonStyle = 2130969160;

        public static int editorVisualAndTimeEffectsRecyclerStyle = 2130969161;

        public static int editor_act_icon_auto_cut_off = 2130969162;

        public static int editor_act_icon_auto_cut_on = 2130969163;

        public static int editor_act_icon_blur_off = 2130969164;

        public static int editor_act_icon_blur_on = 2130969165;

        public static int editor_act_icon_color_effect_off = 2130969166;

        public static int editor_act_icon_color_effect_on = 2130969167;

        public static int editor_act_icon_interactions_off = 2130969168;

        public static int editor_act_icon_interactions_on = 2130969169;

        public static int editor_act_icon_masks_off = 2130969170;

        public static int editor_act_icon_masks_on = 2130969171;

        public static int editor_act_icon_music_effect_off = 2130969172;

        public static int editor_act_icon_music_effect_on = 2130969173;

        public static int editor_act_icon_sticker_off = 2130969174;

        public static int editor_act_icon_sticker_on = 2130969175;

        public static int editor_act_icon_text_off = 2130969176;

        public static int editor_act_icon_text_on = 2130969177;

        public static int editor_act_icon_time_effect_off = 2130969178;

        public static int editor_act_icon_time_effect_on = 2130969179;

        public static int editor_act_icon_visual_effect_off = 2130969180;

        public static int editor_act_icon_visual_effect_on = 2130969181;

        public static int editor_board_background_color_active = 2130969182;

        public static int editor_board_background_color_inactive = 2130969183;

        public static int editor_board_delete_button_color_active = 2130969184;

        public static int editor_board_delete_button_color_inactive = 2130969185;

        public static int editor_board_delete_visible = 2130969186;

        public static int editor_board_icon_delete = 2130969187;

        public static int editor_effects_parent_view_background = 2130969188;

        public static int editor_gradient_bottom = 2130969189;

        public static int editor_gradient_top = 2130969190;

        public static int editor_icon_back = 2130969191;

        public static int editor_icon_close = 2130969192;

        public static int editor_icon_trim = 2130969193;

        public static int extendedCoverBottomViewStyle = 2130969239;

        public static int extendedCoverCancelButtonStyle = 2130969240;

        public static int extendedCoverDescriptionStyle = 2130969241;

        public static int extendedCoverDividerStyle = 2130969242;

        public static int extendedCoverExternalPhotoChooseStyle = 2130969243;

        public static int extendedCoverExternalPhotoDeleteBackgroundStyle = 2130969244;

        public static int extendedCoverExternalPhotoDeleteStyle = 2130969245;

        public static int extendedCoverExternalPhotoStyle = 2130969246;

        public static int extendedCoverNextButtonStyle = 2130969247;

        public static int extendedCoverParentStyle = 2130969248;

        public static int extendedCoverPreviewParentStyle = 2130969249;

        public static int extendedCoverThumbnailPickerStyle = 2130969250;

        public static int extendedCoverTitleStyle = 2130969251;

        public static int icon_edit_color = 2130969401;

        public static int icon_edit_font = 2130969402;

        public static int icon_fill_background_off = 2130969404;

        public static int icon_fill_background_on = 2130969405;

        public static int icon_music_off = 2130969414;

        public static int icon_music_on = 2130969415;

        public static int interactionsCancelStyle = 2130969445;

        public static int interactionsCloseIconStyle = 2130969446;

        public static int interactionsDescriptionStyle = 2130969447;

        public static int interactionsDrawableStyle = 2130969448;

        public static int interactionsListStyle = 2130969449;

        public static int interactionsNextButtonStyle = 2130969450;

        public static int interactionsTitleStyle = 2130969451;

        public static int interactions_list_interest = 2130969452;

        public static int interactions_list_poll = 2130969453;

        public static int interactions_list_question = 2130969454;

        public static int interactions_list_quiz = 2130969455;

        public static int interestOnVideoMainStyle = 2130969456;

        public static int interestOnVideoSuggestedStyle = 2130969457;

        public static int is_done_button_visible = 2130969463;

        public static int loadingScreenCancelBtnStyle = 2130969593;

        public static int loadingScreenDescStyle = 2130969594;

        public static int loadingScreenParentViewStyle = 2130969595;

        public static int loadingScreenProgressStyle = 2130969596;

        public static int loadingScreenShadowDegree = 2130969597;

        public static int loadingScreenTitleStyle = 2130969598;

        public static int musicEditorActionButtonParentStyle = 2130969734;

        public static int musicEditorActionButtonStyle = 2130969735;

        public static int musicEditorActionButtonTextStyle = 2130969736;

        public static int musicEditorAdvancedVolumeProgressBarStyle = 2130969737;

        public static int musicEditorAdvancedVolumeValueStyle = 2130969738;

        public static int musicEditorEqualizerItemStyle = 2130969739;

        public static int musicEditorEqualizerRecyclerStyle = 2130969740;

        public static int musicEditorPlaybackControllerParentStyle = 2130969741;

        public static int musicEditorRecordedVideoVolumeTitleStyle = 2130969742;

        public static int musicEditorRecordingButtonStyle = 2130969743;

        public static int musicEditorTimelineSoundWaveStyle = 2130969744;

        public static int musicEditorTimelineStyle = 2130969745;

        public static int musicEditorTrimViewStyle = 2130969746;

        public static int musicEditorTrimmerSoundWaveStyle = 2130969747;

        public static int musicEditorTrimmerStyle = 2130969748;

        public static int musicEditorVideoVolumeContainerStyle = 2130969749;

        public static int musicEditorVideoVolumeProgressBarStyle = 2130969750;

        public static int musicEditorVideoVolumeTitleStyle = 2130969751;

        public static int musicEditorVideoVolumeValueStyle = 2130969752;

        public static int musicEditorVoiceRecordingControllerParentStyle = 2130969753;

        public static int musicEditorVoiceRecordingControllerResetStyle = 2130969754;

        public static int musicEditorVoiceRecordingTimerAnimationStyle = 2130969755;

        public static int music_editor_action_container_bg = 2130969756;

        public static int music_editor_icon_effects = 2130969757;

        public static int music_editor_icon_track_delete = 2130969758;

        public static int music_editor_icon_track_edit = 2130969759;

        public static int music_editor_icon_track_effects = 2130969760;

        public static int music_editor_icon_track_recording = 2130969761;

        public static int music_editor_icon_track_volume = 2130969762;

        public static int music_editor_icon_tracks = 2130969763;

        public static int music_editor_playback_controller_bg = 2130969764;

        public static int music_editor_surface_background = 2130969765;

        public static int music_editor_timeline_background = 2130969766;

        public static int music_editor_trimmer_background_color = 2130969767;

        public static int music_editor_trimmer_done_icon = 2130969768;

        public static int music_editor_trimmer_duration_font = 2130969769;

        public static int music_editor_trimmer_duration_text_size = 2130969770;

        public static int music_editor_trimmer_duration_title_color = 2130969771;

        public static int music_editor_trimmer_duration_value_color = 2130969772;

        public static int music_editor_trimmer_position_value_color = 2130969773;

        public static int music_editor_trimmer_title_color = 2130969774;

        public static int music_editor_trimmer_title_font = 2130969775;

        public static int music_editor_trimmer_title_size = 2130969776;

        public static int music_editor_trimmer_volume_progress_background_tint = 2130969777;

        public static int music_editor_trimmer_volume_progress_tint = 2130969778;

        public static int music_editor_trimmer_volume_thumb_tint = 2130969779;

        public static int music_editor_trimmer_volume_title_color = 2130969780;

        public static int music_editor_trimmer_volume_title_text_font = 2130969781;

        public static int music_editor_trimmer_volume_title_text_size = 2130969782;

        public static int music_editor_trimmer_volume_value_color = 2130969783;

        public static int music_editor_trimmer_volume_value_text_font = 2130969784;

        public static int music_editor_trimmer_volume_value_text_size = 2130969785;

        public static int music_editor_voice_recording_background = 2130969786;

        public static int music_trimmer_border_line = 2130969787;

        public static int music_trimmer_left_pointer = 2130969788;

        public static int music_trimmer_right_pointer = 2130969789;

        public static int music_trimmer_volume_color = 2130969790;

        public static int object_editor_icon_delete = 2130969804;

        public static int object_editor_icon_edit = 2130969805;

        public static int object_editor_icon_recreate_captions = 2130969806;

        public static int object_editor_icon_sticker = 2130969807;

        public static int object_editor_icon_style = 2130969808;

        public static int object_editor_icon_text = 2130969809;

        public static int playback_controller_icons_chain = 2130969864;

        public static int stickersEmptyTextStyle = 2130969999;

        public static int stickersRetryBtnStyle = 2130970000;

        public static int stickersRetryMessageTextStyle = 2130970001;

        public static int stickersRetryTitleTextStyle = 2130970002;

        public static int stickersSearchViewStyle = 2130970003;

        public static int text_align_center = 2130970115;

        public static int text_align_end = 2130970116;

        public static int text_align_start = 2130970117;

        public static int thumbnail_corner_radius = 2130970135;

        public static int thumbnail_picker_image_height = 2130970136;

        public static int thumbnail_picker_pointer = 2130970137;

        public static int timelineAddSoundButton = 2130970145;

        public static int timelineAddVideoButtonStyle = 2130970146;

        public static int timelineBottomIncrementIndicatorStyle = 2130970147;

        public static int timelineBottomShadowStyle = 2130970148;

        public static int timelineContentParentStyle = 2130970149;

        public static int timelineCornerRadius = 2130970150;

        public static int timelineEditorBoardStyle = 2130970151;

        public static int timelineEffectLeftPointer = 2130970152;

        public static int timelineEffectRightPointer = 2130970153;

        public static int timelineEffectsContainerStyle = 2130970154;

        public static int timelineEffectsViewAlpha = 2130970155;

        public static int timelineEffectsViewHeight = 2130970156;

        public static int timelinePlayerLineStyle = 2130970157;

        public static int timelineSingleTimelineStyle = 2130970158;

        public static int timelineSoundEffectStyle = 2130970159;

        public static int timelineTextViewStyle = 2130970160;

        public static int timelineThumbHeight = 2130970161;

        public static int timelineThumbWidth = 2130970162;

        public static int timelineThumbnailsViewHeight = 2130970163;

        public static int timelineTimeCurrentTextStyle = 2130970164;

        public static int timelineTimeTotalTextStyle = 2130970165;

        public static int timelineTopIncrementIndicatorStyle = 2130970166;

        public static int timelineTopShadowStyle = 2130970167;

        public static int timelineTransitionIconBg = 2130970168;

        public static int timelineTransitionIconImageSize = 2130970169;

        public static int timelineTransitionIconViewSize = 2130970170;

        public static int timelineVideoContainerStyle = 2130970171;

        public static int timelineVideoRangeLeftPointer = 2130970172;

        public static int timelineVideoRangeRightPointer = 2130970173;

        public static int timelineVideoTimeLabelStyle = 2130970174;

        public static int timelineVideoViewBgColor = 2130970175;

        public static int timelineVolumeStyle = 2130970176;

        public static int timeline_applying_effect_color = 2130970177;

        public static int timeline_audio_effect_height = 2130970178;

        public static int timeline_duration_background_color = 2130970179;

        public static int timeline_duration_corner_radius = 2130970180;

        public static int timeline_duration_divider_color = 2130970181;

        public static int timeline_duration_divider_width = 2130970182;

        public static int timeline_duration_fit_color = 2130970183;

        public static int timeline_duration_limit_color = 2130970184;

        public static int timeline_duration_stable_color = 2130970185;

        public static int timeline_editor_seekbar_thumb = 2130970186;

        public static int timeline_editor_seekbar_thumb_color = 2130970187;

        public static int timeline_effect_default_alpha = 2130970188;

        public static int timeline_effect_drag_alpha = 2130970189;

        public static int timeline_effect_drag_invalid_color = 2130970190;

        public static int timeline_effect_height = 2130970191;

        public static int timeline_effect_padding = 2130970192;

        public static int timeline_scroll_initial_offset = 2130970193;

        public static int timeline_scroll_speed_multiplier = 2130970194;

        public static int timeline_scrollable_area_percent = 2130970195;

        public static int timeline_single_line_vertical_margin = 2130970196;

        public static int timeline_supports_add_new_video = 2130970197;

        public static int timeline_video_corner_radius = 2130970198;

        public static int timeline_video_timeline_height = 2130970199;

        public static int timeline_video_volume_background = 2130970200;

        public static int timeline_video_volume_color = 2130970201;

        public static int timeline_video_volume_icon = 2130970202;

        public static int timeline_video_volume_text_size_factor = 2130970203;

        public static int trimmerActionCancelButtonStyle = 2130970259;

        public static int trimmerActionDoneButtonStyle = 2130970260;

        public static int trimmerAspectsButtonStyle = 2130970261;

        public static int trimmerAspectsItemDescriptionStyle = 2130970262;

        public static int trimmerAspectsItemImageStyle = 2130970263;

        public static int trimmerAspectsItemParentStyle = 2130970264;

        public static int trimmerAspectsRecyclerViewStyle = 2130970265;

        public static int trimmerContentBackgroundStyle = 2130970266;

        public static int trimmerEditVolumeApplyStyle = 2130970267;

        public static int trimmerEditVolumeDismissStyle = 2130970268;

        public static int trimmerParentStyle = 2130970269;

        public static int trimmerPlayButtonStyle = 2130970270;

        public static int trimmerSingleTrimCurrentTimeTextStyle = 2130970271;

        public static int trimmerSingleTrimTotalTimeTextStyle = 2130970272;

        public static int trimmerStyle = 2130970273;
    }

    public static final class anim {

        public static int quiz_popup_show = 2130772014;

        public static int slide_down = 2130772015;

        public static int slide_up = 2130772020;

        private anim() {
        }
    }

    public static final class animator {

        public static int animator_pager_circle_indicator = 2130837504;

        private animator() {
        }
    }

    public static final class array {

        public static int com_google_android_gms_fonts_certs = 2130903040;

        public static int com_google_android_gms_fonts_certs_dev = 2130903041;

        public static int com_google_android_gms_fonts_certs_prod = 2130903042;

        public static int interaction_poll_text_sizes = 2130903046;

        public static int interaction_quiz_default_answers = 2130903047;

        public static int preloaded_fonts = 2130903048;

        private array() {
        }
    }
}
