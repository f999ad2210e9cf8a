package com.fenriro.sdk.cameraui;

public final class R {
    private R() {

    }

    public static final class attr {
      public static int alert_camera_delete_video=2130968643;
      public static int alert_camera_reset_all=2130968644;
      public static int alert_camera_save=2130968645;
      public static int alert_pip_use_headphones=2130968658;
      public static int alert_use_mask=2130968659;
      public static int backgroundEffectGalleryBorderedImageViewStyle=2130968724;
      public static int backgroundEffectGalleryThumbProgressStyle=2130968725;
      public static int backgroundEffectGalleryThumbStyle=2130968726;
      public static int backgroundEffectGalleryThumbTextStyle=2130968727;
      public static int background_color=2130968740;
      public static int background_radius=2130968741;
      public static int cameraActionButtonStyle=2130968812;
      public static int cameraBackButtonStyle=2130968813;
      public static int cameraCloseEffectBtnStyle=2130968814;
      public static int cameraEffectsItemStyle=2130968815;
      public static int cameraEffectsLabelStyle=2130968816;
      public static int cameraEffectsRecyclerStyle=2130968817;
      public static int cameraHideActionsControlStyle=2130968818;
      public static int cameraLutIntensitySeekBarStyle=2130968819;
      public static int cameraLutIntensityValueStyle=2130968820;
      public static int cameraMusicDeleteIconStyle=2130968821;
      public static int cameraMusicTitleStyle=2130968822;
      public static int cameraMusicTopIconStyle=2130968823;
      public static int cameraNextButtonStyle=2130968824;
      public static int cameraOverlayStyle=2130968825;
      public static int cameraRecordModeTabLayoutStyle=2130968826;
      public static int cameraRecorderTimelineStyle=2130968827;
      public static int cameraRecordingTimeStyle=2130968828;
      public static int cameraRemoveLastPieceButtonStyle=2130968829;
      public static int cameraSpeedPickerItemStyle=2130968830;
      public static int cameraSpeedPickerLabelStyle=2130968831;
      public static int cameraSpeedPickerViewStyle=2130968832;
      public static int cameraTimeIntervalButtonStyle=2130968833;
      public static int camera_effects_list_background=2130968835;
      public static int camera_gradient_bottom=2130968836;
      public static int camera_gradient_top=2130968837;
      public static int camera_speed_picker_background=2130968839;
      public static int corner_radius=2130969000;
      public static int delete_color=2130969039;
      public static int divider_color=2130969073;
      public static int divider_width=2130969074;
      public static int galleryImageViewStyle=2130969333;
      public static int greenScreenBottomSheetStyle=2130969349;
      public static int greenScreenEmptyViewStyle=2130969350;
      public static int greenScreenPermissionsButtonStyle=2130969351;
      public static int greenScreenSelectFromGalleryStyle=2130969352;
      public static int greenScreenTitleStyle=2130969353;
      public static int handsFreeBottomSheetStyle=2130969356;
      public static int handsFreeRecordButtonStyle=2130969357;
      public static int handsFreeTimelineCurrentDurationStyle=2130969358;
      public static int handsFreeTimelineHintStyle=2130969359;
      public static int handsFreeTimelineRangeDurationStyle=2130969360;
      public static int handsFreeTimelineStyle=2130969361;
      public static int handsFreeTimerItemStyle=2130969362;
      public static int handsFreeTimerPickerStyle=2130969363;
      public static int icon_back=2130969393;
      public static int icon_beauty_off=2130969394;
      public static int icon_beauty_on=2130969395;
      public static int icon_camera_switch_animate=2130969396;
      public static int icon_camera_switch_off=2130969397;
      public static int icon_camera_switch_on=2130969398;
      public static int icon_color_off=2130969399;
      public static int icon_color_on=2130969400;
      public static int icon_empty_gallery=2130969403;
      public static int icon_flashlight_off=2130969406;
      public static int icon_flashlight_on=2130969407;
      public static int icon_gallery_background=2130969408;
      public static int icon_gallery_radius=2130969409;
      public static int icon_green_screen_off=2130969410;
      public static int icon_green_screen_on=2130969411;
      public static int icon_mask_off=2130969412;
      public static int icon_mask_on=2130969413;
      public static int icon_music_off=2130969414;
      public static int icon_music_on=2130969415;
      public static int icon_music_screen_position=2130969416;
      public static int icon_music_show_track_name=2130969417;
      public static int icon_mute_mic_off=2130969418;
      public static int icon_mute_mic_on=2130969419;
      public static int icon_pip_off=2130969420;
      public static int icon_pip_on=2130969421;
      public static int icon_recording_speed_x0_5=2130969422;
      public static int icon_recording_speed_x0_5_selected=2130969423;
      public static int icon_recording_speed_x1=2130969424;
      public static int icon_recording_speed_x1_selected=2130969425;
      public static int icon_recording_speed_x2=2130969426;
      public static int icon_recording_speed_x2_selected=2130969427;
      public static int icon_recording_speed_x3=2130969428;
      public static int icon_recording_speed_x3_selected=2130969429;
      public static int icon_remove_last_piece=2130969430;
      public static int icon_timer=2130969431;
      public static int normal_color=2130969801;
      public static int pipActionItemStyle=2130969844;
      public static int pipActionRecyclerStyle=2130969845;
      public static int pipHeadphonesAlertConfirmationButtonStyle=2130969846;
      public static int pipHeadphonesAlertDescriptionTextStyle=2130969847;
      public static int pipHeadphonesAlertParentStyle=2130969848;
      public static int pipHeadphonesAlertTitleTextStyle=2130969849;
      public static int pipLayoutItemImageStyle=2130969850;
      public static int pipLayoutItemParentStyle=2130969851;
      public static int pipLayoutItemTextStyle=2130969852;
      public static int pipLayoutRecyclerStyle=2130969853;
      public static int pipParentStyle=2130969854;
      public static int pipTitleStyle=2130969855;
      public static int recording_speed_first_background=2130969894;
      public static int resetDialogDescriptionTextStyle=2130969901;
      public static int resetDialogTitleTextStyle=2130969902;
      public static int video_duration_timeline_corner_radius=2130970347;
      public static int video_duration_timeline_cursor_color=2130970348;
      public static int video_duration_timeline_cursor_width=2130970349;
      public static int video_duration_timeline_default_background_color=2130970350;
      public static int video_duration_timeline_default_lines_color=2130970351;
      public static int video_duration_timeline_disabled_alpha=2130970352;
      public static int video_duration_timeline_lines_height_percent=2130970353;
      public static int video_duration_timeline_lines_interval_ms=2130970354;
      public static int video_duration_timeline_lines_width=2130970355;
      public static int video_duration_timeline_recorded_background_color=2130970356;
      public static int video_duration_timeline_recorded_lines_color=2130970357;
      private attr() {

      }
    }

