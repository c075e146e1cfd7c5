/*
 * A subclass signs the user in, calls setAccountAuthenticatorResult with the account bundle and
 * then calls finish(), which sends the answer back to the waiting AccountManager request at most
 * once.
 */
package com.lanlalor.framework.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

/**
 * Sign-in screen. When opened by AccountManager (the intent carries an AccountAuthenticatorResponse),
 * finish() answers it with the bundle given to setAccountAuthenticatorResult, or a cancel error.
 */
public abstract class LoginActivity<T> extends BaseActivity {
    private AccountAuthenticatorResponse authenticatorResponse;
    private Bundle authenticatorResult;

    public abstract void finishAuthentication(T user, String password);

    @Override
    public boolean hasAccount() {
        // The sign-in screen needs no account itself, so BaseActivity never sends it to login.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            // Tells AccountManager that this screen is now handling the request.
            authenticatorResponse.onRequestContinued();
        }
    }

    public final void setAccountAuthenticatorResult(Bundle result) {
        authenticatorResult = result;
    }

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            if (authenticatorResult != null) {
                authenticatorResponse.onResult(authenticatorResult);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second call to finish() sends no further answer.
            authenticatorResponse = null;
        }
        super.finish();
    }
}
