/*
 * Saves the chosen language and region in default shared preferences and applies them both as the
 * JVM default Locale and to a context's resource configuration. onAttach restores the saved pair,
 * falling back to the system locale, and setLocale saves a pair and then applies it. On API 24 and
 * up it applies through createConfigurationContext; on older versions it updates the existing
 * resources in place.
 */
package com.torrino.pagaar.ui.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Currency;
import java.util.Locale;

/**
 * This class provides methods to manage locale changes.
 */
public class LocaleHelper {

  private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
  private static final String SELECTED_REGION = "Locale.Helper.Selected.Region";

  /**
   * The restored pair is saved again through setLocale. After the first call the system fallback
   * therefore stops applying, even if the user never chose a language.
   */
  public static Context onAttach(Context context) {
    String lang = getPersistedLanguage(context, Locale.getDefault().getLanguage());
    String region = getPersistedRegion(context, Locale.getDefault().getCountry());
    return setLocale(context, lang, region);
  }

  public static Context onAttach(Context context, String defaultLanguage, String defaultRegion) {
    String lang = getPersistedLanguage(context, defaultLanguage);
    String region = getPersistedRegion(context, defaultRegion);
    return setLocale(context, lang, region);
  }

  /**
   * With nothing saved on a device set to en-US this returns "en_US", and a saved ("hi","")
   * returns "hi_".
   */
  public static String getLanguage(Context context) {
    return getPersistedLanguage(context, Locale.getDefault().getLanguage())
        + "_" + getPersistedRegion(context, Locale.getDefault().getCountry());
  }

  public static Context setLocale(Context context, String language, String region) {
    persist(context, language, region);

    // update the language and region:
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return updateResources(context, language, region);
    }

    return updateResourcesLegacy(context, language, region);
  }

  private static String getPersistedLanguage(Context context, String defaultLanguage) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
  }

  private static String getPersistedRegion(Context context, String defaultRegion) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    return preferences.getString(SELECTED_REGION, defaultRegion);
  }

  private static void persist(Context context, String language, String region) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();

    editor.putString(SELECTED_LANGUAGE, language);
    editor.putString(SELECTED_REGION, region);
    // apply() writes to disk in the background but updates the in-memory preferences at once, so a
    // getLanguage call right afterwards already sees the new pair.
    editor.apply();
  }

  @TargetApi(Build.VERSION_CODES.N)
  private static Context updateResources(Context context, String language, String region) {
    Locale locale = new Locale(language);
    // An empty region gives a language-only locale. ("en","in") gives en_IN, because Locale
    // upper-cases the country.
    if (!region.equals("")) {
      locale = new Locale(language, region);
    }
    Locale.setDefault(locale);

    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);
    configuration.setLayoutDirection(locale);

    return context.createConfigurationContext(configuration);
  }

  private static Context updateResourcesLegacy(Context context, String language, String region) {
    Locale locale = new Locale(language);
    if (!region.equals("")) {
      locale = new Locale(language, region);
    }
    Locale.setDefault(locale);

    Resources resources = context.getResources();

    Configuration configuration = resources.getConfiguration();
    configuration.locale = locale;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLayoutDirection(locale);
    }

    // updateConfiguration changes the passed context's own resources in place, which is why the
    // same context is returned.
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    return context;
  }

  static public String getCurrencyInfoFromLocale(Locale locale) {
    // Currency.getInstance works from the locale's country and throws IllegalArgumentException
    // when there is none, for example new Locale("hi").
    Currency currency = Currency.getInstance(locale);
    return currency.getSymbol();
  }

}
