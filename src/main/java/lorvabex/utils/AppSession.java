/*
 * Wraps one private SharedPreferences file, app_session, with getters and setters over its keys,
 * so screens read the same session values. Strings read back as empty when never set, and most
 * booleans as false. showDialog and showCrossDialog default to true, and the two ints default to
 * 0. Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background. getInstance hands out one shared object, and the sign-in password lives only in that
 * object, never in the file.
 */
package lorvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Session and app settings of the signed-in user, kept in SharedPreferences. */
public class AppSession {

    /**
     * Values are found by this file name, so changing it leaves every stored value unread and each
     * getter returns its default.
     */
    private static final String PREF_NAME = "app_session";

    /**
     * These strings are the names stored on disk; renaming one makes its saved value unreachable.
     */
    private static final String KEY_USER_BROKER_DOMAIN = "userBrokerDomain";
    private static final String KEY_HOSTING_PATH = "hostingPath";
    private static final String KEY_APP_LOGO = "appLogo";
    private static final String KEY_COMPANY_NAME = "companyName";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_EXCHANGE_NSE_BSE_MFU = "exchangeNseBseMfu";
    private static final String KEY_SERVER_TOKEN = "serverToken";
    private static final String KEY_SERVER_TOKEN_ID = "serverTokenID";
    private static final String KEY_UID = "uid";
    private static final String KEY_LEVEL_NO = "levelNo";
    private static final String KEY_PERSON_NAME = "personName";
    private static final String KEY_NAME = "name";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_LOGIN_BY = "loginBy";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_BROKER_FULL_NAME = "brokerFullName";
    private static final String KEY_LEAD = "lead";
    private static final String KEY_LEVEL_ID = "levelId";
    private static final String KEY_BID = "bid";
    private static final String KEY_APP_INFO = "appInfo";
    private static final String KEY_APP_LOCK_TYPE = "appLockType";
    private static final String KEY_APP_LOCK_PIN = "appLockPin";
    private static final String KEY_PLAY_STORE_LINK = "playStoreLink";
    private static final String KEY_FCM_TOKEN = "fcmToken";
    private static final String KEY_ALLOWED_FEATURES = "allowedFeatures";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_IIN_ID = "iinId";
    private static final String KEY_SIGN_FILE_NAME = "signFileName";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_MOB = "userMob";
    private static final String KEY_USER_EMAIL = "userEmail";
    private static final String KEY_TEL_NUMBER = "telNumber";
    private static final String KEY_AUTHORIZATION = "authorization";
    private static final String KEY_APIKEY = "apikey";
    private static final String KEY_BROKER_UID = "brokerUID";
    private static final String KEY_LOWER_REPORTING_LEVELS = "lowerReportingLevels";
    private static final String KEY_REPORTING_LEVEL_NAME = "reportingLevelName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_HAS_LOGING = "hasLoging";
    private static final String KEY_ENABLE_DEBUG = "enableDebug";
    private static final String KEY_HAS_SOA_DOWNLOAD_ENABLE = "hasSoaDownloadEnable";
    private static final String KEY_HAS_TRANSECTION_ENABLE = "hasTransectionEnable";
    private static final String KEY_HAS_EDGE360 = "hasEdge360";
    private static final String KEY_SHOW_DIALOG = "showDialog";
    private static final String KEY_SHOW_CROSS_DIALOG = "showCrossDialog";
    private static final String KEY_HAS_APP_LOCK_ENABLE = "hasAppLockEnable";
    private static final String KEY_HAS_SIGNATURE_SCREEN = "hasSignatureScreen";
    private static final String KEY_HAS_SHOW_XIRR = "hasShowXirr";
    private static final String KEY_FIRST_STEP_COMPLETED = "firstStepCompleted";
    private static final String KEY_PROFILE_UPDATE = "profileUpdate";
    private static final String KEY_HAS_FIRST_TIME_APP_INTRO_LAUNCHED = "hasFirstTimeAppIntroLaunched";
    private static final String KEY_STEP_NO = "stepNo";
    private static final String KEY_ON_BOARDING = "onBoarding";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static AppSession instance;

    private final SharedPreferences prefs;

