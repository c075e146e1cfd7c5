package com.lanlalor.framework.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlalor.framework.activities.BaseActivity;
import com.lanlalor.framework.managers.SecurityManager;

/**
 * Inflates getLayoutResource(), keeps the root for findViewById, then calls onCreateView(Bundle).
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    public abstract int getLayoutResource();

    public abstract void onCreateView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResource(), container, false);
        onCreateView(savedInstanceState);
        return rootView;
    }

    /** Searches the inflated root; null before inflation or when the id is absent. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public BaseActivity getParent() {
        return (BaseActivity) getActivity();
    }

    public SecurityManager getSecurityManager() {
        return getParent().getSecurityManager();
    }

    public void setTitle(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** Acts as the back key on the host activity (key down, then key up). */
    public void dispatchKeyBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /** Returns true when the fragment consumed the back press. */
    public boolean onBackPressed() {
        return false;
    }
}
