/*
 * Concrete binding for activity_edit_language, with no variables and no observable fields. A
 * static table gives each view id a slot index from 1 to 14, and slot 0 holds the root ScrollView.
 * The public constructor has mapBindings fill a 15-slot array from the inflated tree. The private
 * constructor casts each slot to its view type and passes it to the parent. Because nothing is
 * bound, the dirty-flag methods only track whether a rebind is pending, and executeBindings just
 * clears that state.
 */
package com.torrino.pagaar.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.torrino.pagaar.R;

public class ActivityEditLanguageBindingImpl extends ActivityEditLanguageBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its index in the bindings array, which is how the private constructor
     * knows which slot holds which view.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Indices start at 1 because slot 0 is kept for the root view, which has no entry here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.editlanguageLayout, 1);
        sViewsWithIds.put(R.id.logoImage, 2);
        sViewsWithIds.put(R.id.select_language_text, 3);
        sViewsWithIds.put(R.id.employee_contact_details, 4);
        sViewsWithIds.put(R.id.hinglish_button, 5);
        sViewsWithIds.put(R.id.english_button, 6);
        sViewsWithIds.put(R.id.hindi_button, 7);
        sViewsWithIds.put(R.id.marathi_button, 8);
        sViewsWithIds.put(R.id.gujarati_button, 9);
        sViewsWithIds.put(R.id.punjabi_button, 10);
        sViewsWithIds.put(R.id.bengali_button, 11);
        sViewsWithIds.put(R.id.tamil_button, 12);
        sViewsWithIds.put(R.id.telugu_button, 13);
        sViewsWithIds.put(R.id.kannada_button, 14);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityEditLanguageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the root slot plus the 14 ids registered above; the array must be large enough for
        // the highest index, 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityEditLanguageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields. Each cast must match the view type in the layout, or
        // construction throws ClassCastException, e.g. slot 11 must be the Button for
        // bengali_button.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[13]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the root's tag, and setRootTag then records this binding on the root so a later
        // bind on the same view can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, which runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough since there are no variables; any nonzero value means a
                // rebind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock as the writers, so a flag set on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, clearing the flags is the whole rebind; afterwards
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
