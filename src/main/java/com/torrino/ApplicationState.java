/*
 * Keeps the signed-in user's session and settings in one private SharedPreferences file and
 * exposes it through static getters and setters that any screen can call. The Application subclass
 * opens this file in onCreate. Login and sign-up flows hand their OTP answers to setOtpResponse,
 * which writes the token, ids, names, phone and admin type in one commit. Getters read these
 * values back and return a default when a key is absent. onCreate also starts Sentry error
 * reporting, and resetState wipes every key. Every static method needs onCreate to have run first,
 * because the preferences and the single shared editor are only set there.
 */
package com.torrino;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.data.model.User;
import com.torrino.pagaar.ui.business_signup.BusinessSignupResponse;
import com.torrino.pagaar.ui.language.LocaleHelper;
import com.torrino.pagaar.ui.login.LoginResponse;
import com.torrino.pagaar.ui.login.SubmitLoginOtpResponse;
import com.torrino.pagaar.ui.signup.SubmitSignupOtpResponse;

import io.sentry.android.core.SentryAndroid;
import io.sentry.core.Sentry;
import io.sentry.core.SentryLevel;

import java.util.Locale;

public class ApplicationState extends Application {
    private static String USER_ID_KEY = "user_id";
    private static String BUSINESS_ID_KEY = "business_id";
    private static String EMPLOYEE_ID_KEY = "employee_id";
    private static String PHONE_NUMBER_KEY = "phone_number";
    private static String AUTH_TOKEN_KEY = "auth_token";
    /**
     * Prepended to every stored token, so setAuthTokenKey("abc") stores "token abc", and
     * getAuthToken returns that full text rather than the raw token.
     */
    private static String AUTH_TOKEN_PREFIX = "token ";
    private static String FIRSTNAME = "firstname";
    /**
     * Only a preference key; the full-name value is written by setOtpResponse and
     * setUserDetails(User).
     */
    private static String FULLNAME = "firstname lastname";
    private static String ADMIN_TYPE_KEY = "admin_type";
    private static String BUSINESS_NAME_KEY = "business_name";
    private static String CURRENCY = "currency";
    private static String COUNTRY = "country";
    private static String LANGUAGE = "language";

    /**
     * Not a key itself: its text form, "true", is the key that setNotifyPayroll and
     * getNotifyPayroll use, so changing this value would move the stored setting to a different
     * key.
     */
    private static Boolean NOTIFY_PAYROLL = true;
    /**
     * Static so the static accessors can reach them, and null until onCreate runs, so any accessor
     * called earlier throws NullPointerException. The one editor is reused by every setter, and
     * each setter puts its values and then commits.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor sharedPreferencesEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("sharedprefs.diharee.com", Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.apply();
        // Sentry starts here so that later captureException calls, such as the one in
        // setCurrencyAndCountry, are reported under the fixed release name.
        SentryAndroid.init( this, options -> {
            options.setRelease( "pre-alpha-v1.0" );
            // Debug-level events are not sent
            options.setBeforeSend((event, hint) -> {
                if (SentryLevel.DEBUG.equals(event.getLevel())) {
                    return null;
                } else {
                    return event;
                }
            });
        } );
    }

    @Override protected void attachBaseContext(Context base) {
        // The app attaches to whatever context LocaleHelper.onAttach returns for the base context
        // with "en". This runs before onCreate.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en", ""));
    }

    public static String getUserFirstName() {
        return sharedPreferences.getString(FIRSTNAME, "");
    }

    public static String getUserFullName() {
        return sharedPreferences.getString(FULLNAME, "");
    }

    /**
     * Returns -1 when no user id is stored, for example before login or after resetState.
     */
    public static int getLoggedUserId() {
        return sharedPreferences.getInt(USER_ID_KEY, -1);
    }

    public static String getPhoneNumber() {
        return sharedPreferences.getString(PHONE_NUMBER_KEY, "");
    }

