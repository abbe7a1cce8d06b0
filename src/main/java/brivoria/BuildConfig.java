package brivoria;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.wanka.test";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wanka_unionWithUpdateWithApplicationWithoutSplashOnlineApp";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String FLAVOR_app = "wanka_union";
    public static final String FLAVOR_application = "withApplication";
    public static final String FLAVOR_dex = "app";
    public static final String FLAVOR_env = "online";
    public static final String FLAVOR_splash = "withoutSplash";
    public static final String FLAVOR_switch = "withUpdate";
}
