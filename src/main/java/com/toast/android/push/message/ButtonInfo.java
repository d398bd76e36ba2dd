/*
 * Holds a notification button's type, name, link and hint, and can be sent through a Parcel.
 * writeToParcel writes the type by enum name and then the three strings, and CREATOR reads them
 * back in the same order, so the two must change together.
 */
package com.toast.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

/** A button of a push notification. */
public class ButtonInfo implements Parcelable {
    public enum ButtonType {
        OPEN_APP, OPEN_URL, REPLY, DISMISS
    }

    private final ButtonType buttonType;
    private final String name;
    private final String link;
    private final String hint;

    public ButtonInfo(ButtonType buttonType, String name, String link, String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() is called without a null check, so a button must have a type before it is
        // parceled.
        dest.writeString(buttonType.name());
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(hint);
    }

    public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls fill name,
            // link and hint in the order they were written.
            return new ButtonInfo(ButtonType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };
}
