/*
 * Runs a typeface setup step when the application is created and offers a static Fonts.THEOREM
 * slot for a shared Typeface.
 */
package com.dalsavia.games.singisking.ui;

import android.app.Application;
import android.graphics.Typeface;

public class FontHandler extends Application {

    public static class Fonts {
        public static Typeface THEOREM;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeTypefaces();
    }

    private void initializeTypefaces() {
    }
}
