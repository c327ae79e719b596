package com.ellebex.agent.ui

import android.view.View
import com.ellebex.agent.TestApp
import com.ellebex.agent.TestGateway
import com.ellebex.agent.databinding.ActivityPaymentMethodsBinding
import com.ellebex.agent.sms.TrustedSmsFilter
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentMethodsActivityTest {
    private val gateway = TestGateway(allowedMethods = listOf("NAGAD_PAYMENT"))

    @After
    fun tearDown() = gateway.server.shutdown()

    @Test
    fun switchesPersistAndRefreshRereadsThePolicy() {
        TestApp.initWorkManager()
        val store = TestApp.receiver().configStore.apply {
            saveConfig(gateway.config()); markAuthenticated()
            syncPaymentMethodPolicy(setOf("BKASH_PAYMENT", "NAGAD_PAYMENT"), TrustedSmsFilter.supportedPaymentMethodCodes())
        }
        val activity = Robolectric.buildActivity(PaymentMethodsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val b = ActivityPaymentMethodsBinding.bind(activity.findViewById(com.ellebex.agent.R.id.payment_methods_root))
        assertEquals(2, b.paymentMethodsContainer.childCount)
        assertEquals("2 of 2 allowed payment methods enabled", b.paymentMethodsSummary.text.toString())

        (b.paymentMethodsContainer.getChildAt(0) as SwitchMaterial).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(setOf("NAGAD_PAYMENT"), store.loadEnabledPaymentMethodCodes())
        assertFalse((b.paymentMethodsContainer.getChildAt(0) as SwitchMaterial).isChecked)

        b.paymentMethodsRefreshBtn.performClick()
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "Payment methods synced" }
        assertEquals(1, b.paymentMethodsContainer.childCount)
        assertEquals(setOf("NAGAD_PAYMENT"), store.loadAllowedPaymentMethodCodes())
        assertEquals(View.GONE, b.paymentMethodsEmptyText.visibility)
    }
}
