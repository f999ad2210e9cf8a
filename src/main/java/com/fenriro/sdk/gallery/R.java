package com.fenriro.sdk.gallery;

public final class R {
    public static final class attr {
        public static int checked_color = 2130968869;
        public static int circle_color = 2130968892;
        public static int galleryAlbumBlurViewStyle = 2130969325;
        public static int galleryAlbumDescTextStyle = 2130969326;
        public static int galleryAlbumTitleTextStyle = 2130969327;
        public static int galleryAutoCutButtonStyle = 2130969328;
        public static int galleryAutoCutNextButtonStyle = 2130969329;
        public static int galleryBackButtonStyle = 2130969330;
        public static int galleryColumnsNumber = 2130969331;
        public static int galleryEmptyTextStyle = 2130969332;
        public static int galleryItemRadioButtonStyle = 2130969334;
        public static int galleryItemTextStyle = 2130969335;
        public static int galleryNextButtonStyle = 2130969336;
        public static int galleryNextParentStyle = 2130969337;
        public static int gallerySelectionDescriptionStyle = 2130969338;
        public static int galleryTabLayoutStyle = 2130969339;
        public static int galleryTabTextColors = 2130969340;
        public static int galleryTitleTextStyle = 2130969341;
        public static int gallery_album_divider_color = 2130969342;
        public static int gallery_bg_color = 2130969343;
        public static int gallery_item_corner_radius = 2130969344;
        public static int gallery_item_margin = 2130969345;
        public static int previewActionButtonStyle = 2130969875;
        public static int previewContainerStyle = 2130969876;
        public static int selectedGalleryItemTextStyle = 2130969936;
        public static int shadow_color = 2130969939;
        public static int show_checked_circle = 2130969960;
        public static int text_color = 2130970118;
        public static int text_font_family = 2130970119;
        public static int unchecked_color = 2130970330;

        private attr() {
        }
    }

    public static final class color {
        public static int color_selector_gallery_next_text = 2131099747;
        public static int color_selector_gallery_next_text_auto_cut = 2131099748;
        public static int gallery_tab_color_state_list = 2131099862;
        public static int selector_color_autocut_button = 2131100515;

        private color() {
        }
    }

    public static final class dimen {
        public static int album_arrow_margin = 2131165270;
        public static int album_arrow_width = 2131165271;
        public static int gallery_radio_button_height = 2131165399;
        public static int gallery_selection_description_end_margin = 2131165400;
        public static int gallery_title_horizontal_margins = 2131165402;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_outline = 2131230890;
        public static int bg_button_auto_cut = 2131230910;
        public static int bg_button_auto_cut_active = 2131230911;
        public static int bg_button_auto_cut_disabled = 2131230912;
        public static int bg_gallery_item_duration = 2131230944;
        public static int bg_gallery_next_button = 2131230945;
        public static int bg_gallery_next_button_active = 2131230946;
        public static int bg_gallery_next_button_disabled = 2131230947;
        public static int bg_gallery_next_parent = 2131230948;
        public static int bg_gallery_tab_layout = 2131230949;
        public static int bg_preview_action_btn = 2131230983;
        public static int ic_arrow_down_with_top_space = 2131231105;
        public static int ic_arrow_up_with_top_space = 2131231106;
        public static int ic_autocut_grey = 2131231152;
        public static int ic_autocut_small = 2131231155;
        public static int ic_autocut_white = 2131231156;
        public static int ic_back = 2131231157;
        public static int ic_gallery_arrow_back = 2131231295;
        public static int ic_gallery_back = 2131231296;
        public static int ic_gallery_back_new = 2131231297;
        public static int ic_gallery_camera_item = 2131231298;
        public static int ic_gallery_chevron_down = 2131231299;
        public static int ic_gallery_chevron_up = 2131231300;
        public static int ic_gallery_cross_white = 2131231301;
        public static int ic_minus = 2131231538;
        public static int ic_plus = 2131231768;
        public static int ic_preview_action_btn = 2131231769;
        public static int ic_selectable_close = 2131231803;
        public static int tab_background_selected = 2131232097;
        public static int tab_color_selector = 2131232098;
        public static int tab_indicator_color = 2131232099;

        private drawable() {
        }
    }