    public static final class color {
      public static int black=2131099703;
      public static int black30=2131099704;
      public static int black40=2131099705;
      public static int black50=2131099706;
      public static int blue=2131099715;
      public static int camera_mode_tab_text_color=2131099734;
      public static int color_selector_item_speed_picker_text=2131099749;
      public static int color_selector_timer_entry_text_new=2131099754;
      public static int greenNeon=2131099868;
      public static int pip_mode_text_color=2131100477;
      public static int transparent_black=2131100589;
      public static int white50=2131100637;
      public static int white56=2131100638;
      public static int white90=2131100640;
      private color() {

      }
    }

    public static final class dimen {
      public static int action_button_height=2131165265;
      public static int background_effect_gallery_thumb_radius=2131165277;
      public static int camera_action_btn_margin_vertical=2131165288;
      public static int camera_action_icon_bottom_margin=2131165289;
      public static int camera_exposure_view_size=2131165291;
      public static int camera_single_record_mode_bottom_margin=2131165293;
      public static int exit_shift_animation=2131165394;
      public static int pip_action_recycler_margin=2131165942;
      public static int pip_floating_bottom_offset=2131165943;
      public static int pip_floating_camera_radius=2131165944;
      public static int pip_floating_center_offset=2131165945;
      public static int pip_floating_top_offset=2131165946;
      public static int pip_react_start_offset=2131165947;
      public static int pip_react_top_offset=2131165948;
      public static int pip_react_video_radius=2131165949;
      public static int video_duration_timeline_corner_radius=2131166060;
      public static int video_duration_timeline_line_width=2131166061;
      public static int video_duration_timeline_pointer_width=2131166062;
      private dimen() {

      }
    }

