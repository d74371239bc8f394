/*
 * Holds one notification to display: its title, body, optional close and button intents, header
 * text and custom view, plus a fixed priority and creation time. It can be sent across processes
 * as a Parcelable, using a 1/0 presence flag in front of each optional field. It orders itself by
 * priority, then creation time, then title and body, so that sorted collections keep a stable
 * order.
 */
package com.garlalix.framework.app;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class Notification implements Parcelable, Comparable<Notification> {
    /**
     * The priority levels are spaced by four and compared as plain integers in compareTo.
     */
    public static final int CALL_PRIORITY = 12;
    public static final int ALARM_PRIORITY = 8;
    public static final int SYSTEM_PRIORITY = 4;
    public static final int DEFAULT_PRIORITY = 0;
    public CharSequence title;
    public CharSequence body;
    public PendingIntent closeIntent;
    public CharSequence buttonTitle;
    public PendingIntent buttonIntent;
    public boolean centerText;

    /**
     * This is the creation time in milliseconds. It is set once, either from the clock or from a
     * parcel.
     */
    private final long when;
    private final int priority;
    private RemoteViews view = null;
    private CharSequence headerText = null;

    public Notification(CharSequence title, CharSequence body, boolean centerText) {
        this(DEFAULT_PRIORITY, title, body, null, null, null, centerText);
    }

    public Notification(CharSequence title, CharSequence body,
            PendingIntent closeIntent, boolean centerText) {
        this(DEFAULT_PRIORITY, title, body, closeIntent, null, null, centerText);
    }

    public Notification(CharSequence title, CharSequence body,
            PendingIntent closeIntent, CharSequence buttonTitle,
            PendingIntent buttonIntent, boolean centerText) {
        this(DEFAULT_PRIORITY, title, body, closeIntent, buttonTitle, buttonIntent, centerText);
    }

    public Notification(int priority, CharSequence title, CharSequence body,
            PendingIntent closeIntent, CharSequence buttonTitle,
            PendingIntent buttonIntent, boolean centerText) {
        // A button title needs an intent to fire. An intent with no title is allowed.
        if (buttonTitle != null && buttonIntent == null) {
            throw new NullPointerException("buttonIntent must be provided if buttonTitle != null");
        }

        this.when = System.currentTimeMillis();
        this.priority = priority;
        // A null title or body becomes an empty string, so toString and compareTo can call methods
        // on both.
        this.title = title == null ? "" : title;
        this.body = body == null ? "" : body;
        this.closeIntent = closeIntent;
        this.buttonTitle = buttonTitle;
        this.buttonIntent = buttonIntent;
        this.centerText = centerText;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(getClass().getName()).append("[")
            .append("priority=").append(priority)
            .append(", ")
            .append("when=").append(when)
            .append(", ")
            .append("title=").append((title.length() < 20) ? title : title.subSequence(0, 20))
            .append("]")
            .toString();
    }

    public int getPriority() {
        return priority;
    }

    public RemoteViews getView() {
        return view;
    }

    public void setView(RemoteViews view) {
        this.view = view;
    }

    /**
     * Copies only the text and intent fields. Priority, when, centerText, view and header text
     * stay as they were.
     */
    public void update(Notification n) {
        this.title = n.title;
        this.body = n.body;
        this.closeIntent = n.closeIntent;
        this.buttonTitle = n.buttonTitle;
        this.buttonIntent = n.buttonIntent;
    }

    public void setHeaderText(CharSequence text) {
        headerText = text;
    }

    public CharSequence getHeaderText() {
        return headerText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The leading 1 marks the format, and the constructor reads and skips it. The fields that
        // follow must be written in exactly the order that Notification(Parcel) reads them.
        parcel.writeInt(1); // for version 1 of parcel rules, nulls
        parcel.writeLong(when);
        parcel.writeInt(priority);
        parcel.writeInt(centerText ? 1 : 0);

        // Each optional field is written as a 1 followed by its value, or as a lone 0 when it is
        // null.
        if (headerText != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(headerText, parcel, flags);
        } else {
            parcel.writeInt(0);
        }

        if (title != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(title, parcel, flags);
        } else {
            parcel.writeInt(0);
        }

        if (body != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(body, parcel, flags);
        } else {
            parcel.writeInt(0);
        }

        if (closeIntent != null) {
            parcel.writeInt(1);
            closeIntent.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }

        if (buttonTitle != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(buttonTitle, parcel, flags);
        } else {
            parcel.writeInt(0);
        }

        if (buttonIntent != null) {
            parcel.writeInt(1);
            buttonIntent.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }

        if (view != null) {
            parcel.writeInt(1);
            view.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    public Notification(Parcel parcel) {
        // The format number is read and ignored, and every field is then read in the order
        // writeToParcel wrote it.
        parcel.readInt(); // parcel rules version

        when = parcel.readLong();
        priority = parcel.readInt();
        centerText = parcel.readInt() == 1;

        if (parcel.readInt() != 0) {
            headerText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        if (parcel.readInt() != 0) {
            // With a 0 flag the title stays null, because this constructor skips the empty-string
            // default.
            title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        if (parcel.readInt() != 0) {
            body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        if (parcel.readInt() != 0) {
            closeIntent = PendingIntent.CREATOR.createFromParcel(parcel);
        }

        if (parcel.readInt() != 0) {
            buttonTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        if (parcel.readInt() != 0) {
            buttonIntent = PendingIntent.CREATOR.createFromParcel(parcel);
        }
        
        if (parcel.readInt() != 0) {
        	view = RemoteViews.CREATOR.createFromParcel(parcel);
        }
    }

    /**
     * This is the standard Parcelable factory that Android uses to unparcel notifications,
     * including inside NotificationWrapper.
     */
    public static final Parcelable.Creator<Notification> CREATOR =
        new Parcelable.Creator<Notification>() {

        @Override
        public Notification createFromParcel(Parcel parcel) {
            return new Notification(parcel);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int compareTo(Notification n) {
        int comparison = 0;

   	 	// Sort by priority.
        comparison = (priority - n.priority);
        if (0 != comparison) return comparison;

        // Sort by recency.
       comparison = Long.compare(when, n.when);
       if (0 != comparison) return comparison;   

       // Sort by title.
       comparison = title.toString().compareToIgnoreCase(n.title.toString());
       if (0 != comparison) return comparison; 

       // Sort by body.
       comparison = body.toString().compareToIgnoreCase(n.body.toString());
       if (0 != comparison) return comparison; 

       // Notifications equal in all four keys compare as 0, even if their intents or views differ.
       return 0;
    }
}
