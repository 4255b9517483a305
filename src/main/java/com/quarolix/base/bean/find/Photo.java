/*
 * Describes one album entry and carries it between screens as a Parcelable. The constructors fill
 * the identity and price fields, and the remaining flags are set afterwards. Equality and hashing
 * use only id, so list lookups and removal match an entry even after its read, paid or checked
 * state has changed. writeToParcel and the Parcel constructor must keep the same field order,
 * because the reader takes the values back by position.
 */
package com.quarolix.base.bean.find;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album photo or video (type 2). status 1 = public, 2 = red-packet photo (paid, blurred until
 * bought or is_red), 3 = burn after reading (blurred until viewed, then is_fire). photo_img is a
 * URL, or a drawable id for the "add" cell.
 */
public class Photo implements Parcelable {
    public String id;
    public String uid;
    /**
     * Parcelled with writeValue, so it can hold a String or an Integer, or any other type
     * Parcel.writeValue supports.
     */
    public Object photo_img;
    public String money;
    public int type = 1;
    public int status = 1;
    public int is_self;
    public int is_red;
    public int is_fire;
    /**
     * Selection state for the UI, carried through the parcel as 1 or 0.
     */
    public boolean isChecked;

    public Photo() {
    }

    public Photo(String id, String uid, Object photo_img) {
        this.id = id;
        this.uid = uid;
        this.photo_img = photo_img;
    }

    public Photo(String id, String uid, Object photo_img, String money, int type, int status) {
        this(id, uid, photo_img);
        this.money = money;
        this.type = type;
        this.status = status;
    }

    public int is_self() {
        return is_self;
    }

    public int is_red() {
        return is_red;
    }

    public int is_fire() {
        return is_fire;
    }

    public void set_fire(int is_fire) {
        this.is_fire = is_fire;
    }

    /** The same photo, whatever its read or paid state. */
    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null id into "null", so two photos without ids count as equal and
        // share a hash.
        return o instanceof Photo && String.valueOf(id).equals(String.valueOf(((Photo) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    protected Photo(Parcel in) {
        id = in.readString();
        uid = in.readString();
        // readValue, given this class's loader, restores whatever type writeValue stored, so the
        // caller gets back a String or an Integer as it was.
        photo_img = in.readValue(getClass().getClassLoader());
        money = in.readString();
        type = in.readInt();
        status = in.readInt();
        is_self = in.readInt();
        is_red = in.readInt();
        is_fire = in.readInt();
        isChecked = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeValue(photo_img);
        dest.writeString(money);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeInt(is_self);
        dest.writeInt(is_red);
        dest.writeInt(is_fire);
        dest.writeInt(isChecked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
