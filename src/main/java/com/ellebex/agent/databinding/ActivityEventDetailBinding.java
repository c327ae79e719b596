/*
 * Holds typed references to the views of the activity_event_detail layout so callers can reach
 * them without their own lookups. Either inflate overload builds the view tree and hands its root
 * to bind. bind can also be called directly on a tree inflated elsewhere. It finds each required
 * view by id under that root and passes them all to the private constructor. A binding exists only
 * once every listed view was found, so each public field is non-null for its lifetime; a missing
 * view makes bind throw a NullPointerException naming the first absent id.
 */
package com.ellebex.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ellebex.agent.R;

/**
 * Instances are immutable: every field is final and set once by the constructor, which only bind
 * calls.
 */
public final class ActivityEventDetailBinding implements ViewBinding {
  /**
   * Top of the inflated tree; it is the same object that bind casts and stores in eventDetailRoot,
   * and it is what getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView eventDetailAmount;

  @NonNull
  public final ImageButton eventDetailCopyTrxBtn;

  @NonNull
  public final TextView eventDetailCreatedAt;

  @NonNull
  public final TextView eventDetailDevice;

  @NonNull
  public final TextView eventDetailError;

  @NonNull
  public final MaterialCardView eventDetailErrorContainer;

  @NonNull
  public final ImageView eventDetailIcon;

  @NonNull
  public final TextView eventDetailMessage;

  @NonNull
  public final TextView eventDetailPaymentMethod;

  @NonNull
  public final TextView eventDetailReceivedAt;

  @NonNull
  public final TextView eventDetailReference;

  @NonNull
  public final View eventDetailReferenceDivider;

  @NonNull
  public final LinearLayout eventDetailReferenceRow;

  @NonNull
  public final TextView eventDetailRetries;

  @NonNull
  public final LinearLayout eventDetailRetriesRow;

  @NonNull
  public final MaterialButton eventDetailRetryBtn;

  /**
   * Same object as rootView, obtained by a cast rather than an id lookup, so it is always present
   * when bind succeeds.
   */
  @NonNull
  public final LinearLayout eventDetailRoot;

  @NonNull
  public final TextView eventDetailSender;

  @NonNull
  public final TextView eventDetailServerStatus;

  @NonNull
  public final View eventDetailServerStatusDivider;

  @NonNull
  public final LinearLayout eventDetailServerStatusRow;

  @NonNull
  public final TextView eventDetailStatus;

  @NonNull
  public final TextView eventDetailTitle;

  @NonNull
  public final MaterialToolbar eventDetailToolbar;