    public static String getBusinessId() {
        return sharedPreferences.getString(BUSINESS_ID_KEY, "");
    }

    public static String getEmployeeId() {
        return sharedPreferences.getString(EMPLOYEE_ID_KEY, "");
    }

    public static void setBusinessName(String businessName) {
        sharedPreferencesEditor.putString(BUSINESS_NAME_KEY, businessName);
        sharedPreferencesEditor.commit();
    }

    public static String getBusinessName() {
        return sharedPreferences.getString(BUSINESS_NAME_KEY, "");
    }

    /**
     * An absent or empty value counts as BUSINESS_OWNER, so a fresh or cleared state defaults to
     * owner. Any other stored text must be an AdminType constant name, or valueOf throws
     * IllegalArgumentException.
     */
    public static AdminType getAdminType() {
        String adminTypeString = sharedPreferences.getString(ADMIN_TYPE_KEY, "");
        if (adminTypeString.isEmpty()) {
            return AdminType.BUSINESS_OWNER;
        } else {
            return AdminType.valueOf(adminTypeString);
        }
    }

    public static String getAuthToken(){
        return sharedPreferences.getString(AUTH_TOKEN_KEY,"");
    }

    /**
     * Returns true when the setting was never written, including after resetState.
     */
    public static boolean getNotifyPayroll(){
        return sharedPreferences.getBoolean(String.valueOf(NOTIFY_PAYROLL), true);
    }

    public static void setUserIdKey(int userIdKey) {
        sharedPreferencesEditor.putInt(USER_ID_KEY, userIdKey);
        sharedPreferencesEditor.commit();
    }

    /**
     * Stores the business id and name from a business sign-up together in one commit.
     */
    public static void setBusinessIdKey(BusinessSignupResponse businessSignupResponse) {
        sharedPreferencesEditor.putString(BUSINESS_ID_KEY, businessSignupResponse.getBusinessId());
        sharedPreferencesEditor.putString(BUSINESS_NAME_KEY, businessSignupResponse.getBusinessName());
        sharedPreferencesEditor.commit();
    }

    public static void setAuthTokenKey(String authToken) {
        sharedPreferencesEditor.putString(AUTH_TOKEN_KEY, AUTH_TOKEN_PREFIX + authToken);
        sharedPreferencesEditor.commit();
    }

    /**
     * Writes the whole session from a login OTP answer in one commit, so the new token and ids are
     * saved together. The token gets AUTH_TOKEN_PREFIX, and the admin type is stored by its
     * toString text for getAdminType to parse back.
     */
    public static void setOtpResponse(SubmitLoginOtpResponse otpResponse, AdminType adminType){
        sharedPreferencesEditor.putString(AUTH_TOKEN_KEY, AUTH_TOKEN_PREFIX + otpResponse.getAuthToken());
        sharedPreferencesEditor.putString(BUSINESS_ID_KEY, otpResponse.getBusinessId());
        sharedPreferencesEditor.putString(EMPLOYEE_ID_KEY, otpResponse.getEmployeeId());
        sharedPreferencesEditor.putString(BUSINESS_NAME_KEY, otpResponse.getBusinessName());
        sharedPreferencesEditor.putInt(USER_ID_KEY, otpResponse.getUserId());

        sharedPreferencesEditor.putString(FIRSTNAME, otpResponse.getFirstname());
        sharedPreferencesEditor.putString(FULLNAME, otpResponse.getFullname());
        sharedPreferencesEditor.putString(PHONE_NUMBER_KEY, otpResponse.getPhoneNumber());

        sharedPreferencesEditor.putString(ADMIN_TYPE_KEY, adminType.toString());
        sharedPreferencesEditor.commit();
    }

