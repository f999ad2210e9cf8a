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


    public static final class integer {
        public static int interaction_interest_length_limit = 0x7f0b000a;
        public static int interaction_invalid_animation_duration = 0x7f0b000b;
        public static int interaction_poll_answer_lines_limit = 0x7f0b000c;
        public static int interaction_question_lines_limit = 0x7f0b000d;
        public static int interaction_quiz_answer_length_limit = 0x7f0b000e;
        public static int interaction_quiz_answer_lines_limit = 0x7f0b000f;
        public static int interaction_quiz_max_answers = 0x7f0b0010;
        public static int interaction_quiz_popup_appearance_duration = 0x7f0b0011;

        private integer() {}
    }

    public static final class layout {
        public static int base_popup_window_layout = 0x7f0d001f;
        public static int captions_bottom_sheet = 0x7f0d0024;
        public static int captions_delete_dialog_fragment = 0x7f0d0025;
        public static int captions_editing_bottom_sheet = 0x7f0d0026;
        public static int captions_editing_list_item = 0x7f0d0027;
        public static int captions_language_list_item = 0x7f0d0028;
        public static int captions_preview_list_item = 0x7f0d0029;
        public static int captions_style_action_view = 0x7f0d002a;
        public static int dialog_edit_equalizer_effects = 0x7f0d003c;
        public static int dialog_edit_track = 0x7f0d003d;
        public static int edit_v2_bottom_actions = 0x7f0d003e;
        public static int edit_volume_v2_bottom_sheet = 0x7f0d003f;
        public static int effects_v2_bottom_sheet = 0x7f0d0040;
        public static int fragment_adjust_audio_v2 = 0x7f0d0042;
        public static int fragment_advanced_audio_volume_bottom_sheet = 0x7f0d0043;
        public static int fragment_autocut = 0x7f0d004b;
        public static int fragment_autocut_progress_dialog = 0x7f0d004c;
        public static int fragment_crop_video_v2 = 0x7f0d004f;
        public static int fragment_drafts = 0x7f0d0052;
        public static int fragment_edit_volume = 0x7f0d0053;
        public static int fragment_editor = 0x7f0d0054;
        public static int fragment_editor_interaction_on_video = 0x7f0d0055;
        public static int fragment_editor_interactions = 0x7f0d0056;
        public static int fragment_editor_stickers = 0x7f0d0057;
        public static int fragment_editor_text = 0x7f0d0058;
        public static int fragment_editor_v2 = 0x7f0d0059;
        public static int fragment_extended_cover_image = 0x7f0d005a;
        public static int fragment_loading = 0x7f0d0062;
        public static int fragment_permissions = 0x7f0d0067;
        public static int fragment_timeline_editor = 0x7f0d006d;
        public static int fragment_video_preview_v2 = 0x7f0d006f;
        public static int fragment_video_sharing = 0x7f0d0070;
        public static int fragment_video_trimmer = 0x7f0d0071;
        public static int item_actionable_mask_effect = 0x7f0d0072;
        public static int item_actionable_time_effect = 0x7f0d0073;
        public static int item_actionable_visual_effect = 0x7f0d0074;
        public static int item_aspect_settings = 0x7f0d0076;
        public static int item_aspect_settings_v2 = 0x7f0d0077;
        public static int item_autocut_music = 0x7f0d0078;
        public static int item_autocut_theme = 0x7f0d0079;
        public static int item_captions_typeface = 0x7f0d007b;
        public static int item_checkable_thumb = 0x7f0d007d;
        public static int item_draft = 0x7f0d0080;
        public static int item_editor_gif_progress = 0x7f0d0081;
        public static int item_editor_lut = 0x7f0d0082;
        public static int item_editor_sticker = 0x7f0d0083;
        public static int item_editor_text_color = 0x7f0d0084;
        public static int item_editor_text_teypeface = 0x7f0d0085;
        public static int item_editor_v2_effect = 0x7f0d0086;
        public static int item_editor_v2_transition_effect = 0x7f0d0087;
        public static int item_equalizer_effect = 0x7f0d0089;
        public static int item_interaction = 0x7f0d008e;
        public static int item_interest = 0x7f0d008f;
        public static int item_quiz = 0x7f0d009e;
        public static int item_text_captions_color = 0x7f0d00a3;
        public static int item_text_editor_color = 0x7f0d00a5;
        public static int item_text_editor_typeface = 0x7f0d00a6;
        public static int item_text_style = 0x7f0d00a7;
        public static int item_text_style_group = 0x7f0d00a8;
        public static int item_transition = 0x7f0d00ab;
        public static int item_trimmer_action_button = 0x7f0d00ac;
        public static int layout_drafts_popup = 0x7f0d00ad;
        public static int layout_editor_back_popup = 0x7f0d00ae;
        public static int layout_quiz_popup = 0x7f0d00b1;
        public static int new_view_media_timeline_container = 0x7f0d00e4;
        public static int speed_v2_bottom_sheet = 0x7f0d00f1;
        public static int text_style_bottom_sheet = 0x7f0d00f3;
        public static int time_list_item = 0x7f0d00f4;
        public static int view_actionable_effect = 0x7f0d00fc;
        public static int view_editor_actions = 0x7f0d0105;
        public static int view_editor_board = 0x7f0d0106;
        public static int view_editor_config_viewer = 0x7f0d0107;
        public static int view_editor_overlay = 0x7f0d0108;
        public static int view_holder_action_button = 0x7f0d010a;
        public static int view_holder_track = 0x7f0d010b;
        public static int view_interaction_interest = 0x7f0d010c;
        public static int view_interaction_poll = 0x7f0d010d;
        public static int view_interaction_question = 0x7f0d010e;
        public static int view_interaction_quiz = 0x7f0d010f;
        public static int view_media_timeline_container = 0x7f0d0110;
        public static int view_media_trimmer_container = 0x7f0d0111;
        public static int view_no_connection = 0x7f0d0113;
        public static int view_playback_controller = 0x7f0d0114;
        public static int view_player_content_v2 = 0x7f0d0115;
        public static int view_text_editor_actions = 0x7f0d0116;
        public static int view_text_editor_v2_actions = 0x7f0d0117;
        public static int view_timeline_editor = 0x7f0d011a;
        public static int view_transition_icon = 0x7f0d011b;
        public static int view_video_volume = 0x7f0d011c;
        public static int view_voice_recording_button = 0x7f0d011d;

        public static int dialog_loading=0x7f0d5e00;
        public static int fragment_text_on_mask=0x7f0d6300;
        private layout() {}
    }

    public static final class raw {
        public static int thumbs_loading_animation = 0x7f120003;

        private raw() {}
    }

    public static final class string {
        public static int action_add_blur_effect_circle = 0x7f13001d;
        public static int action_add_blur_effect_square = 0x7f13001e;
        public static int action_add_music_effect = 0x7f13001f;
        public static int action_add_music_track = 0x7f130020;
        public static int action_add_sticker_effect = 0x7f130021;
        public static int action_add_text_effect = 0x7f130022;
        public static int action_add_voice_recording = 0x7f130023;
        public static int action_blur_effect_title = 0x7f130024;
        public static int action_captions = 0x7f130025;
        public static int action_delete = 0x7f130026;
        public static int action_edit = 0x7f130027;
        public static int action_effects = 0x7f130028;
        public static int action_style = 0x7f130029;
        public static int action_volume = 0x7f13002a;
        public static int add_pixelation = 0x7f13002b;
        public static int add_pixelation_cirlce = 0x7f13002c;
        public static int add_pixelation_square = 0x7f13002d;
        public static int add_text_popup_add_captions = 0x7f13002e;
        public static int add_text_popup_add_text = 0x7f13002f;
        public static int adjust_adjust = 0x7f130030;
        public static int adjust_cancel = 0x7f130031;
        public static int adjust_hint_v2 = 0x7f130032;
        public static int adjust_save = 0x7f130033;
        public static int alert_negative = 0x7f13003a;
        public static int alert_positive = 0x7f13003f;
        public static int apply_to_all = 0x7f130056;
        public static int aspect_16_9 = 0x7f130058;
        public static int aspect_1_1 = 0x7f130059;
        public static int aspect_3_4 = 0x7f13005a;
        public static int aspect_4_3 = 0x7f13005b;
        public static int aspect_4_5 = 0x7f13005c;
        public static int aspect_9_16 = 0x7f13005d;
        public static int aspect_custom = 0x7f13005e;
        public static int aspect_free = 0x7f13005f;
        public static int aspect_original = 0x7f130060;
        public static int auto_cut_cancel = 0x7f13007e;
        public static int auto_cut_drag_to_adjust_sound = 0x7f13007f;
        public static int auto_cut_something_went_wrong_try_again = 0x7f130081;
        public static int auto_cut_try_again = 0x7f130082;
        public static int autocut_error_button = 0x7f130083;
        public static int autocut_error_description = 0x7f130084;
        public static int autocut_error_title = 0x7f130085;
        public static int autocut_processing_progress = 0x7f130086;
        public static int autocut_themes_subtitle = 0x7f130087;
        public static int autocut_themes_title = 0x7f130088;
        public static int autocut_volume_added_sound = 0x7f130089;
        public static int autocut_volume_original_sound = 0x7f13008a;
        public static int captions_action_add = 0x7f1300a1;
        public static int captions_action_delete = 0x7f1300a2;
        public static int captions_action_edit = 0x7f1300a3;
        public static int captions_cancel = 0x7f1300a4;
        public static int captions_delete = 0x7f1300a5;
        public static int captions_delete_all_captions = 0x7f1300a6;
        public static int captions_delete_captions = 0x7f1300a7;
        public static int captions_delete_selected = 0x7f1300a8;
        public static int captions_discard = 0x7f1300a9;
        public static int captions_discard_captions = 0x7f1300aa;
        public static int captions_discard_captions_desc = 0x7f1300ab;
        public static int captions_editing = 0x7f1300ac;
        public static int captions_keep = 0x7f1300ad;
        public static int captions_no_speech_recognized = 0x7f1300ae;
        public static int captions_not_available_for_multiple_videos = 0x7f1300af;
        public static int captions_progress_percent = 0x7f1300b0;
        public static int check_your_connection_and_try_again = 0x7f1300cf;
        public static int connection_view_message = 0x7f1300fe;
        public static int connection_view_retry = 0x7f1300ff;
        public static int connection_view_title = 0x7f130100;
        public static int control_description_autocut = 0x7f130101;
        public static int control_description_blur_effects = 0x7f130103;
        public static int control_description_captions = 0x7f130105;
        public static int control_description_color_effects = 0x7f130107;
        public static int control_description_interactions = 0x7f13010a;
        public static int control_description_mask_effects = 0x7f13010c;
        public static int control_description_music_effects = 0x7f13010e;
        public static int control_description_stickers = 0x7f130112;
        public static int control_description_text_effects = 0x7f130114;
        public static int control_description_time_effects = 0x7f130115;
        public static int control_description_visual_effects = 0x7f130117;
        public static int cover_choose_description = 0x7f130119;
        public static int cover_choose_from_gallery = 0x7f13011a;
        public static int cover_delete_image = 0x7f13011b;
        public static int cover_image_text = 0x7f13011c;
        public static int cover_progress_text = 0x7f13011d;
        public static int cover_title_text = 0x7f13011e;
        public static int creating_auto_captions = 0x7f13011f;
        public static int downloading_error = 0x7f130121;
        public static int drafts_empty_description = 0x7f130132;
        public static int drafts_options_delete = 0x7f130133;
        public static int drafts_options_edit = 0x7f130134;
        public static int drafts_title = 0x7f130135;
        public static int edit_delete = 0x7f130136;
        public static int edit_split = 0x7f130137;
        public static int edit_track_added_sound_title = 0x7f13013a;
        public static int edit_track_audio_duration = 0x7f13013b;
        public static int edit_track_audio_duration_init_value = 0x7f13013c;
        public static int edit_track_duration_error = 0x7f13013d;
        public static int edit_track_fade_in_title = 0x7f13013e;
        public static int edit_track_fade_out_title = 0x7f13013f;
        public static int edit_track_fade_value = 0x7f130140;
        public static int edit_track_original_sound_title = 0x7f130141;
        public static int edit_track_volume_percent = 0x7f130142;
        public static int edit_track_volume_title = 0x7f130143;
        public static int edit_volume = 0x7f130144;
        public static int edit_volume_audio = 0x7f130145;
        public static int edit_volume_cancel = 0x7f130146;
        public static int edit_volume_save = 0x7f130147;
        public static int edit_volume_video = 0x7f130148;
        public static int edit_volume_volume = 0x7f130149;
        public static int editor_add_sound = 0x7f130151;
        public static int editor_alert_adjust_clips = 0x7f130157;
        public static int editor_alert_adjust_clips_desc = 0x7f130158;
        public static int editor_alert_adjust_clips_negative = 0x7f130159;
        public static int editor_alert_adjust_clips_positive = 0x7f13015a;
        public static int editor_alert_create = 0x7f13015b;
        public static int editor_alert_create_new_captions = 0x7f13015c;
        public static int editor_alert_discard_auto_cut = 0x7f13015d;
        public static int editor_alert_discard_auto_cut_disc = 0x7f13015e;
        public static int editor_alert_discard_auto_cut_negative = 0x7f13015f;
        public static int editor_alert_discard_auto_cut_positive = 0x7f130160;
        public static int editor_alert_export_interrupted = 0x7f130161;
        public static int editor_alert_export_interrupted_desc = 0x7f130162;
        public static int editor_alert_export_interrupted_negative = 0x7f130163;
        public static int editor_alert_export_interrupted_positive = 0x7f130164;
        public static int editor_alert_import_failed = 0x7f130165;
        public static int editor_alert_import_failed_desc = 0x7f130166;
        public static int editor_alert_import_failed_negative = 0x7f130167;
        public static int editor_alert_import_failed_positive = 0x7f130168;
        public static int editor_alert_previous_will_be_deleted = 0x7f130169;
        public static int editor_alert_reset_all = 0x7f13016a;
        public static int editor_alert_reset_all_desc = 0x7f13016b;
        public static int editor_alert_reset_all_negative = 0x7f13016c;
        public static int editor_alert_reset_all_positive = 0x7f13016d;
        public static int editor_alert_reset_all_single_video = 0x7f13016e;
        public static int editor_alert_reset_all_single_video_desc = 0x7f13016f;
        public static int editor_alert_reset_all_single_video_negative = 0x7f130170;
        public static int editor_alert_reset_all_single_video_positive = 0x7f130171;
        public static int editor_alert_reset_effects = 0x7f130172;
        public static int editor_alert_reset_effects_desc = 0x7f130173;
        public static int editor_alert_reset_effects_negative = 0x7f130174;
        public static int editor_alert_reset_effects_positive = 0x7f130175;
        public static int editor_auto_cut_recommended_sounds = 0x7f130176;
        public static int editor_cancel = 0x7f130177;
        public static int editor_discard_changes = 0x7f13017b;
        public static int editor_done = 0x7f13017c;
        public static int editor_effect_empty_name = 0x7f13017d;
        public static int editor_effect_hint = 0x7f13017e;
        public static int editor_effect_masks_hint = 0x7f13017f;
        public static int editor_effect_time_hint = 0x7f130180;
        public static int editor_effect_undo = 0x7f130181;
        public static int editor_next = 0x7f13018f;
        public static int editor_trim_video = 0x7f130199;
        public static int editor_update_draft = 0x7f13019a;
        public static int effect_action_replace = 0x7f13019b;
        public static int effect_none = 0x7f13019c;
        public static int effect_normal = 0x7f13019d;
        public static int err_cover_image = 0x7f1301a8;
        public static int err_editor_network_connection_failure = 0x7f1301aa;
        public static int err_file_not_supported = 0x7f1301ab;
        public static int err_transition_disabled = 0x7f1301b3;
        public static int err_trimmer_internal = 0x7f1301b4;
        public static int err_trimmer_invalid_duration = 0x7f1301b5;
        public static int err_trimmer_invalid_duration_not_enough = 0x7f1301b6;
        public static int err_trimmer_max_videos = 0x7f1301b7;
        public static int err_videoeditor_invalid_duration_not_enough = 0x7f1301b9;
        public static int err_videoeditor_invalid_duration_too_long = 0x7f1301ba;
        public static int error_invalid_duration_music_track = 0x7f1301bd;
        public static int error_invalid_duration_object_effect = 0x7f1301be;
        public static int error_invalid_duration_voice_recording = 0x7f1301bf;
        public static int error_no_space = 0x7f1301c0;
        public static int error_open_draft = 0x7f1301c2;
        public static int error_track_limit = 0x7f1301c3;
        public static int error_voice_recording_delete_file = 0x7f1301c4;
        public static int error_voice_recording_start = 0x7f1301c5;
        public static int export_codec_error = 0x7f1301d6;
        public static int export_result_error = 0x7f1301da;
        public static int export_unknown_error = 0x7f1301db;
        public static int hint_start_time = 0x7f1301fb;
        public static int interaction_answer = 0x7f1301ff;
        public static int interaction_cancel = 0x7f130200;
        public static int interaction_err_no_question = 0x7f130201;
        public static int interaction_interest_err = 0x7f130202;
        public static int interaction_interest_err_loading = 0x7f130203;
        public static int interaction_interest_hint = 0x7f130204;
        public static int interaction_poll_negative_hint = 0x7f130205;
        public static int interaction_poll_positive_hint = 0x7f130206;
        public static int interaction_poll_question = 0x7f130207;
        public static int interaction_question = 0x7f130208;
        public static int interaction_quiz_empty_answer = 0x7f130209;
        public static int interaction_quiz_err_small_count = 0x7f13020a;
        public static int interaction_quiz_hint = 0x7f13020b;
        public static int interaction_quiz_selection_popup = 0x7f13020c;
        public static int interactions_desc = 0x7f13020d;
        public static int interactions_title = 0x7f13020e;
        public static int internet_connection_offline = 0x7f130210;
        public static int language_arabic = 0x7f130214;
        public static int language_arabic_gulf = 0x7f130215;
        public static int language_english = 0x7f130216;
        public static int language_mandarin = 0x7f130217;
        public static int language_portuguese = 0x7f130218;
        public static int language_spanish = 0x7f130219;
        public static int loading_export_description = 0x7f13021b;
        public static int loading_export_draft_description = 0x7f13021c;
        public static int loading_export_draft_title = 0x7f13021d;
        public static int loading_export_title = 0x7f13021e;
        public static int loading_import_description = 0x7f13021f;
        public static int loading_import_title = 0x7f130220;
        public static int menu_item_audio = 0x7f13024c;
        public static int menu_item_crop = 0x7f13024d;
        public static int menu_item_edit = 0x7f13024e;
        public static int menu_item_effects = 0x7f13024f;
        public static int menu_item_filter = 0x7f130250;
        public static int menu_item_masks = 0x7f130251;
        public static int menu_item_pixelate = 0x7f130253;
        public static int menu_item_speed = 0x7f130254;
        public static int menu_item_stickers = 0x7f130255;
        public static int menu_item_text = 0x7f130256;
        public static int menu_item_transitions = 0x7f130257;
        public static int msg_no_free_clip_for_filters = 0x7f13025d;
        public static int msg_no_free_clip_for_masks = 0x7f13025e;
        public static int msg_position_unavailable = 0x7f13025f;
        public static int music_add = 0x7f130299;
        public static int music_add_audio = 0x7f13029a;
        public static int music_adjust = 0x7f13029b;
        public static int music_delete = 0x7f13029c;
        public static int music_internal_error = 0x7f13029d;
        public static int music_replace = 0x7f1302b4;
        public static int music_volume = 0x7f1302b5;
        public static int no_internet_connection = 0x7f1302b8;
        public static int number_percent = 0x7f1302c0;
        public static int permission_camera_description_message = 0x7f1302ca;
        public static int permission_drafts_description_message = 0x7f1302cd;
        public static int permission_editor_description_message = 0x7f1302ce;
        public static int permission_gallery_description_message = 0x7f1302cf;
        public static int permission_trimmer_description_message = 0x7f1302d1;
        public static int preview_edit = 0x7f1302e0;
        public static int preview_error = 0x7f1302e1;
        public static int select_language = 0x7f1302ed;
        public static int sharing_close = 0x7f1302ee;
        public static int sharing_export_app_not_found = 0x7f1302ef;
        public static int sharing_export_is_not_finished = 0x7f1302f0;
        public static int sharing_fb_reels = 0x7f1302f1;
        public static int sharing_fb_stories = 0x7f1302f2;
        public static int sharing_instagram_stories = 0x7f1302f3;
        public static int sharing_other = 0x7f1302f4;
        public static int sharing_title = 0x7f1302f5;
        public static int stickers_add = 0x7f13030c;
        public static int stickers_delete = 0x7f13030d;
        public static int stickers_empty_list = 0x7f13030e;
        public static int stickers_no_key = 0x7f13030f;
        public static int stickers_replace = 0x7f130310;
        public static int stickers_search_cancel = 0x7f130311;
        public static int stickers_search_clear = 0x7f130312;
        public static int stickers_search_hint = 0x7f130313;
        public static int text_add = 0x7f130316;
        public static int text_delete = 0x7f130317;
        public static int text_edit = 0x7f130318;
        public static int timeline_pixelation_effect_title = 0x7f13031e;
        public static int trimmer_action_delete = 0x7f130349;
        public static int trimmer_action_rotate = 0x7f13034a;
        public static int trimmer_action_split = 0x7f13034b;
        public static int trimmer_action_trim = 0x7f13034c;
        public static int trimmer_action_volume = 0x7f13034d;
        public static int trimmer_drag_hint = 0x7f13034e;
        public static int trimmer_duration_format_exceed = 0x7f13034f;
        public static int trimmer_duration_format_normal = 0x7f130350;
        public static int trimmer_error_delete = 0x7f130351;
        public static int trimmer_error_split = 0x7f130352;
        public static int try_again = 0x7f130353;
        public static int voice_recording = 0x7f130391;
        public static int voiceover = 0x7f130392;
        public static int warning_last_video_delete = 0x7f130393;

        public static int transition_none=0x7f135e00;
        public static int playback_cancel=0x7f136300;
        public static int playback_play=0x7f136301;
        public static int playback_pause=0x7f136302;
        public static int veui_editor_autocut=0x7f135e01;
        public static int veui_editor_close=0x7f135e02;
        public static int veui_editor_close_draft=0x7f135e03;
        public static int veui_editor_loading=0x7f135e04;
        public static int veui_editor_pause=0x7f135e05;
        public static int veui_editor_play=0x7f135e06;
        public static int veui_editor_saving=0x7f135e07;
        public static int equalizer_effect_none=0x7f137200;
        public static int advanced_volume_additional_title=0x7f137201;
        public static int volume_close=0x7f137202;
        public static int video_volume_title=0x7f137203;
        private string() {}
    }

    public static final class style {
        public static int ActionableEffectTitleStyle = 2132017152;
        public static int ActionableProgressIndicatorStyle = 2132017153;
        public static int AdjustAudioCancelButtonStyle = 2132017154;
        public static int AdjustAudioDescriptionTextViewStyle = 2132017155;
        public static int AdjustAudioSaveButtonStyle = 2132017156;
        public static int AdjustAudioTitleTextViewStyle = 2132017157;
        public static int AdjustTrackLengthTextViewStyle = 2132017158;
        public static int AdvancedAudioVolumeBackgroundStyle = 2132017159;
        public static int AutoCutBackButtonStyle = 2132017211;
        public static int AutoCutDialogCircularProgress = 2132017212;
        public static int BlurEffectViewStyle = 2132017480;
        public static int BottomSheetDialogStyle = 2132017483;
        public static int Button_Action = 2132017484;
        public static int Button_Action_Green = 2132017485;
        public static int CaptionCircularProgress = 2132017516;
        public static int CaptionLanguageItemBg = 2132017517;
        public static int CornerRoundedAppearance = 2132017523;
        public static int DraftItemDurationStyle = 2132017528;
        public static int DraftItemNameStyle = 2132017529;
        public static int DraftItemOptionsButtonStyle = 2132017530;
        public static int DraftItemParentStyle = 2132017531;
        public static int DraftItemThumbnailStyle = 2132017532;
        public static int DraftOptionsDeleteButtonStyle = 2132017533;
        public static int DraftOptionsEditButtonStyle = 2132017534;
        public static int DraftOptionsPopupStyle = 2132017535;
        public static int DraftsBackButtonStyle = 2132017536;
        public static int DraftsEmptyTextStyle = 2132017537;
        public static int DraftsParentStyle = 2132017538;
        public static int DraftsRecyclerViewStyle = 2132017539;
        public static int DraftsTestStyle = 2132017540;
        public static int DraftsTitleStyle = 2132017541;
        public static int EditTrackFadeInSeekBarStyle = 2132017542;
        public static int EditTrackFadeInTitleStyle = 2132017543;
        public static int EditTrackFadeInValueStyle = 2132017544;
        public static int EditTrackFadeOutSeekBarStyle = 2132017545;
        public static int EditTrackFadeOutTitleStyle = 2132017546;
        public static int EditTrackFadeOutValueStyle = 2132017547;
        public static int EditTrackParamTitleStyle = 2132017548;
        public static int EditTrackParamValueStyle = 2132017549;
        public static int EditTrackSeekBarStyle = 2132017550;
        public static int EditVolumeCancelButtonStyle = 2132017551;
        public static int EditVolumeDescriptionTextViewStyle = 2132017552;
        public static int EditVolumeSaveButtonStyle = 2132017553;
        public static int EditVolumeTitleTextViewStyle = 2132017554;
        public static int EditVolumeValueTextViewStyle = 2132017555;
        public static int EditorActionButtonStyle = 2132017556;
        public static int EditorActionsStyle = 2132017557;
        public static int EditorApplyEffectHintStyle = 2132017558;
        public static int EditorBackButtonStyle = 2132017559;
        public static int EditorBackPopupStyle = 2132017560;
        public static int EditorBoardStyle = 2132017561;
        public static int EditorColorEffectsLabelStyle = 2132017562;
        public static int EditorColorEffectsRecyclerStyle = 2132017563;
        public static int EditorDiscardChangesButtonStyle = 2132017564;
        public static int EditorEffectLutItemStyle = 2132017565;
        public static int EditorEffectVisualStyle = 2132017566;
        public static int EditorMaskEffectStyle = 2132017567;
        public static int EditorNextButtonStyle = 2132017568;
        public static int EditorOverlayStyle = 2132017569;
        public static int EditorPlaybackControllerCancelStyle = 2132017570;
        public static int EditorPlaybackControllerDoneStyle = 2132017571;
        public static int EditorPlaybackControllerParentStyle = 2132017572;
        public static int EditorPlaybackControllerPlayStyle = 2132017573;
        public static int EditorTestStyle = 2132017574;
        public static int EditorTextActionsStyle = 2132017575;
        public static int EditorTextActionsTextStyle = 2132017576;
        public static int EditorTextColorLabelStyle = 2132017577;
        public static int EditorTextDoneStyle = 2132017578;
        public static int EditorTextEditorInputStyle = 2132017579;
        public static int EditorTextTypefaceLabelStyle = 2132017580;
        public static int EditorTimeEffectStyle = 2132017581;
        public static int EditorTimelineViewStyle = 2132017582;
        public static int EditorTopMusicButtonStyle = 2132017583;
        public static int EditorTrimButtonStyle = 2132017584;
        public static int EditorTypefaceSwitcherStyle = 2132017585;
        public static int EditorUndoButtonStyle = 2132017586;
        public static int EditorUpdateDraftButtonStyle = 2132017587;
        public static int EditorVisualAndTimeEffectsRecyclerStyle = 2132017588;
        public static int ExtendedCoverBottomViewStyle = 2132017589;
        public static int ExtendedCoverCancelButtonStyle = 2132017590;
        public static int ExtendedCoverDescriptionStyle = 2132017591;
        public static int ExtendedCoverDividerStyle = 2132017592;
        public static int ExtendedCoverExternalPhotoChooseStyle = 2132017593;
        public static int ExtendedCoverExternalPhotoDeleteBackgroundStyle = 2132017594;
        public static int ExtendedCoverExternalPhotoDeleteStyle = 2132017595;
        public static int ExtendedCoverExternalPhotoStyle = 2132017596;
        public static int ExtendedCoverNextButtonStyle = 2132017597;
        public static int ExtendedCoverParentStyle = 2132017598;
        public static int ExtendedCoverPreviewParentStyle = 2132017599;
        public static int ExtendedCoverTestStyle = 2132017600;
        public static int ExtendedCoverThumbnailPickerStyle = 2132017601;
        public static int ExtendedCoverTitleStyle = 2132017602;
        public static int InteractionsAnswerStyle = 2132017635;
        public static int InteractionsCancelStyle = 2132017636;
        public static int InteractionsCloseIconStyle = 2132017637;
        public static int InteractionsDescriptionStyle = 2132017638;
        public static int InteractionsListStyle = 2132017639;
        public static int InteractionsNextButtonStyle = 2132017640;
        public static int InteractionsPollQuestionStyle = 2132017641;
        public static int InteractionsQuestionStyle = 2132017642;
        public static int InteractionsTitleStyle = 2132017643;
        public static int InterestOnVideoStyle = 2132017644;
        public static int LoadingBottomSheetDialogStyle = 2132017645;
        public static int LoadingBottomSheetStyle = 2132017646;
        public static int LoadingScreenCancelButtonStyle = 2132017647;
        public static int LoadingScreenDescriptionViewStyle = 2132017648;
        public static int LoadingScreenParentViewStyle = 2132017649;
        public static int LoadingScreenProgressStyle = 2132017650;
        public static int LoadingScreenTitleViewStyle = 2132017651;
        public static int MusicEditorActionButtonParentStyle = 2132017673;
        public static int MusicEditorActionButtonStyle = 2132017674;
        public static int MusicEditorActionButtonTextStyle = 2132017675;
        public static int MusicEditorAdvancedVolumeProgressBarStyle = 2132017676;
        public static int MusicEditorEqualizerItemStyle = 2132017677;
        public static int MusicEditorEqualizerRecyclerStyle = 2132017678;
        public static int MusicEditorPlaybackControllerParentStyle = 2132017679;
        public static int MusicEditorRecordedVolumeTitleStyle = 2132017680;
        public static int MusicEditorRecordingButtonStyle = 2132017681;
        public static int MusicEditorTimelineSoundWaveStyle = 2132017682;
        public static int MusicEditorTimelineStyle = 2132017683;
        public static int MusicEditorTrimViewStyle = 2132017684;
        public static int MusicEditorTrimmerSoundWaveStyle = 2132017685;
        public static int MusicEditorTrimmerStyle = 2132017686;
        public static int MusicEditorVideoVolumeContainerStyle = 2132017687;
        public static int MusicEditorVideoVolumeProgressBarStyle = 2132017688;
        public static int MusicEditorVideoVolumeTitleStyle = 2132017689;
        public static int MusicEditorVideoVolumeValueStyle = 2132017690;
        public static int MusicTimelineAddVideoStyle = 2132017695;
        public static int MusicTimelineBottomIncrementStyle = 2132017696;
        public static int MusicTimelineBottomShadowStyle = 2132017697;
        public static int MusicTimelineContentParentStyle = 2132017698;
        public static int MusicTimelineCurrentTimeTextStyle = 2132017699;
        public static int MusicTimelineEffectsContainerViewStyle = 2132017700;
        public static int MusicTimelinePlayerLineStyle = 2132017701;
        public static int MusicTimelineSingleViewStyle = 2132017702;
        public static int MusicTimelineTopIncrementStyle = 2132017703;
        public static int MusicTimelineTopShadowStyle = 2132017704;
        public static int MusicTimelineTotalTimeTextStyle = 2132017705;
        public static int MusicTimelineVideoContainerViewStyle = 2132017706;
        public static int MusicTimelineVideoTimeLabelStyle = 2132017707;
        public static int MusicTimelineVolumeStyle = 2132017708;
        public static int PollAnswerStyle = 2132017736;
        public static int PollNegativeStyle = 2132017737;
        public static int PollPositiveStyle = 2132017738;
        public static int QuestionOnVideoViewStyle = 2132017741;
        public static int QuizOnVideoAnswerViewStyle = 2132017742;
        public static int QuizOnVideoQuestionViewStyle = 2132017743;
        public static int QuizPopupAnimationStyle = 2132017744;
        public static int StickersEmptyTextStyle = 2132017814;
        public static int StickersRetryBtnStyle = 2132017815;
        public static int StickersRetryMessageTextStyle = 2132017816;
        public static int StickersRetryTitleTextStyle = 2132017817;
        public static int StickersSearchStyle = 2132017818;
        public static int SuggestedInterestOnVideoStyle = 2132017819;
        public static int TestBlurEditorStyle = 2132017820;
        public static int TestMusicFragmentTheme = 2132017821;
        public static int TestObjectEditorStyle = 2132017822;
        public static int Text_12_Uppercase = 2132017824;
        public static int TimelineAddSoundEffectStyle = 2132018168;
        public static int TimelineEditorBoardStyle = 2132018169;
        public static int TimelineSoundEffectStyle = 2132018170;
        public static int TimelineTextViewStyle = 2132018171;
        public static int TrimmerActionCancelButtonStyle = 2132018176;
        public static int TrimmerActionDoneButtonStyle = 2132018177;
        public static int TrimmerAspectsButtonStyle = 2132018178;
        public static int TrimmerAspectsItemDescriptionStyle = 2132018179;
        public static int TrimmerAspectsItemImageStyle = 2132018180;
        public static int TrimmerAspectsItemParentStyle = 2132018181;
        public static int TrimmerAspectsRecyclerViewStyle = 2132018182;
        public static int TrimmerContentBackgroundStyle = 2132018183;
        public static int TrimmerEditVolumeApplyStyle = 2132018184;
        public static int TrimmerEditVolumeDismissStyle = 2132018185;
        public static int TrimmerParentStyle = 2132018186;
        public static int TrimmerPlayButtonStyle = 2132018187;
        public static int TrimmerSingleTrimCurrentTimeTextStyle = 2132018188;
        public static int TrimmerSingleTrimTotalTimeTextStyle = 2132018189;
        public static int TrimmerThumbsHintTextStyle = 2132018190;
        public static int TrimmerThumbsItemImageStyle = 2132018191;
        public static int TrimmerThumbsItemParentStyle = 2132018192;
        public static int TrimmerThumbsItemTimeTextStyle = 2132018193;
        public static int TrimmerThumbsRecyclerViewStyle = 2132018194;
        public static int TrimmerTimelineActionButtonsRecyclerStyle = 2132018195;
        public static int TrimmerTimelineActionImageStyle = 2132018196;
        public static int TrimmerTimelineActionParentStyle = 2132018197;
        public static int TrimmerTimelineActionTextStyle = 2132018198;
        public static int TrimmerTimelineAddVideoStyle = 2132018199;
        public static int TrimmerTimelineBottomIncrementStyle = 2132018200;
        public static int TrimmerTimelineBottomShadowStyle = 2132018201;
        public static int TrimmerTimelineContentParentStyle = 2132018202;
        public static int TrimmerTimelineCurrentTimeTextStyle = 2132018203;
        public static int TrimmerTimelineEffectsContainerViewStyle = 2132018204;
        public static int TrimmerTimelinePlayerLineStyle = 2132018205;
        public static int TrimmerTimelineSingleViewStyle = 2132018206;
        public static int TrimmerTimelineTopIncrementStyle = 2132018207;
        public static int TrimmerTimelineTopShadowStyle = 2132018208;
        public static int TrimmerTimelineTotalTimeTextStyle = 2132018209;
        public static int TrimmerTimelineVideoContainerViewStyle = 2132018210;
        public static int TrimmerTimelineVideoTimeLabelStyle = 2132018211;
        public static int TrimmerTimelineViewStyle = 2132018212;
        public static int TrimmerTimelineVolumeStyle = 2132018213;
        public static int TrimmerTransitionsItemImageStyle = 2132018214;
        public static int TrimmerTransitionsItemParentStyle = 2132018215;
        public static int TrimmerTransitionsItemThumbStyle = 2132018216;
        public static int TrimmerTransitionsItemTitleStyle = 2132018217;
        public static int TrimmerTransitionsRecyclerViewStyle = 2132018218;
        public static int TrimmerVideoContainerStyle = 2132018219;
        public static int TrimmerViewStyle = 2132018220;
        public static int VideoEditorNextButtonStyle = 2132018222;
        public static int VideoEditorPlayButtonStyle = 2132018223;
        public static int VideoEditorPlayerLineStyle = 2132018224;
        public static int VideoEditorTimelineViewStyle = 2132018225;
        public static int VideoEditorv2CheckableEffectStyle = 2132018226;
        public static int VideoEditorv2TransitionsStyle = 2132018227;
        public static int VideoSharingCloseButtonStyle = 2132018228;
        public static int VideoSharingSubTitleTextAppearance = 2132018229;
        public static int VideoSharingTitleTextStyle = 2132018230;
        public static int VideoTrimmerTestStyle = 2132018231;
        public static int VoiceRecordingControllerCancelStyle = 2132018232;
        public static int VoiceRecordingControllerDoneStyle = 2132018233;
        public static int VoiceRecordingControllerParentStyle = 2132018234;
        public static int VoiceRecordingControllerResetStyle = 2132018235;
        public static int VoiceRecordingTimerAnimationStyle = 2132018236;
        public static int bottomSheetStyleWrapper = 2132018603;

        private style() {
        }
    }

    public static final class color {
        public static int interaction_on_video_black_dark=0x7f065e00;
        public static int interaction_on_video_black_light=0x7f065e01;
        public static int interaction_on_video_blue_dark=0x7f065e02;
        public static int interaction_on_video_blue_light=0x7f065e03;
        public static int interaction_on_video_interest_item_color=0x7f065e04;
        public static int interaction_on_video_orange_dark=0x7f065e05;
        public static int interaction_on_video_orange_light=0x7f065e06;
        public static int interaction_on_video_pink_dark=0x7f065e07;
        public static int interaction_on_video_pink_light=0x7f065e08;
        public static int interaction_on_video_purple_dark=0x7f065e09;
        public static int interaction_on_video_purple_light=0x7f065e0a;
        public static int interaction_poll_negative_text_color_start=0x7f065e0b;
        public static int interaction_poll_positive_text_color_end=0x7f065e0c;
        public static int interaction_poll_positive_text_color_start=0x7f065e0d;
        public static int interactions_poll_negative_text_color_end=0x7f065e0e;
        public static int shadow=0x7f065e0f;
        public static int white=0x7f0603db;
        public static int text_on_video_white=0x7f067300;
        public static int text_on_video_black=0x7f067301;
        public static int text_on_video_red=0x7f067302;
        public static int text_on_video_yellow=0x7f067303;
        public static int text_on_video_green=0x7f067304;
        public static int text_on_video_blue=0x7f067305;
        public static int text_style_checked=0x7f067306;
        public static int text_style_unchecked=0x7f067307;
        public static int scorpion=0x7f067600;
        public static int torch_red=0x7f067601;
        public static int timeline_effect_caption_v2=0x7f067602;
        public static int timeline_effect_text_v2=0x7f067603;
        public static int tickle_me_pink=0x7f067604;
        public static int timeline_effect_pixelation_v2=0x7f067605;
        public static int timeline_effect_voiceover_v2=0x7f067606;
        public static int timeline_effect_audio_v2=0x7f067607;
        public static int timeline_effect_add_audio_v2=0x7f067608;
        public static int bg_timeline_color_effect=0x7f067609;
        public static int bg_timeline_mask_effect=0x7f06760a;
        public static int timeline_effect_visual_v2=0x7f06760b;
        public static int timeline_effect_unknown_v2=0x7f06760c;
        public static int timeline_video_range=0x7f06760d;
        public static int timeline_transition_icon=0x7f06760e;
        public static int lightGray=0x7f060108;
        public static int black=0x7f060037;
        private color() {}
    }
    public static final class dimen {
        public static int blur_effect_size_v2=0x7f075e00;
        public static int blur_square_size=0x7f075e01;
        public static int editor_back_dialog_margin=0x7f075e02;
        public static int interaction_poll_answer_corner_radius=0x7f075e03;
        public static int interaction_poll_answer_elevation=0x7f075e04;
        public static int interaction_poll_answer_height=0x7f075e05;
        public static int interaction_poll_answer_width=0x7f075e06;
        public static int popup_height=0x7f075e07;
        public static int popup_width=0x7f075e08;
        public static int auto_cut_image_corner_radius=0x7f076f00;
        public static int auto_cut_music_collection_image_rounding=0x7f077400;
        public static int interaction_interest_text_size_small=0x7f077500;
        public static int interaction_interest_text_size_medium=0x7f077501;
        public static int interaction_interest_text_size_large=0x7f077502;
        public static int interaction_interest_padding_small=0x7f077503;
        public static int interaction_interest_padding_medium=0x7f077504;
        public static int interaction_interest_padding_large=0x7f077505;
        public static int interaction_color_picker_size=0x7f077506;
        public static int text_color_size_selected=0x7f077000;
        public static int text_color_size_unselected=0x7f077001;
        public static int editor_text_background_padding=0x7f077002;
        public static int timeline_video_volume_outer_margin=0x7f077600;
        public static int timeline_duration_item_text_size=0x7f077601;
        public static int timeline_effect_view_padding=0x7f077602;
        public static int timeline_effect_row_height=0x7f077603;
        public static int timeline_effect_handle_width=0x7f077604;
        public static int timeline_effect_corner_radius=0x7f077605;
        public static int timeline_sound_block_width=0x7f077606;
        public static int timeline_video_handle_width=0x7f077607;
        public static int timeline_transition_icon_size=0x7f077608;
        public static int timeline_video_range_gap=0x7f077609;
        public static int extended_cover_thumbnail_bottom_margin=0x7f077200;
        public static int captions_colors_margin=0x7f077d00;
        public static int captions_preview_padding_vertical=0x7f077d01;
        public static int captions_bottom_sheet_divider_margin_top=0x7f077d02;
        public static int captions_bottom_sheet_header_height=0x7f077d03;
        public static int captions_progress_size=0x7f077d04;
        private dimen() {}
    }
    public static final class drawable {
        public static int ic_aspect_16_9=0x7f085e00;
        public static int ic_aspect_4_3=0x7f085e01;
        public static int ic_aspect_4_5=0x7f085e02;
        public static int ic_aspect_9_16=0x7f085e03;
        public static int ic_aspect_original=0x7f085e04;
        public static int ic_aspect_v2_1_1=0x7f085e05;
        public static int ic_aspect_v2_3_4=0x7f085e06;
        public static int ic_aspect_v2_4_3=0x7f085e07;
        public static int ic_aspect_v2_4_5=0x7f085e08;
        public static int ic_aspect_v2_9_16=0x7f085e09;
        public static int ic_aspect_v2_custom=0x7f085e0a;
        public static int ic_aspects_free=0x7f085e0b;
        public static int ic_captions_disabled=0x7f085e0c;
        public static int ic_captions_off=0x7f085e0d;
        public static int ic_captions_on=0x7f085e0e;
        public static int ic_music_disabled=0x7f085e0f;
        public static int ic_time_disabled=0x7f085e10;
        public static int ic_transition_empty=0x7f080460;
        public static int auto_cut_theme_cover=0x7f086f00;
        public static int ic_player_action_pause=0x7f087400;
        public static int ic_player_action_play=0x7f087401;
        public static int ic_recommended_sound_cover=0x7f087402;
        public static int progress_dialog_background=0x7f087403;
        public static int ic_editor_v2_text_align_center=0x7f087000;
        public static int ic_editor_v2_text_align_end=0x7f087001;
        public static int ic_editor_v2_text_align_start=0x7f087002;
        public static int ic_editor_v2_text_color_picker=0x7f087003;
        public static int ic_editor_v2_text_fill_off=0x7f087004;
        public static int ic_editor_v2_text_fill_on=0x7f087005;
        public static int ic_editor_v2_typeface_off=0x7f087006;
        public static int ic_editor_v2_typeface_on=0x7f087007;
        public static int ic_download_btn=0x7f087008;
        public static int ic_v2_add_audio=0x7f087009;
        public static int ic_v2_add_captions=0x7f08700a;
        public static int ic_v2_pixelation_circle_add=0x7f08700b;
        public static int ic_v2_pixelation_square_add=0x7f08700c;
        public static int ic_v2_text_effect_add=0x7f08700d;
        public static int ic_video_editor_pause=0x7f08700e;
        public static int ic_video_editor_play=0x7f08700f;
        public static int ic_voice_record_button=0x7f087010;
        public static int ic_voice_record_recording=0x7f087011;
        public static int ic_voiceover_v2=0x7f087012;
        public static int ic_v2_pixelation_circle=0x7f087600;
        public static int ic_v2_pixelation_square=0x7f087601;
        public static int ic_v2_voiceover_small=0x7f087602;
        public static int ic_v2_add_audio_small=0x7f087603;
        public static int ic_v2_color_filter_small=0x7f087604;
        public static int ic_v2_sticker_effect_small=0x7f087605;
        public static int ic_v2_mask_effect_small=0x7f087606;
        public static int ic_v2_pixelations_effect_small=0x7f087607;
        public static int ic_v2_text_effect_small=0x7f087608;
        public static int ic_v2_visual_effects_small=0x7f087609;
        public static int bg_selectable_videoediting_effect=0x7f08760a;
        public static int bg_timeline_music=0x7f087200;
        public static int bg_timeline_voice=0x7f087201;
        public static int ic_v2_action_add=0x7f087100;
        public static int ic_v2_action_delete=0x7f087101;
        public static int ic_v2_action_edit=0x7f087102;
        public static int ic_v2_action_replace=0x7f087103;
        public static int ic_v2_action_split=0x7f087104;
        public static int ic_v2_action_volume=0x7f087105;
        public static int ic_v2_action_speed=0x7f087700;
        public static int ic_v2_action_crop=0x7f087701;
        public static int bg_text_selected_background=0x7f087702;
        private drawable() {}
    }
    public static final class id {
        public static int guidelineLeft=0x7f0a0260;
        public static int iconsContainer=0x7f0a5f01;
        public static int editorActionsView=0x7f0a5f02;
        public static int audioActionsRecyclerView=0x7f0a5e00;
        public static int autoCutErrorGroup=0x7f0a5e01;
        public static int autocutBackView=0x7f0a5e02;
        public static int autocutCancelButton=0x7f0a5e03;
        public static int autocutDoneButton=0x7f0a5e04;
        public static int autocutErrorButton=0x7f0a5e05;
        public static int autocutErrorDescription=0x7f0a5e06;
        public static int autocutErrorTitle=0x7f0a5e07;
        public static int autocutLoadingBackground=0x7f0a5e08;
        public static int autocutLoadingGroup=0x7f0a5e09;
        public static int autocutPlayButton=0x7f0a5e0a;
        public static int autocutSurfaceParentView=0x7f0a5e0b;
        public static int autocutThemesRecyclerView=0x7f0a5e0c;
        public static int autocutThemesTitle=0x7f0a5e0d;
        public static int autocutVideoPreview=0x7f0a5e0e;
        public static int autocutVideoPreviewBarrier=0x7f0a5e0f;
        public static int autocutWarningSubtitle=0x7f0a5e10;
        public static int clickArea=0x7f0a7400;
        public static int artistName=0x7f0a7401;
        public static int adjustSoundBtn=0x7f0a7402;
        public static int trackCover=0x7f0a045d;
        public static int trackName=0x7f0a046a;
        public static int playStopView=0x7f0a0340;
        public static int trackProgress=0x7f0a046c;
        public static int editorInteractionViewContainer=0x7f0a7500;
        public static int editorInteractionDrawableViewPager=0x7f0a7501;
        public static int interactionInterestRecyclerView=0x7f0a7502;
        public static int editorInteractionDoneBtn=0x7f0a7503;
        public static int editorInteractionCancelBtn=0x7f0a7504;
        public static int pollQuestionView=0x7f0a7505;
        public static int pollPositiveEditView=0x7f0a7506;
        public static int pollNegativeEditView=0x7f0a7507;
        public static int interestEditView=0x7f0a7508;
        public static int editorInteractionsRecyclerView=0x7f0a7509;
        public static int backButton=0x7f0a00bc;
        public static int baseEditTextGroup=0x7f0a5e11;
        public static int bottomBarrier=0x7f0a00cd;
        public static int buttonsBackground=0x7f0a5e12;
        public static int cancelButton=0x7f0a5e13;
        public static int captionsRecyclerView=0x7f0a5e14;
        public static int dimmedArea=0x7f0a5e15;
        public static int doneButton=0x7f0a5e16;
        public static int draftsBackView=0x7f0a5e17;
        public static int draftsEmptyDescriptionView=0x7f0a5e18;
        public static int draftsRecyclerView=0x7f0a5e19;
        public static int draftsTitleView=0x7f0a5e1a;
        public static int durationsLayout=0x7f0a5e1b;
        public static int editButton=0x7f0a5e1c;
        public static int editTextBackground=0x7f0a0183;
        public static int editTextContainer=0x7f0a0185;
        public static int editTextGroup=0x7f0a0187;
        public static int editTextView=0x7f0a5e1d;
        public static int editorBoardDeleteImage=0x7f0a5e1e;
        public static int editorNextButton=0x7f0a5e1f;
        public static int editorStickersContentParentView=0x7f0a5e20;
        public static int editorStickersNoConnection=0x7f0a5e21;
        public static int editorStickersNoStickers=0x7f0a5e22;
        public static int editorStickersRv=0x7f0a5e23;
        public static int editorStickersSearch=0x7f0a5e24;
        public static int editorTextActionsView=0x7f0a5e25;
        public static int editorTimelineView=0x7f0a5e26;
        public static int effectTypesRecyclerView=0x7f0a5e27;
        public static int effectsBack=0x7f0a5e28;
        public static int effectsRecyclerView=0x7f0a5e29;
        public static int imagePreview=0x7f0a5e2a;
        public static int nextButton=0x7f0a5e2b;
        public static int pixelationRecyclerView=0x7f0a5e2c;
        public static int playButton=0x7f0a5e2d;
        public static int playbackSeekbar=0x7f0a5e2e;
        public static int playbackTextView=0x7f0a5e2f;
        public static int presentingGroup=0x7f0a5e30;
        public static int previewButton=0x7f0a5e31;
        public static int processingTextView=0x7f0a5e32;
        public static int progressBar=0x7f0a035b;
        public static int progressNumber=0x7f0a5e33;
        public static int redoView=0x7f0a5e34;
        public static int stickersRecyclerView=0x7f0a5e35;
        public static int surfaceView=0x7f0a03ee;
        public static int tag_current_animator=0x7f0a5e36;
        public static int textColorsRecyclerView=0x7f0a5e37;
        public static int textEffectsRecyclerView=0x7f0a5e38;
        public static int textTypefacesRecyclerView=0x7f0a5e39;
        public static int time=0x7f0a5e3a;
        public static int timelineAddVideo=0x7f0a5e3b;
        public static int timelineContainerBottomTouchLine=0x7f0a5e3c;
        public static int timelineContainerCurrentDuration=0x7f0a5e3d;
        public static int timelineContainerParentView=0x7f0a5e3e;
        public static int timelineContainerPlayerLine=0x7f0a5e3f;
        public static int timelineContainerTotalDuration=0x7f0a5e40;
        public static int timelineDimmedArea=0x7f0a5e41;
        public static int timelineEffectContainerBottomIncrementIndicatorView=0x7f0a5e42;
        public static int timelineEffectContainerTopIncrementIndicatorView=0x7f0a5e43;
        public static int timelineEffectContainerView=0x7f0a5e44;
        public static int timelineEffectEditorBoardView=0x7f0a5e45;
        public static int timelineEffectsBoardView=0x7f0a5e46;
        public static int timelineSingleTimelineView=0x7f0a5e47;
        public static int timelineVideoTimelineView=0x7f0a5e48;
        public static int transitionItemImage=0x7f0a5e49;
        public static int transitionItemThumb=0x7f0a5e4a;
        public static int transitionItemTitle=0x7f0a5e4b;
        public static int trimmerActionsRecyclerView=0x7f0a5e4c;
        public static int undoView=0x7f0a5e4d;
        public static int videoPlayerView=0x7f0a5e4e;
        public static int videoSurfaceView=0x7f0a5e4f;
        public static int videoVolumeIconView=0x7f0a5e50;
        public static int videoVolumeTextView=0x7f0a5e51;
        public static int voiceActionsRecyclerView=0x7f0a5e52;
        public static int voiceRecordButton=0x7f0a5e53;
        public static int voiceRecordingIcon=0x7f0a5e54;
        public static int aspectSettingsDescription=0x7f0a5e55;
        public static int aspectSettingsImage=0x7f0a5e56;
        public static int thumbDurationView=0x7f0a5e57;
        public static int thumbImageView=0x7f0a0427;
        public static int trimmerAspectsRecyclerView=0x7f0a5e58;
        public static int trimmerBackButton=0x7f0a5e59;
        public static int trimmerDurationView=0x7f0a5e5a;
        public static int trimmerFramesView=0x7f0a5e5b;
        public static int trimmerNextButton=0x7f0a5e5c;
        public static int trimmerRangeSlider=0x7f0a5e5d;
        public static int trimmerThumbsRecyclerView=0x7f0a5e5e;
        public static int trimmerTransitionsRecyclerView=0x7f0a5e5f;
        public static int firstButton=0x7f0a5e60;
        public static int firstIcon=0x7f0a5e61;
        public static int firstTextView=0x7f0a5e62;
        public static int secondButton=0x7f0a5e63;
        public static int secondIcon=0x7f0a5e64;
        public static int secondTextView=0x7f0a5e65;
        public static int draftDurationText=0x7f0a6f00;
        public static int draftItemThumbnailImage=0x7f0a6f01;
        public static int draftNameText=0x7f0a6f02;
        public static int draftOptionsButton=0x7f0a6f03;
        public static int draftOptionsDeleteButton=0x7f0a6f04;
        public static int draftOptionsEditButton=0x7f0a6f05;
        public static int autocutThemeImage=0x7f0a6f06;
        public static int themeTitle=0x7f0a6f07;
        public static int noConnectionRetryButton=0x7f0a6305;
        public static int textOnMaskInput=0x7f0a6306;
        public static int textOnMaskDoneButton=0x7f0a6307;
        public static int volumeCloseButton=0x7f0a6308;
        public static int volumeDoneButton=0x7f0a6309;
        public static int videoVolumeSeekBar=0x7f0a630a;
        public static int videoVolumeTitle=0x7f0a630b;
        public static int videoVolumeValue=0x7f0a630c;
        public static int aspectSettingsParent=0x7f0a7000;
        public static int colorView=0x7f0a0133;
        public static int editorTextAlignBtn=0x7f0a7001;
        public static int editorTextAppearanceParamsGroup=0x7f0a7002;
        public static int editorTextColorBtn=0x7f0a7003;
        public static int editorTextFillBtn=0x7f0a7004;
        public static int editorTextSettingParamsGroup=0x7f0a7005;
        public static int editorTextTypefaceBtn=0x7f0a7006;
        public static int imageView=0x7f0a027d;
        public static int textView=0x7f0a0414;
        public static int backgroundView=0x7f0a7007;
        public static int bottomActionsView=0x7f0a7008;
        public static int cancelView=0x7f0a7009;
        public static int containerView=0x7f0a700a;
        public static int doneView=0x7f0a700b;
        public static int editVolumeTypeView=0x7f0a700c;
        public static int effectsRv=0x7f0a700d;
        public static int snackbarAnchor=0x7f0a03ca;
        public static int titleView=0x7f0a700e;
        public static int volumeSeekbar=0x7f0a700f;
        public static int volumeValueTV=0x7f0a7010;
        public static int editorActionsParentView=0x7f0a5e66;
        public static int editorActionsScrollView=0x7f0a5e67;
        public static int editorAutoCutBtn=0x7f0a5e68;
        public static int editorBackView=0x7f0a5e69;
        public static int editorBlurEffectsBtn=0x7f0a5e6a;
        public static int editorBoardView=0x7f0a5e6b;
        public static int editorCaptionsBtn=0x7f0a5e6c;
        public static int editorColorEffectsParentView=0x7f0a5e6d;
        public static int editorColorsCancelBtn=0x7f0a5e6e;
        public static int editorColorsDoneBtn=0x7f0a5e6f;
        public static int editorColorsListView=0x7f0a5e70;
        public static int editorConfigViewerText=0x7f0a5e71;
        public static int editorDiscardChangesButton=0x7f0a5e72;
        public static int editorDurationText=0x7f0a5e73;
        public static int editorEffectsCancelBtn=0x7f0a5e74;
        public static int editorEffectsDoneBtn=0x7f0a5e75;
        public static int editorEffectsListView=0x7f0a5e76;
        public static int editorInteractionsBtn=0x7f0a5e77;
        public static int editorLutIntensitySeekBar=0x7f0a5e78;
        public static int editorLutsEffectsBtn=0x7f0a5e79;
        public static int editorMaskEffectsBtn=0x7f0a5e7a;
        public static int editorMusicBtn=0x7f0a5e7b;
        public static int editorNextBtn=0x7f0a5e7c;
        public static int editorOverlayView=0x7f0a5e7d;
        public static int editorPlayBtn=0x7f0a5e7e;
        public static int editorStickersBtn=0x7f0a5e7f;
        public static int editorSurfaceParentView=0x7f0a5e80;
        public static int editorSurfaceView=0x7f0a5e81;
        public static int editorTextBtn=0x7f0a5e82;
        public static int editorTimeEffectsBtn=0x7f0a5e83;
        public static int editorTimelineEffectsView=0x7f0a5e84;
        public static int editorTimelineSeekBar=0x7f0a5e85;
        public static int editorTrimBtn=0x7f0a5e86;
        public static int editorUndoBtn=0x7f0a5e87;
        public static int editorUpdateDraftButton=0x7f0a5e88;
        public static int editorViewConfigBtn=0x7f0a5e89;
        public static int editorVisualAndTimeEffectsParentView=0x7f0a5e8a;
        public static int editorVisualEffectsBtn=0x7f0a5e8b;
        public static int editorWaitView=0x7f0a5e8c;
        public static int viewEditorConfigViewer=0x7f0a5e8d;
        public static int editorThumbsView=0x7f0a8100;
        public static int editorAutoCutMusicParentView=0x7f0a7e00;
        public static int editorAutoCutMusicListView=0x7f0a7e01;
        public static int editorAutoCutMusicCancelBtn=0x7f0a7e02;
        public static int editorAutoCutMusicDoneBtn=0x7f0a7e03;
        public static int editorAutoCutAdjustParentView=0x7f0a7e04;
        public static int autoCutTrackCutView=0x7f0a7e05;
        public static int editorAutoCutAdjustCancelBtn=0x7f0a7e06;
        public static int editorAutoCutAdjustDoneBtn=0x7f0a7e07;
        public static int editorAutoCutOriginalVolumeSeekBar=0x7f0a7e08;
        public static int editorAutoCutSoundVolumeSeekBar=0x7f0a7e09;
        public static int trackCutView=0x7f0a0461;
        public static int boardView=0x7f0a7600;
        public static int aspectsRv=0x7f0a7601;
        public static int adjustDurationView=0x7f0a7602;
        public static int adjustHintView=0x7f0a7603;
        public static int adjustStartPositionView=0x7f0a7604;
        public static int extendedCoverImageParentView=0x7f0a7200;
        public static int extendedCoverImageCancelButton=0x7f0a7201;
        public static int extendedCoverImageDoneButton=0x7f0a7202;
        public static int extendedCoverImageChooseGalleryButton=0x7f0a7203;
        public static int extendedCoverImageDeleteCoverButton=0x7f0a7204;
        public static int extendedCoverImageDeleteCoverBackground=0x7f0a7205;
        public static int extendedCoverImageExternalPhoto=0x7f0a7206;
        public static int extendedCoverImageSurfaceView=0x7f0a7207;
        public static int extendedCoverImageThumbnailPicker=0x7f0a7208;
        public static int extendedCoverImageWaitDialog=0x7f0a7209;
        public static int groupOfFades=0x7f0a720a;
        public static int editTrackDoneBtn=0x7f0a720b;
        public static int editTrackCloseBtn=0x7f0a720c;
        public static int editTrackName=0x7f0a720d;
        public static int trimmerView=0x7f0a720e;
        public static int audioPositionTextView=0x7f0a720f;
        public static int audioDurationTextView=0x7f0a7210;
        public static int audioFadeInValueView=0x7f0a7211;
        public static int audioFadeOutValueView=0x7f0a7212;
        public static int audioFadeInSeekBar=0x7f0a7213;
        public static int audioFadeOutSeekBar=0x7f0a7214;
        public static int audioVolumeSeekBar=0x7f0a7215;
        public static int editTrackVolumePercentView=0x7f0a7216;
        public static int equalizerEffectsRecyclerView=0x7f0a7217;
        public static int equalizerItemEffectView=0x7f0a7218;
        public static int effectEditorParentView=0x7f0a7300;
        public static int timelineEffectEditorParentView=0x7f0a7301;
        public static int timelineEffectEditorSurfaceView=0x7f0a7302;
        public static int playbackView=0x7f0a7303;
        public static int timelineEffectEditorVideoTimelineParentView=0x7f0a7304;
        public static int timelineEffectEditorVideoTimelineView=0x7f0a7305;
        public static int timelineEffectEditorActionButtonsRecyclerView=0x7f0a7306;
        public static int editorTextInputText=0x7f0a7307;
        public static int captionsDeleteSelectedButton=0x7f0a7308;
        public static int captionsDeleteAllButton=0x7f0a7309;
        public static int captionsCancelButton=0x7f0a730a;
        public static int background=0x7f0a00be;
        public static int container=0x7f0a730e;
        public static int closeButton=0x7f0a012d;
        public static int textStyleGroupList=0x7f0a7310;
        public static int textStyleList=0x7f0a7311;
        public static int timelineEffectEditorActionButtonsContainer=0x7f0a7219;
        public static int timelineEffectEditorVoiceRecordingContainer=0x7f0a721a;
        public static int timelineEffectEditorVoiceRecordingBtn=0x7f0a721b;
        public static int voiceRecordingControllerUndoButton=0x7f0a721c;
        public static int advancedVolumeCloseButton=0x7f0a721d;
        public static int advancedVolumeDoneButton=0x7f0a721e;
        public static int advancedVolumeOriginalSeekBar=0x7f0a721f;
        public static int advancedVolumeAdditionalSeekBar=0x7f0a7220;
        public static int musicTimelineEffectTitle=0x7f0a7221;
        public static int loadingDialogTitle=0x7f0a7b00;
        public static int loadingDialogDescription=0x7f0a7b01;
        public static int loadingDialogProgressBar=0x7f0a7b02;
        public static int loadingDialogCancelButton=0x7f0a7b03;
        public static int captionsLanguagesList=0x7f0a7d00;
        public static int languageTV=0x7f0a7d01;
        public static int view=0x7f0a7d02;
        public static int captionsPreviewList=0x7f0a7d03;
        public static int divider=0x7f0a0162;
        public static int clearButton=0x7f0a7d05;
        public static int styleButton=0x7f0a7d06;
        public static int noSpeechRecognizedTV=0x7f0a7d07;
        public static int textActionsView=0x7f0a7d08;
        public static int captionsTextTypefaceRecyclerView=0x7f0a7d09;
        public static int captionProgressTV=0x7f0a7d0a;
        public static int creatingCaptions=0x7f0a7d0b;
        public static int captionProgress=0x7f0a7d0c;
        public static int captionsTextColorRecyclerView=0x7f0a7d0d;
        public static int checkYourConnectionTV=0x7f0a7d0e;
        public static int noInternetConnectionTV=0x7f0a7d0f;
        public static int tryAgainButton=0x7f0a7d10;
        public static int editorTextStyleBtn=0x7f0a7d11;
        private id() {}
    }
    public static final class styleable {
        public static int ActionableEffectTitleStyle_actionableEffectTitleStyle = 0;
        public static int ActionableEffectView_actionable_effect_border_drawable = 0;
        public static int ActionableEffectView_actionable_effect_corner_radius = 1;
        public static int ActionableEffectView_actionable_effect_download_icon = 2;
        public static int ActionableEffectView_actionable_effect_scale_checked = 3;
        public static int ActionableEffectView_actionable_effect_scale_unchecked = 4;
        public static int ActionableEffectView_actionable_effect_title_visible = 5;
        public static int ActionableProgressIndicatorStyle_actionableProgressIndicatorStyle = 0;
        public static int AdjustAudioBottomSheetStyle_adjustAudioCancelButtonStyle = 0;
        public static int AdjustAudioBottomSheetStyle_adjustAudioDescriptionTextViewStyle = 1;
        public static int AdjustAudioBottomSheetStyle_adjustAudioSaveButtonStyle = 2;
        public static int AdjustAudioBottomSheetStyle_adjustAudioTitleTextViewStyle = 3;
        public static int AdjustAudioBottomSheetStyle_adjustTrackLengthTextViewStyle = 4;
        public static int AutoCutAttributes_autoCutDialogCircularProgress = 0;
        public static int BlurEffectView_blur_scale_icon = 0;
        public static int BoardView_editor_board_background_color_active = 0;
        public static int BoardView_editor_board_background_color_inactive = 1;
        public static int BoardView_editor_board_delete_button_color_active = 2;
        public static int BoardView_editor_board_delete_button_color_inactive = 3;
        public static int BoardView_editor_board_delete_visible = 4;
        public static int BoardView_editor_board_icon_delete = 5;
        public static int CaptionsAttributes_captionsCircularProgress = 0;
        public static int CaptionsAttributes_captionsLanguageItemBg = 1;
        public static int DraftStyle_draftColumnsNumber = 0;
        public static int DraftStyle_draftItemDurationStyle = 1;
        public static int DraftStyle_draftItemNameStyle = 2;
        public static int DraftStyle_draftItemOptionsButtonStyle = 3;
        public static int DraftStyle_draftItemParentStyle = 4;
        public static int DraftStyle_draftItemThumbnailStyle = 5;
        public static int DraftStyle_draftOptionsDeleteButtonStyle = 6;
        public static int DraftStyle_draftOptionsEditButtonStyle = 7;
        public static int DraftStyle_draftOptionsPopupStyle = 8;
        public static int DraftStyle_draftsBackButtonStyle = 9;
        public static int DraftStyle_draftsEmptyTextStyle = 10;
        public static int DraftStyle_draftsParentStyle = 11;
        public static int DraftStyle_draftsRecyclerViewStyle = 12;
        public static int DraftStyle_draftsTitleStyle = 13;
        public static int DurationTimeLineView_timeline_duration_background_color = 0;
        public static int DurationTimeLineView_timeline_duration_corner_radius = 1;
        public static int DurationTimeLineView_timeline_duration_divider_color = 2;
        public static int DurationTimeLineView_timeline_duration_divider_width = 3;
        public static int DurationTimeLineView_timeline_duration_fit_color = 4;
        public static int DurationTimeLineView_timeline_duration_limit_color = 5;
        public static int DurationTimeLineView_timeline_duration_stable_color = 6;
        public static int EditTrackAttributes_editTrackFadeInSeekBarStyle = 0;
        public static int EditTrackAttributes_editTrackFadeInTitleStyle = 1;
        public static int EditTrackAttributes_editTrackFadeInValueStyle = 2;
        public static int EditTrackAttributes_editTrackFadeOutSeekBarStyle = 3;
        public static int EditTrackAttributes_editTrackFadeOutTitleStyle = 4;
        public static int EditTrackAttributes_editTrackFadeOutValueStyle = 5;
        public static int EditVolumeBottomSheetStyle_editVolumeCancelButtonStyle = 0;
        public static int EditVolumeBottomSheetStyle_editVolumeDescriptionTextViewStyle = 1;
        public static int EditVolumeBottomSheetStyle_editVolumeSaveButtonStyle = 2;
        public static int EditVolumeBottomSheetStyle_editVolumeTitleTextViewStyle = 3;
        public static int EditVolumeBottomSheetStyle_editVolumeValueTextViewStyle = 4;
        public static int EditorActionsView_editor_act_icon_auto_cut_off = 0;
        public static int EditorActionsView_editor_act_icon_auto_cut_on = 1;
        public static int EditorActionsView_editor_act_icon_blur_off = 2;
        public static int EditorActionsView_editor_act_icon_blur_on = 3;
        public static int EditorActionsView_editor_act_icon_color_effect_off = 4;
        public static int EditorActionsView_editor_act_icon_color_effect_on = 5;
        public static int EditorActionsView_editor_act_icon_interactions_off = 6;
        public static int EditorActionsView_editor_act_icon_interactions_on = 7;
        public static int EditorActionsView_editor_act_icon_masks_off = 8;
        public static int EditorActionsView_editor_act_icon_masks_on = 9;
        public static int EditorActionsView_editor_act_icon_music_effect_off = 10;
        public static int EditorActionsView_editor_act_icon_music_effect_on = 11;
        public static int EditorActionsView_editor_act_icon_sticker_off = 12;
        public static int EditorActionsView_editor_act_icon_sticker_on = 13;
        public static int EditorActionsView_editor_act_icon_text_off = 14;
        public static int EditorActionsView_editor_act_icon_text_on = 15;
        public static int EditorActionsView_editor_act_icon_time_effect_off = 16;
        public static int EditorActionsView_editor_act_icon_time_effect_on = 17;
        public static int EditorActionsView_editor_act_icon_visual_effect_off = 18;
        public static int EditorActionsView_editor_act_icon_visual_effect_on = 19;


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
        public static int TimelineContainerView_timeline_scroll_speed_multiplier = 23;
        public static int[] TimelineContainerView = {
            2130970146, 2130970147, 2130970148, 2130970149, 2130970152, 2130970153,
            2130970154, 2130970157, 2130970158, 2130970164, 2130970165, 2130970166,
            2130970167, 2130970168, 2130970169, 2130970170, 2130970171, 2130970172,
            2130970173, 2130970174, 2130970175, 2130970176, 2130970193, 2130970194,
            2130970195, 2130970197, 2130970198, 2130970199
        };
        public static int[] NewTimelineContainerView = {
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
