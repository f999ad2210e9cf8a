package com.fenriro.sdk.effects.ve;

public final class R {
    private R() {
    }

    public static final class drawable {

        public static int ic_effect = 2131231262;

        public static int ic_equalizer_effect_baritone = 2131231268;

        public static int ic_equalizer_effect_echo = 2131231269;

        public static int ic_equalizer_effect_elf = 2131231270;

        public static int ic_equalizer_effect_giant = 2131231271;

        public static int ic_equalizer_effect_robot = 2131231272;

        public static int ic_equalizer_effect_squirrel = 2131231273;

        public static int ic_equalizer_effect_vibrato = 2131231274;

        public static int ic_time_effect_rapid = 2131231828;

        public static int ic_time_effect_slow_motion = 2131231829;

        public static int ic_transition_empty = 2131231840;

        public static int ic_transition_empty_active = 2131231841;

        public static int ic_transition_empty_inactive = 2131231842;

        public static int ic_transition_fade = 2131231843;

        public static int ic_transition_on = 2131231844;

        public static int ic_transition_scroll_down = 2131231845;

        public static int ic_transition_scroll_left = 2131231846;

        public static int ic_transition_scroll_right = 2131231847;

        public static int ic_transition_scroll_up = 2131231848;

        public static int ic_transition_spin = 2131231849;

        public static int ic_transition_thumb_empty = 2131231850;

        public static int ic_transition_thumb_fade = 2131231851;

        public static int ic_transition_thumb_fade_active = 2131231852;

        public static int ic_transition_thumb_fade_inactive = 2131231853;

        public static int ic_transition_thumb_scroll_down = 2131231854;

        public static int ic_transition_thumb_scroll_down_active = 2131231855;

        public static int ic_transition_thumb_scroll_down_inactive = 2131231856;

        public static int ic_transition_thumb_scroll_left = 2131231857;

        public static int ic_transition_thumb_scroll_left_active = 2131231858;

        public static int ic_transition_thumb_scroll_left_inactive = 2131231859;

        public static int ic_transition_thumb_scroll_right = 2131231860;

        public static int ic_transition_thumb_scroll_right_active = 2131231861;

        public static int ic_transition_thumb_scroll_right_inactive = 2131231862;

        public static int ic_transition_thumb_scroll_up = 2131231863;

        public static int ic_transition_thumb_scroll_up_active = 2131231864;

        public static int ic_transition_thumb_scroll_up_inactive = 2131231865;

        public static int ic_transition_thumb_spin = 2131231866;

        public static int ic_transition_thumb_spin_active = 2131231867;

        public static int ic_transition_thumb_spin_inactive = 2131231868;

        public static int ic_transition_thumb_whip_down = 2131231869;

        public static int ic_transition_thumb_whip_down_active = 2131231870;

        public static int ic_transition_thumb_whip_down_inactive = 2131231871;

        public static int ic_transition_thumb_whip_left = 2131231872;

        public static int ic_transition_thumb_whip_left_active = 2131231873;

        public static int ic_transition_thumb_whip_left_inactive = 2131231874;

        public static int ic_transition_thumb_whip_right = 2131231875;

        public static int ic_transition_thumb_whip_right_active = 2131231876;

        public static int ic_transition_thumb_whip_right_inactive = 2131231877;

        public static int ic_transition_thumb_whip_up = 2131231878;

        public static int ic_transition_thumb_whip_up_active = 2131231879;

        public static int ic_transition_thumb_whip_up_inactive = 2131231880;

        public static int ic_transition_timeline_active = 2131231881;

        public static int ic_transition_timeline_inactive = 2131231882;

        public static int ic_transition_whip_down = 2131231883;

        public static int ic_transition_whip_left = 2131231884;

        public static int ic_transition_whip_right = 2131231885;

        public static int ic_transition_whip_up = 2131231886;

        public static int ic_visual_effect_acid_whip = 2131231950;

        public static int ic_visual_effect_cathode = 2131231951;