    /**
     * Same fields as the login overload, taken from the sign-up OTP answer instead.
     */
    public static void setOtpResponse(SubmitSignupOtpResponse otpResponse, AdminType adminType){
        sharedPreferencesEditor.putString(AUTH_TOKEN_KEY, AUTH_TOKEN_PREFIX + otpResponse.getAuthToken());
        sharedPreferencesEditor.putString(BUSINESS_ID_KEY, otpResponse.getBusinessId());
        sharedPreferencesEditor.putString(EMPLOYEE_ID_KEY, otpResponse.getEmployeeId());
        sharedPreferencesEditor.putString(BUSINESS_NAME_KEY, otpResponse.getBusinessName());
        sharedPreferencesEditor.putInt(USER_ID_KEY, otpResponse.getUserId());

        sharedPreferencesEditor.putString(FIRSTNAME, otpResponse.getFirstname());
        sharedPreferencesEditor.putString(FULLNAME, otpResponse.getFullname());
        sharedPreferencesEditor.putString(PHONE_NUMBER_KEY, otpResponse.getPhoneNumber());

        sharedPreferencesEditor.putString(ADMIN_TYPE_KEY, adminType.toString());
        sharedPreferencesEditor.commit();
    }

    /**
     * The answer to a sign-up request carries only the one-time code, which is no session
     * credential: the token and user id come with the OTP answer (setOtpResponse), so nothing of
     * it is stored.
     */
    public static void setUserDetails(LoginResponse loginResponse){
    }

    /**
     * Updates only the two name keys; the token, ids and admin type stay as they were.
     */
    public static void setUserDetails(User user){
        sharedPreferencesEditor.putString(FIRSTNAME, user.getFirstname());
        sharedPreferencesEditor.putString(FULLNAME, user.getFullName());
        sharedPreferencesEditor.commit();
    }

    public static void setNotifyPayroll(Boolean notifyPayroll){
        sharedPreferencesEditor.putBoolean(String.valueOf(NOTIFY_PAYROLL), notifyPayroll);
        sharedPreferencesEditor.commit();
    }

    public static void setEmployeeId(String employeeId) {
        sharedPreferencesEditor.putString(EMPLOYEE_ID_KEY, employeeId);
        sharedPreferencesEditor.commit();
    }

    /**
     * Starts from the currency for the en-IN locale and replaces it with the one for the given
     * language and country when that lookup succeeds. If that lookup throws, the error goes to
     * Sentry and the en-IN value is kept. The finally block then stores countryKey as given with
     * the chosen currency: ("fr", "FR") stores "FR" with the fr-FR currency, and a failing lookup
     * stores the given country with the en-IN currency. If the en-IN lookup itself throws, nothing
     * is stored.
     */
    public static void setCurrencyAndCountry(String iso2Language, String countryKey)
    {
        // Falls back to the Indian currency if the locale lookup fails
        String defaultCurrency = LocaleHelper.getCurrencyInfoFromLocale(new Locale("en", "IN"));
        try {
            defaultCurrency = LocaleHelper.getCurrencyInfoFromLocale(new Locale(iso2Language, countryKey));
        } catch (Exception e) {
            Sentry.captureException(e);
        } finally {
            sharedPreferencesEditor.putString(COUNTRY, countryKey);
            sharedPreferencesEditor.putString(CURRENCY, defaultCurrency);
            sharedPreferencesEditor.commit();
        }
    }

    /**
     * Falls back to the rupee symbol when setCurrencyAndCountry has never run or state was reset.
     */
    public static String getCurrency() {
        return sharedPreferences.getString(CURRENCY, Constants.rupeeSymbol);
    }

    /**
     * Falls back to "IN" when no country is stored.
     */
    public static String getCountry() {
        return sharedPreferences.getString(COUNTRY, "IN");
    }

    /**
     * Removes every key, so all getters fall back to their defaults: empty strings, user id -1,
     * BUSINESS_OWNER, notification on, the rupee symbol and "IN".
     */
    public static void resetState() {
        sharedPreferencesEditor.clear().commit();
    }
}
