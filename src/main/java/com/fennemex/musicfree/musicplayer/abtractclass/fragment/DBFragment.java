package com.fennemex.musicfree.musicplayer.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment of the app: builds its view once, keeps the visible and loaded flags, and can
 * close itself, showing again the fragment it hid.
 */
public abstract class DBFragment extends Fragment {
    protected View rootView;
    private int idFragment;
    private String nameFragment;
    private boolean dataLoaded;
    private boolean userVisible;

    /**
     * Inflates the root view of this fragment.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Binds the views once rootView is set.
     */
    public abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            readArguments();
            rootView = createView(inflater, container, savedInstanceState);
            initViews();
        }
        return rootView;
    }

    /**
     * Reads the hidden fragment's container id and tag written by showFragment.
     */
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            idFragment = args.getInt("id_fragment", 0);
            nameFragment = args.getString("name_fragment");
        }
    }

    /**
     * Loads the fragment's data; empty by default.
     */
    public void loadData() {
    }

    /**
     * Reloads or redraws the data; empty by default.
     */
    public void refresh() {
    }

    /**
     * Whether a load is running; a loading fragment blocks back.
     */
    public boolean isLoading() {
        return false;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * Marks the fragment visible before it is attached.
     */
    public void setUserVisible(boolean visible) {
        userVisible = visible;
    }

    public boolean isFragmentVisible() {
        return userVisible;
    }

    /**
     * Sets the visible flag and calls onFragmentVisible when visible and the view exists.
     */
    public void onUserVisible(boolean visible) {
        userVisible = visible;
        if (visible && rootView != null) {
            onFragmentVisible();
        }
    }

    /**
     * Called when the fragment becomes visible with its view built; empty by default.
     */
    public void onFragmentVisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisible(isVisibleToUser);
    }

    /**
     * Removes this fragment and shows again the fragment it hid.
     */
    public void close(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        if (idFragment != 0) {
            show(transaction, manager.findFragmentById(idFragment));
        }
        if (nameFragment != null && nameFragment.length() > 0) {
            show(transaction, manager.findFragmentByTag(nameFragment));
        }
        transaction.commitAllowingStateLoss();
    }

    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null && fragment != this) {
            transaction.show(fragment);
        }
    }
}
