/*
 * Binds the fragment_blockzeit layout, under a ConstraintLayout root, to fifteen typed fields:
 * nine TextViews, two EditTexts, three Buttons and one Guideline. inflate builds the tree from the
 * layout resource and hands it to bind. bind looks the views up one at a time in a fixed order and
 * builds the holder only when all are present. The first absent view ends the lookup with a
 * NullPointerException carrying its resource name, and the views after it are not checked.
 */
package com.example.light_wings.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.light_wings.R;

public final class FragmentBlockzeitBinding implements ViewBinding {
    public final TextView blockzeitLabel;
    public final TextView dateTextView;
    public final TextView elapsedTimeTextView;
    public final EditText endCounterEditText;
    /**
     * The guideline is bound like the visible views, so removing it from the layout makes bind
     * fail even though it draws nothing.
     */
    public final Guideline guidelineVerticalTimes;
    public final TextView hobbsEndeLabel;
    public final TextView hobbsStartLabel;
    public final TextView landingTimeTextView;
    public final TextView landingsCountTextView;
    public final Button okayButton;
    public final TextView pressureTextView;
    /**
     * Kept private and exposed only through getRoot. It is typed as ConstraintLayout because bind
     * casts the root to that type.
     */
    private final ConstraintLayout rootView;
    public final EditText startCounterEditText;
    public final TextView startTimeTextView;
    public final Button swapaddButton;
    public final Button togglePressureButton;

