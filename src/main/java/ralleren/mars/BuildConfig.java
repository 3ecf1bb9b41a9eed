package ralleren.mars;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ralleren.mars.access";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "access";
    public static final int VERSION_CODE = 240;
    public static final String VERSION_NAME = "1.3.48";
    public static final String SERVER_URL = "https://api.server.example";
    public static final Boolean BETA_MODE = true;
    public static final Boolean SHOW_NEW_SCREENS = BETA_MODE;
    public static final Boolean SIGNATURE_REQUIRED = SHOW_NEW_SCREENS;
}
