/*
 * Tests the push handling that MainApplication plugs into react-native-notifications by getting
 * each message through PushNotification.get on the application and calling onReceived. The first
 * test requires every message to get its own notification, titled with its "gcm.notification.body"
 * value, on "channel_01", auto-cancelling and carrying a content intent. A bundle with no body
 * must still post, with no title. The second test makes getSystemService throw for the
 * notification service and requires onReceived to return without posting anything.
 */
package com.melmevan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.spy;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.notification.IPushNotification;
import com.wix.reactnativenotifications.core.notification.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPushNotificationTest {

    @Test
    public void eachMessageIsPostedOnItsOwnIdTitledWithItsBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        Bundle withBody = new Bundle();
        withBody.putString("gcm.notification.body", "Bus arriving");

        PushNotification.get(app, withBody).onReceived();
        Notification titled = notifications.getAllNotifications().get(0);
        assertEquals("Bus arriving", titled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("channel_01", titled.getChannelId());
        assertTrue((titled.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNotNull(titled.contentIntent);

        // The second message must add a notification rather than replace the first, so two are
        // posted and the one without a body has a null title.
        PushNotification.get(app, new Bundle()).onReceived();
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        assertTrue(posted.stream().anyMatch(n -> n.extras.getCharSequence(Notification.EXTRA_TITLE) == null));
    }

    @Test
    public void aMessageThatCannotBePostedIsDroppedWithoutCrashingTheReceiver() throws Exception {
        Application app = spy(RuntimeEnvironment.getApplication());
        IPushNotification message = PushNotification.get(app, new Bundle());
        // The throw is armed only after get has returned, so the SecurityException is met by the
        // posting step inside onReceived.
        doThrow(new SecurityException("posting refused")).when(app).getSystemService(Context.NOTIFICATION_SERVICE);

        message.onReceived();

        assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