    /**
     * Called only from bind, after every lookup has returned non-null, so none of the public
     * fields of a constructed holder is null.
     */
    private FragmentBlockzeitBinding(ConstraintLayout rootView, TextView blockzeitLabel, TextView dateTextView, TextView elapsedTimeTextView, EditText endCounterEditText, Guideline guidelineVerticalTimes, TextView hobbsEndeLabel, TextView hobbsStartLabel, TextView landingTimeTextView, TextView landingsCountTextView, Button okayButton, TextView pressureTextView, EditText startCounterEditText, TextView startTimeTextView, Button swapaddButton, Button togglePressureButton) {
        this.rootView = rootView;
        this.blockzeitLabel = blockzeitLabel;
        this.dateTextView = dateTextView;
        this.elapsedTimeTextView = elapsedTimeTextView;
        this.endCounterEditText = endCounterEditText;
        this.guidelineVerticalTimes = guidelineVerticalTimes;
        this.hobbsEndeLabel = hobbsEndeLabel;
        this.hobbsStartLabel = hobbsStartLabel;
        this.landingTimeTextView = landingTimeTextView;
        this.landingsCountTextView = landingsCountTextView;
        this.okayButton = okayButton;
        this.pressureTextView = pressureTextView;
        this.startCounterEditText = startCounterEditText;
        this.startTimeTextView = startTimeTextView;
        this.swapaddButton = swapaddButton;
        this.togglePressureButton = togglePressureButton;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Form with no parent: the root takes no layout params from a parent and is not attached
     * anywhere.
     */
    public static FragmentBlockzeitBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentBlockzeitBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater give the root layout params from the parent
        // without attaching it. The addView call below does the attaching and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_blockzeit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentBlockzeitBinding bind(View rootView) {
        // Preset to the first view's id because the outer if has no else branch. Each nested else
        // below overwrites it with the id of the view just found absent.
        int id = R.id.blockzeitLabel;
        TextView blockzeitLabel = ViewBindings.findChildViewById(rootView, R.id.blockzeitLabel);
        if (blockzeitLabel != null) {
            TextView dateTextView = ViewBindings.findChildViewById(rootView, R.id.dateTextView);
            if (dateTextView != null) {
                TextView elapsedTimeTextView = ViewBindings.findChildViewById(rootView, R.id.elapsedTimeTextView);
                if (elapsedTimeTextView != null) {
                    EditText endCounterEditText = ViewBindings.findChildViewById(rootView, R.id.endCounterEditText);
                    if (endCounterEditText != null) {
                        // The guideline's resource name differs from its field name, so a missing
                        // guideline is reported as guideline_vertical_times.
                        Guideline guidelineVerticalTimes = ViewBindings.findChildViewById(rootView, R.id.guideline_vertical_times);
                        if (guidelineVerticalTimes != null) {
                            TextView hobbsEndeLabel = ViewBindings.findChildViewById(rootView, R.id.hobbsEndeLabel);
                            if (hobbsEndeLabel != null) {
                                TextView hobbsStartLabel = ViewBindings.findChildViewById(rootView, R.id.hobbsStartLabel);
                                if (hobbsStartLabel != null) {
                                    TextView landingTimeTextView = ViewBindings.findChildViewById(rootView, R.id.landingTimeTextView);
                                    if (landingTimeTextView != null) {
                                        TextView landingsCountTextView = ViewBindings.findChildViewById(rootView, R.id.landingsCountTextView);
                                        if (landingsCountTextView != null) {
                                            Button okayButton = ViewBindings.findChildViewById(rootView, R.id.okayButton);
                                            if (okayButton != null) {
                                                TextView pressureTextView = ViewBindings.findChildViewById(rootView, R.id.pressureTextView);
                                                if (pressureTextView != null) {
                                                    EditText startCounterEditText = ViewBindings.findChildViewById(rootView, R.id.startCounterEditText);
                                                    if (startCounterEditText != null) {
                                                        TextView startTimeTextView = ViewBindings.findChildViewById(rootView, R.id.startTimeTextView);
                                                        if (startTimeTextView != null) {
                                                            Button swapaddButton = ViewBindings.findChildViewById(rootView, R.id.swapaddButton);
                                                            if (swapaddButton != null) {
                                                                Button togglePressureButton = ViewBindings.findChildViewById(rootView, R.id.togglePressureButton);
                                                                if (togglePressureButton != null) {
                                                                    // Reached only when all fifteen lookups succeed. A
                                                                    // root that is not a ConstraintLayout throws
                                                                    // ClassCastException here.
                                                                    return new FragmentBlockzeitBinding((ConstraintLayout) rootView, blockzeitLabel, dateTextView, elapsedTimeTextView, endCounterEditText, guidelineVerticalTimes, hobbsEndeLabel, hobbsStartLabel, landingTimeTextView, landingsCountTextView, okayButton, pressureTextView, startCounterEditText, startTimeTextView, swapaddButton, togglePressureButton);
                                                                }
                                                                // Each else-assignment names the view whose lookup
                                                                // in the matching if failed. togglePressureButton is
                                                                // the last view checked, so it is reported only when
                                                                // every earlier view was found.
                                                                id = R.id.togglePressureButton;
                                                            } else {
                                                                id = R.id.swapaddButton;
                                                            }
                                                        } else {
                                                            id = R.id.startTimeTextView;
                                                        }
                                                    } else {
                                                        id = R.id.startCounterEditText;
                                                    }
                                                } else {
                                                    id = R.id.pressureTextView;
                                                }
                                            } else {
                                                id = R.id.okayButton;
                                            }
                                        } else {
                                            id = R.id.landingsCountTextView;
                                        }
                                    } else {
                                        id = R.id.landingTimeTextView;
                                    }
                                } else {
                                    id = R.id.hobbsStartLabel;
                                }
                            } else {
                                id = R.id.hobbsEndeLabel;
                            }
                        } else {
                            id = R.id.guideline_vertical_times;
                        }
                    } else {
                        id = R.id.endCounterEditText;
                    }
                } else {
                    // Example: blockzeitLabel and dateTextView are found but elapsedTimeTextView
                    // is absent. This branch sets id, control falls past the enclosing else
                    // branches to the throw, and no view after it is looked up.
                    id = R.id.elapsedTimeTextView;
                }
            } else {
                id = R.id.dateTextView;
            }
        }
        // getResourceName turns the stored id into its full resource name for the message.
        // Throwing here instead of returning means callers never get a partly bound holder.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
