/*
 * Holds typed references to the views of the NOTAM screen layout. inflate creates the layout and
 * hands its root to bind. bind looks up each required child by ID and either returns a binding
 * holding all of them or throws an exception that names the missing view. getRoot returns the
 * LinearLayout root.
 */
package com.example.light_wings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.light_wings.R;

/**
 * Binding for fragment_notam: a LinearLayout root with the ICAO field, the two fetch buttons, the
 * progress bar, the status text and the NOTAM list.
 */
public final class FragmentNotamBinding implements ViewBinding {
    public final Button fetchEdvkRadiusButton;
    public final Button fetchNotamButton;
    public final EditText icaoEditText;
    public final ProgressBar loadingProgressBar;
    public final RecyclerView notamRecyclerView;
    private final LinearLayout rootView;
    public final TextView statusTextView;

    /**
     * The constructor is private, so instances come only from bind, and every field is therefore
     * non-null.
     */
    private FragmentNotamBinding(LinearLayout rootView, Button fetchEdvkRadiusButton, Button fetchNotamButton, EditText icaoEditText, ProgressBar loadingProgressBar, RecyclerView notamRecyclerView, TextView statusTextView) {
        this.rootView = rootView;
        this.fetchEdvkRadiusButton = fetchEdvkRadiusButton;
        this.fetchNotamButton = fetchNotamButton;
        this.icaoEditText = icaoEditText;
        this.loadingProgressBar = loadingProgressBar;
        this.notamRecyclerView = notamRecyclerView;
        this.statusTextView = statusTextView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static FragmentNotamBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root takes no layout parameters
        // from a parent.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, then adds the root itself. If attachToParent is true, parent
     * must be non-null.
     */
    public static FragmentNotamBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false still lets the root get layout parameters
        // from parent, without adding the root to it yet.
        View root = inflater.inflate(R.layout.fragment_notam, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Views are looked up in order, fetchEdvkRadiusButton first and statusTextView last, and the
     * exception names the first one missing.
     */
    public static FragmentNotamBinding bind(View rootView) {
        // id is preset to the first lookup because a miss there skips every else branch below and
        // reaches the throw with no other assignment.
        int id = R.id.fetchEdvkRadiusButton;
        // findChildViewById searches the children of rootView and returns null when no view has
        // the ID.
        Button fetchEdvkRadiusButton = ViewBindings.findChildViewById(rootView, R.id.fetchEdvkRadiusButton);
        if (fetchEdvkRadiusButton != null) {
            Button fetchNotamButton = ViewBindings.findChildViewById(rootView, R.id.fetchNotamButton);
            if (fetchNotamButton != null) {
                EditText icaoEditText = ViewBindings.findChildViewById(rootView, R.id.icaoEditText);
                if (icaoEditText != null) {
                    ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, R.id.loadingProgressBar);
                    if (loadingProgressBar != null) {
                        RecyclerView notamRecyclerView = ViewBindings.findChildViewById(rootView, R.id.notamRecyclerView);
                        if (notamRecyclerView != null) {
                            TextView statusTextView = ViewBindings.findChildViewById(rootView, R.id.statusTextView);
                            if (statusTextView != null) {
                                // The cast requires the layout root to be a LinearLayout; any
                                // other root type fails here with a ClassCastException.
                                return new FragmentNotamBinding((LinearLayout) rootView, fetchEdvkRadiusButton, fetchNotamButton, icaoEditText, loadingProgressBar, notamRecyclerView, statusTextView);
                            }
                            id = R.id.statusTextView;
                        } else {
                            id = R.id.notamRecyclerView;
                        }
                    } else {
                        id = R.id.loadingProgressBar;
                    }
                } else {
                    id = R.id.icaoEditText;
                }
            } else {
                id = R.id.fetchNotamButton;
            }
        }
        // getResourceName turns the numeric ID into its full name for the message, e.g.
        // com.example.light_wings:id/statusTextView.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
