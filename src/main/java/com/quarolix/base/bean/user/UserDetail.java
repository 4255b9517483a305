/*
 * Holds a user's profile as the server sends it and passes it between screens as a Parcelable. The
 * fields are public for direct access, and several flags also have is_ or set_ accessors that only
 * return or set the field. Boxed Integers keep an absent flag as null. writeToParcel and the
 * Parcel constructor move every field in one fixed order: twenty-two strings, twenty-one Integers,
 * two booleans as ints, then the share model and the two lists. Any field added or moved must
 * change in both places at the same position.
 */
package com.quarolix.base.bean.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.quarolix.base.bean.find.Photo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's profile as the server sends it. Java, because callers use some flags both as fields
 * (is_real) and as methods (is_real()). Flags are 1 = yes; user_type 2 = goddess, server_level is
 * the service grade, photo_lock 2 = unlock already asked.
 */
public class UserDetail implements Parcelable {
    /**
     * Starts as an empty string, but the Parcel constructor overwrites it with null if null was
     * written. The same holds for lat_lon, gps_address and str_val below.
     */
    public String id = "";
    public String uid;
    public String id_no;
    public String nickname;
    public String header_version;
    public String age;
    public String birth;
    public String work;
    public String address;
    public String about_purpose;
    public String about_object;
    public String user_info;
    public String my_qq;
    public String my_wechat;
    public String annual_income;
    public String lat_lon = "";
    public String gps_address = "";
    public String str_val = "";
    public String remaining_num;
    public String shareImage;
    public String dateymd;
    public String inv_code;
    public Integer sex;
    public Integer height;
    public Integer weight;
    public Integer user_type;
    public Integer server_level;
    /**
     * Starts at 0, but like every defaulted Integer here it comes back null from the parcel if it
     * was null when written.
     */
    public Integer vip_level = 0;
    public Integer is_vip;
    public Integer is_real;
    public Integer goddess_real;
    public Integer is_focus;
    public Integer is_hidden_qq_wechat;
    public Integer is_applys;
    public Integer photo_lock;
    public Integer photo_num = 0;
    public Integer look_num = 0;
    public Integer comment_num = 0;
    public Integer is_rz = 0;
    public Integer is_goddess = 0;
    public Integer video_money;
    /**
     * Private, so it is read only through is_there_qq(); is_there_wechat, is_charming and is_rich
     * below are likewise reachable only through their methods.
     */
    private Integer is_there_qq = 0;
    private Integer is_there_wechat = 0;
    /**
     * A plain boolean, parcelled as 1 or 0 and so never null.
     */
    private boolean is_charming;
    private boolean is_rich;
    public ShareModel shareModel;
    /**
     * Starts empty. After a parcel round trip it is the list that readValue rebuilt, with each
     * Photo restored through Photo's own CREATOR.
     */
    public ArrayList<Photo> photo_val = new ArrayList<>();
    public ArrayList<Comment> comment_val = new ArrayList<>();

    public UserDetail() {
    }

    public Integer is_real() {
        return is_real;
    }

    public Integer is_vip() {
        return is_vip;
    }

    public Integer is_focus() {
        return is_focus;
    }

    public void set_focus(Integer is_focus) {
        this.is_focus = is_focus;
    }

    public Integer is_hidden_qq_wechat() {
        return is_hidden_qq_wechat;
    }

    public Integer is_there_qq() {
        return is_there_qq;
    }

    public Integer is_there_wechat() {
        return is_there_wechat;
    }

    public boolean is_charming() {
        return is_charming;
    }

    public boolean is_rich() {
        return is_rich;
    }

    /** Sharing texts of the profile. */
    public static class ShareModel implements Serializable {
        public String title;
        public String desc;
        public String link;
    }

    /** An evaluation tag and how often it was given; comment_type 1 = good. */
    public static class Comment implements Serializable {
        public String com_text;
        public String nums;
        public int comment_type;
    }