    public static final class id {
        public static int albumItemImagesCountView = 2131361882;
        public static int albumItemThumbnailView = 2131361883;
        public static int albumItemTitleView = 2131361884;
        public static int albumsParentView = 2131361886;
        public static int albumsRecyclerView = 2131361887;
        public static int autocutButtonView = 2131361957;
        public static int autocutGroup = 2131361963;
        public static int autocutNextButtonView = 2131361966;
        public static int bottomBarrier = 2131361997;
        public static int commonBottomButtonsGroup = 2131362100;
        public static int durationLabelView = 2131362172;
        public static int galleryAlbumsListContainer = 2131362363;
        public static int galleryBackView = 2131362364;
        public static int galleryEmptyTitleView = 2131362365;
        public static int galleryEmptyView = 2131362366;
        public static int galleryNextButtonView = 2131362367;
        public static int galleryNextParentView = 2131362368;
        public static int galleryParentView = 2131362369;
        public static int galleryRecyclerView = 2131362370;
        public static int gallerySelectionDescription = 2131362371;
        public static int galleryTabs = 2131362372;
        public static int galleryTitleArrowView = 2131362373;
        public static int galleryTitleView = 2131362374;
        public static int galleryTitleViewContainer = 2131362375;
        public static int galleryViewPager = 2131362376;
        public static int guidelineCenter = 2131362399;
        public static int loadingTrobber = 2131362479;
        public static int previewActionBtn = 2131362643;
        public static int previewBlurView = 2131362644;
        public static int previewContainer = 2131362646;
        public static int previewImageView = 2131362647;
        public static int previewVideoSurface = 2131362648;
        public static int selectRadioBtn = 2131362738;
        public static int selectRadioBtnContainer = 2131362739;
        public static int selectedDeleteButton = 2131362743;
        public static int selectedDurationLabelView = 2131362744;
        public static int selectedItemsAutoCutRecyclerView = 2131362745;
        public static int selectedItemsRecyclerView = 2131362746;
        public static int selectedThumbnailImageView = 2131362747;
        public static int thumbnailImageView = 2131362856;
        public static int videoCreationFragmentContainer = 2131362984;
        public static int wrap_content = 2131363030;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_gallery = 2131558493;
        public static int fragment_gallery_pager = 2131558494;
        public static int fragment_preview = 2131558506;
        public static int item_album = 2131558517;
        public static int item_gallery_thumbnail = 2131558540;
        public static int item_selected_gallery_thumbnail = 2131558559;
        public static int view_albums_list = 2131558653;

        private layout() {
        }
    }

    public static final class plurals {
        public static int err_gallery_limit_selected = 2131820544;
        public static int gallery_choose_at_least = 2131820545;
        public static int gallery_selection_count_description_image = 2131820546;
        public static int gallery_selection_count_description_mix = 2131820547;
        public static int gallery_selection_count_description_video = 2131820548;

        private plurals() {
        }
    }

    public static final class string {
        public static int auto_cut_length = 2131951744;
        public static int err_gallery_broken_file = 2131952044;
        public static int err_gallery_not_supported_file = 2131952045;
        public static int gallery = 2131952099;
        public static int gallery_album_all_media = 2131952100;
        public static int gallery_album_untitled = 2131952101;
        public static int gallery_autocut = 2131952102;
        public static int gallery_empty_image_list = 2131952103;
        public static int gallery_empty_media_list = 2131952104;
        public static int gallery_empty_video_list = 2131952105;
        public static int gallery_next = 2131952106;
        public static int gallery_next_amount = 2131952107;
        public static int gallery_selection_count_default = 2131952108;
        public static int gallery_tab_title_all = 2131952109;
        public static int gallery_tab_title_image = 2131952110;
        public static int gallery_tab_title_video = 2131952111;
        public static int preview_select = 2131952355;
        public static int preview_unselect = 2131952356;

        private string() {
        }
    }