    public static final class drawable {
      public static int bg_beauty_bottom_sheet=2131230905;
      public static int bg_camera_effect_item=2131230913;
      public static int bg_camera_effects=2131230914;
      public static int bg_camera_time_interval=2131230915;
      public static int bg_close_button=2131230921;
      public static int bg_container_music_top=2131230926;
      public static int bg_empty_gallery_thumb=2131230939;
      public static int bg_gallery=2131230942;
      public static int bg_hands_free_dialog_new=2131230952;
      public static int bg_hands_free_record_button=2131230953;
      public static int bg_hands_free_timer_parent_new=2131230954;
      public static int bg_item_timer_entry_new=2131230961;
      public static int bg_permission_btn=2131230974;
      public static int bg_pip_action_new=2131230976;
      public static int bg_pip_headphones_dialog=2131230977;
      public static int bg_pip_headphones_positive_button=2131230978;
      public static int bg_pip_item_layout=2131230979;
      public static int bg_rounded_speed_option=2131230991;
      public static int bg_select_from_gallery=2131230995;
      public static int ic_beauty_off_new=2131231159;
      public static int ic_beauty_on_new=2131231160;
      public static int ic_camera_close=2131231174;
      public static int ic_camera_close_effects=2131231175;
      public static int ic_camera_hide_control_arrow=2131231176;
      public static int ic_camera_switch_off_new=2131231177;
      public static int ic_camera_switch_on_new=2131231178;
      public static int ic_chevron_back_white=2131231212;
      public static int ic_color_off_new=2131231216;
      public static int ic_color_on_new=2131231217;
      public static int ic_control_load=2131231218;
      public static int ic_empty_gallery_new=2131231266;
      public static int ic_empty_thumb=2131231267;
      public static int ic_flashlight_off_new=2131231293;
      public static int ic_flashlight_on_new=2131231294;
      public static int ic_green_screen_off=2131231305;
      public static int ic_green_screen_on=2131231306;
      public static int ic_mask_off_new=2131231528;
      public static int ic_mask_on_new=2131231530;
      public static int ic_music_on_white=2131231575;
      public static int ic_music_remove_track=2131231576;
      public static int ic_mute_mic_off_new=2131231580;
      public static int ic_mute_mic_on_new=2131231581;
      public static int ic_pip_action_centered=2131231749;
      public static int ic_pip_action_original=2131231750;
      public static int ic_pip_action_round=2131231751;
      public static int ic_pip_action_square=2131231752;
      public static int ic_pip_action_swap_horizontal=2131231753;
      public static int ic_pip_action_swap_vertical=2131231754;
      public static int ic_pip_layout_floating=2131231755;
      public static int ic_pip_layout_left_right=2131231756;
      public static int ic_pip_layout_react=2131231757;
      public static int ic_pip_layout_top_bottom=2131231758;
      public static int ic_pip_off_new=2131231759;
      public static int ic_pip_on_new=2131231760;
      public static int ic_recording_speed_x0_5_new=2131231776;
      public static int ic_recording_speed_x0_5_selected_new=2131231777;
      public static int ic_recording_speed_x1_new=2131231778;
      public static int ic_recording_speed_x1_selected_new=2131231779;
      public static int ic_recording_speed_x2_new=2131231780;
      public static int ic_recording_speed_x2_selected_new=2131231781;
      public static int ic_recording_speed_x3_new=2131231782;
      public static int ic_recording_speed_x3_selected_new=2131231783;
      public static int ic_remove_video_part=2131231791;
      public static int ic_select_from_gallery=2131231802;
      public static int ic_timer_new=2131231834;
      private drawable() {

      }
    }