        public static int ic_visual_effect_dslr_kaleidoscope = 2131231952;

        public static int ic_visual_effect_dv_cam = 2131231953;

        public static int ic_visual_effect_flash = 2131231954;

        public static int ic_visual_effect_glitch = 2131231955;

        public static int ic_visual_effect_glitch2 = 2131231956;

        public static int ic_visual_effect_glitch3 = 2131231957;

        public static int ic_visual_effect_heat_map = 2131231958;

        public static int ic_visual_effect_kaleidoscope = 2131231959;

        public static int ic_visual_effect_lumiere = 2131231960;

        public static int ic_visual_effect_pixel_dynamic = 2131231963;

        public static int ic_visual_effect_pixel_static = 2131231964;

        public static int ic_visual_effect_polaroid = 2131231965;

        public static int ic_visual_effect_rave = 2131231966;

        public static int ic_visual_effect_soul = 2131231967;

        public static int ic_visual_effect_stars = 2131231968;

        public static int ic_visual_effect_transition1 = 2131231969;

        public static int ic_visual_effect_transition2 = 2131231970;

        public static int ic_visual_effect_transition3 = 2131231971;

        public static int ic_visual_effect_transition4 = 2131231972;

        public static int ic_visual_effect_transition_defocus = 2131231973;

        public static int ic_visual_effect_transition_diagonal = 2131231974;

        public static int ic_visual_effect_transition_tunnel_mirrored = 2131231975;

        public static int ic_visual_effect_transition_tunnel_vision = 2131231976;

        public static int ic_visual_effect_tv_foam = 2131231977;

        public static int ic_visual_effect_twitch = 2131231978;

        public static int ic_visual_effect_vhs = 2131231979;

        public static int ic_visual_effect_vhs2 = 2131231980;

        public static int ic_visual_effect_zoom = 2131231981;

        public static int ic_visual_effect_zoom2 = 2131231982;

        private drawable() {
        }
    }

    public static final class string {
        public static int editor_effect_empty_name = 2131951997;

        public static int equalizer_effect_baritone = 2131952031;

        public static int equalizer_effect_echo = 2131952032;

        public static int equalizer_effect_elf = 2131952033;

        public static int equalizer_effect_giant = 2131952034;

        public static int equalizer_effect_robot = 2131952035;

        public static int equalizer_effect_squirrel = 2131952036;

        public static int equalizer_effect_vibrato = 2131952037;

        public static int time_effect_rapid = 2131952412;

        public static int time_effect_slow_motion = 2131952413;

        public static int transition_effect_blink = 2131952429;

        public static int transition_effect_empty = 2131952430;

        public static int transition_effect_fade = 2131952431;

        public static int transition_effect_fading_from_white = 2131952432;

        public static int transition_effect_from_dark = 2131952433;

        public static int transition_effect_infinity_minus = 2131952434;

        public static int transition_effect_infinity_plus = 2131952435;

        public static int transition_effect_into_dark = 2131952436;

        public static int transition_effect_retraction_minus = 2131952437;

        public static int transition_effect_retraction_plus = 2131952438;

        public static int transition_effect_rotation_minus = 2131952439;

        public static int transition_effect_rotation_plus = 2131952440;

        public static int transition_effect_scroll_down = 2131952441;

        public static int transition_effect_scroll_left = 2131952442;

        public static int transition_effect_scroll_mirrored_down = 2131952443;

        public static int transition_effect_scroll_mirrored_left = 2131952444;

        public static int transition_effect_scroll_mirrored_right = 2131952445;

        public static int transition_effect_scroll_mirrored_up = 2131952446;

        public static int transition_effect_scroll_right = 2131952447;

        public static int transition_effect_scroll_up = 2131952448;

        public static int transition_effect_spin = 2131952449;

        public static int transition_effect_stretch_left = 2131952450;

        public static int transition_effect_stretch_right = 2131952451;

