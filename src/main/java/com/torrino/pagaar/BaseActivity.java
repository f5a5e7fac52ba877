package com.torrino.pagaar;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.torrino.pagaar.ui.language.LocaleHelper;

/**
 * Superclass of the app's screens. The language stored by the language screen is applied to each
 * screen's context before any resource is looked up.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