    public static final class id {
      public static int alertCancelButton=2131361888;
      public static int alertDescriptionText=2131361891;
      public static int alertDiscardButton=2131361892;
      public static int alertParentView=2131361895;
      public static int alertResetButton=2131361897;
      public static int alertStartOverButton=2131361898;
      public static int alertTitleText=2131361900;
      public static int beautyIntensityParentView=2131361987;
      public static int buttonsDivider=2131362009;
      public static int cameraBottomFadeGradient=2131362011;
      public static int cameraConfigViewerCloseView=2131362012;
      public static int cameraConfigViewerParentView=2131362013;
      public static int cameraConfigViewerText=2131362014;
      public static int cameraEffectsLabel=2131362015;
      public static int cameraEffectsListContainerView=2131362016;
      public static int cameraEffectsParentView=2131362017;
      public static int cameraEffectsRv=2131362018;
      public static int cameraGesturesView=2131362019;
      public static int cameraOverlayBackView=2131362020;
      public static int cameraOverlayBeautyBtn=2131362021;
      public static int cameraOverlayCameraFpsView=2131362022;
      public static int cameraOverlayColorEffectsBtn=2131362023;
      public static int cameraOverlayDebugBtn=2131362024;
      public static int cameraOverlayDeleteLastBtn=2131362025;
      public static int cameraOverlayExposureInfo=2131362026;
      public static int cameraOverlayFlashlightBtn=2131362027;
      public static int cameraOverlayGalleryBtn=2131362028;
      public static int cameraOverlayGalleryTv=2131362029;
      public static int cameraOverlayGreenScreenBtn=2131362030;
      public static int cameraOverlayLeftBottomIconsContainer=2131362031;
      public static int cameraOverlayMasksBtn=2131362032;
      public static int cameraOverlayMusicBottomBtn=2131362033;
      public static int cameraOverlayMusicDeleteBtn=2131362034;
      public static int cameraOverlayMusicTopBtn=2131362035;
      public static int cameraOverlayMusicTopBtnBackground=2131362036;
      public static int cameraOverlayMuteMicBtn=2131362037;
      public static int cameraOverlayNextBtn=2131362038;
      public static int cameraOverlayPipBtn=2131362039;
      public static int cameraOverlayRecordButtonContainer=2131362040;
      public static int cameraOverlayRemainingTime=2131362041;
      public static int cameraOverlayRenderFpsView=2131362042;
      public static int cameraOverlaySpeedBtn=2131362043;
      public static int cameraOverlaySpeedPickerParentView=2131362044;
      public static int cameraOverlaySpeedPickerView=2131362045;
      public static int cameraOverlaySwitchBtn=2131362046;
      public static int cameraOverlayTimeLineRecorderView=2131362047;
      public static int cameraOverlayTimerBtn=2131362048;
      public static int cameraOverlayTimerContainer=2131362049;
      public static int cameraOverlayTopRightIconsContainer=2131362050;
      public static int cameraOverlayView=2131362051;
      public static int cameraParentView=2131362052;
      public static int cameraTopFadeGradient=2131362053;
      public static int cameraWaitDialog=2131362054;
      public static int checkableThumbTrobber=2131362080;
      public static int checkableThumbView=2131362081;
      public static int durationView=2131362173;
      public static int greenScreenEffectsView=2131362386;
      public static int greenScreenEmptyTextView=2131362387;
      public static int greenScreenParentView=2131362388;
      public static int greenScreenPermissionButton=2131362389;
      public static int greenScreenSelectFromGalleryView=2131362390;
      public static int greenScreenTitleView=2131362391;
      public static int guidelineLeft=2131362400;
      public static int guidelineRight=2131362401;
      public static int handsFreeParentView=2131362403;
      public static int handsFreeRecordButton=2131362404;
      public static int handsFreeTimeline=2131362405;
      public static int handsFreeTimelineCurrentDuration=2131362406;
      public static int handsFreeTimelineGroup=2131362407;
      public static int handsFreeTimelineHint=2131362408;
      public static int handsFreeTimelineMaxDuration=2131362409;
      public static int handsFreeTimelineMinDuration=2131362410;
      public static int handsFreeTimerItemsParent=2131362411;
      public static int intensityContainer=2131362440;
      public static int intensityName=2131362441;
      public static int intensitySeekBar=2131362442;
      public static int intensityValue=2131362443;
      public static int left=2131362461;
      public static int leftGuideline=2131362462;
      public static int lutIntensityContainer=2131362482;
      public static int lutIntensitySeekBar=2131362483;
      public static int lutIntensityValue=2131362484;
      public static int pipLayoutSettingDescription=2131362615;
      public static int pipLayoutSettingImage=2131362616;
      public static int pipLayoutSettingParent=2131362617;
      public static int pipSettingActionsRecyclerView=2131362618;
      public static int pipSettingLayoutRecyclerView=2131362619;
      public static int pipSettingParentView=2131362620;
      public static int pipSettingTitleText=2131362621;
      public static int recordModeTabLayout=2131362663;
      public static int rightGuideline=2131362686;
      public static int rootConstraint=2131362700;
      public static int snackbarAnchor=2131362762;
      public static int splitView=2131362772;
      public static int surfaceView=2131362798;
      public static int thumbImageView=2131362855;
      public static int timeIntervalBtn=2131362858;
      public static int top=2131362900;
      public static int verticalDivider=2131362982;
      public static int viewCameraConfigViewer=2131362997;
      private id() {

      }
    }

    public static final class layout {
      public static int camera_reset_dialog=2131558434;
      public static int camera_reset_gallery_dialog=2131558435;
      public static int fragment_camera=2131558477;
      public static int fragment_green_screen=2131558496;
      public static int fragment_hands_free=2131558497;
      public static int fragment_pip_settings=2131558505;
      public static int item_camera_effect=2131558522;
      public static int item_pip_action=2131558556;
      public static int item_pip_layout=2131558557;
      public static int item_simple_gallery_thumb=2131558560;
      public static int item_speed_picker=2131558561;
      public static int item_timer_entry=2131558569;
      public static int view_camera_config_viewer=2131558655;
      public static int view_camera_overlay=2131558656;
      public static int view_checkable_gallery_item=2131558658;
      public static int view_time_line_split=2131558681;
      private layout() {

      }
    }

