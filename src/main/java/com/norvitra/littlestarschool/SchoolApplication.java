package com.norvitra.littlestarschool;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Starts Firebase before LoginActivity asks FirebaseDynamicLinks for a referral link.
 */
public class SchoolApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity's onCreate.
        FirebaseApp.initializeApp(this);
    }
}