    @SuppressWarnings("unchecked")
    protected UserDetail(Parcel in) {
        // One class loader serves every readValue, so the same loader rebuilds the Parcelable
        // photos and the serialized models.
        ClassLoader cl = getClass().getClassLoader();
        id = in.readString();
        uid = in.readString();
        id_no = in.readString();
        nickname = in.readString();
        header_version = in.readString();
        age = in.readString();
        birth = in.readString();
        work = in.readString();
        address = in.readString();
        about_purpose = in.readString();
        about_object = in.readString();
        user_info = in.readString();
        my_qq = in.readString();
        my_wechat = in.readString();
        annual_income = in.readString();
        lat_lon = in.readString();
        gps_address = in.readString();
        str_val = in.readString();
        remaining_num = in.readString();
        shareImage = in.readString();
        dateymd = in.readString();
        inv_code = in.readString();
        // Each cast must match the type written at the same position. Reading out of order throws
        // ClassCastException or silently mixes fields.
        sex = (Integer) in.readValue(cl);
        height = (Integer) in.readValue(cl);
        weight = (Integer) in.readValue(cl);
        user_type = (Integer) in.readValue(cl);
        server_level = (Integer) in.readValue(cl);
        vip_level = (Integer) in.readValue(cl);
        is_vip = (Integer) in.readValue(cl);
        is_real = (Integer) in.readValue(cl);
        goddess_real = (Integer) in.readValue(cl);
        is_focus = (Integer) in.readValue(cl);
        is_hidden_qq_wechat = (Integer) in.readValue(cl);
        is_applys = (Integer) in.readValue(cl);
        photo_lock = (Integer) in.readValue(cl);
        photo_num = (Integer) in.readValue(cl);
        look_num = (Integer) in.readValue(cl);
        comment_num = (Integer) in.readValue(cl);
        is_rz = (Integer) in.readValue(cl);
        is_goddess = (Integer) in.readValue(cl);
        video_money = (Integer) in.readValue(cl);
        is_there_qq = (Integer) in.readValue(cl);
        is_there_wechat = (Integer) in.readValue(cl);
        // Only a stored 1 reads as true, which matches the 1 or 0 written for these booleans.
        is_charming = in.readInt() == 1;
        is_rich = in.readInt() == 1;
        shareModel = (ShareModel) in.readValue(cl);
        // Unchecked, because readValue returns a raw ArrayList whose element types are whatever
        // was written.
        photo_val = (ArrayList<Photo>) in.readValue(cl);
        comment_val = (ArrayList<Comment>) in.readValue(cl);
    }

    /**
     * The write order here is the contract the Parcel constructor above reads against.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(id_no);
        dest.writeString(nickname);
        dest.writeString(header_version);
        dest.writeString(age);
        dest.writeString(birth);
        dest.writeString(work);
        dest.writeString(address);
        dest.writeString(about_purpose);
        dest.writeString(about_object);
        dest.writeString(user_info);
        dest.writeString(my_qq);
        dest.writeString(my_wechat);
        dest.writeString(annual_income);
        dest.writeString(lat_lon);
        dest.writeString(gps_address);
        dest.writeString(str_val);
        dest.writeString(remaining_num);
        dest.writeString(shareImage);
        dest.writeString(dateymd);
        dest.writeString(inv_code);
        dest.writeValue(sex);
        dest.writeValue(height);
        dest.writeValue(weight);
        dest.writeValue(user_type);
        dest.writeValue(server_level);
        dest.writeValue(vip_level);
        dest.writeValue(is_vip);
        dest.writeValue(is_real);
        dest.writeValue(goddess_real);
        dest.writeValue(is_focus);
        dest.writeValue(is_hidden_qq_wechat);
        dest.writeValue(is_applys);
        dest.writeValue(photo_lock);
        dest.writeValue(photo_num);
        dest.writeValue(look_num);
        dest.writeValue(comment_num);
        dest.writeValue(is_rz);
        dest.writeValue(is_goddess);
        dest.writeValue(video_money);
        dest.writeValue(is_there_qq);
        dest.writeValue(is_there_wechat);
        dest.writeInt(is_charming ? 1 : 0);
        dest.writeInt(is_rich ? 1 : 0);
        dest.writeValue(shareModel);
        dest.writeValue(photo_val);
        dest.writeValue(comment_val);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel needs this static CREATOR to rebuild a UserDetail, including when it sits inside
     * another parcel or bundle.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };
}
