/*
 * Checks that the parent app turns new backend alerts into system notifications and that each
 * notification's buttons act on the server. Notifications are read back from NotificationManager's
 * active list, keyed by id. Buttons are tapped by sending their PendingIntents and idling the main
 * looper so the broadcasts are handled. A second test builds a notification with the messaging
 * service's showNotification, takes its content intent, and launches the activity with it to check
 * which tab opens.
 */
package com.valratec.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valratec.app.network.InstantAlert
import com.valratec.app.services.ValraTecMessagingService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParentNotificationsTest {
    @get:Rule val backend = TestBackend()
    @get:Rule val compose = appComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so the system service is looked up on every use. The !! fails the test if there is
     * none.
     */
    private val manager get() = context.getSystemService(NotificationManager::class.java)!!

    /** The phone's notifications by id. */
    private fun posted() = manager.activeNotifications.associate { it.id to it.notification }
    /**
     * When the extra is absent, toString on the null CharSequence gives the string "null" rather
     * than throwing.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    /** Taps a notification button: its broadcast is delivered on the main looper. */
    private fun Map<String, PendingIntent>.tap(label: String) {
        // getValue throws when no button has that label.
        getValue(label).send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * One alert exists before launch, so the first sync only records it. The three alerts sent
     * afterwards are the ones that must become notifications.
     */
    @Test fun newAlertsBecomeNotificationsWhoseButtonsApproveDeclineOrOfferARetry() {
        val parent = backend.registerParent()
        val child = backend.pairChild(parent, "Sam")
        val send = { alert: InstantAlert -> runBlocking { backend.apiAs(child).sendInstantAlert(alert) } }
        send(InstantAlert("LOW", "APP_INSTALLED", "Installed Chess"))
        backend.signInHereAsParent(parent)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The child's header appearing is the sign that the first sync has run.
            compose.waitForText("SAM • TODAY")
            // The first sync only learns the alerts already there.
            assertEquals(emptyMap<Int, Notification>(), posted())
            // The same search twice is two alerts, each with its own notification.
            send(InstantAlert("HIGH", "SELF_HARM", "A worrying search"))
            send(InstantAlert("HIGH", "SELF_HARM", "A worrying search"))
            send(InstantAlert("LOW", "EXTENSION_REQUEST", "Asked for 30 more minutes for YouTube.", "30 min"))
            // Forces a sync. Three notifications are expected: two safety alerts and one screen
            // time request. Collected as a set, their titles come down to two values.
            compose.refreshHome()
            compose.waitUntil(15_000) { posted().size == 3 }
            assertEquals(setOf("Safety alert: Sam", "Screen time request: Sam"), posted().values.map { it.text(Notification.EXTRA_TITLE) }.toSet())
            val (id, request) = posted().entries.single { it.value.text(Notification.EXTRA_TITLE) == "Screen time request: Sam" }
            // associate keeps the actions' insertion order, so comparing the keys as a list checks
            // the button order as well as the labels.
            val buttons = request.actions.associate { it.title.toString() to it.actionIntent }
            assertEquals(listOf("Approve 30 min", "Decline"), buttons.keys.toList())

            buttons.tap("Approve 30 min")
            compose.waitUntil(15_000) { posted()[id]?.text(Notification.EXTRA_TITLE) == "Approved: 30 more minutes for Sam" }
            // single() fails unless exactly one successful grant call was recorded. That shows the
            // approval reached the server once, with 30 minutes.
            assertEquals("""{"minutes":30}""", backend.stub.received.single { it.path.endsWith("/grant") && it.status == 200 }.body)

            // The same Decline intent still works after the approval has rewritten the
            // notification under the same id.
            buttons.tap("Decline")
            compose.waitUntil(15_000) { posted()[id]?.text(Notification.EXTRA_TITLE) == "Declined" }

            // With the server stopped, Approve fails. The notification keeps its title and both
            // buttons and gains a "Couldn't reach" text, so the parent can try again.
            backend.stub.stop()
            buttons.tap("Approve 30 min")
            compose.waitUntil(15_000) { posted()[id]?.text(Notification.EXTRA_TEXT)?.startsWith("Couldn't reach") == true }
            assertEquals("Screen time request: Sam", posted().getValue(id).text(Notification.EXTRA_TITLE))
            assertEquals(listOf("Approve 30 min", "Decline"), posted().getValue(id).actions.map { it.title.toString() })
        }
    }

    /** The intent a tap on an alert's notification sends, as the app builds it. */
    private fun tapIntent(tag: String, deviceId: String): Intent {
        // Id 7 is then looked up in posted(), so getValue fails if the service posted under
        // another id. The shadow's savedIntent is the Intent wrapped by the content PendingIntent.
        ValraTecMessagingService.showNotification(context, 7, "Alert", "", "alert-7", tag, deviceId = deviceId)
        return shadowOf(posted().getValue(7).contentIntent).savedIntent
    }

    /**
     * A SELF_HARM tag opens Alerts. A PLACE_ARRIVE tag opens the Location tab for the device id in
     * the intent.
     */
    @Test fun aTapOpensTheAlertsOrForAPlaceAlertTheChildsLocationTab() {
        val parent = backend.registerParent()
        val child = backend.pairChild(parent, "Sam")
        runBlocking { backend.apiAs(child).sendInstantAlert(InstantAlert("HIGH", "SELF_HARM", "A worrying search")) }
        backend.signInHereAsParent(parent)
        val sam = runBlocking { backend.apiAs(parent).getDevices() }.single().id
        ActivityScenario.launch<MainActivity>(tapIntent("SELF_HARM", sam)).use {
            compose.waitForText("Alerts")
            compose.onNodeWithText("Alerts").assertIsDisplayed()
        }
        ActivityScenario.launch<MainActivity>(tapIntent("PLACE_ARRIVE", sam)).use {
            compose.waitForText("Locate now")
            // The child chosen from the tap is stored in the "parent_tabs" preferences, so it must
            // match Sam's device id.
            val selected = context.getSharedPreferences("parent_tabs", Context.MODE_PRIVATE).getString("selected_child_id", null)
            assertEquals(sam, selected)
        }
    }
}
