package com.lanlalor.framework.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanlalor.framework.managers.SecurityManager;

/**
 * Base screen: content view from getLayoutResourceId(), the toolbar (0 = none) as support action bar,
 * the title shown in the toolbar title view, and the login prompt for screens that need an account.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private SecurityManager securityManager;
    private boolean authenticated;

    public abstract int getLayoutResourceId();

    public abstract int getToolbarId();

    public abstract int getToolbarTitleId();

    public abstract int getAppBarId();

    public abstract int getImageId();

    /** True when this screen is meant for a signed-in user. */
    public abstract boolean hasAccount();

    /** Toolbar padding hint of the screen (true by default); this base adds no padding itself. */
    public boolean hasToolbarPadding() {
        return true;
    }

    /** Opens the sign-in screen; called from a fresh onCreate when hasAccount() and nobody is logged in. */
    public void showLogin() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        if (getToolbarId() != 0) {
            setSupportActionBar((Toolbar) findViewById(getToolbarId()));
            if (getToolbarTitleId() != 0 && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
        authenticated = getSecurityManager().isLogged();
        if (savedInstanceState == null && hasAccount() && !authenticated) {
            showLogin();
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        View view = getToolbarTitleId() != 0 ? findViewById(getToolbarTitleId()) : null;
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    public SecurityManager getSecurityManager() {
        if (securityManager == null) {
            securityManager = new SecurityManager(this);
        }
        return securityManager;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /** Hides the soft keyboard. */
    public void hideKeyword() {
        View focus = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
