/*
 * Wraps a Notification together with the package, tag, id and label that identify it, and defines
 * the broadcast actions and extras used to add, remove or announce notifications. It is
 * Parcelable: it writes the wrapper's fields and then nests the Notification's own parcel format.
 * matches tests whether two wrappers have the same identity. compareTo orders wrappers for a
 * priority list, first through the notification's own ordering and then by package, id and tag.
 */
package com.garlalix.framework.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * @hide
 */
public class NotificationWrapper implements Parcelable, Comparable<NotificationWrapper> {
    public int id;
    public String pkg;
    public String tag;
    public String label;
    public Notification notification;
    /**
     * The active flag is not written to the parcel, so it is always false after unparceling.
     */
    public boolean active;

    public static final String ACTION_ADD_NOTIFICATION = "com.garlalix.action.ADD_NOTIFICATION";
    public static final String ACTION_REMOVE_NOTIFICATION = "com.garlalix.action.REMOVE_NOTIFICATION";
    public static final String ACTION_REMOVE_ALL_NOTIFICATION = "com.garlalix.action.REMOVE_ALL_NOTIFICATION";

    public static final String NOTIFICATION_EXTRA = "notification";
    public static final String PACKAGE_EXTRA = "package";

    public static final String ACTION_NOTIFICATION_WILL_SHOW = "com.garlalix.action.NOTIFICATION_WILL_SHOW";

    /**
     * pkg is the only required field. Tag, label and notification may be null.
     */
    public NotificationWrapper(String pkg, String tag, int id, String label, Notification n) {
        if (pkg == null) throw new NullPointerException("pkg == null");
        this.pkg = pkg;
        this.tag = tag;
        this.id = id;
        this.label = label;
        this.notification = n;
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(getClass().getName()).append("[")
            .append("id=").append(id)
            .append(", ")
            .append("tag=").append(tag)
            .append(", ")
            .append("pkg=").append(pkg)
            .append(", ")
            .append("active=").append(active)
            .append(", ")
            .append("notification=").append((notification == null) ? "null" : notification.toString())
            .append("]")
            .toString();
    }

    /**
     * Identity is the id, the package and the tag, where a null tag matches only a null tag. The
     * label and notification are ignored.
     */
    public boolean matches(NotificationWrapper n) {
        if (n == this) return true;
        if (id != n.id) return false;
        if (!pkg.equals(n.pkg)) return false;
        if (tag == null) {
            if (n.tag != null) return false;
        } else {
            if (n.tag == null) return false;
            if (!tag.equals(n.tag)) return false;
        }
        return true;
    }

    // Not modifying id, pkg or tag.
    public void update(NotificationWrapper n) {
        // This delegates to Notification.update, so both this wrapper and n must hold a non-null
        // notification.
        notification.update(n.notification);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The format marker comes first, then id and pkg written without flags, because pkg is
        // non-null from the constructor. After that, each nullable field is preceded by a 1/0
        // flag.
        parcel.writeInt(1); // for version 1 of parcel rules, nulls
        parcel.writeInt(id);
        parcel.writeString(pkg);
        if (tag != null) {
            parcel.writeInt(1);
            parcel.writeString(tag);
        } else {
            parcel.writeInt(0);
        }
        if (label != null) {
            parcel.writeInt(1);
            parcel.writeString(label);
        } else {
            parcel.writeInt(0);
        }
        if (notification != null) {
            parcel.writeInt(1);
            // The nested notification writes its own marker and flags, and the parcel constructor
            // reads them back through Notification.CREATOR.
            notification.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    public NotificationWrapper(Parcel parcel) {
        // The format number is skipped, and the fields are read in the same order that
        // writeToParcel wrote them.
        parcel.readInt(); // parcel rules version

        id = parcel.readInt();
        pkg = parcel.readString();
        if (parcel.readInt() != 0) {
            tag = parcel.readString();
        }
        if (parcel.readInt() != 0) {
            label = parcel.readString();
        }
        if (parcel.readInt() != 0) {
            notification = Notification.CREATOR.createFromParcel(parcel);
        }
    }

    public static final Parcelable.Creator<NotificationWrapper> CREATOR =
        new Parcelable.Creator<NotificationWrapper>() {

        @Override
        public NotificationWrapper createFromParcel(Parcel parcel) {
            return new NotificationWrapper(parcel);
        }

        @Override
        public NotificationWrapper[] newArray(int size) {
            return new NotificationWrapper[size];
        }
    };

    // Defines the comparison used to create a priority list.
    @Override
    public int compareTo(NotificationWrapper n) {
    	// This ordering does not cover the active flag or the label.
    	int comparison = 0;

    	// Sort by notification.
    	if (notification != null && n.notification != null) {
        	// When either notification is null, this step is skipped and ordering falls through to
        	// the package.
        	comparison = notification.compareTo(n.notification);
            if (0 != comparison) return comparison;
    	}

        // Sort by package.
    	comparison = pkg.compareTo(n.pkg);
        if (0 != comparison) return comparison;

        // Sort by id.
        comparison = Integer.compare(id, n.id);
        if (0 != comparison) return comparison;

        // Sort by tag.
        if (tag != null && n.tag != null) {
	        // When either tag is null the tags are not compared, so such wrappers compare as 0
	        // here even where matches returns false.
	        comparison = tag.compareTo(n.tag);
	        if (0 != comparison) return comparison;
        }

        return 0;
    }
}
