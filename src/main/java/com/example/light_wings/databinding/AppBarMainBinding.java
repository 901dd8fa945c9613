/*
 * Binds the app_bar_main layout, under a CoordinatorLayout root, to typed fields for three
 * floating action buttons and a toolbar. inflate builds the tree and delegates to bind. bind looks
 * the views up in a fixed order and throws a NullPointerException naming the first one that is
 * absent. ActivityMainBinding reuses bind for the app bar nested in its own layout.
 */
package com.example.light_wings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.light_wings.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class AppBarMainBinding implements ViewBinding {
    public final FloatingActionButton fab;
    public final FloatingActionButton fab2;
    public final FloatingActionButton fab3;
    private final CoordinatorLayout rootView;
    public final Toolbar toolbar;

    private AppBarMainBinding(CoordinatorLayout rootView, FloatingActionButton fab, FloatingActionButton fab2, FloatingActionButton fab3, Toolbar toolbar) {
        this.rootView = rootView;
        this.fab = fab;
        this.fab2 = fab2;
        this.fab3 = fab3;
        this.toolbar = toolbar;
    }

    @Override // androidx.viewbinding.ViewBinding
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    public static AppBarMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppBarMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is deferred to the addView call below, so with attachToParent true the parent
        // must not be null.
        View root = inflater.inflate(R.layout.app_bar_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AppBarMainBinding bind(View rootView) {
        // Preset to fab because no branch reassigns it when the first lookup fails. Each later
        // miss overwrites it with the id of the absent view, so only the first missing view in the
        // order fab, fab2, fab3, toolbar is reported.
        int id = R.id.fab;
        FloatingActionButton fab = ViewBindings.findChildViewById(rootView, R.id.fab);
        if (fab != null) {
            FloatingActionButton fab2 = ViewBindings.findChildViewById(rootView, R.id.fab2);
            if (fab2 != null) {
                FloatingActionButton fab3 = ViewBindings.findChildViewById(rootView, R.id.fab3);
                if (fab3 != null) {
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                    if (toolbar != null) {
                        // Reached only when all four lookups succeed. A root that is not a
                        // CoordinatorLayout throws ClassCastException here.
                        return new AppBarMainBinding((CoordinatorLayout) rootView, fab, fab2, fab3, toolbar);
                    }
                    id = R.id.toolbar;
                } else {
                    id = R.id.fab3;
                }
            } else {
                id = R.id.fab2;
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
