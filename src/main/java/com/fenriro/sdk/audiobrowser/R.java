package com.fenriro.sdk.audiobrowser;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int audioBrowserBottomSheetStyle = 2130968673;
        public static int audioBrowserCameraTrackContainerStyle = 2130968674;
        public static int audioBrowserCameraTrackIconViewStyle = 2130968675;
        public static int audioBrowserCameraTrackResetBtnStyle = 2130968676;
        public static int audioBrowserCameraTrackTitleViewStyle = 2130968677;
        public static int audioBrowserCategoryImageStyle = 2130968678;
        public static int audioBrowserCategoryItemDividerDrawable = 2130968679;
        public static int audioBrowserCategoryItemStyle = 2130968680;
        public static int audioBrowserCategoryNameStyle = 2130968681;
        public static int audioBrowserCloseViewStyle = 2130968682;
        public static int audioBrowserConnectionErrorBtn = 2130968683;
        public static int audioBrowserConnectionErrorMessage = 2130968684;
        public static int audioBrowserConnectionErrorSpinner = 2130968685;
        public static int audioBrowserConnectionErrorTitle = 2130968686;
        public static int audioBrowserDownloadAnimationViewStyle = 2130968687;
        public static int audioBrowserDownloadCancelViewStyle = 2130968688;
        public static int audioBrowserErrorViewStyle = 2130968689;
        public static int audioBrowserLibraryViewStyle = 2130968690;
        public static int audioBrowserRecyclerViewStyle = 2130968691;
        public static int audioBrowserSearchViewStyle = 2130968692;
        public static int audioBrowserSubCategoryImageStyle = 2130968693;
        public static int audioBrowserSubCategoryItemDividerDrawable = 2130968694;
        public static int audioBrowserSubCategoryItemStyle = 2130968695;
        public static int audioBrowserSubCategoryNameStyle = 2130968696;
        public static int audioBrowserThrobberViewStyle = 2130968697;
        public static int audioBrowserTitleViewStyle = 2130968698;
        public static int audioBrowserTrackApplyBtnStyle = 2130968699;
        public static int audioBrowserTrackDurationStyle = 2130968700;
        public static int audioBrowserTrackErrorImageStyle = 2130968701;
        public static int audioBrowserTrackItemDividerDrawable = 2130968702;
        public static int audioBrowserTrackItemStyle = 2130968703;
        public static int audioBrowserTrackLoadMoreItemStyle = 2130968704;
        public static int audioBrowserTrackLoadMoreStyle = 2130968705;
        public static int audioBrowserTrackNameStyle = 2130968706;
        public static int audioBrowserTrackPlaybackBtnStyle = 2130968707;
        public static int audioBrowserTrackSeekBarStyle = 2130968708;

        private attr() {
        }
    }

    public static final class color {
        public static int bg_artist_color = 2131099697;
        public static int color_selector_search_hint = 2131099753;
        public static int dustyGray = 2131099839;
        public static int lightShark = 2131099914;
        public static int musicLibraryBlue = 2131100434;
        public static int musicLibraryCollectionDark = 2131100435;
        public static int musicLibraryCollectionLight = 2131100436;
        public static int musicLibraryDownloadProgressIndicator = 2131100437;
        public static int musicLibraryDownloadProgressTrack = 2131100438;
        public static int musicLibraryPreviewGray = 2131100439;
        public static int musicLibraryProgressIndicator = 2131100440;
        public static int musicLibraryProgressTrack = 2131100441;
        public static int musicLibraryTrackBackgroundGray = 2131100442;
        public static int musicLibraryTrackBackgroundWhite = 2131100443;
        public static int searchBackground = 2131100506;
        public static int searchBackground50 = 2131100507;
        public static int searchIcon = 2131100508;
        public static int searchIcon50 = 2131100509;
        public static int soundstripeDark = 2131100526;
        public static int supernova = 2131100531;

        private color() {
        }
    }

    public static final class dimen {
        public static int music_browser_action_button_size = 2131165909;
        public static int music_library_accept_end_translation = 2131165918;
        public static int music_library_accept_start_translation = 2131165919;
        public static int music_library_collection_image_rounding = 2131165920;
        public static int music_library_content_recycler_margin = 2131165921;
        public static int music_library_featured_recycler_divider_margin = 2131165922;
        public static int music_library_featured_recycler_margin = 2131165923;
        public static int music_library_track_image_rounding = 2131165924;
        public static int soundstripe_category_inner_margin = 2131165960;
        public static int soundstripe_category_outer_margin = 2131165961;
        public static int soundstripe_headers_divider_spacing = 2131165962;
        public static int soundstripe_headers_spacing = 2131165963;
        public static int soundstripe_main_page_last_item_spacing = 2131165964;
        public static int soundstripe_playlist_grid_bottom_margin = 2131165965;
        public static int soundstripe_playlist_grid_top_margin = 2131165966;
        public static int soundstripe_playlist_side_margin = 2131165967;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_audio_browser = 2131230901;
        public static int bg_audio_browser_search_cursor = 2131230902;
        public static int bg_category_item = 2131230917;
        public static int bg_connection_retry_btn = 2131230925;
        public static int bg_music_library = 2131230964;
        public static int bg_music_library_collection_placeholder = 2131230965;
        public static int bg_music_library_genre_placeholder = 2131230966;
        public static int bg_music_library_search_cursor = 2131230967;
        public static int bg_music_library_tabs_separator = 2131230968;
        public static int bg_music_library_track_placeholder = 2131230969;
        public static int bg_music_library_try_again = 2131230970;
        public static int bg_selector_track_search = 2131231008;
        public static int bg_soundstripe_genres = 2131231009;
        public static int bg_soundstripe_instruments = 2131231010;
        public static int bg_soundstripe_moods = 2131231011;
        public static int bg_soundstripe_search_cursor = 2131231012;
        public static int bg_soundstripe_styles = 2131231013;
        public static int bg_soundstripe_tag = 2131231014;
        public static int bg_track_item = 2131231022;
        public static int bg_track_item_divider = 2131231023;
        public static int bg_v2_artist = 2131231037;
        public static int bg_v2_track = 2131231038;
        public static int btn_playback = 2131231047;
        public static int ic_audio_browser_back = 2131231141;
        public static int ic_audio_browser_close = 2131231142;
        public static int ic_audio_browser_library = 2131231143;
        public static int ic_audio_browser_navigate = 2131231144;
        public static int ic_cancel_loading = 2131231179;
        public static int ic_category_placeholder = 2131231207;
        public static int ic_exclamation = 2131231276;
        public static int ic_icon1 = 2131231343;
        public static int ic_icon10 = 2131231344;
        public static int ic_icon11 = 2131231345;
        public static int ic_icon12 = 2131231346;
        public static int ic_icon13 = 2131231347;
        public static int ic_icon14 = 2131231348;
        public static int ic_icon15 = 2131231349;
        public static int ic_icon16 = 2131231350;
        public static int ic_icon17 = 2131231351;
        public static int ic_icon18 = 2131231352;
        public static int ic_icon19 = 2131231353;
        public static int ic_icon2 = 2131231354;
        public static int ic_icon20 = 2131231355;
        public static int ic_icon3 = 2131231356;
        public static int ic_icon4 = 2131231357;
        public static int ic_icon5 = 2131231358;
        public static int ic_icon6 = 2131231359;
        public static int ic_icon7 = 2131231360;
        public static int ic_icon8 = 2131231361;
        public static int ic_icon9 = 2131231362;
        public static int ic_music_error_empty_list = 2131231551;
        public static int ic_music_error_loading = 2131231552;
        public static int ic_music_library_accept = 2131231553;
        public static int ic_music_library_arrow = 2131231554;
        public static int ic_music_library_audio_unavailable = 2131231555;
        public static int ic_music_library_back = 2131231556;
        public static int ic_music_library_bookmark = 2131231557;
        public static int ic_music_library_bookmark_selected = 2131231558;
        public static int ic_music_library_bookmark_unselected = 2131231559;
        public static int ic_music_library_cancel_download = 2131231560;
        public static int ic_music_library_close = 2131231561;
        public static int ic_music_library_collection_default = 2131231562;
        public static int ic_music_library_genre_default = 2131231563;
        public static int ic_music_library_search = 2131231565;
        public static int ic_music_library_search_delete = 2131231566;
        public static int ic_music_library_subcollection = 2131231568;
        public static int ic_music_library_tab_indicator = 2131231569;
        public static int ic_music_library_track_default = 2131231570;
        public static int ic_music_library_try_again_ripple = 2131231571;
        public static int ic_music_on = 2131231574;
        public static int ic_pause_track = 2131231642;
        public static int ic_play_track = 2131231761;
        public static int ic_search_no_matches = 2131231800;
        public static int ic_selector_track_search = 2131231804;
        public static int ic_soundstripe_accept = 2131231809;
        public static int ic_soundstripe_cancel_download = 2131231810;
        public static int ic_soundstripe_characteristics = 2131231811;
        public static int ic_soundstripe_genres = 2131231812;
        public static int ic_soundstripe_instruments = 2131231813;
        public static int ic_soundstripe_moods = 2131231814;
        public static int ic_track_cut_apply = 2131231835;
        public static int ic_track_cut_close = 2131231836;
        public static int ic_track_error = 2131231837;
        public static int ic_track_search = 2131231838;
        public static int ic_track_search_a50 = 2131231839;
        public static int ic_triangle = 2131231887;
        public static int ic_v2_artist = 2131231914;
        public static int ic_v2_track = 2131231942;
        public static int music_library_home_divider_drawable = 2131232053;
        public static int search_field_background = 2131232083;

        private drawable() {
        }
    }

    public static final class id {
        public static int appBarLayout = 2131361910;
        public static int audioBrowserCameraTrackContainer = 2131361920;
        public static int audioBrowserCameraTrackIconView = 2131361921;
        public static int audioBrowserCameraTrackName = 2131361922;
        public static int audioBrowserCameraTrackResetBtn = 2131361923;
        public static int audioBrowserCloseView = 2131361924;
        public static int audioBrowserConnectionErrorBtn = 2131361925;
        public static int audioBrowserConnectionErrorProgressBar = 2131361926;
        public static int audioBrowserConnectionErrorView = 2131361927;
        public static int audioBrowserLibraryView = 2131361928;
        public static int audioBrowserTitleView = 2131361929;
        public static int audioBrowserTrackList = 2131361930;
        public static int audioBrowserTrackSearch = 2131361931;
        public static int audio_unavailable_image = 2131361944;
        public static int audio_unavailable_text = 2131361945;
        public static int background = 2131361982;
        public static int buttonsContainer = 2131362008;
        public static int categoriesRecycler = 2131362067;
        public static int categoryImage = 2131362068;
        public static int categoryImageView = 2131362069;
        public static int categoryName = 2131362070;
        public static int choosePart = 2131362084;
        public static int collapsingLayout = 2131362096;
        public static int collectionCover = 2131362097;
        public static int collectionName = 2131362098;
        public static int concat_recycler = 2131362102;
        public static int contentRecycler = 2131362108;
        public static int controlsBackground = 2131362110;
        public static int coverView = 2131362116;
        public static int divider = 2131362146;
        public static int downloadProgress = 2131362151;
        public static int editorSearchCancelButton = 2131362245;
        public static int editorSearchTextView = 2131362247;
        public static int emptyView = 2131362301;
        public static int errorView = 2131362308;
        public static int favoritesRecycler = 2131362335;
        public static int featuredRecycler = 2131362338;
        public static int fragment_container = 2131362360;
        public static int genreCover = 2131362377;
        public static int genreTitle = 2131362378;
        public static int gridHolderLayout = 2131362392;
        public static int gridLayout = 2131362393;
        public static int header = 2131362413;
        public static int headerText = 2131362414;
        public static int loadMore = 2131362473;
        public static int mainRecycler = 2131362485;
        public static int musicLibraryCloseView = 2131362546;
        public static int musicLibraryHeader = 2131362547;
        public static int musicLibraryProgress = 2131362548;
        public static int musicLibraryTabs = 2131362549;
        public static int musicLibraryViewPager = 2131362550;
        public static int nameView = 2131362552;
        public static int noFavoriteTracks = 2131362565;
        public static int noFavoritesHeader = 2131362566;
        public static int noFavoritesMessage = 2131362567;
        public static int noMatchesText = 2131362569;
        public static int noMatchesView = 2131362570;
        public static int noRecentHeader = 2131362571;
        public static int noRecentMessage = 2131362572;
        public static int noRecentTracks = 2131362573;
        public static int no_connection_background = 2131362576;
        public static int no_connection_group = 2131362577;
        public static int no_connection_header = 2131362578;
        public static int no_connection_message = 2131362579;
        public static int playStopView = 2131362624;
        public static int progress = 2131362650;
        public static int progressBar = 2131362651;
        public static int progressBarBackground = 2131362652;
        public static int recentRecycler = 2131362661;
        public static int rootLayout = 2131362701;
        public static int searchButton = 2131362719;
        public static int searchDeleteButton = 2131362720;
        public static int searchNoMatches = 2131362721;
        public static int searchProgress = 2131362722;
        public static int searchRecycler = 2131362723;
        public static int searchView = 2131362724;
        public static int snackbarAnchor = 2131362762;
        public static int subtitle = 2131362797;
        public static int timeStart = 2131362859;
        public static int title = 2131362889;
        public static int topErrorViewBarrier = 2131362901;
        public static int trackAccept = 2131362905;
        public static int trackBackground = 2131362906;
        public static int trackBookmark = 2131362907;
        public static int trackCancel = 2131362908;
        public static int trackCover = 2131362909;
        public static int trackCutApply = 2131362910;
        public static int trackCutBackground = 2131362911;
        public static int trackCutClose = 2131362912;
        public static int trackCutView = 2131362913;
        public static int trackDes = 2131362914;
        public static int trackDownloadingAnimationView = 2131362915;
        public static int trackDownloadingCancelButton = 2131362916;
        public static int trackDuration = 2131362917;
        public static int trackEndBarrier = 2131362918;
        public static int trackErrorImage = 2131362919;
        public static int trackItemParentView = 2131362920;
        public static int trackLength = 2131362921;
        public static int trackName = 2131362922;
        public static int trackPlaybackBtn = 2131362923;
        public static int trackProgress = 2131362924;
        public static int trackRootView = 2131362925;
        public static int trackSeekBar = 2131362926;
        public static int trackSubtitle = 2131362927;
        public static int trackTapArea = 2131362928;
        public static int trackTitle = 2131362929;
        public static int trackUseBtn = 2131362930;
        public static int tracksHeader = 2131362931;
        public static int tracksLayout = 2131362932;
        public static int try_again = 2131362970;
        public static int viewAllButton = 2131362996;
        public static int warningImageView = 2131363023;

        private id() {
        }
    }

    public static final class layout {
        public static int fragment_audio_browser = 2131558468;
        public static int fragment_audio_browser_v2_bottom_sheet = 2131558469;
        public static int fragment_audio_browser_v2_categories = 2131558470;
        public static int fragment_audio_browser_v2_error = 2131558471;
        public static int fragment_audio_browser_v2_main = 2131558472;
        public static int fragment_audio_browser_v2_search = 2131558473;
        public static int fragment_audio_browser_v2_tracks = 2131558474;
        public static int fragment_content_music_library = 2131558478;
        public static int fragment_favorite_music_library = 2131558491;
        public static int fragment_featured_music_library = 2131558492;
        public static int fragment_music_library_bottom_sheet = 2131558499;
        public static int fragment_music_library_main = 2131558500;
        public static int fragment_music_library_search = 2131558501;
        public static int fragment_recent_music_library = 2131558507;
        public static int fragment_track_cut_bottom_sheet = 2131558510;
        public static int item_category = 2131558524;
        public static int item_concat_recycler = 2131558526;
        public static int item_content_category = 2131558527;
        public static int item_grid_content_category = 2131558541;
        public static int item_load_more = 2131558544;
        public static int item_music_category = 2131558545;
        public static int item_music_library_collection_cell = 2131558546;
        public static int item_music_library_genre_cell = 2131558547;
        public static int item_music_library_grid_holder = 2131558548;
        public static int item_music_library_load_more = 2131558549;
        public static int item_music_library_track = 2131558550;
        public static int item_music_library_tracks_holder = 2131558551;
        public static int item_music_playlist = 2131558552;
        public static int item_subcategory = 2131558562;
        public static int item_track = 2131558570;
        public static int view_audio_browser_v2_list_header = 2131558654;
        public static int view_music_library_search = 2131558674;

        private layout() {
        }
    }

    public static final class string {
        public static int apply_track = 2131951703;
        public static int audio_browser_connection_error_btn = 2131951713;
        public static int audio_browser_connection_error_message = 2131951714;
        public static int audio_browser_connection_error_title = 2131951715;
        public static int audio_browser_connection_error_toast = 2131951716;
        public static int audio_browser_error_categories_not_found = 2131951717;
        public static int audio_browser_error_dialog_close = 2131951718;
        public static int audio_browser_error_dialog_description = 2131951719;
        public static int audio_browser_error_dialog_retry = 2131951720;
        public static int audio_browser_error_dialog_title = 2131951721;
        public static int audio_browser_error_empty_library = 2131951722;
        public static int audio_browser_error_license_access = 2131951723;
        public static int audio_browser_error_license_api_version = 2131951724;
        public static int audio_browser_error_license_expired = 2131951725;
        public static int audio_browser_error_license_not_active = 2131951726;
        public static int audio_browser_error_license_wrong_key = 2131951727;
        public static int audio_browser_error_tracks_not_found = 2131951728;
        public static int audio_browser_error_unknown_client = 2131951729;
        public static int audio_browser_error_unknown_server = 2131951730;
        public static int audio_browser_hint_search_categories = 2131951731;
        public static int audio_browser_hint_search_sub_categories = 2131951732;
        public static int audio_browser_hint_search_tracks = 2131951733;
        public static int audio_browser_hint_start_time = 2131951734;
        public static int audio_browser_load_more = 2131951735;
        public static int audio_browser_local_empty_description = 2131951736;
        public static int audio_browser_title_category = 2131951737;
        public static int audio_browser_title_empty_category = 2131951738;
        public static int audio_browser_title_library = 2131951739;
        public static int audio_browser_v2_no_permission_description = 2131951740;
        public static int audio_category_others = 2131951741;
        public static int music_library_all_tracks = 2131952286;
        public static int music_library_collections = 2131952287;
        public static int music_library_content_unavailable = 2131952288;
        public static int music_library_favorites_header = 2131952289;
        public static int music_library_favorites_message = 2131952290;
        public static int music_library_genres = 2131952291;
        public static int music_library_header_music = 2131952292;
        public static int music_library_no_connection = 2131952293;
        public static int music_library_no_connection_check = 2131952294;
        public static int music_library_no_connection_try_again = 2131952295;
        public static int music_library_popular = 2131952296;
        public static int music_library_recents_header = 2131952297;
        public static int music_library_recents_message = 2131952298;
        public static int music_library_search_cancel = 2131952299;
        public static int music_library_search_hint = 2131952300;
        public static int music_library_search_no_matches = 2131952301;
        public static int music_library_show_more = 2131952302;
        public static int music_library_tab_favorites = 2131952304;
        public static int music_library_tab_featured = 2131952305;
        public static int music_library_tab_recents = 2131952306;
        public static int music_library_view_all = 2131952307;
        public static int permission_library_description_message = 2131952336;
        public static int remove_track = 2131952360;
        public static int soundstripe_categoties_header = 2131952374;
        public static int soundstripe_genres = 2131952375;
        public static int soundstripe_instruments = 2131952376;
        public static int soundstripe_moods = 2131952377;
        public static int soundstripe_playlists_header = 2131952378;
        public static int soundstripe_search_hint = 2131952379;
        public static int soundstripe_styles = 2131952380;
        public static int soundtripe_artists = 2131952381;
        public static int soundtripe_trending_songs = 2131952382;
        public static int track_cut_choose = 2131952420;
        public static int track_loading_failed = 2131952422;
        public static int track_search_cancel = 2131952423;

        private string() {
        }
    }

    public static final class style {
        public static int AudioBrowserBottomSheetStyle = 2132017178;
        public static int AudioBrowserCameraTrackContainerStyle = 2132017179;
        public static int AudioBrowserCameraTrackIconViewStyle = 2132017180;
        public static int AudioBrowserCameraTrackResetBtnStyle = 2132017181;
        public static int AudioBrowserCameraTrackTitleViewStyle = 2132017182;
        public static int AudioBrowserCategoryImageStyle = 2132017183;
        public static int AudioBrowserCategoryItemStyle = 2132017184;
        public static int AudioBrowserCategoryNameStyle = 2132017185;
        public static int AudioBrowserCloseViewStyle = 2132017186;
        public static int AudioBrowserConnectionErrorBtnStyle = 2132017187;
        public static int AudioBrowserConnectionErrorMessageStyle = 2132017188;
        public static int AudioBrowserConnectionErrorSpinner = 2132017189;
        public static int AudioBrowserConnectionErrorTitleStyle = 2132017190;
        public static int AudioBrowserDownloadAnimationViewStyle = 2132017191;
        public static int AudioBrowserDownloadCancelViewStyle = 2132017192;
        public static int AudioBrowserErrorViewStyle = 2132017193;
        public static int AudioBrowserLibraryViewStyle = 2132017194;
        public static int AudioBrowserRecyclerViewStyle = 2132017195;
        public static int AudioBrowserSearchCancelTextStyle = 2132017196;
        public static int AudioBrowserSearchViewStyle = 2132017197;
        public static int AudioBrowserSubCategoryImageStyle = 2132017198;
        public static int AudioBrowserSubCategoryItemStyle = 2132017199;
        public static int AudioBrowserThrobberViewStyle = 2132017200;
        public static int AudioBrowserTitleViewStyle = 2132017201;
        public static int AudioBrowserTrackApplyBtnStyle = 2132017202;
        public static int AudioBrowserTrackDurationStyle = 2132017203;
        public static int AudioBrowserTrackErrorImageStyle = 2132017204;
        public static int AudioBrowserTrackItemStyle = 2132017205;
        public static int AudioBrowserTrackLoadMoreItemStyle = 2132017206;
        public static int AudioBrowserTrackLoadMoreStyle = 2132017207;
        public static int AudioBrowserTrackNameStyle = 2132017208;
        public static int AudioBrowserTrackPlaybackBtnStyle = 2132017209;
        public static int AudioBrowserTrackSeekBarStyle = 2132017210;
        public static int MusicLibrarySearchButtonStyle = 2132017691;
        public static int MusicLibrarySearchCancelStyle = 2132017692;
        public static int MusicLibrarySearchViewStyle = 2132017693;
        public static int MusicLibraryTabText = 2132017694;
        public static int SoundstripeSearchButtonStyle = 2132017809;
        public static int SoundstripeSearchCancelStyle = 2132017810;
        public static int SoundstripeSearchViewStyle = 2132017811;
        public static int Theme_MusicLibraryBottomSheetTheme = 2132018056;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] AudioBrowserStyle = {R.attr.audioBrowserBottomSheetStyle, R.attr.audioBrowserCameraTrackContainerStyle, R.attr.audioBrowserCameraTrackIconViewStyle, R.attr.audioBrowserCameraTrackResetBtnStyle, R.attr.audioBrowserCameraTrackTitleViewStyle, R.attr.audioBrowserCategoryImageStyle, R.attr.audioBrowserCategoryItemDividerDrawable, R.attr.audioBrowserCategoryItemStyle, R.attr.audioBrowserCategoryNameStyle, R.attr.audioBrowserCloseViewStyle, R.attr.audioBrowserConnectionErrorBtn, R.attr.audioBrowserConnectionErrorMessage, R.attr.audioBrowserConnectionErrorSpinner, R.attr.audioBrowserConnectionErrorTitle, R.attr.audioBrowserDownloadAnimationViewStyle, R.attr.audioBrowserDownloadCancelViewStyle, R.attr.audioBrowserErrorViewStyle, R.attr.audioBrowserLibraryViewStyle, R.attr.audioBrowserRecyclerViewStyle, R.attr.audioBrowserSearchViewStyle, R.attr.audioBrowserSubCategoryImageStyle, R.attr.audioBrowserSubCategoryItemDividerDrawable, R.attr.audioBrowserSubCategoryItemStyle, R.attr.audioBrowserSubCategoryNameStyle, R.attr.audioBrowserThrobberViewStyle, R.attr.audioBrowserTitleViewStyle, R.attr.audioBrowserTrackApplyBtnStyle, R.attr.audioBrowserTrackDurationStyle, R.attr.audioBrowserTrackErrorImageStyle, R.attr.audioBrowserTrackItemDividerDrawable, R.attr.audioBrowserTrackItemStyle, R.attr.audioBrowserTrackLoadMoreItemStyle, R.attr.audioBrowserTrackLoadMoreStyle, R.attr.audioBrowserTrackNameStyle, R.attr.audioBrowserTrackPlaybackBtnStyle, R.attr.audioBrowserTrackSeekBarStyle};
        public static int AudioBrowserStyle_audioBrowserBottomSheetStyle = 0;
        public static int AudioBrowserStyle_audioBrowserCameraTrackContainerStyle = 1;
        public static int AudioBrowserStyle_audioBrowserCameraTrackIconViewStyle = 2;
        public static int AudioBrowserStyle_audioBrowserCameraTrackResetBtnStyle = 3;
        public static int AudioBrowserStyle_audioBrowserCameraTrackTitleViewStyle = 4;
        public static int AudioBrowserStyle_audioBrowserCategoryImageStyle = 5;
        public static int AudioBrowserStyle_audioBrowserCategoryItemDividerDrawable = 6;
        public static int AudioBrowserStyle_audioBrowserCategoryItemStyle = 7;
        public static int AudioBrowserStyle_audioBrowserCategoryNameStyle = 8;
        public static int AudioBrowserStyle_audioBrowserCloseViewStyle = 9;
        public static int AudioBrowserStyle_audioBrowserConnectionErrorBtn = 10;
        public static int AudioBrowserStyle_audioBrowserConnectionErrorMessage = 11;
        public static int AudioBrowserStyle_audioBrowserConnectionErrorSpinner = 12;
        public static int AudioBrowserStyle_audioBrowserConnectionErrorTitle = 13;
        public static int AudioBrowserStyle_audioBrowserDownloadAnimationViewStyle = 14;
        public static int AudioBrowserStyle_audioBrowserDownloadCancelViewStyle = 15;
        public static int AudioBrowserStyle_audioBrowserErrorViewStyle = 16;
        public static int AudioBrowserStyle_audioBrowserLibraryViewStyle = 17;
        public static int AudioBrowserStyle_audioBrowserRecyclerViewStyle = 18;
        public static int AudioBrowserStyle_audioBrowserSearchViewStyle = 19;
        public static int AudioBrowserStyle_audioBrowserSubCategoryImageStyle = 20;
        public static int AudioBrowserStyle_audioBrowserSubCategoryItemDividerDrawable = 21;
        public static int AudioBrowserStyle_audioBrowserSubCategoryItemStyle = 22;
        public static int AudioBrowserStyle_audioBrowserSubCategoryNameStyle = 23;
        public static int AudioBrowserStyle_audioBrowserThrobberViewStyle = 24;
        public static int AudioBrowserStyle_audioBrowserTitleViewStyle = 25;
        public static int AudioBrowserStyle_audioBrowserTrackApplyBtnStyle = 26;
        public static int AudioBrowserStyle_audioBrowserTrackDurationStyle = 27;
        public static int AudioBrowserStyle_audioBrowserTrackErrorImageStyle = 28;
        public static int AudioBrowserStyle_audioBrowserTrackItemDividerDrawable = 29;
        public static int AudioBrowserStyle_audioBrowserTrackItemStyle = 30;
        public static int AudioBrowserStyle_audioBrowserTrackLoadMoreItemStyle = 31;
        public static int AudioBrowserStyle_audioBrowserTrackLoadMoreStyle = 32;
        public static int AudioBrowserStyle_audioBrowserTrackNameStyle = 33;
        public static int AudioBrowserStyle_audioBrowserTrackPlaybackBtnStyle = 34;
        public static int AudioBrowserStyle_audioBrowserTrackSeekBarStyle = 35;

        private styleable() {
        }
    }
}
