/*
 * Holds nine configuration values from a server reply and parses them from JSON into a ResultBody.
 * format reads code, msg and time from the top level and, when data is an object, copies nine
 * values from it into a new instance through the setters. The instance is Parcelable, and
 * writeToParcel and the Parcel constructor move the nine fields in one shared order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfiguration implements Parcelable {
  private int idCardStatus; //身份认证状态
  private String idCard; //身份证号码
  private String realName; //真实姓名
  private String pi;
  private int realStatus; //强制实名认证
  private int isReport; //上报数据
  private int visitorTimeOut; //游客强制实名超时
  private int visitors; //游客登陆功能
  private int type; //开启实名的时间

    /**
     * Left empty for format, which fills each field through its setter.
     */
    public SdkConfiguration() {
    }

    /**
     * Reads in the order writeToParcel writes: one int, three strings, then five ints; the two
     * methods must change together or every later field is read from the wrong slot.
     */
    protected SdkConfiguration(Parcel in) {
        idCardStatus = in.readInt();
        idCard = in.readString();
        realName = in.readString();
        pi = in.readString();
        realStatus = in.readInt();
        isReport = in.readInt();
        visitorTimeOut = in.readInt();
        visitors = in.readInt();
        type = in.readInt();
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SdkConfiguration> CREATOR = new Creator<SdkConfiguration>() {
        @Override
        public SdkConfiguration createFromParcel(Parcel in) {
            return new SdkConfiguration(in);
        }

        @Override
        public SdkConfiguration[] newArray(int size) {
            return new SdkConfiguration[size];
        }
    };

    /**
     * 格式化JSON
     */
    public static ResultBody<SdkConfiguration> format(String result) throws JSONException {
        // Throws JSONException if result is not a JSON object; absent top-level keys give 0, ""
        // and 0 through the opt getters.
        JSONObject object = new JSONObject(result);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        // An object under data is required; when data is missing, null or not an object, the
        // result is built from code, msg and time but no configuration.
        if (object.has("data") && object.optJSONObject("data") != null) {
            SdkConfiguration conf = new SdkConfiguration();
            JSONObject data = object.optJSONObject("data");
            // Each missing key leaves a default: optInt gives 0 and optString gives "", so a reply
            // whose data is {} yields an instance with every int 0 and every string empty.
            conf.setIdCardStatus(data.optInt("idcard_status"));
            conf.setIdCard(data.optString("idcard"));
            conf.setRealName(data.optString("realname"));
            conf.setPi(data.optString("pi"));
            conf.setRealStatus(data.optInt("real_status"));
            conf.setIsReport(data.optInt("is_report"));
            conf.setVisitorTimeOut(data.optInt("visitor_time_out"));
            conf.setVisitors(data.optInt("visitors"));
            conf.setType(data.optInt("type"));
            return ResultBody.create(conf, code, msg, time);
        }
        return ResultBody.create(code, msg, time);
    }

    @Override
    public int describeContents() {
        // Returns 0 since no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idCardStatus);
        dest.writeString(idCard);
        dest.writeString(realName);
        dest.writeString(pi);
        dest.writeInt(realStatus);
        dest.writeInt(isReport);
        dest.writeInt(visitorTimeOut);
        dest.writeInt(visitors);
        dest.writeInt(type);
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(int idCardStatus) {
        this.idCardStatus = idCardStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getRealStatus() {
        return realStatus;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getVisitorTimeOut() {
        return visitorTimeOut;
    }

    public void setVisitorTimeOut(int visitorTimeOut) {
        this.visitorTimeOut = visitorTimeOut;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{" +
                "idCardStatus=" + idCardStatus +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", pi='" + pi + '\'' +
                ", realStatus=" + realStatus +
                ", isReport=" + isReport +
                ", visitorTimeOut=" + visitorTimeOut +
                ", visitors=" + visitors +
                ", type=" + type +
                '}';
    }
}
