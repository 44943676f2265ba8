/*
 * Holds a logged-in account's type, user index, secret, name, linked IDs and tokens, and lets them
 * cross Android component boundaries as a Parcelable.
 */
package com.bririvik.sdk2.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.bririvik.sdk2.DontProguard;
import com.bririvik.sdk2.def.LoginType;

public class LoginData implements Parcelable, DontProguard {
    /**
     * Converts the login type through LoginType.getAccountType. The parcel constructor restores
     * the stored account type as it is, so the conversion is not applied twice.
     */
    public LoginData(int nType) {
        m_nAccountType = LoginType.getAccountType(nType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the parcel constructor. A new field has to
        // be added at the same position in both.
        dest.writeInt(m_nAccountType);
        dest.writeInt(m_nUserIdx);
        dest.writeString(m_strSecret);
        dest.writeString(m_strName);
        dest.writeString(m_strConnGpId);
        dest.writeString(m_strConnFbId);
        dest.writeString(m_strPictoToken);
        dest.writeString(m_strGuestRestoreCode);
    }

    LoginData(Parcel parcel) {
        m_nAccountType = parcel.readInt();
        m_nUserIdx = parcel.readInt();
        m_strSecret = parcel.readString();
        m_strName = parcel.readString();
        m_strConnGpId = parcel.readString();
        m_strConnFbId = parcel.readString();
        m_strPictoToken = parcel.readString();
        m_strGuestRestoreCode = parcel.readString();
    }

    public int m_nUserIdx;

    public int m_nAccountType;

    public String m_strSecret;

    public String m_strName;

    public String m_strConnGpId;

    public String m_strConnFbId;

    public String m_strPictoToken;

    public String m_strGuestRestoreCode;

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<LoginData> CREATOR = new Creator<LoginData>() {
        public LoginData createFromParcel(Parcel source) {
            return new LoginData(source);
        }

        public LoginData[] newArray(int size) {
            return new LoginData[size];
        };
    };
}
