package com.torreria.android.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.g;
import androidx.appcompat.widget.Toolbar;

/**
 * A {@link PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 *
 * This technique can be used with an {@link android.app.Activity} class, not just
 * {@link android.preference.PreferenceActivity}.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Created on first use by getDelegate and kept for the activity's lifetime.
     */
    private g mDelegate;

    /**
     * The delegate is called before super.onCreate. Its first use can therefore be here, which is
     * why getDelegate creates it lazily.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().e();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The post-create, post-resume, stop and destroy callbacks reach the delegate after super.
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().h();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().j();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    /**
     * Support library version of {@link android.app.Activity#getActionBar}.
     *
     * @return {@link a_2} for controlling the app bar
     */
    public a_2 getSupportActionBar() {
        return getDelegate().d();
    }

    /**
     * Support library version of {@link android.app.Activity#setActionBar(Toolbar)}.
     *
     * @param toolbar Set a {@link Toolbar} to act as the {@link a_2} for this.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().a(toolbar);
    }

    /**
     * The menu inflater comes from the delegate, not the platform activity.
     */
    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().c();
    }

    /**
     * All three setContentView variants and addContentView go only to the delegate. super is never
     * called for them.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().c(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    /**
     * Unsynchronised lazy creation. It relies on lifecycle callbacks and UI calls all arriving on
     * the main thread.
     */
    private g getDelegate() {
        if (mDelegate == null) {
            mDelegate = g.a(this, null);
        }
        return mDelegate;
    }
}
