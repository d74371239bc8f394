package com.garlalix.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PendingIntent intent(String action) {
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationWrapper wrapper(String pkg, String tag, int id, Notification n) {
        return new NotificationWrapper(pkg, tag, id, "label", n);
    }

    private static NotificationWrapper throughAParcel(NotificationWrapper w) {
        Parcel parcel = Parcel.obtain();
        w.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NotificationWrapper copy = NotificationWrapper.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void wrapperCrossesAParcelIntact() {
        Notification n = new Notification(Notification.ALARM_PRIORITY, "Wake up", "7:00",
                intent("close"), "Snooze", intent("snooze"), true);
        n.setHeaderText("Alarm");
        n.setView(new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1));
        NotificationWrapper w = wrapper("com.example", "alarm", 7, n);
        w.active = true;
        NotificationWrapper copy = throughAParcel(w);

        assertEquals(7, copy.id);
        assertEquals("com.example", copy.pkg);
        assertEquals("alarm", copy.tag);
        assertEquals("label", copy.label);
        assertFalse(copy.active);
        Notification c = copy.notification;
        assertEquals(Notification.ALARM_PRIORITY, c.getPriority());
        assertEquals("Wake up", c.title.toString());
        assertEquals("7:00", c.body.toString());
        assertEquals("Snooze", c.buttonTitle.toString());
        assertEquals("Alarm", c.getHeaderText().toString());
        assertTrue(c.centerText);
        assertEquals(n.closeIntent, c.closeIntent);
        assertEquals(n.buttonIntent, c.buttonIntent);
        assertEquals(android.R.layout.simple_list_item_1, c.getView().getLayoutId());
        assertEquals(0, n.compareTo(c));
    }

    @Test
    public void nullFieldsCrossAParcelAsNull() {
        NotificationWrapper w = wrapper("com.example", null, 1, new Notification("t", "b", false));
        w.label = null;
        NotificationWrapper copy = throughAParcel(w);

        assertNull(copy.tag);
        assertNull(copy.label);
        assertNull(copy.notification.closeIntent);
        assertNull(copy.notification.buttonTitle);
        assertNull(copy.notification.getView());
        assertNull(copy.notification.getHeaderText());
    }

    @Test(expected = NullPointerException.class)
    public void buttonTitleNeedsAnIntent() {
        new Notification(Notification.DEFAULT_PRIORITY, "t", "b", null, "OK", null, false);
    }

    @Test
    public void sortsIntoAPriorityList() {
        NotificationWrapper call = wrapper("b", null, 1, new Notification(Notification.CALL_PRIORITY, "call", "", null, null, null, false));
        NotificationWrapper plain = wrapper("b", null, 2, new Notification("news", "", false));
        NotificationWrapper system = wrapper("a", null, 3, new Notification(Notification.SYSTEM_PRIORITY, "sys", "", null, null, null, false));
        List<NotificationWrapper> list = new ArrayList<NotificationWrapper>();
        list.add(call);
        list.add(plain);
        list.add(system);

        Collections.sort(list);

        assertSame(plain, list.get(0));
        assertSame(system, list.get(1));
        assertSame(call, list.get(2));
    }

    @Test
    public void matchesOnPackageTagAndId() {
        NotificationWrapper w = wrapper("pkg", "tag", 1, null);
        assertTrue(w.matches(wrapper("pkg", "tag", 1, new Notification("other", "", false))));
        assertFalse(w.matches(wrapper("pkg", "tag", 2, null)));
        assertFalse(w.matches(wrapper("other", "tag", 1, null)));
        assertFalse(w.matches(wrapper("pkg", null, 1, null)));
        assertFalse(wrapper("pkg", null, 1, null).matches(w));
        assertTrue(wrapper("pkg", null, 1, null).matches(wrapper("pkg", null, 1, null)));
    }

    @Test
    public void updateCopiesTextAndIntentsOnly() {
        Notification old = new Notification(Notification.ALARM_PRIORITY, "old", "old body", null, null, null, true);
        NotificationWrapper w = wrapper("pkg", "tag", 1, old);
        PendingIntent close = intent("close");
        w.update(wrapper("pkg", "tag", 1, new Notification("new", "new body", close, "OK", close, false)));

        assertSame(old, w.notification);
        assertEquals("new", old.title);
        assertEquals("new body", old.body);
        assertSame(close, old.closeIntent);
        assertEquals("OK", old.buttonTitle);
        assertEquals(Notification.ALARM_PRIORITY, old.getPriority());
        assertTrue(old.centerText);
    }
}