  @NonNull
  public final TextView eventDetailTrxId;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the order must match the call in bind exactly, because many parameters share the
   * TextView type and a swap would still compile.
   */
  private ActivityEventDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView eventDetailAmount, @NonNull ImageButton eventDetailCopyTrxBtn,
      @NonNull TextView eventDetailCreatedAt, @NonNull TextView eventDetailDevice,
      @NonNull TextView eventDetailError, @NonNull MaterialCardView eventDetailErrorContainer,
      @NonNull ImageView eventDetailIcon, @NonNull TextView eventDetailMessage,
      @NonNull TextView eventDetailPaymentMethod, @NonNull TextView eventDetailReceivedAt,
      @NonNull TextView eventDetailReference, @NonNull View eventDetailReferenceDivider,
      @NonNull LinearLayout eventDetailReferenceRow, @NonNull TextView eventDetailRetries,
      @NonNull LinearLayout eventDetailRetriesRow, @NonNull MaterialButton eventDetailRetryBtn,
      @NonNull LinearLayout eventDetailRoot, @NonNull TextView eventDetailSender,
      @NonNull TextView eventDetailServerStatus, @NonNull View eventDetailServerStatusDivider,
      @NonNull LinearLayout eventDetailServerStatusRow, @NonNull TextView eventDetailStatus,
      @NonNull TextView eventDetailTitle, @NonNull MaterialToolbar eventDetailToolbar,
      @NonNull TextView eventDetailTrxId) {
    this.rootView = rootView;
    this.eventDetailAmount = eventDetailAmount;
    this.eventDetailCopyTrxBtn = eventDetailCopyTrxBtn;
    this.eventDetailCreatedAt = eventDetailCreatedAt;
    this.eventDetailDevice = eventDetailDevice;
    this.eventDetailError = eventDetailError;
    this.eventDetailErrorContainer = eventDetailErrorContainer;
    this.eventDetailIcon = eventDetailIcon;
    this.eventDetailMessage = eventDetailMessage;
    this.eventDetailPaymentMethod = eventDetailPaymentMethod;
    this.eventDetailReceivedAt = eventDetailReceivedAt;
    this.eventDetailReference = eventDetailReference;
    this.eventDetailReferenceDivider = eventDetailReferenceDivider;
    this.eventDetailReferenceRow = eventDetailReferenceRow;
    this.eventDetailRetries = eventDetailRetries;
    this.eventDetailRetriesRow = eventDetailRetriesRow;
    this.eventDetailRetryBtn = eventDetailRetryBtn;
    this.eventDetailRoot = eventDetailRoot;
    this.eventDetailSender = eventDetailSender;
    this.eventDetailServerStatus = eventDetailServerStatus;
    this.eventDetailServerStatusDivider = eventDetailServerStatusDivider;
    this.eventDetailServerStatusRow = eventDetailServerStatusRow;
    this.eventDetailStatus = eventDetailStatus;
    this.eventDetailTitle = eventDetailTitle;
    this.eventDetailToolbar = eventDetailToolbar;
    this.eventDetailTrxId = eventDetailTrxId;
  }

  /**
   * Returns the top LinearLayout of the tree, the view to place on screen; no new lookup is done.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes have no container to build LayoutParams from, and
   * the result is never attached.
   */
  @NonNull
  public static ActivityEventDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asked to attach. parent is still
    // passed so the inflater builds LayoutParams that fit it. Attaching is done below by addView
    // so that bind receives the layout's own root rather than parent.
    View root = inflater.inflate(R.layout.activity_event_detail, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so when a check breaks out of this labeled
    // block, id names the first view that was not found and the code after the block reports it;
    // reaching the return means every view was present.
    missingId: {
      id = R.id.event_detail_amount;
      // findChildViewById searches the views under rootView and returns a result already typed; if
      // the layout gives this id to a view of another class, the assignment fails with
      // ClassCastException instead of yielding null.
      TextView eventDetailAmount = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailAmount == null) {
        break missingId;
      }

      id = R.id.event_detail_copy_trx_btn;
      ImageButton eventDetailCopyTrxBtn = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailCopyTrxBtn == null) {
        break missingId;
      }

      id = R.id.event_detail_created_at;
      TextView eventDetailCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailCreatedAt == null) {
        break missingId;
      }

      id = R.id.event_detail_device;
      TextView eventDetailDevice = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailDevice == null) {
        break missingId;
      }

      id = R.id.event_detail_error;
      TextView eventDetailError = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailError == null) {
        break missingId;
      }

      // Example: if the layout lacks event_detail_error_container, the five lookups above succeed
      // and this one returns null. The break leaves id equal to R.id.event_detail_error_container,
      // which the error message then names, and later ids are never searched.
      id = R.id.event_detail_error_container;
      MaterialCardView eventDetailErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailErrorContainer == null) {
        break missingId;
      }

      id = R.id.event_detail_icon;
      ImageView eventDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailIcon == null) {
        break missingId;
      }

      id = R.id.event_detail_message;
      TextView eventDetailMessage = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailMessage == null) {
        break missingId;
      }

      id = R.id.event_detail_payment_method;
      TextView eventDetailPaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailPaymentMethod == null) {
        break missingId;
      }

      id = R.id.event_detail_received_at;
      TextView eventDetailReceivedAt = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailReceivedAt == null) {
        break missingId;
      }

      id = R.id.event_detail_reference;
      TextView eventDetailReference = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailReference == null) {
        break missingId;
      }

      id = R.id.event_detail_reference_divider;
      View eventDetailReferenceDivider = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailReferenceDivider == null) {
        break missingId;
      }

      id = R.id.event_detail_reference_row;
      LinearLayout eventDetailReferenceRow = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailReferenceRow == null) {
        break missingId;
      }

      id = R.id.event_detail_retries;
      TextView eventDetailRetries = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailRetries == null) {
        break missingId;
      }

      id = R.id.event_detail_retries_row;
      LinearLayout eventDetailRetriesRow = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailRetriesRow == null) {
        break missingId;
      }

      id = R.id.event_detail_retry_btn;
      MaterialButton eventDetailRetryBtn = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailRetryBtn == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a LinearLayout throws
      // ClassCastException instead of the missing-view error; because the cast sits between
      // lookups, that only happens after the earlier lookups succeed.
      LinearLayout eventDetailRoot = (LinearLayout) rootView;

      id = R.id.event_detail_sender;
      TextView eventDetailSender = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailSender == null) {
        break missingId;
      }

      id = R.id.event_detail_server_status;
      TextView eventDetailServerStatus = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailServerStatus == null) {
        break missingId;
      }

      id = R.id.event_detail_server_status_divider;
      View eventDetailServerStatusDivider = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailServerStatusDivider == null) {
        break missingId;
      }

      id = R.id.event_detail_server_status_row;
      LinearLayout eventDetailServerStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailServerStatusRow == null) {
        break missingId;
      }

      id = R.id.event_detail_status;
      TextView eventDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailStatus == null) {
        break missingId;
      }

      id = R.id.event_detail_title;
      TextView eventDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailTitle == null) {
        break missingId;
      }

      id = R.id.event_detail_toolbar;
      MaterialToolbar eventDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailToolbar == null) {
        break missingId;
      }

      id = R.id.event_detail_trx_id;
      TextView eventDetailTrxId = ViewBindings.findChildViewById(rootView, id);
      if (eventDetailTrxId == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; rootView is passed both as the root
      // and as eventDetailRoot.
      return new ActivityEventDetailBinding((LinearLayout) rootView, eventDetailAmount,
          eventDetailCopyTrxBtn, eventDetailCreatedAt, eventDetailDevice, eventDetailError,
          eventDetailErrorContainer, eventDetailIcon, eventDetailMessage, eventDetailPaymentMethod,
          eventDetailReceivedAt, eventDetailReference, eventDetailReferenceDivider,
          eventDetailReferenceRow, eventDetailRetries, eventDetailRetriesRow, eventDetailRetryBtn,
          eventDetailRoot, eventDetailSender, eventDetailServerStatus, eventDetailServerStatusDivider,
          eventDetailServerStatusRow, eventDetailStatus, eventDetailTitle, eventDetailToolbar,
          eventDetailTrxId);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name so the message identifies the view, and it throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown rather than returned as null, so bind and both inflate overloads never
    // hand back a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
