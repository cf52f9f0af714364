/*
 * Gives typed access to the views of one inflated layout, so callers reach the label, prefix,
 * value input, separator, tooltip, content container and show/hide button without repeated
 * lookups. inflate builds the view tree and passes its root to bind, which resolves all seven
 * child IDs and creates the holder; bind can also be called directly on a view inflated elsewhere.
 * bind casts the root, so it must be a ConstraintLayout.
 */
package net.tornerel.design.widget.kahongguhit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import net.tornerel.design.widget.kahongguhit.R;

/**
 * View binding for the kahongguhitedittext_layout layout, holding direct references
 * to the views that have IDs in it.
 */
public final class KahongguhitedittextLayoutBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as the layout's top-level view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout ketContent;

  @NonNull
  public final AppCompatTextView ketLabel;

  @NonNull
  public final AppCompatTextView ketPrefix;

  @NonNull
  public final View ketSeparator;

  @NonNull
  public final AppCompatImageButton ketShowHidePassword;

  @NonNull
  public final AppCompatTextView ketTooltip;

  @NonNull
  public final AppCompatEditText ketValue;

  private KahongguhitedittextLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout ketContent, @NonNull AppCompatTextView ketLabel,
      @NonNull AppCompatTextView ketPrefix, @NonNull View ketSeparator,
      @NonNull AppCompatImageButton ketShowHidePassword, @NonNull AppCompatTextView ketTooltip,
      @NonNull AppCompatEditText ketValue) {
    this.rootView = rootView;
    this.ketContent = ketContent;
    this.ketLabel = ketLabel;
    this.ketPrefix = ketPrefix;
    this.ketSeparator = ketSeparator;
    this.ketShowHidePassword = ketShowHidePassword;
    this.ketTooltip = ketTooltip;
    this.ketValue = ketValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KahongguhitedittextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KahongguhitedittextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root rather than the parent, so bind
    // receives the right view; when attachToParent is true, parent must be non-null for the
    // addView below.
    View root = inflater.inflate(R.layout.kahongguhitedittext_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KahongguhitedittextLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing ends the lookup with an error.
    int id;
    // A break jumps past the return to the error code with id still set to the lookup that failed;
    // for example, if ketPrefix is absent, id holds R.id.ketPrefix and the message names it.
    missingId: {
      id = R.id.ketContent;
      LinearLayout ketContent = rootView.findViewById(id);
      if (ketContent == null) {
        break missingId;
      }

      id = R.id.ketLabel;
      AppCompatTextView ketLabel = rootView.findViewById(id);
      if (ketLabel == null) {
        break missingId;
      }

      id = R.id.ketPrefix;
      AppCompatTextView ketPrefix = rootView.findViewById(id);
      if (ketPrefix == null) {
        break missingId;
      }

      id = R.id.ketSeparator;
      View ketSeparator = rootView.findViewById(id);
      if (ketSeparator == null) {
        break missingId;
      }

      id = R.id.ketShowHidePassword;
      AppCompatImageButton ketShowHidePassword = rootView.findViewById(id);
      if (ketShowHidePassword == null) {
        break missingId;
      }

      id = R.id.ketTooltip;
      AppCompatTextView ketTooltip = rootView.findViewById(id);
      if (ketTooltip == null) {
        break missingId;
      }

      id = R.id.ketValue;
      AppCompatEditText ketValue = rootView.findViewById(id);
      if (ketValue == null) {
        break missingId;
      }

      // Only reached when all seven views were found.
      return new KahongguhitedittextLayoutBinding((ConstraintLayout) rootView, ketContent, ketLabel,
          ketPrefix, ketSeparator, ketShowHidePassword, ketTooltip, ketValue);
    }
    // getResourceName gives the full package:type/entry name, which makes the missing ID readable
    // in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