    public static final class string {
      public static int alert_delete_video_desc=2131951668;
      public static int alert_delete_video_message=2131951669;
      public static int alert_delete_video_negative=2131951670;
      public static int alert_delete_video_positive=2131951671;
      public static int alert_no_button=2131951675;
      public static int alert_pip_headphones_desc=2131951676;
      public static int alert_pip_headphones_message=2131951677;
      public static int alert_pip_headphones_positive=2131951678;
      public static int alert_premium_audio_quality_desc=2131951680;
      public static int alert_reset_all_desc=2131951681;
      public static int alert_reset_all_message=2131951682;
      public static int alert_reset_all_negative=2131951684;
      public static int alert_reset_all_positive=2131951685;
      public static int alert_reset_all_start_over=2131951686;
      public static int alert_reset_gallery_message=2131951687;
      public static int alert_reset_gallery_negative=2131951688;
      public static int alert_reset_gallery_positive=2131951689;
      public static int alert_save_video_chunk_desc=2131951690;
      public static int alert_save_video_chunk_message=2131951691;
      public static int alert_save_video_negative=2131951692;
      public static int alert_save_video_positive=2131951693;
      public static int alert_use_mask_desc=2131951695;
      public static int alert_use_mask_message=2131951696;
      public static int alert_use_mask_positive=2131951697;
      public static int background_effect_empty_view=2131951755;
      public static int background_effect_invalid_file=2131951756;
      public static int background_effect_list_hint=2131951757;
      public static int background_effect_list_permission=2131951758;
      public static int background_effect_permission_btn=2131951759;
      public static int background_effect_unsupported_video=2131951760;
      public static int beauty_intensity=2131951761;
      public static int camera_alert_negative=2131951769;
      public static int camera_alert_positive=2131951770;
      public static int camera_mode_back=2131951771;
      public static int camera_mode_front=2131951772;
      public static int camera_next=2131951773;
      public static int camera_overlay_gallery=2131951774;
      public static int camera_record_mode_photo=2131951775;
      public static int camera_record_mode_video=2131951776;
      public static int control_description_beauty=2131951874;
      public static int control_description_camera_normal_close=2131951876;
      public static int control_description_color=2131951878;
      public static int control_description_flashlight=2131951880;
      public static int control_description_green_screen=2131951881;
      public static int control_description_mask=2131951883;
      public static int control_description_music=2131951885;
      public static int control_description_mute=2131951887;
      public static int control_description_pip=2131951888;
      public static int control_description_speed=2131951889;
      public static int control_description_switch=2131951891;
      public static int control_description_timer=2131951894;
      public static int err_apply_mask_to_record_video=2131952038;
      public static int err_camera_recording=2131952039;
      public static int err_green_screen_broken_file=2131952046;
      public static int err_green_screen_not_supported_file=2131952047;
      public static int err_no_space_left_recording=2131952049;
      public static int err_no_time_left=2131952050;
      public static int hands_free_record_button_text=2131952117;
      public static int hands_free_timeline_duration_formater=2131952118;
      public static int hands_free_timeline_hint=2131952119;
      public static int hands_free_timer_duration_formater=2131952120;
      public static int label_camera_effects_luts=2131952146;
      public static int label_camera_effects_mask=2131952147;
      public static int message_record_first_video=2131952218;
      public static int message_record_video_duration=2131952219;
      public static int notification_damage_music_file=2131952316;
      public static int notification_mute_mic_off=2131952317;
      public static int notification_mute_mic_on=2131952318;
      public static int notification_speed_changed=2131952319;
      public static int number_percent=2131952320;
      public static int pip_action_centered=2131952340;
      public static int pip_action_original=2131952341;
      public static int pip_action_round=2131952342;
      public static int pip_action_square=2131952343;
      public static int pip_action_swap_horizontal=2131952344;
      public static int pip_action_swap_vertical=2131952345;
      public static int pip_mode_floating=2131952346;
      public static int pip_mode_left_right=2131952347;
      public static int pip_mode_react=2131952348;
      public static int pip_mode_top_bottom=2131952349;
      public static int pip_title=2131952351;
      public static int select_from_gallery=2131952364;
      public static int speed_0_5=2131952383;
      public static int speed_1=2131952384;
      public static int speed_2=2131952385;
      public static int speed_3=2131952386;
      public static int video_time_interval_formatter_minutes=2131952478;
      public static int video_time_interval_formatter_seconds=2131952479;
      private string() {

      }
    }

