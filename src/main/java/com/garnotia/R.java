package com.garnotia;

public final class R {
  private R() {
    //no instance
  }

  public static final class drawable {
    public static int assets_png_errorimage = 2131230885;

    public static int bright = 2131231042;

    public static int bubblegum = 2131231052;

    public static int byers = 2131231053;

    public static int canada = 2131231054;

    public static int chile = 2131231058;

    public static int chroma = 2131231059;

    public static int egypt = 2131231088;

    public static int england = 2131231089;

    public static int glitch = 2131231092;

    public static int grunge = 2131231095;

    public static int hyla = 2131231096;

    public static int instant = 2131231991;

    public static int japan = 2131231992;

    public static int korben = 2131231993;

    public static int lilac = 2131231995;

    public static int lux = 2131231997;

    public static int neon = 2131232055;

    public static int new_zeland = 2131232057;

    public static int norway = 2131232058;

    public static int pinkvine = 2131232072;

    public static int remy = 2131232079;

    public static int retro = 2131232080;

    public static int rn_edit_text_material = 2131232081;

    public static int spark = 2131232093;

    public static int sunny = 2131232095;

    public static int sunset = 2131232096;

    public static int vinyl = 2131232143;

    public static int vivid = 2131232144;

    private drawable() {
    }
  }

  public static final class integer {
    public static int react_native_dev_server_port = 2131427411;

    public static int react_native_inspector_proxy_port = 2131427412;

    private integer() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131755008;

    public static int ic_launcher_foreground = 2131755009;

    public static int ic_launcher_round = 2131755010;

    private mipmap() {
    }
  }

  public static final class string {
    public static int FENRIRO_LICENSE_TOKEN = 2131951616;

    public static int ENV = 2131951617;

    public static int app_name = 2131951700;

    public static int build_config_package = 2131951768;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131951850;

    public static int default_web_client_id = 2131951904;

    public static int gcm_defaultSenderId = 2131952112;

    public static int google_api_key = 2131952113;

    public static int google_app_id = 2131952114;

    public static int google_crash_reporting_api_key = 2131952115;

    public static int google_storage_bucket = 2131952116;

    public static int mubert_api_key = 2131952280;

    public static int project_id = 2131952358;

    private string() {
    }
  }

  public static final class style {
    public static int CustomIntegrationAppTheme = 2132017524;

    public static int Theme_IntegrationApp = 2132017983;

    private style() {
    }
  }

  public static final class xml {
    public static int network_security_config = 2132148227;

    public static int provider_paths = 2132148228;

    private xml() {
    }
  }
}
