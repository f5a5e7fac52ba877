/*
 * Holds the views of the activity_edit_language layout for data binding: one final, non-null field
 * for each view with an id, all set once by the constructor that a concrete subclass calls. The
 * static factories either inflate the layout or attach to a view that is already inflated. Each
 * overload without a component argument passes DataBindingUtil's default component to the
 * deprecated overload that takes one. Those overloads then hand the layout id to ViewDataBinding,
 * which builds the concrete binding for that layout. No variables or observable data are declared,
 * so callers use the binding only to reach the views without findViewById.
 */
package com.torrino.pagaar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torrino.pagaar.R;

public abstract class ActivityEditLanguageBinding extends ViewDataBinding {
  @NonNull
  public final Button bengaliButton;

  @NonNull
  public final ConstraintLayout editlanguageLayout;

  @NonNull
  public final RelativeLayout employeeContactDetails;

  @NonNull
  public final Button englishButton;

  @NonNull
  public final Button gujaratiButton;

  @NonNull
  public final Button hindiButton;

  @NonNull
  public final Button hinglishButton;

  @NonNull
  public final Button kannadaButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final Button marathiButton;

  @NonNull
  public final Button punjabiButton;

  @NonNull
  public final TextView selectLanguageText;

  @NonNull
  public final Button tamilButton;

  @NonNull
  public final Button teluguButton;

  /**
   * Views arrive already resolved and cast by the subclass, in the order of this parameter list.
   * _localFieldCount is the number of observable fields the base class tracks for this layout.
   */
  protected ActivityEditLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button bengaliButton, ConstraintLayout editlanguageLayout,
      RelativeLayout employeeContactDetails, Button englishButton, Button gujaratiButton,
      Button hindiButton, Button hinglishButton, Button kannadaButton, ImageView logoImage,
      Button marathiButton, Button punjabiButton, TextView selectLanguageText, Button tamilButton,
      Button teluguButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bengaliButton = bengaliButton;
    this.editlanguageLayout = editlanguageLayout;
    this.employeeContactDetails = employeeContactDetails;
    this.englishButton = englishButton;
    this.gujaratiButton = gujaratiButton;
    this.hindiButton = hindiButton;
    this.hinglishButton = hinglishButton;
    this.kannadaButton = kannadaButton;
    this.logoImage = logoImage;
    this.marathiButton = marathiButton;
    this.punjabiButton = punjabiButton;
    this.selectLanguageText = selectLanguageText;
    this.tamilButton = tamilButton;
    this.teluguButton = teluguButton;
  }

  @NonNull
  public static ActivityEditLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and the caller
    // must attach it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached hierarchy whose root is the
    // returned binding's root.
    return ViewDataBinding.<ActivityEditLanguageBinding>inflateInternal(inflater, R.layout.activity_edit_language, null, false, component);
  }

  @NonNull
  public static ActivityEditLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a non-null root and attachToRoot true, the inflated views are added to root; with
    // false, root only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEditLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityEditLanguageBinding>inflateInternal(inflater, R.layout.activity_edit_language, root, attachToRoot, component);
  }

  /**
   * Does not inflate anything: it wraps a view that was already inflated from
   * activity_edit_language.
   */
  public static ActivityEditLanguageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEditLanguageBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is passed along so the view can be matched to the binding built for this
    // layout before the result is cast.
    return (ActivityEditLanguageBinding)bind(component, view, R.layout.activity_edit_language);
  }
}