    public static final class style {
      public static int BackgroundEffectGalleryBorderedImageViewStyle=2132017213;
      public static int BackgroundEffectGalleryThumbProgressStyle=2132017214;
      public static int BackgroundEffectGalleryThumbStyle=2132017215;
      public static int BackgroundEffectGalleryThumbTextStyle=2132017216;
      public static int CameraActionButtonStyle=2132017488;
      public static int CameraBackButtonStyle=2132017489;
      public static int CameraCloseEffectBtnStyle=2132017490;
      public static int CameraCustomGalleryPermanentIconTestTheme=2132017491;
      public static int CameraCustomGalleryResourceIconTestTheme=2132017492;
      public static int CameraDialogNegativeButton=2132017493;
      public static int CameraDialogNormalButton=2132017494;
      public static int CameraDialogPositiveButton=2132017495;
      public static int CameraEffectLabelStyle=2132017496;
      public static int CameraEffectsItemStyle=2132017497;
      public static int CameraEffectsRecyclerStyle=2132017498;
      public static int CameraHideActionsControlStyle=2132017499;
      public static int CameraMusicDeleteIconStyle=2132017500;
      public static int CameraMusicTitleStyle=2132017501;
      public static int CameraMusicTopIconStyle=2132017502;
      public static int CameraNextButtonStyle=2132017503;
      public static int CameraOverlayStyle=2132017504;
      public static int CameraRecordModeTabLayoutStyle=2132017505;
      public static int CameraRecordingTimeStyle=2132017506;
      public static int CameraRemoveLastPieceButtonStyle=2132017507;
      public static int CameraSpeedPickerItemStyle=2132017508;
      public static int CameraSpeedPickerLabelStyle=2132017509;
      public static int CameraSpeedPickerViewStyle=2132017510;
      public static int CameraTestTheme=2132017511;
      public static int CameraTextEffectItemActive=2132017512;
      public static int CameraTextEffectItemNormal=2132017513;
      public static int CameraTimeIntervalButtonStyle=2132017514;
      public static int CameraTimelineRecorderStyle=2132017515;
      public static int CustomTextAppearance=2132017525;
      public static int GalleryImageViewStyle=2132017610;
      public static int GalleryImageViewWithPermanentIcon=2132017611;
      public static int GalleryImageViewWithResourceIcon=2132017612;
      public static int GreenScreenBottomSheetStyle=2132017622;
      public static int GreenScreenEmptyViewStyle=2132017623;
      public static int GreenScreenPermissionsButtonStyle=2132017624;
      public static int GreenScreenSelectFromGalleryStyle=2132017625;
      public static int GreenScreenTitleStyle=2132017626;
      public static int HandsFreeBottomSheetStyle=2132017627;
      public static int HandsFreeRecordButtonStyle=2132017628;
      public static int HandsFreeTimelineCurrentDurationStyle=2132017629;
      public static int HandsFreeTimelineHintStyle=2132017630;
      public static int HandsFreeTimelineRangeDurationStyle=2132017631;
      public static int HandsFreeTimelineStyle=2132017632;
      public static int HandsFreeTimerItemStyle=2132017633;
      public static int HandsFreeTimerPickerStyle=2132017634;
      public static int PipActionItemStyle=2132017710;
      public static int PipActionRecyclerStyle=2132017711;
      public static int PipHeadphonesAlertConfirmationButtonStyle=2132017712;
      public static int PipHeadphonesAlertDescriptionTextStyle=2132017713;
      public static int PipHeadphonesAlertParentStyle=2132017714;
      public static int PipHeadphonesAlertTitleTextStyle=2132017715;
      public static int PipLayoutItemImageStyle=2132017716;
      public static int PipLayoutItemParentStyle=2132017717;
      public static int PipLayoutItemTextStyle=2132017718;
      public static int PipLayoutRecyclerStyle=2132017719;
      public static int PipParentStyle=2132017720;
      public static int PipTitleStyle=2132017721;
      public static int Theme_IntensityBottomSheetTheme=2132017984;
      private style() {

      }
    }

