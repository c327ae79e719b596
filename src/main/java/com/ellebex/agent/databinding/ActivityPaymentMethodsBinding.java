/*
 * Gives typed access to the views of the activity_payment_methods layout. Both inflate overloads
 * inflate that layout and pass its root to bind. bind looks up four child views by id and casts
 * the root itself to LinearLayout. It builds the binding only when every lookup succeeds;
 * otherwise it throws a NullPointerException naming the first missing id.
 */
package com.ellebex.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.ellebex.agent.R;

public final class ActivityPaymentMethodsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout paymentMethodsContainer;

  @NonNull
  public final TextView paymentMethodsEmptyText;

  @NonNull
  public final MaterialButton paymentMethodsRefreshBtn;

  /**
   * Same object as rootView; bind obtains it by casting the root, not by an id search.
   */
  @NonNull
  public final LinearLayout paymentMethodsRoot;

  @NonNull
  public final TextView paymentMethodsSummary;

  @NonNull
  public final MaterialToolbar paymentMethodsToolbar;

  /**
   * Only bind calls this, after checking each view, so every field is non-null; parameters of the
   * same type must stay in this order because a swap would still compile.
   */
  private ActivityPaymentMethodsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout paymentMethodsContainer, @NonNull TextView paymentMethodsEmptyText,
      @NonNull MaterialButton paymentMethodsRefreshBtn, @NonNull LinearLayout paymentMethodsRoot,
      @NonNull TextView paymentMethodsSummary, @NonNull MaterialToolbar paymentMethodsToolbar) {
    this.rootView = rootView;
    this.paymentMethodsContainer = paymentMethodsContainer;
    this.paymentMethodsEmptyText = paymentMethodsEmptyText;
    this.paymentMethodsRefreshBtn = paymentMethodsRefreshBtn;
    this.paymentMethodsRoot = paymentMethodsRoot;
    this.paymentMethodsSummary = paymentMethodsSummary;
    this.paymentMethodsToolbar = paymentMethodsToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build LayoutParams; attaching is left to addView below so
    // that the layout's own root reaches bind, and parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_payment_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentMethodsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each search, so a break leaves it holding the first absent id. For
    // example, if payment_methods_summary is missing, the container, empty text and refresh button
    // are found and the root is cast. The break then reports payment_methods_summary, and the
    // toolbar is never searched.
    missingId: {
      id = R.id.payment_methods_container;
      LinearLayout paymentMethodsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsContainer == null) {
        break missingId;
      }

      id = R.id.payment_methods_empty_text;
      TextView paymentMethodsEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsEmptyText == null) {
        break missingId;
      }

      id = R.id.payment_methods_refresh_btn;
      MaterialButton paymentMethodsRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsRefreshBtn == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after the first
      // three lookups.
      LinearLayout paymentMethodsRoot = (LinearLayout) rootView;

      id = R.id.payment_methods_summary;
      TextView paymentMethodsSummary = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsSummary == null) {
        break missingId;
      }

      id = R.id.payment_methods_toolbar;
      MaterialToolbar paymentMethodsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsToolbar == null) {
        break missingId;
      }

      return new ActivityPaymentMethodsBinding((LinearLayout) rootView, paymentMethodsContainer,
          paymentMethodsEmptyText, paymentMethodsRefreshBtn, paymentMethodsRoot, paymentMethodsSummary,
          paymentMethodsToolbar);
    }
    // Reached only by a break; the resource name makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