        public static int transition_effect_stretching2 = 2131952452;

        public static int transition_effect_whip_down = 2131952453;

        public static int transition_effect_whip_left = 2131952454;

        public static int transition_effect_whip_right = 2131952455;

        public static int transition_effect_whip_up = 2131952456;

        public static int visual_effect_acid_whip = 2131952480;

        public static int visual_effect_black_white_flash = 2131952481;

        public static int visual_effect_cathode = 2131952482;

        public static int visual_effect_coloring = 2131952483;

        public static int visual_effect_dslr_kaleidoscope = 2131952484;

        public static int visual_effect_dv_cam = 2131952485;

        public static int visual_effect_electrical_diagram = 2131952486;

        public static int visual_effect_film = 2131952487;

        public static int visual_effect_fireflies = 2131952488;

        public static int visual_effect_flash = 2131952489;

        public static int visual_effect_frames_2 = 2131952490;

        public static int visual_effect_frames_3 = 2131952491;

        public static int visual_effect_frames_4 = 2131952492;

        public static int visual_effect_frames_6 = 2131952493;

        public static int visual_effect_frames_9 = 2131952494;

        public static int visual_effect_from_dark_4 = 2131952495;

        public static int visual_effect_glitch = 2131952496;

        public static int visual_effect_glitch2 = 2131952497;

        public static int visual_effect_glitch3 = 2131952498;

        public static int visual_effect_grey_spin_4 = 2131952499;

        public static int visual_effect_heat_map = 2131952500;

        public static int visual_effect_kaleidoscope = 2131952501;

        public static int visual_effect_lumiere = 2131952502;

        public static int visual_effect_mirror_new = 2131952503;

        public static int visual_effect_pendulum = 2131952504;

        public static int visual_effect_pixel_dynamic = 2131952505;

        public static int visual_effect_pixel_static = 2131952506;

        public static int visual_effect_polaroid = 2131952507;

        public static int visual_effect_random_monochrome = 2131952508;

        public static int visual_effect_rave = 2131952509;

        public static int visual_effect_revers2 = 2131952510;

        public static int visual_effect_soul = 2131952511;

        public static int visual_effect_stars = 2131952512;

        public static int visual_effect_three_frame_wb = 2131952513;

        public static int visual_effect_three_layer_mirror = 2131952514;

        public static int visual_effect_transition1 = 2131952515;

        public static int visual_effect_transition2 = 2131952516;

        public static int visual_effect_transition3 = 2131952517;

        public static int visual_effect_transition4 = 2131952518;

        public static int visual_effect_transition_defocus = 2131952519;

        public static int visual_effect_transition_diagonal = 2131952520;

        public static int visual_effect_transition_tunnel_mirrored = 2131952521;

        public static int visual_effect_transition_tunnel_vision = 2131952522;

        public static int visual_effect_tv_foam = 2131952523;

        public static int visual_effect_twitch = 2131952524;

        public static int visual_effect_vhs = 2131952525;

        public static int visual_effect_vhs2 = 2131952526;

        public static int visual_effect_zoom = 2131952527;

        public static int visual_effect_zoom2 = 2131952528;

        private string() {
        }
    }

    public static final class color {
        public static int visual_effect_color_acid_whip = 2131100620;

        public static int visual_effect_color_cathode = 2131100621;

        public static int visual_effect_color_flash = 2131100622;

        public static int visual_effect_color_glitch = 2131100623;

        public static int visual_effect_color_polaroid = 2131100624;

        public static int visual_effect_color_rave = 2131100625;

        public static int visual_effect_color_soul = 2131100626;

        public static int visual_effect_color_tv_foam = 2131100627;

        public static int visual_effect_color_vhs = 2131100628;

        public static int visual_effect_color_zoom = 2131100629;

        public static int effect_default_color = 2131099850;

        public static int time_effect_color_rapid = 2131100566;

        public static int time_effect_color_slow_motion = 2131100567;

        private color() {
        }
    }
}
