/*
 * Gives typed, non-null references to every view in the activity_main layout, so callers reach the
 * drawer, the setup form, the status dashboard and the filter chips without repeated lookups. Both
 * inflate methods build the view tree from R.layout.activity_main and pass its root to bind. bind
 * looks up each required id in a fixed order and constructs the binding only once all of them are
 * found. The first absent id stops the lookups and raises a NullPointerException naming that
 * resource, so a partly filled binding is never returned. The root must be a DrawerLayout; getRoot
 * returns it, and the drawerLayout field holds the same object.
 */
package com.ellebex.agent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ellebex.agent.R;

/**
 * Instances come only from bind because the constructor is private, so every public field is
 * assigned once and stays final. Holding a binding keeps the whole view tree reachable for as long
 * as the holder keeps the binding.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Private root reference returned by getRoot. bind passes the same cast root object here and as
   * drawerLayout, so the two always refer to one view.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ScrollView dashboardScroll;

  @NonNull
  public final MaterialToolbar dashboardToolbar;

  /**
   * Public alias of the root. bind does not look this up by id but casts the root itself, so no
   * separate drawer id is checked for it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final Chip filterAll;

  @NonNull
  public final Chip filterMonth;

  @NonNull
  public final Chip filterToday;

  @NonNull
  public final Chip filterWeek;

  @NonNull
  public final LinearLayout mainContent;

  @NonNull
  public final TextView navigationCopyrightText;

  @NonNull
  public final LinearLayout navigationDrawer;

  @NonNull
  public final LinearLayout navigationFooter;

  @NonNull
  public final TextView navigationVersionText;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final TextInputEditText setupApiKeyInput;

  @NonNull
  public final TextInputLayout setupApiKeyLayout;

  @NonNull
  public final TextInputEditText setupBaseUrlInput;

  @NonNull
  public final TextInputLayout setupBaseUrlLayout;

  @NonNull
  public final MaterialButton setupCancelBtn;

  @NonNull
  public final TextInputEditText setupDeviceIdInput;

  @NonNull
  public final TextInputLayout setupDeviceIdLayout;

  @NonNull
  public final CircularProgressIndicator setupProgressBar;

  @NonNull
  public final MaterialButton setupSaveBtn;

  @NonNull
  public final LinearLayout setupScreen;

  @NonNull
  public final TextInputEditText setupSigningSecretInput;

  @NonNull
  public final TextInputLayout setupSigningSecretLayout;

  @NonNull
  public final TextView setupValidationText;

  @NonNull
  public final ChipGroup statsFilterGroup;

  @NonNull
  public final TextView statusApiKeyValue;

  @NonNull
  public final TextView statusBaseUrlValue;

  @NonNull
  public final MaterialButton statusConnectBtn;

  @NonNull
  public final LinearLayout statusConnectionBadge;

  /**
   * Declared as a plain View, so bind accepts any view class under this id. The other fields
   * require their declared class or a subclass of it.
   */
  @NonNull
  public final View statusConnectionDot;

  @NonNull
  public final TextView statusConnectionLabel;

  @NonNull
  public final ImageButton statusCopyApiKeyBtn;

  @NonNull
  public final ImageButton statusCopyDeviceBtn;

  @NonNull
  public final ImageButton statusCopyUrlBtn;

  @NonNull
  public final LinearLayout statusDashboardContent;

  @NonNull
  public final TextView statusDeviceIdValue;

  @NonNull
  public final TextView statusDeviceName;

  @NonNull
  public final ImageButton statusEditConfigBtn;

  @NonNull
  public final TextView statusEventsMetaText;

  @NonNull
  public final TextView statusFailedCountValue;

  @NonNull
  public final ImageButton statusFilterBtn;

  @NonNull
  public final TextView statusLastSuccessValue;

  @NonNull
  public final TextView statusLastSyncValue;

  @NonNull
  public final MaterialButton statusLoadMoreBtn;

  @NonNull
  public final LinearLayout statusLogContainer;

  @NonNull
  public final MaterialCardView statusLogEmpty;

  @NonNull
  public final MaterialButton statusMonitoringToggleBtn;

  @NonNull
  public final TextView statusMonitoringValue;

  @NonNull
  public final MaterialCardView statusNoCredentialsCard;

  @NonNull
  public final ImageButton statusOpenUrlBtn;

  @NonNull
  public final TextView statusQueuedCountValue;

  @NonNull
  public final MaterialButton statusRefreshBtn;

  @NonNull
  public final MaterialButton statusRetryBtn;

  @NonNull
  public final LinearLayout statusScreen;

  @NonNull
  public final TextView statusSuccessRateValue;

  @NonNull
  public final ImageButton statusToggleApiKeyBtn;

  /**
   * Stores each argument unchanged and performs no checks of its own. The non-null guarantee comes
   * entirely from bind checking every lookup before this call. Arguments are matched by position,
   * and many neighbours share a type. For example, the four Chip parameters filterAll,
   * filterMonth, filterToday and filterWeek could be swapped in the call without any compile
   * error, silently wiring the wrong chip to each field.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull ScrollView dashboardScroll,
      @NonNull MaterialToolbar dashboardToolbar, @NonNull DrawerLayout drawerLayout,
      @NonNull Chip filterAll, @NonNull Chip filterMonth, @NonNull Chip filterToday,
      @NonNull Chip filterWeek, @NonNull LinearLayout mainContent,
      @NonNull TextView navigationCopyrightText, @NonNull LinearLayout navigationDrawer,
      @NonNull LinearLayout navigationFooter, @NonNull TextView navigationVersionText,
      @NonNull NavigationView navigationView, @NonNull TextInputEditText setupApiKeyInput,
      @NonNull TextInputLayout setupApiKeyLayout, @NonNull TextInputEditText setupBaseUrlInput,
      @NonNull TextInputLayout setupBaseUrlLayout, @NonNull MaterialButton setupCancelBtn,
      @NonNull TextInputEditText setupDeviceIdInput, @NonNull TextInputLayout setupDeviceIdLayout,
      @NonNull CircularProgressIndicator setupProgressBar, @NonNull MaterialButton setupSaveBtn,
      @NonNull LinearLayout setupScreen, @NonNull TextInputEditText setupSigningSecretInput,
      @NonNull TextInputLayout setupSigningSecretLayout, @NonNull TextView setupValidationText,
      @NonNull ChipGroup statsFilterGroup, @NonNull TextView statusApiKeyValue,
      @NonNull TextView statusBaseUrlValue, @NonNull MaterialButton statusConnectBtn,
      @NonNull LinearLayout statusConnectionBadge, @NonNull View statusConnectionDot,
      @NonNull TextView statusConnectionLabel, @NonNull ImageButton statusCopyApiKeyBtn,
      @NonNull ImageButton statusCopyDeviceBtn, @NonNull ImageButton statusCopyUrlBtn,
      @NonNull LinearLayout statusDashboardContent, @NonNull TextView statusDeviceIdValue,
      @NonNull TextView statusDeviceName, @NonNull ImageButton statusEditConfigBtn,
      @NonNull TextView statusEventsMetaText, @NonNull TextView statusFailedCountValue,
      @NonNull ImageButton statusFilterBtn, @NonNull TextView statusLastSuccessValue,
      @NonNull TextView statusLastSyncValue, @NonNull MaterialButton statusLoadMoreBtn,
      @NonNull LinearLayout statusLogContainer, @NonNull MaterialCardView statusLogEmpty,
      @NonNull MaterialButton statusMonitoringToggleBtn, @NonNull TextView statusMonitoringValue,
      @NonNull MaterialCardView statusNoCredentialsCard, @NonNull ImageButton statusOpenUrlBtn,
      @NonNull TextView statusQueuedCountValue, @NonNull MaterialButton statusRefreshBtn,
      @NonNull MaterialButton statusRetryBtn, @NonNull LinearLayout statusScreen,
      @NonNull TextView statusSuccessRateValue, @NonNull ImageButton statusToggleApiKeyBtn) {
    // Each final field is written exactly once here, as the language requires. The order of these
    // assignments has no effect.
    this.rootView = rootView;
    this.dashboardScroll = dashboardScroll;
    this.dashboardToolbar = dashboardToolbar;
    this.drawerLayout = drawerLayout;
    this.filterAll = filterAll;
    this.filterMonth = filterMonth;
    this.filterToday = filterToday;
    this.filterWeek = filterWeek;
    this.mainContent = mainContent;
    this.navigationCopyrightText = navigationCopyrightText;
    this.navigationDrawer = navigationDrawer;
    this.navigationFooter = navigationFooter;
    this.navigationVersionText = navigationVersionText;
    this.navigationView = navigationView;
    this.setupApiKeyInput = setupApiKeyInput;
    this.setupApiKeyLayout = setupApiKeyLayout;
    this.setupBaseUrlInput = setupBaseUrlInput;
    this.setupBaseUrlLayout = setupBaseUrlLayout;
    this.setupCancelBtn = setupCancelBtn;
    this.setupDeviceIdInput = setupDeviceIdInput;
    this.setupDeviceIdLayout = setupDeviceIdLayout;
    this.setupProgressBar = setupProgressBar;
    this.setupSaveBtn = setupSaveBtn;
    this.setupScreen = setupScreen;
    this.setupSigningSecretInput = setupSigningSecretInput;
    this.setupSigningSecretLayout = setupSigningSecretLayout;
    this.setupValidationText = setupValidationText;
    this.statsFilterGroup = statsFilterGroup;
    this.statusApiKeyValue = statusApiKeyValue;
    this.statusBaseUrlValue = statusBaseUrlValue;
    this.statusConnectBtn = statusConnectBtn;
    this.statusConnectionBadge = statusConnectionBadge;
    this.statusConnectionDot = statusConnectionDot;
    this.statusConnectionLabel = statusConnectionLabel;
    this.statusCopyApiKeyBtn = statusCopyApiKeyBtn;
    this.statusCopyDeviceBtn = statusCopyDeviceBtn;
    this.statusCopyUrlBtn = statusCopyUrlBtn;
    this.statusDashboardContent = statusDashboardContent;
    this.statusDeviceIdValue = statusDeviceIdValue;
    this.statusDeviceName = statusDeviceName;
    this.statusEditConfigBtn = statusEditConfigBtn;
    this.statusEventsMetaText = statusEventsMetaText;
    this.statusFailedCountValue = statusFailedCountValue;
    this.statusFilterBtn = statusFilterBtn;
    this.statusLastSuccessValue = statusLastSuccessValue;
    this.statusLastSyncValue = statusLastSyncValue;
    this.statusLoadMoreBtn = statusLoadMoreBtn;
    this.statusLogContainer = statusLogContainer;
    this.statusLogEmpty = statusLogEmpty;
    this.statusMonitoringToggleBtn = statusMonitoringToggleBtn;
    this.statusMonitoringValue = statusMonitoringValue;
    this.statusNoCredentialsCard = statusNoCredentialsCard;
    this.statusOpenUrlBtn = statusOpenUrlBtn;
    this.statusQueuedCountValue = statusQueuedCountValue;
    this.statusRefreshBtn = statusRefreshBtn;
    this.statusRetryBtn = statusRetryBtn;
    this.statusScreen = statusScreen;
    this.statusSuccessRateValue = statusSuccessRateValue;
    this.statusToggleApiKeyBtn = statusToggleApiKeyBtn;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns the same DrawerLayout object that drawerLayout holds, not a copy or a child of it.
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater builds no layout params from a container for the
   * root. Attaching the root to a window or view is left to the caller.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves two purposes: the inflater builds layout params from it, and when attachToParent
   * is true the root is added to it. It must be non-null in that case because addView is called on
   * it directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching. With true, LayoutInflater.inflate
    // returns parent instead of the layout's own root, and bind would then cast the wrong view to
    // DrawerLayout. Passing parent still lets the inflater build layout params that suit it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Adding the view after inflation gives the same tree as inflating with attach set to true,
      // while root keeps pointing at the inflated DrawerLayout.
      parent.addView(root);
    }
    // bind runs after any addView. If a required view is missing, the exception is thrown after
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Accepts a root inflated anywhere and returns either a complete binding or an exception, never
   * null. Two failures are possible: a NullPointerException for an absent id, and a
   * ClassCastException when the root is not a DrawerLayout or when a found view's class does not
   * fit its field.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the view that was not found.
    int id;
    // The block's only normal exit is the return at its end, so the code after the block runs only
    // when some lookup has failed.
    missingId: {
      // Lookups run in alphabetical order of field name, not in layout order. When several ids are
      // missing, this order decides which one is reported, since only the first gap is named.
      id = R.id.dashboard_scroll;
      // The generic result type is inferred from the variable. A view that is found under this id
      // but has a different class therefore throws ClassCastException at this assignment instead
      // of taking the missing-id path.
      ScrollView dashboardScroll = ViewBindings.findChildViewById(rootView, id);
      if (dashboardScroll == null) {
        break missingId;
      }

      id = R.id.dashboard_toolbar;
      MaterialToolbar dashboardToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dashboardToolbar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and this happens after the first two lookups. If
      // dashboard_scroll or dashboard_toolbar is missing, the NullPointerException is thrown
      // first. Only when both exist does a root that is not a DrawerLayout throw
      // ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.filter_all;
      Chip filterAll = ViewBindings.findChildViewById(rootView, id);
      if (filterAll == null) {
        break missingId;
      }

      id = R.id.filter_month;
      Chip filterMonth = ViewBindings.findChildViewById(rootView, id);
      if (filterMonth == null) {
        break missingId;
      }

      id = R.id.filter_today;
      Chip filterToday = ViewBindings.findChildViewById(rootView, id);
      if (filterToday == null) {
        break missingId;
      }

      id = R.id.filter_week;
      Chip filterWeek = ViewBindings.findChildViewById(rootView, id);
      if (filterWeek == null) {
        break missingId;
      }

      id = R.id.main_content;
      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.navigation_copyright_text;
      TextView navigationCopyrightText = ViewBindings.findChildViewById(rootView, id);
      if (navigationCopyrightText == null) {
        break missingId;
      }

      id = R.id.navigation_drawer;
      LinearLayout navigationDrawer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawer == null) {
        break missingId;
      }

      id = R.id.navigation_footer;
      LinearLayout navigationFooter = ViewBindings.findChildViewById(rootView, id);
      if (navigationFooter == null) {
        break missingId;
      }

      id = R.id.navigation_version_text;
      TextView navigationVersionText = ViewBindings.findChildViewById(rootView, id);
      if (navigationVersionText == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.setup_api_key_input;
      TextInputEditText setupApiKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (setupApiKeyInput == null) {
        break missingId;
      }

      id = R.id.setup_api_key_layout;
      TextInputLayout setupApiKeyLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupApiKeyLayout == null) {
        break missingId;
      }

      id = R.id.setup_base_url_input;
      TextInputEditText setupBaseUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (setupBaseUrlInput == null) {
        break missingId;
      }

      id = R.id.setup_base_url_layout;
      TextInputLayout setupBaseUrlLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupBaseUrlLayout == null) {
        break missingId;
      }

      id = R.id.setup_cancel_btn;
      MaterialButton setupCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (setupCancelBtn == null) {
        break missingId;
      }

      id = R.id.setup_device_id_input;
      TextInputEditText setupDeviceIdInput = ViewBindings.findChildViewById(rootView, id);
      if (setupDeviceIdInput == null) {
        break missingId;
      }

      id = R.id.setup_device_id_layout;
      TextInputLayout setupDeviceIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupDeviceIdLayout == null) {
        break missingId;
      }

      id = R.id.setup_progress_bar;
      CircularProgressIndicator setupProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (setupProgressBar == null) {
        break missingId;
      }

      id = R.id.setup_save_btn;
      MaterialButton setupSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (setupSaveBtn == null) {
        break missingId;
      }

      id = R.id.setup_screen;
      LinearLayout setupScreen = ViewBindings.findChildViewById(rootView, id);
      if (setupScreen == null) {
        break missingId;
      }

      id = R.id.setup_signing_secret_input;
      TextInputEditText setupSigningSecretInput = ViewBindings.findChildViewById(rootView, id);
      if (setupSigningSecretInput == null) {
        break missingId;
      }

      id = R.id.setup_signing_secret_layout;
      TextInputLayout setupSigningSecretLayout = ViewBindings.findChildViewById(rootView, id);
      if (setupSigningSecretLayout == null) {
        break missingId;
      }

      id = R.id.setup_validation_text;
      TextView setupValidationText = ViewBindings.findChildViewById(rootView, id);
      if (setupValidationText == null) {
        break missingId;
      }

      id = R.id.stats_filter_group;
      ChipGroup statsFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (statsFilterGroup == null) {
        break missingId;
      }

      id = R.id.status_api_key_value;
      TextView statusApiKeyValue = ViewBindings.findChildViewById(rootView, id);
      if (statusApiKeyValue == null) {
        break missingId;
      }

      id = R.id.status_base_url_value;
      TextView statusBaseUrlValue = ViewBindings.findChildViewById(rootView, id);
      if (statusBaseUrlValue == null) {
        break missingId;
      }

      id = R.id.status_connect_btn;
      MaterialButton statusConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusConnectBtn == null) {
        break missingId;
      }

      id = R.id.status_connection_badge;
      LinearLayout statusConnectionBadge = ViewBindings.findChildViewById(rootView, id);
      if (statusConnectionBadge == null) {
        break missingId;
      }

      // The inferred type here is View, so this lookup cannot fail on a class mismatch; only a
      // missing view stops it.
      id = R.id.status_connection_dot;
      View statusConnectionDot = ViewBindings.findChildViewById(rootView, id);
      if (statusConnectionDot == null) {
        break missingId;
      }

      id = R.id.status_connection_label;
      TextView statusConnectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusConnectionLabel == null) {
        break missingId;
      }

      id = R.id.status_copy_api_key_btn;
      ImageButton statusCopyApiKeyBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusCopyApiKeyBtn == null) {
        break missingId;
      }

      id = R.id.status_copy_device_btn;
      ImageButton statusCopyDeviceBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusCopyDeviceBtn == null) {
        break missingId;
      }

      id = R.id.status_copy_url_btn;
      ImageButton statusCopyUrlBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusCopyUrlBtn == null) {
        break missingId;
      }

      id = R.id.status_dashboard_content;
      LinearLayout statusDashboardContent = ViewBindings.findChildViewById(rootView, id);
      if (statusDashboardContent == null) {
        break missingId;
      }

      id = R.id.status_device_id_value;
      TextView statusDeviceIdValue = ViewBindings.findChildViewById(rootView, id);
      if (statusDeviceIdValue == null) {
        break missingId;
      }

      id = R.id.status_device_name;
      TextView statusDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (statusDeviceName == null) {
        break missingId;
      }

      id = R.id.status_edit_config_btn;
      ImageButton statusEditConfigBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusEditConfigBtn == null) {
        break missingId;
      }

      id = R.id.status_events_meta_text;
      TextView statusEventsMetaText = ViewBindings.findChildViewById(rootView, id);
      if (statusEventsMetaText == null) {
        break missingId;
      }

      id = R.id.status_failed_count_value;
      TextView statusFailedCountValue = ViewBindings.findChildViewById(rootView, id);
      if (statusFailedCountValue == null) {
        break missingId;
      }

      id = R.id.status_filter_btn;
      ImageButton statusFilterBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusFilterBtn == null) {
        break missingId;
      }

      id = R.id.status_last_success_value;
      TextView statusLastSuccessValue = ViewBindings.findChildViewById(rootView, id);
      if (statusLastSuccessValue == null) {
        break missingId;
      }

      id = R.id.status_last_sync_value;
      TextView statusLastSyncValue = ViewBindings.findChildViewById(rootView, id);
      if (statusLastSyncValue == null) {
        break missingId;
      }

      id = R.id.status_load_more_btn;
      MaterialButton statusLoadMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusLoadMoreBtn == null) {
        break missingId;
      }

      id = R.id.status_log_container;
      LinearLayout statusLogContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusLogContainer == null) {
        break missingId;
      }

      id = R.id.status_log_empty;
      MaterialCardView statusLogEmpty = ViewBindings.findChildViewById(rootView, id);
      if (statusLogEmpty == null) {
        break missingId;
      }

      id = R.id.status_monitoring_toggle_btn;
      MaterialButton statusMonitoringToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusMonitoringToggleBtn == null) {
        break missingId;
      }

      id = R.id.status_monitoring_value;
      TextView statusMonitoringValue = ViewBindings.findChildViewById(rootView, id);
      if (statusMonitoringValue == null) {
        break missingId;
      }

      id = R.id.status_no_credentials_card;
      MaterialCardView statusNoCredentialsCard = ViewBindings.findChildViewById(rootView, id);
      if (statusNoCredentialsCard == null) {
        break missingId;
      }

      id = R.id.status_open_url_btn;
      ImageButton statusOpenUrlBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusOpenUrlBtn == null) {
        break missingId;
      }

      id = R.id.status_queued_count_value;
      TextView statusQueuedCountValue = ViewBindings.findChildViewById(rootView, id);
      if (statusQueuedCountValue == null) {
        break missingId;
      }

      id = R.id.status_refresh_btn;
      MaterialButton statusRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusRefreshBtn == null) {
        break missingId;
      }

      id = R.id.status_retry_btn;
      MaterialButton statusRetryBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusRetryBtn == null) {
        break missingId;
      }

      id = R.id.status_screen;
      LinearLayout statusScreen = ViewBindings.findChildViewById(rootView, id);
      if (statusScreen == null) {
        break missingId;
      }

      id = R.id.status_success_rate_value;
      TextView statusSuccessRateValue = ViewBindings.findChildViewById(rootView, id);
      if (statusSuccessRateValue == null) {
        break missingId;
      }

      // Final lookup. Reaching the return below means every id checked above was found.
      id = R.id.status_toggle_api_key_btn;
      ImageButton statusToggleApiKeyBtn = ViewBindings.findChildViewById(rootView, id);
      if (statusToggleApiKeyBtn == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field. This cast cannot fail, because
      // the same cast already succeeded for drawerLayout. Arguments must stay in the constructor's
      // parameter order, since the compiler only checks their types.
      return new ActivityMainBinding((DrawerLayout) rootView, dashboardScroll, dashboardToolbar,
          drawerLayout, filterAll, filterMonth, filterToday, filterWeek, mainContent,
          navigationCopyrightText, navigationDrawer, navigationFooter, navigationVersionText,
          navigationView, setupApiKeyInput, setupApiKeyLayout, setupBaseUrlInput,
          setupBaseUrlLayout, setupCancelBtn, setupDeviceIdInput, setupDeviceIdLayout,
          setupProgressBar, setupSaveBtn, setupScreen, setupSigningSecretInput,
          setupSigningSecretLayout, setupValidationText, statsFilterGroup, statusApiKeyValue,
          statusBaseUrlValue, statusConnectBtn, statusConnectionBadge, statusConnectionDot,
          statusConnectionLabel, statusCopyApiKeyBtn, statusCopyDeviceBtn, statusCopyUrlBtn,
          statusDashboardContent, statusDeviceIdValue, statusDeviceName, statusEditConfigBtn,
          statusEventsMetaText, statusFailedCountValue, statusFilterBtn, statusLastSuccessValue,
          statusLastSyncValue, statusLoadMoreBtn, statusLogContainer, statusLogEmpty,
          statusMonitoringToggleBtn, statusMonitoringValue, statusNoCredentialsCard,
          statusOpenUrlBtn, statusQueuedCountValue, statusRefreshBtn, statusRetryBtn, statusScreen,
          statusSuccessRateValue, statusToggleApiKeyBtn);
    }
    // id still holds the value assigned just before the failing lookup. getResourceName returns
    // the full package:type/entry form. For example, a missing filter_month produces a name ending
    // in ":id/filter_month", which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with unset fields.
    // There is no partial result to recover, so the layout and this lookup list must agree on
    // every id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
