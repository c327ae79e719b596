package com.ellebex.agent.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ellebex.agent.BuildConfig
import com.ellebex.agent.R
import com.ellebex.agent.databinding.ActivityMainBinding
import com.ellebex.agent.storage.OutboundSmsEvent
import com.ellebex.agent.sync.ServerConnectionStatus
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The launcher screen: device setup and the status dashboard, with the drawer for payment methods
 * and sign-out. State arrives through the Observe*Collector classes.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    lateinit var binding: ActivityMainBinding

    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProducer(this),
        CreationExtrasProducer(null, this),
    )

    var apiKeyVisible = false
    var lastRecentEvents: List<OutboundSmsEvent> = emptyList()

    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindSetupControls()
        bindStatusControls()
        bindDrawer()
        requestMissingPermissions()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.setupState.collect(ObserveSetupStateCollector(this@MainActivity)) }
                launch { viewModel.statusState.collect(ObserveStatusStateCollector(this@MainActivity)) }
                launch { viewModel.events.collect(ObserveEventsCollector(this@MainActivity)) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.ensureMonitoringInBackground()
    }

    private fun bindSetupControls() = with(binding) {
        setupBaseUrlInput.doAfterTextChanged { viewModel.onBaseUrlChanged(it?.toString().orEmpty()) }
        setupDeviceIdInput.doAfterTextChanged { viewModel.onDeviceIdChanged(it?.toString().orEmpty()) }
        setupApiKeyInput.doAfterTextChanged { viewModel.onDeviceKeyChanged(it?.toString().orEmpty()) }
        setupSigningSecretInput.doAfterTextChanged { viewModel.onSigningSecretChanged(it?.toString().orEmpty()) }
        setupSaveBtn.setOnClickListener { viewModel.saveAndValidate() }
        setupCancelBtn.setOnClickListener { viewModel.cancelEdit() }
    }

    private fun bindStatusControls() = with(binding) {
        statusConnectBtn.setOnClickListener { viewModel.editConfig() }
        statusEditConfigBtn.setOnClickListener { viewModel.editConfig() }
        statusRefreshBtn.setOnClickListener { viewModel.refreshStatus() }
        statusRetryBtn.setOnClickListener { viewModel.retryDelivery() }
        statusLoadMoreBtn.setOnClickListener { viewModel.loadMoreEvents() }
        statusMonitoringToggleBtn.setOnClickListener {
            if (viewModel.statusState.value.isMonitoringEnabled) viewModel.stopMonitoring() else viewModel.startMonitoring()
        }
        filterToday.setOnClickListener { viewModel.onStatsWindowChanged(StatsWindow.TODAY) }
        filterWeek.setOnClickListener { viewModel.onStatsWindowChanged(StatsWindow.THIS_WEEK) }
        filterMonth.setOnClickListener { viewModel.onStatsWindowChanged(StatsWindow.THIS_MONTH) }
        filterAll.setOnClickListener { viewModel.onStatsWindowChanged(StatsWindow.ALL_TIME) }
        statusFilterBtn.setOnClickListener {
            statsFilterGroup.visibility = if (statsFilterGroup.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        statusToggleApiKeyBtn.setOnClickListener {
            apiKeyVisible = !apiKeyVisible
            val deviceKey = viewModel.setupState.value.deviceKey
            statusApiKeyValue.text = if (apiKeyVisible && deviceKey.isNotBlank()) deviceKey else viewModel.statusState.value.maskedDeviceKey
            updateApiKeyVisibilityIcon()
        }
        statusCopyDeviceBtn.setOnClickListener { copyToClipboard("Device ID", viewModel.statusState.value.deviceId) }
        statusCopyApiKeyBtn.setOnClickListener { copyToClipboard("Device key", viewModel.setupState.value.deviceKey) }
        statusCopyUrlBtn.setOnClickListener { copyToClipboard("Base URL", viewModel.statusState.value.baseUrl) }
        statusOpenUrlBtn.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(viewModel.statusState.value.baseUrl)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this@MainActivity, "No app can open this URL", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun bindDrawer() = with(binding) {
        navigationVersionText.text = getString(R.string.drawer_version_placeholder, BuildConfig.VERSION_NAME)
        navigationView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (item.itemId) {
                R.id.nav_api_configuration -> viewModel.editConfig()
                R.id.nav_payment_methods -> startActivity(Intent(this@MainActivity, PaymentMethodsActivity::class.java))
                R.id.nav_sign_out -> viewModel.logout()
            }
            true
        }
    }

    private fun requestMissingPermissions() {
        val wanted = mutableListOf(Manifest.permission.RECEIVE_SMS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) wanted += Manifest.permission.POST_NOTIFICATIONS
        val missing = wanted.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) permissionRequest.launch(missing.toTypedArray())
    }

    private fun copyToClipboard(label: String, value: String) {
        getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(label, value))
        Toast.makeText(this, "$label copied", Toast.LENGTH_SHORT).show()
    }

    fun showSetupScreen() {
        binding.setupScreen.visibility = View.VISIBLE
        binding.statusScreen.visibility = View.GONE
    }

    fun showStatusScreen() {
        binding.setupScreen.visibility = View.GONE
        binding.statusScreen.visibility = View.VISIBLE
        binding.dashboardToolbar.setNavigationIcon(R.drawable.ic_menu_24)
        binding.dashboardToolbar.setNavigationOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
    }

    fun updateSaveButtonLoadingState(isSaving: Boolean) {
        binding.setupSaveBtn.isEnabled = !isSaving
        binding.setupSaveBtn.text = if (isSaving) "Validating…" else "Save"
        binding.setupProgressBar.visibility = if (isSaving) View.VISIBLE else View.GONE
    }

    fun renderConnectionStatus(status: ServerConnectionStatus) {
        val (label, colorRes) = when (status) {
            ServerConnectionStatus.ONLINE -> "Online" to R.color.green_accent
            ServerConnectionStatus.OFFLINE -> "Offline" to R.color.red_accent
            ServerConnectionStatus.AUTH_FAILED -> "Auth failed" to R.color.red_accent
            ServerConnectionStatus.CHECKING -> "Checking" to R.color.amber_accent
        }
        binding.statusConnectionLabel.text = label
        binding.statusConnectionDot.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, colorRes))
    }

    fun renderMonitoringStatus(isEnabled: Boolean) {
        binding.statusMonitoringValue.text = if (isEnabled) "Monitoring active" else "Monitoring stopped"
        binding.statusMonitoringToggleBtn.text = if (isEnabled) "Stop monitoring" else "Start monitoring"
    }

    fun updateApiKeyVisibilityIcon() {
        binding.statusToggleApiKeyBtn.setImageResource(
            if (apiKeyVisible) R.drawable.ic_visibility_off_24 else R.drawable.ic_visibility_24
        )
    }

    fun syncStatsWindowSelection(window: StatsWindow) {
        binding.filterToday.isChecked = window == StatsWindow.TODAY
        binding.filterWeek.isChecked = window == StatsWindow.THIS_WEEK
        binding.filterMonth.isChecked = window == StatsWindow.THIS_MONTH
        binding.filterAll.isChecked = window == StatsWindow.ALL_TIME
    }

    fun renderRecentEvents(events: List<OutboundSmsEvent>) {
        val container = binding.statusLogContainer
        container.removeAllViews()
        binding.statusLogEmpty.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
        events.forEach { container.addView(eventRow(it)) }
    }

    /**
     * One card per event, coloured by its visuals; a tap opens its detail.
     */
    private fun eventRow(event: OutboundSmsEvent): View {
        val visuals = event.toEventVisuals()
        val padding = (12 * resources.displayMetrics.density).toInt()
        val text = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@MainActivity).apply {
                this.text = "${visuals.title} · ${visuals.chipLabel}"
                setTextColor(ContextCompat.getColor(this@MainActivity, visuals.iconDarkColorRes))
                gravity = Gravity.START
            })
            addView(TextView(this@MainActivity).apply {
                this.text = listOfNotNull(
                    event.sender,
                    event.parsedAmount?.let { "Tk $it" },
                    event.parsedTrxId?.let { "TrxID $it" },
                ).joinToString(" · ")
            })
            addView(TextView(this@MainActivity).apply { this.text = formatTimestamp(event.createdAtMs) })
        }
        return MaterialCardView(this).apply {
            setCardBackgroundColor(ContextCompat.getColor(this@MainActivity, visuals.cardColorRes))
            strokeColor = ContextCompat.getColor(this@MainActivity, visuals.strokeColorRes)
            strokeWidth = 2
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { bottomMargin = padding / 2 }
            addView(text)
            setOnClickListener {
                startActivity(
                    Intent(this@MainActivity, EventDetailActivity::class.java)
                        .putExtra(EventDetailActivity.EXTRA_LOCAL_ID, event.localId)
                )
            }
        }
    }
}