    public static final class style {
        public static int GalleryAlbumBlurViewStyle = 2132017603;
        public static int GalleryAlbumDescTextStyle = 2132017604;
        public static int GalleryAlbumTitleTextStyle = 2132017605;
        public static int GalleryAutoCutButtonStyle = 2132017606;
        public static int GalleryAutoCutNextButtonStyle = 2132017607;
        public static int GalleryBackButtonStyle = 2132017608;
        public static int GalleryEmptyTextStyle = 2132017609;
        public static int GalleryItemRadioButtonStyle = 2132017613;
        public static int GalleryItemTextStyle = 2132017614;
        public static int GalleryNextButtonStyle = 2132017615;
        public static int GalleryNextParentStyle = 2132017616;
        public static int GallerySelectionDescriptionStyle = 2132017617;
        public static int GalleryTabLayoutStyle = 2132017618;
        public static int GalleryTabTextAppearance = 2132017619;
        public static int GalleryTestTheme = 2132017620;
        public static int GalleryTitleTextStyle = 2132017621;
        public static int PreviewActionButtonStyle = 2132017739;
        public static int PreviewContainerStyle = 2132017740;
        public static int SelectedGalleryItemTextStyle = 2132017763;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] GalleryStyle = {R.attr.galleryAlbumBlurViewStyle,
            R.attr.galleryAlbumDescTextStyle, R.attr.galleryAlbumTitleTextStyle,
            R.attr.galleryAutoCutButtonStyle, R.attr.galleryAutoCutNextButtonStyle,
            R.attr.galleryBackButtonStyle, R.attr.galleryColumnsNumber,
            R.attr.galleryEmptyTextStyle, R.attr.galleryItemRadioButtonStyle,
            R.attr.galleryItemTextStyle, R.attr.galleryNextButtonStyle,
            R.attr.galleryNextParentStyle, R.attr.gallerySelectionDescriptionStyle,
            R.attr.galleryTabLayoutStyle, R.attr.galleryTabTextColors,
            R.attr.galleryTitleTextStyle, R.attr.gallery_album_divider_color, R.attr.gallery_bg_color,
            R.attr.gallery_item_corner_radius, R.attr.gallery_item_margin, R.attr.previewActionButtonStyle,
            R.attr.previewContainerStyle, R.attr.selectedGalleryItemTextStyle};
        public static int GalleryStyle_galleryAlbumBlurViewStyle = 0;
        public static int GalleryStyle_galleryAlbumDescTextStyle = 1;
        public static int GalleryStyle_galleryAlbumTitleTextStyle = 2;
        public static int GalleryStyle_galleryAutoCutButtonStyle = 3;
        public static int GalleryStyle_galleryAutoCutNextButtonStyle = 4;
        public static int GalleryStyle_galleryBackButtonStyle = 5;
        public static int GalleryStyle_galleryColumnsNumber = 6;
        public static int GalleryStyle_galleryEmptyTextStyle = 7;
        public static int GalleryStyle_galleryItemRadioButtonStyle = 8;
        public static int GalleryStyle_galleryItemTextStyle = 9;
        public static int GalleryStyle_galleryNextButtonStyle = 10;
        public static int GalleryStyle_galleryNextParentStyle = 11;
        public static int GalleryStyle_gallerySelectionDescriptionStyle = 12;
        public static int GalleryStyle_galleryTabLayoutStyle = 13;
        public static int GalleryStyle_galleryTabTextColors = 14;
        public static int GalleryStyle_galleryTitleTextStyle = 15;
        public static int GalleryStyle_gallery_album_divider_color = 16;
        public static int GalleryStyle_gallery_bg_color = 17;
        public static int GalleryStyle_gallery_item_corner_radius = 18;
        public static int GalleryStyle_gallery_item_margin = 19;
        public static int GalleryStyle_previewActionButtonStyle = 20;
        public static int GalleryStyle_previewContainerStyle = 21;
        public static int GalleryStyle_selectedGalleryItemTextStyle = 22;
        public static int[] RadioButtonWithNumber = {R.attr.checked_color,
            R.attr.circle_color, R.attr.shadow_color, R.attr.show_checked_circle,
            R.attr.text_color, R.attr.text_font_family, R.attr.unchecked_color};
        public static int RadioButtonWithNumber_checked_color = 0;
        public static int RadioButtonWithNumber_circle_color = 1;
        public static int RadioButtonWithNumber_shadow_color = 2;
        public static int RadioButtonWithNumber_show_checked_circle = 3;
        public static int RadioButtonWithNumber_text_color = 4;
        public static int RadioButtonWithNumber_text_font_family = 5;
        public static int RadioButtonWithNumber_unchecked_color = 6;

        private styleable() {
        }
    }

    private R() {
    }
}
