/*
 * Sets up app-wide services at launch. It starts crash reporting, which is off in debug builds,
 * and Answers through Fabric, then logs an AppLaunch event tagged with the device id. It also
 * starts an asynchronous security provider update whose outcome is logged as an event, and enables
 * vector drawables from resources for AppCompat.
 */
package com.torreria.android.app;

import androidx.multidex.MultiDexApplication;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.security.ProviderInstaller;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.torreria.internal.utils.DevIdUtils;

import io.fabric.sdk.android.Fabric;

public class AppApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Crashlytics, disabled for debug builds
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build())
                .build();

        // Initialize Fabric with the crashlytics kit.
        Fabric.with(this, crashlyticsKit);
        // Initialize Fabric with Answers.
        Fabric.with(this, new Answers());

        // Logged only after both Fabric.with calls, since Answers.getInstance relies on the kit
        // being initialised.
        Answers.getInstance().logCustom(new CustomEvent("AppLaunch")
                .putCustomAttribute("devId", DevIdUtils.getDeviceId(this)));

        // Update the security provider and log the outcome.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {

            @Override
            public void onProviderInstalled() {
                Answers.getInstance().logCustom(new CustomEvent("ProviderInstaller Installed")
                        .putCustomAttribute("devId", DevIdUtils.getDeviceId(AppApplication.this.getApplicationContext())));
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                Answers.getInstance().logCustom(new CustomEvent("ProviderInstaller Installed Failed")
                        .putCustomAttribute("devId", DevIdUtils.getDeviceId(AppApplication.this.getApplicationContext())));
            }
        });

        // A process-wide AppCompat switch, set here before any activity inflates views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