    public AppSession(Context context) {
        // The application context keeps the shared object from holding on to an Activity; the
        // given context is used only when this returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // MODE_PRIVATE keeps the file readable by this app alone.
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSession getInstance(Context context) {
        // Only the first caller's context is used, and any later context passed here is ignored.
        if (instance == null) {
            instance = new AppSession(context);
        }
        return instance;
    }

    private String getString(String key) {
        // Returning "" for an unset key lets callers compare or concatenate without null checks;
        // putString with null removes the key, so it also reads back "".
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // Each setter makes its own edit, so setting several keys is several separate writes, not
        // one grouped change.
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    // Broker and hosting

    public String getUserBrokerDomain() {
        return getString(KEY_USER_BROKER_DOMAIN);
    }

    public void setUserBrokerDomain(String userBrokerDomain) {
        putString(KEY_USER_BROKER_DOMAIN, userBrokerDomain);
    }

    public String getHostingPath() {
        // Goes straight after the domain in request URLs, before the endpoint path.
        return getString(KEY_HOSTING_PATH);
    }

    public String getAppLogo() {
        return getString(KEY_APP_LOGO);
    }

    public void setAppLogo(String appLogo) {
        putString(KEY_APP_LOGO, appLogo);
    }

    public String getCompanyName() {
        return getString(KEY_COMPANY_NAME);
    }

    public void setCompanyName(String companyName) {
        putString(KEY_COMPANY_NAME, companyName);
    }

    public String getAppInfo() {
        return getString(KEY_APP_INFO);
    }

    /** The broker's app settings as JSON text (contact, links, messages, home sections), loaded at the start. */
    public void setAppInfo(String appInfo) {
        putString(KEY_APP_INFO, appInfo);
    }

    public String getPlayStoreLink() {
        return getString(KEY_PLAY_STORE_LINK);
    }

    public void setPlayStoreLink(String playStoreLink) {
        putString(KEY_PLAY_STORE_LINK, playStoreLink);
    }

    public String getUserEmail() {
        return getString(KEY_USER_EMAIL);
    }

    public void setUserEmail(String userEmail) {
        putString(KEY_USER_EMAIL, userEmail);
    }

    public String getTelNumber() {
        return getString(KEY_TEL_NUMBER);
    }

    public void setTelNumber(String telNumber) {
        putString(KEY_TEL_NUMBER, telNumber);
    }

    public String getBrokerFullName() {
        return getString(KEY_BROKER_FULL_NAME);
    }

    public void setBrokerFullName(String brokerFullName) {
        putString(KEY_BROKER_FULL_NAME, brokerFullName);
    }

    public void setBrokerUID(String brokerUID) {
        putString(KEY_BROKER_UID, brokerUID);
    }

    public String getBid() {
        return getString(KEY_BID);
    }

    public void setBid(String bid) {
        putString(KEY_BID, bid);
    }

    // Login

    public boolean getHasLoging() {
        // False until setHasLoging(true) has been called.
        return prefs.getBoolean(KEY_HAS_LOGING, false);
    }

    public void setHasLoging(boolean hasLoging) {
        putBoolean(KEY_HAS_LOGING, hasLoging);
    }

    public String getLoginType() {
        // The value "broker" makes order history use the chosen client's uid and levelNo.
        return getString(KEY_LOGIN_TYPE);
    }

    public void setLoginType(String loginType) {
        putString(KEY_LOGIN_TYPE, loginType);
    }

    public String getLoginBy() {
        return getString(KEY_LOGIN_BY);
    }

    public void setLoginBy(String loginBy) {
        putString(KEY_LOGIN_BY, loginBy);
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    /** The password of the last sign-in, held in memory only and never written to the preferences file. */
    private String userpw = "";

    /**
     * Only the object that holds it keeps the value, so a separate new AppSession(context) starts
     * with an empty password.
     */
    public String getUserpw() {
        return userpw;
    }

    public void setUserpw(String userpw) {
        this.userpw = userpw;
    }

    public String getServerToken() {
        // Sent as the connect.sid cookie; getServerTokenID below is sent as c_ux.
        return getString(KEY_SERVER_TOKEN);
    }

    public void setServerToken(String serverToken) {
        putString(KEY_SERVER_TOKEN, serverToken);
    }

    public String getServerTokenID() {
        return getString(KEY_SERVER_TOKEN_ID);
    }

    public void setServerTokenID(String serverTokenID) {
        putString(KEY_SERVER_TOKEN_ID, serverTokenID);
    }

    public String getAuthorization() {
        return getString(KEY_AUTHORIZATION);
    }

    public String getApikey() {
        return getString(KEY_APIKEY);
    }

    public String getFcmToken() {
        return getString(KEY_FCM_TOKEN);
    }

    // User

    public String getUid() {
        // With getLevelNo, identifies a non-broker user in the order-history query.
        return getString(KEY_UID);
    }

    public void setUid(String uid) {
        putString(KEY_UID, uid);
    }

    public String getLevelNo() {
        return getString(KEY_LEVEL_NO);
    }

    public void setLevelNo(String levelNo) {
        putString(KEY_LEVEL_NO, levelNo);
    }

    public String getLevelId() {
        return getString(KEY_LEVEL_ID);
    }

    public void setLevelId(String levelId) {
        putString(KEY_LEVEL_ID, levelId);
    }

    public void setLowerReportingLevels(String lowerReportingLevels) {
        putString(KEY_LOWER_REPORTING_LEVELS, lowerReportingLevels);
    }

    public void setReportingLevelName(String reportingLevelName) {
        putString(KEY_REPORTING_LEVEL_NAME, reportingLevelName);
    }

    public void setType(String type) {
        putString(KEY_TYPE, type);
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public void setName(String name) {
        putString(KEY_NAME, name);
    }

    public String getPersonName() {
        return getString(KEY_PERSON_NAME);
    }

    public void setPersonName(String personName) {
        putString(KEY_PERSON_NAME, personName);
    }

    public String getUsername() {
        return getString(KEY_USERNAME);
    }

    public void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    public String getEmail() {
        return getString(KEY_EMAIL);
    }

    public void setEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public String getUserMob() {
        return getString(KEY_USER_MOB);
    }

    public void setUserMob(String userMob) {
        putString(KEY_USER_MOB, userMob);
    }

    public String getLead() {
        return getString(KEY_LEAD);
    }

    public void setLead(String lead) {
        putString(KEY_LEAD, lead);
    }

    // Features and exchange

    public String getExchangeNseBseMfu() {
        return getString(KEY_EXCHANGE_NSE_BSE_MFU);
    }

    public void setExchangeNseBseMfu(String exchangeNseBseMfu) {
        putString(KEY_EXCHANGE_NSE_BSE_MFU, exchangeNseBseMfu);
    }

    public String getAllowedFeatures() {
        return getString(KEY_ALLOWED_FEATURES);
    }

    public void setAllowedFeatures(String allowedFeatures) {
        putString(KEY_ALLOWED_FEATURES, allowedFeatures);
    }

    public boolean getHasSoaDownloadEnable() {
        return prefs.getBoolean(KEY_HAS_SOA_DOWNLOAD_ENABLE, false);
    }

    public void setHasSoaDownloadEnable(boolean hasSoaDownloadEnable) {
        putBoolean(KEY_HAS_SOA_DOWNLOAD_ENABLE, hasSoaDownloadEnable);
    }

    public boolean getHasTransectionEnable() {
        return prefs.getBoolean(KEY_HAS_TRANSECTION_ENABLE, false);
    }

    public void setHasTransectionEnable(boolean hasTransectionEnable) {
        putBoolean(KEY_HAS_TRANSECTION_ENABLE, hasTransectionEnable);
    }

    public boolean getHasEdge360() {
        return prefs.getBoolean(KEY_HAS_EDGE360, false);
    }

    public void setHasEdge360(boolean hasEdge360) {
        putBoolean(KEY_HAS_EDGE360, hasEdge360);
    }

    public boolean getHasShowXirr() {
        return prefs.getBoolean(KEY_HAS_SHOW_XIRR, false);
    }

    public void setHasShowXirr(boolean hasShowXirr) {
        putBoolean(KEY_HAS_SHOW_XIRR, hasShowXirr);
    }

    public int getOnBoarding() {
        // Stored as an int, so it reads 0 until set.
        return prefs.getInt(KEY_ON_BOARDING, 0);
    }

    public void setOnBoarding(int onBoarding) {
        // Written directly rather than through the string and boolean helpers, since those take
        // only those types.
        prefs.edit().putInt(KEY_ON_BOARDING, onBoarding).apply();
    }

    // Onboarding

    public String getAppId() {
        return getString(KEY_APP_ID);
    }

    public void setAppId(String appId) {
        putString(KEY_APP_ID, appId);
    }

    public String getIinId() {
        return getString(KEY_IIN_ID);
    }

    public void setIinId(String iinId) {
        putString(KEY_IIN_ID, iinId);
    }

    public int getStepNo() {
        // Reads 0 when no step has been saved.
        return prefs.getInt(KEY_STEP_NO, 0);
    }

    public void setStepNo(int stepNo) {
        // Saved with apply like the other setters, so a read right after sees the new step.
        prefs.edit().putInt(KEY_STEP_NO, stepNo).apply();
    }

    public boolean getFirstStepCompleted() {
        return prefs.getBoolean(KEY_FIRST_STEP_COMPLETED, false);
    }

    /**
     * Gives the same stored value as getFirstStepCompleted.
     */
    public boolean isFirstStepCompleted() {
        return getFirstStepCompleted();
    }

    public void setFirstStepCompleted(boolean firstStepCompleted) {
        putBoolean(KEY_FIRST_STEP_COMPLETED, firstStepCompleted);
    }

    public boolean isProfileUpdate() {
        // Reads false unless the key has been stored.
        return prefs.getBoolean(KEY_PROFILE_UPDATE, false);
    }

    public boolean getHasSignatureScreen() {
        return prefs.getBoolean(KEY_HAS_SIGNATURE_SCREEN, false);
    }

    public void setHasSignatureScreen(boolean hasSignatureScreen) {
        putBoolean(KEY_HAS_SIGNATURE_SCREEN, hasSignatureScreen);
    }

    public String getSignFileName() {
        return getString(KEY_SIGN_FILE_NAME);
    }

    public void setSignFileName(String signFileName) {
        putString(KEY_SIGN_FILE_NAME, signFileName);
    }

    // App intro, popups, lock and debug

    public Boolean getHasFirstTimeAppIntroLaunched() {
        // The primitive from getBoolean is boxed, so this never returns null.
        return prefs.getBoolean(KEY_HAS_FIRST_TIME_APP_INTRO_LAUNCHED, false);
    }

    public void setHasFirstTimeAppIntroLaunched(boolean hasFirstTimeAppIntroLaunched) {
        putBoolean(KEY_HAS_FIRST_TIME_APP_INTRO_LAUNCHED, hasFirstTimeAppIntroLaunched);
    }

    public boolean getShowDialog() {
        // Defaults to true, so the dialog shows until setShowDialog(false) is stored.
        return prefs.getBoolean(KEY_SHOW_DIALOG, true);
    }

    public void setShowDialog(boolean showDialog) {
        putBoolean(KEY_SHOW_DIALOG, showDialog);
    }

    public boolean getShowCrossDialog() {
        // Defaults to true like showDialog.
        return prefs.getBoolean(KEY_SHOW_CROSS_DIALOG, true);
    }

    public void setShowCrossDialog(boolean showCrossDialog) {
        putBoolean(KEY_SHOW_CROSS_DIALOG, showCrossDialog);
    }

    public boolean getHasAppLockEnable() {
        // False until the lock is turned on.
        return prefs.getBoolean(KEY_HAS_APP_LOCK_ENABLE, false);
    }

    public void setHasAppLockEnable(boolean hasAppLockEnable) {
        putBoolean(KEY_HAS_APP_LOCK_ENABLE, hasAppLockEnable);
    }

    public String getAppLockType() {
        return getString(KEY_APP_LOCK_TYPE);
    }

    /** "default" (the device's screen lock) or "pin" (the app's own PIN). */
    public void setAppLockType(String appLockType) {
        putString(KEY_APP_LOCK_TYPE, appLockType);
    }

    /** The PIN of the "pin" app lock, set and checked by PinLockActivity. */
    public String getAppLockPin() {
        // Reads "" when no PIN has been set.
        return getString(KEY_APP_LOCK_PIN);
    }

    public void setAppLockPin(String appLockPin) {
        putString(KEY_APP_LOCK_PIN, appLockPin);
    }

    public boolean getEnableDebug() {
        // False unless turned on.
        return prefs.getBoolean(KEY_ENABLE_DEBUG, false);
    }

    public void setEnableDebug(boolean enableDebug) {
        putBoolean(KEY_ENABLE_DEBUG, enableDebug);
    }
}