    public static final class styleable {
      public static int BackgroundEffectStyle_backgroundEffectGalleryBorderedImageViewStyle=0;
      public static int BackgroundEffectStyle_backgroundEffectGalleryThumbProgressStyle=1;
      public static int BackgroundEffectStyle_backgroundEffectGalleryThumbStyle=2;
      public static int BackgroundEffectStyle_backgroundEffectGalleryThumbTextStyle=3;
      public static int[] BackgroundEffectStyle={
              2130968724, 2130968725, 2130968726, 2130968727
      };
      public static int CameraOverlayView_camera_effects_list_background=0;
      public static int CameraOverlayView_camera_gradient_bottom=1;
      public static int CameraOverlayView_camera_gradient_top=2;
      public static int CameraOverlayView_camera_speed_picker_background=3;
      public static int CameraOverlayView_icon_back=4;
      public static int CameraOverlayView_icon_beauty_off=5;
      public static int CameraOverlayView_icon_beauty_on=6;
      public static int CameraOverlayView_icon_camera_switch_animate=7;
      public static int CameraOverlayView_icon_camera_switch_off=8;
      public static int CameraOverlayView_icon_camera_switch_on=9;
      public static int CameraOverlayView_icon_color_off=10;
      public static int CameraOverlayView_icon_color_on=11;
      public static int CameraOverlayView_icon_empty_gallery=12;
      public static int CameraOverlayView_icon_flashlight_off=13;
      public static int CameraOverlayView_icon_flashlight_on=14;
      public static int CameraOverlayView_icon_gallery_background=15;
      public static int CameraOverlayView_icon_gallery_radius=16;
      public static int CameraOverlayView_icon_green_screen_off=17;
      public static int CameraOverlayView_icon_green_screen_on=18;
      public static int CameraOverlayView_icon_mask_off=19;
      public static int CameraOverlayView_icon_mask_on=20;
      public static int CameraOverlayView_icon_music_off=21;
      public static int CameraOverlayView_icon_music_on=22;
      public static int CameraOverlayView_icon_music_screen_position=23;
      public static int CameraOverlayView_icon_music_show_track_name=24;
      public static int CameraOverlayView_icon_mute_mic_off=25;
      public static int CameraOverlayView_icon_mute_mic_on=26;
      public static int CameraOverlayView_icon_pip_off=27;
      public static int CameraOverlayView_icon_pip_on=28;
      public static int CameraOverlayView_icon_recording_speed_x0_5=29;
      public static int CameraOverlayView_icon_recording_speed_x0_5_selected=30;
      public static int CameraOverlayView_icon_recording_speed_x1=31;
      public static int CameraOverlayView_icon_recording_speed_x1_selected=32;
      public static int CameraOverlayView_icon_recording_speed_x2=33;
      public static int CameraOverlayView_icon_recording_speed_x2_selected=34;
      public static int CameraOverlayView_icon_recording_speed_x3=35;
      public static int CameraOverlayView_icon_recording_speed_x3_selected=36;
      public static int CameraOverlayView_icon_remove_last_piece=37;
      public static int CameraOverlayView_icon_timer=38;
      public static int CameraOverlayView_recording_speed_first_background=39;
      public static int[] CameraOverlayView={
              2130968835, 2130968836, 2130968837, 2130968839, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969403, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969894
      };
      public static int CameraStyle_alert_camera_delete_video=0;
      public static int CameraStyle_alert_camera_reset_all=1;
      public static int CameraStyle_alert_camera_save=2;
      public static int CameraStyle_alert_pip_use_headphones=3;
      public static int CameraStyle_alert_use_mask=4;
      public static int CameraStyle_cameraActionButtonStyle=5;
      public static int CameraStyle_cameraBackButtonStyle=6;
      public static int CameraStyle_cameraCloseEffectBtnStyle=7;
      public static int CameraStyle_cameraEffectsItemStyle=8;
      public static int CameraStyle_cameraEffectsLabelStyle=9;
      public static int CameraStyle_cameraEffectsRecyclerStyle=10;
      public static int CameraStyle_cameraHideActionsControlStyle=11;
      public static int CameraStyle_cameraLutIntensitySeekBarStyle=12;
      public static int CameraStyle_cameraLutIntensityValueStyle=13;
      public static int CameraStyle_cameraMusicDeleteIconStyle=14;
      public static int CameraStyle_cameraMusicTitleStyle=15;
      public static int CameraStyle_cameraMusicTopIconStyle=16;
      public static int CameraStyle_cameraNextButtonStyle=17;
      public static int CameraStyle_cameraOverlayStyle=18;
      public static int CameraStyle_cameraRecordModeTabLayoutStyle=19;
      public static int CameraStyle_cameraRecorderTimelineStyle=20;
      public static int CameraStyle_cameraRecordingTimeStyle=21;
      public static int CameraStyle_cameraRemoveLastPieceButtonStyle=22;
      public static int CameraStyle_cameraSpeedPickerItemStyle=23;
      public static int CameraStyle_cameraSpeedPickerLabelStyle=24;
      public static int CameraStyle_cameraSpeedPickerViewStyle=25;
      public static int CameraStyle_cameraTimeIntervalButtonStyle=26;
      public static int[] CameraStyle={
              2130968643, 2130968644, 2130968645, 2130968658, 2130968659, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833
      };
      public static int GalleryImageViewStyle_galleryImageViewStyle=0;
      public static int[] GalleryImageViewStyle={
              2130969333
      };
      public static int GreenScreenStyle_greenScreenBottomSheetStyle=0;
      public static int GreenScreenStyle_greenScreenEmptyViewStyle=1;
      public static int GreenScreenStyle_greenScreenPermissionsButtonStyle=2;
      public static int GreenScreenStyle_greenScreenSelectFromGalleryStyle=3;
      public static int GreenScreenStyle_greenScreenTitleStyle=4;
      public static int[] GreenScreenStyle={
              2130969349, 2130969350, 2130969351, 2130969352, 2130969353
      };
      public static int HandsFreeStyle_handsFreeBottomSheetStyle=0;
      public static int HandsFreeStyle_handsFreeRecordButtonStyle=1;
      public static int HandsFreeStyle_handsFreeTimelineCurrentDurationStyle=2;
      public static int HandsFreeStyle_handsFreeTimelineHintStyle=3;
      public static int HandsFreeStyle_handsFreeTimelineRangeDurationStyle=4;
      public static int HandsFreeStyle_handsFreeTimelineStyle=5;
      public static int HandsFreeStyle_handsFreeTimerItemStyle=6;
      public static int HandsFreeStyle_handsFreeTimerPickerStyle=7;
      public static int[] HandsFreeStyle={
              2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363
      };
      public static int PictureInPictureStyle_pipActionItemStyle=0;
      public static int PictureInPictureStyle_pipActionRecyclerStyle=1;
      public static int PictureInPictureStyle_pipLayoutItemImageStyle=2;
      public static int PictureInPictureStyle_pipLayoutItemParentStyle=3;
      public static int PictureInPictureStyle_pipLayoutItemTextStyle=4;
      public static int PictureInPictureStyle_pipLayoutRecyclerStyle=5;
      public static int PictureInPictureStyle_pipParentStyle=6;
      public static int PictureInPictureStyle_pipTitleStyle=7;
      public static int[] PictureInPictureStyle={
              2130969844, 2130969845, 2130969850, 2130969851, 2130969852, 2130969853, 2130969854, 2130969855
      };
      public static int PipHeadphonesAlertStyle_pipHeadphonesAlertConfirmationButtonStyle=0;
      public static int PipHeadphonesAlertStyle_pipHeadphonesAlertDescriptionTextStyle=1;
      public static int PipHeadphonesAlertStyle_pipHeadphonesAlertParentStyle=2;
      public static int PipHeadphonesAlertStyle_pipHeadphonesAlertTitleTextStyle=3;
      public static int[] PipHeadphonesAlertStyle={
              2130969846, 2130969847, 2130969848, 2130969849
      };
      public static int ResetDialogStyle_resetDialogDescriptionTextStyle=0;
      public static int ResetDialogStyle_resetDialogTitleTextStyle=1;
      public static int[] ResetDialogStyle={
              2130969901, 2130969902
      };
      public static int TimeLineRecorderView_background_color=0;
      public static int TimeLineRecorderView_background_radius=1;
      public static int TimeLineRecorderView_corner_radius=2;
      public static int TimeLineRecorderView_delete_color=3;
      public static int TimeLineRecorderView_divider_color=4;
      public static int TimeLineRecorderView_divider_width=5;
      public static int TimeLineRecorderView_normal_color=6;
      public static int[] TimeLineRecorderView={
              2130968740, 2130968741, 2130969000, 2130969039, 2130969073, 2130969074, 2130969801
      };
      public static int VideoDurationTimeline_video_duration_timeline_corner_radius=0;
      public static int VideoDurationTimeline_video_duration_timeline_cursor_color=1;
      public static int VideoDurationTimeline_video_duration_timeline_cursor_width=2;
      public static int VideoDurationTimeline_video_duration_timeline_default_background_color=3;
      public static int VideoDurationTimeline_video_duration_timeline_default_lines_color=4;
      public static int VideoDurationTimeline_video_duration_timeline_disabled_alpha=5;
      public static int VideoDurationTimeline_video_duration_timeline_lines_height_percent=6;
      public static int VideoDurationTimeline_video_duration_timeline_lines_interval_ms=7;
      public static int VideoDurationTimeline_video_duration_timeline_lines_width=8;
      public static int VideoDurationTimeline_video_duration_timeline_recorded_background_color=9;
      public static int VideoDurationTimeline_video_duration_timeline_recorded_lines_color=10;
      public static int[] VideoDurationTimeline={
              2130970347, 2130970348, 2130970349, 2130970350, 2130970351, 2130970352, 2130970353, 2130970354, 2130970355, 2130970356, 2130970357
      };
      private styleable() {

      }
    }
}
