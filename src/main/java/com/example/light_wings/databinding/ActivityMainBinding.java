/*
 * Binds the inflated activity_main layout to typed fields. inflate builds the view tree from the
 * layout resource and hands it to bind. bind finds the required children, binds the nested app bar
 * through AppBarMainBinding and builds the holder. A missing required view stops construction with
 * a NullPointerException naming that view's resource.
 */
package com.example.light_wings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.light_wings.R;
import com.google.android.material.navigation.NavigationView;

public final class ActivityMainBinding implements ViewBinding {
    public final AppBarMainBinding appBarMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;
    /**
     * Same object as drawerLayout, because bind passes the cast root for both.
     */
    private final DrawerLayout rootView;

    private ActivityMainBinding(DrawerLayout rootView, AppBarMainBinding appBarMain, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.appBarMain = appBarMain;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public DrawerLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can take layout params from it, and attaching
        // is done by hand below. So parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        View appBarMain = ViewBindings.findChildViewById(rootView, R.id.app_bar_main);
        if (appBarMain != null) {
            // The app bar is bound before nav_view is checked, so a view missing inside the app
            // bar is reported by AppBarMainBinding.bind first.
            AppBarMainBinding binding = AppBarMainBinding.bind(appBarMain);
            // Throws ClassCastException if the layout's root is not a DrawerLayout.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            NavigationView navView = ViewBindings.findChildViewById(rootView, R.id.nav_view);
            if (navView != null) {
                return new ActivityMainBinding(drawerLayout, binding, drawerLayout, navView);
            }
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.nav_view));
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.app_bar_main));
    }
}
