/*
 * Registration record for one subject, carrying creation, expiry and start dates, and passed
 * between Android components as a Parcelable. The Parcel constructor must read fields in exactly
 * the order writeToParcel writes them: two longs, two strings, then createTime, expireTime and
 * validTime as epoch milliseconds.
 */
package com.prirenix.app.examwinner.subject.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述: 题目注册信息类
 */
public class RegisterInfo implements Parcelable {
    public long id;
    public long subjectID;
    public String imei;
    public String card;
    public Date createTime;
    public Date expireTime;
    public Date validTime;

    public RegisterInfo() {
        id = 0;
        subjectID = 0;
        imei = null;
        card = null;
        createTime = null;
        expireTime = null;
        validTime = null;
    }

    public RegisterInfo(Parcel in) {
        id = in.readLong();
        subjectID = in.readLong();
        imei = in.readString();
        card = in.readString();
        // Dates travel as epoch milliseconds, and writeToParcel calls getTime on each one, so all
        // three dates must be set before this object is parceled.
        createTime = new Date(in.readLong());
        expireTime = new Date(in.readLong());
        validTime = new Date(in.readLong());
    }

    @Override
    public String toString() {
        // Only validTime and expireTime appear in the text, each as yyyy-MM-dd, so both must be
        // set before calling this.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return "生效日期: " + format.format(validTime) + "\n" +
                "失效日期: " + format.format(expireTime);
    }

    /**
     * 判定当前注册信息是否已过期
     *
     * @param timestamp 日期时间戳
     * @return boolean; 如果已过期, 返回false, 否则返回true
     */
    public boolean isValid(long timestamp) {
        // The window leaves out validTime and includes expireTime: with validTime 1000 and
        // expireTime 2000, timestamp 1000 gives false, 1001 and 2000 give true, and 2001 gives
        // false.
        return !(timestamp <= validTime.getTime()) && !(timestamp > expireTime.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(subjectID);
        dest.writeString(imei);
        dest.writeString(card);
        dest.writeLong(createTime.getTime());
        dest.writeLong(expireTime.getTime());
        dest.writeLong(validTime.getTime());
    }

    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {

        @Override
        public RegisterInfo createFromParcel(Parcel in) {
            return new RegisterInfo(in);
        }

        @Override
        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };
}
