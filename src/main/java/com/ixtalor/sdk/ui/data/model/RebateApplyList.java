/*
 * Holds one rebate application record and turns a server JSON reply into a list of them, wrapped
 * in a ResultBody with the reply's code, msg and time. format parses the reply and builds each
 * record through the setters from the entries of data.list, then hands the list to
 * ResultBody.create. Records can pass between Android components as a Parcelable: writeToParcel
 * and the Parcel constructor move all 27 fields in one fixed order. Several string getters return
 * an empty string for a value that TextHelper.isNotEmpty rejects, while the two isShow methods
 * combine status with a text field.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利记录
 */
public class RebateApplyList implements Parcelable {
    /**
     * Every field is filled by format from a JSON key of the same meaning, not always in the same
     * spelling (createTime from "createtime", btOrderNumber from "btordernumber"); a record made
     * with the no-arg constructor keeps Java defaults, 0 for ints and null for strings, until set.
     */
    private int id; //申请ID
    private String uid; //申请用户UID
    private String userId; //申请用户ID
    private int gameId; //游戏ID
    private String gameServer; //游戏区服
    private String roleId; //游戏角色ID
    private String roleName; //游戏角色名
    private String rechargeMoney; //申请的金额
    private String rechargeTime; //充值时间
    private String applyProp; //申请的道具名称
    private String remarks; //申请的内容
    private int status; //审理状态
    private String createTime; //申请时间
    private int btId; //所属BTID
    private String finishTime; //审理时间
    private String updateTime; //更新时间
    private String adminRemarks; //审理回复
    private int typeId; //申请类型
    private String endTime; //活动结束时间
    private String startTime; //活动开始时间
    private String btOrderNumber; //BT充值订单号
    private String btSpendOrderNumber; //BT游戏币充值单号
    private String gameName; //游戏名称
    private String icon; //游戏图标
    private int cpId; //合作平台ID
    private String title; //活动标题
    private String nickname; //用户昵称

    /**
     * Used by format, which fills the record through its setters; nothing is set here.
     */
    public RebateApplyList() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, int or string per field;
     * adding, removing or reordering a field in one place without the other shifts every later
     * read and corrupts the record.
     */
    protected RebateApplyList(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        userId = in.readString();
        gameId = in.readInt();
        gameServer = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        rechargeMoney = in.readString();
        rechargeTime = in.readString();
        applyProp = in.readString();
        remarks = in.readString();
        status = in.readInt();
        createTime = in.readString();
        btId = in.readInt();
        finishTime = in.readString();
        updateTime = in.readString();
        adminRemarks = in.readString();
        typeId = in.readInt();
        endTime = in.readString();
        startTime = in.readString();
        btOrderNumber = in.readString();
        btSpendOrderNumber = in.readString();
        gameName = in.readString();
        icon = in.readString();
        cpId = in.readInt();
        title = in.readString();
        nickname = in.readString();
    }

    /**
     * Lets Android rebuild records, or arrays of them, from a Parcel; the Parcelable contract
     * requires a static field with the name CREATOR.
     */
    public static final Creator<RebateApplyList> CREATOR = new Creator<RebateApplyList>() {
        @Override
        public RebateApplyList createFromParcel(Parcel in) {
            return new RebateApplyList(in);
        }

        @Override
        public RebateApplyList[] newArray(int size) {
            return new RebateApplyList[size];
        }
    };

    /**
     * 格式化
     */
    public static ResultBody<List<RebateApplyList>> format(String result) throws JSONException {
        // Throws JSONException when result is not a JSON object; optInt, optString and optLong
        // fall back to 0, "" and 0 when code, msg or time is missing.
        JSONObject object = new JSONObject(result);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        // Only an object under data leads to a list; a missing data key, a JSON null or an array
        // there falls through to the two-argument create at the end, which is given code and msg
        // but not time.
        if (object.has("data") && null != object.optJSONObject("data")) {
            JSONObject data = object.optJSONObject("data");
            List<RebateApplyList> list = new ArrayList<>();
            JSONArray jsonArray;
            if (data != null)
                jsonArray = data.optJSONArray("list");
            else
                jsonArray = new JSONArray();

            // optJSONArray gives null when list is missing or is not an array, so the bound
            // becomes 0 and an empty list is returned; for data {"list":[{...},{...}]} the loop
            // runs twice and yields two records in server order.
            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                // getJSONObject throws JSONException when an entry is not an object, which aborts
                // the whole parse instead of skipping that entry.
                JSONObject item = jsonArray.getJSONObject(i);
                RebateApplyList rebate = new RebateApplyList();
                // Missing keys do not fail: optInt leaves 0 and optString leaves an empty string,
                // so an entry with only an id still becomes a record in the list.
                rebate.setId(item.optInt("id"));
                rebate.setUid(item.optString("uid"));
                rebate.setUserId(item.optString("user_id"));
                rebate.setGameId(item.optInt("game_id"));
                rebate.setGameServer(item.optString("game_server"));
                rebate.setRoleId(item.optString("role_id"));
                rebate.setRoleName(item.optString("role_name"));
                rebate.setRechargeMoney(item.optString("recharge_money"));
                rebate.setRechargeTime(item.optString("recharge_time"));
                rebate.setApplyProp(item.optString("apply_prop"));
                rebate.setRemarks(item.optString("remarks"));
                rebate.setStatus(item.optInt("status"));
                rebate.setCreateTime(item.optString("createtime"));
                rebate.setBtId(item.optInt("bt_id"));
                rebate.setFinishTime(item.optString("finish_time"));
                rebate.setUpdateTime(item.optString("updatetime"));
                rebate.setAdminRemarks(item.optString("admin_remarks"));
                rebate.setTypeId(item.optInt("type_id"));
                rebate.setEndTime(item.optString("endtime"));
                rebate.setStartTime(item.optString("starttime"));
                rebate.setBtOrderNumber(item.optString("btordernumber"));
                rebate.setBtSpendOrderNumber(item.optString("btspendordernumber"));
                rebate.setGameName(item.optString("game_name"));
                rebate.setIcon(item.optString("icon"));
                rebate.setCpId(item.optInt("cp_id"));
                rebate.setTitle(item.optString("title"));
                rebate.setNickname(item.optString("nickname"));
                list.add(rebate);
            }
            return ResultBody.create(list, code, msg, time);
        }
        return ResultBody.create(code, msg);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; flags is not used.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(userId);
        dest.writeInt(gameId);
        dest.writeString(gameServer);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(rechargeMoney);
        dest.writeString(rechargeTime);
        dest.writeString(applyProp);
        dest.writeString(remarks);
        dest.writeInt(status);
        dest.writeString(createTime);
        dest.writeInt(btId);
        dest.writeString(finishTime);
        dest.writeString(updateTime);
        dest.writeString(adminRemarks);
        dest.writeInt(typeId);
        dest.writeString(endTime);
        dest.writeString(startTime);
        dest.writeString(btOrderNumber);
        dest.writeString(btSpendOrderNumber);
        dest.writeString(gameName);
        dest.writeString(icon);
        dest.writeInt(cpId);
        dest.writeString(title);
        dest.writeString(nickname);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns "" whenever TextHelper.isNotEmpty rejects uid; getGameServer, getRoleId,
     * getRoleName, getApplyProp, getRemarks and getNickname follow the same rule.
     */
    public String getUid() {
        return TextHelper.isNotEmpty(uid) ? uid : "";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameServer() {
        return TextHelper.isNotEmpty(gameServer) ? gameServer : "";
    }

    public void setGameServer(String gameServer) {
        this.gameServer = gameServer;
    }

    public String getRoleId() {
        return TextHelper.isNotEmpty(roleId) ? roleId : "";
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return TextHelper.isNotEmpty(roleName) ? roleName : "";
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRechargeMoney() {
        // Unlike getUid, returns the stored value as is, so a record not built by format can yield
        // null here; the same holds for the other plain getters.
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getRechargeTime() {
        return rechargeTime;
    }

    public void setRechargeTime(String rechargeTime) {
        this.rechargeTime = rechargeTime;
    }

    public String getApplyProp() {
        return TextHelper.isNotEmpty(applyProp) ? applyProp : "";
    }

    public void setApplyProp(String applyProp) {
        this.applyProp = applyProp;
    }

    public String getRemarks() {
        return TextHelper.isNotEmpty(remarks) ? remarks : "";
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getBtId() {
        return btId;
    }

    public void setBtId(int btId) {
        this.btId = btId;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAdminRemarks() {
        return adminRemarks;
    }

    public void setAdminRemarks(String adminRemarks) {
        this.adminRemarks = adminRemarks;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBtOrderNumber() {
        return btOrderNumber;
    }

    public void setBtOrderNumber(String btOrderNumber) {
        this.btOrderNumber = btOrderNumber;
    }

    public String getBtSpendOrderNumber() {
        return btSpendOrderNumber;
    }

    public void setBtSpendOrderNumber(String btSpendOrderNumber) {
        this.btSpendOrderNumber = btSpendOrderNumber;
    }

    public String getGameName() {
        // Also rejects the text "null" in any letter case, which Android's optString returns for a
        // JSON null value, so "null" or "NULL" comes back as ""; getTitle applies the same test.
        return TextHelper.isNotEmpty(gameName) && !gameName.equalsIgnoreCase("null") ? gameName : "";
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCpId() {
        return cpId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public String getTitle() {
        return TextHelper.isNotEmpty(title) && !title.equalsIgnoreCase("null") ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return TextHelper.isNotEmpty(nickname) ? nickname : "";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 是否显示后台审理的信息
     */
    public boolean isShowAdminRemarks() {
        // True only for a non-zero status together with adminRemarks accepted by
        // TextHelper.isNotEmpty; status 0 gives false whatever adminRemarks holds.
        return status != 0 && TextHelper.isNotEmpty(adminRemarks);
    }

    /**
     * 是否显示后台审理时间
     */
    public boolean isShowRemarksTime() {
        // Tests updateTime, not finishTime; status 0 gives false whatever updateTime holds.
        return status != 0 && TextHelper.isNotEmpty(updateTime);
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset strings show as null instead of
        // the empty strings that some getters return.
        return "{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", gameId=" + gameId +
                ", gameServer='" + gameServer + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", rechargeMoney='" + rechargeMoney + '\'' +
                ", rechargeTime='" + rechargeTime + '\'' +
                ", applyProp='" + applyProp + '\'' +
                ", remarks='" + remarks + '\'' +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", btId=" + btId +
                ", finishTime='" + finishTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", adminRemarks='" + adminRemarks + '\'' +
                ", typeId=" + typeId +
                ", endTime='" + endTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", btOrderNumber='" + btOrderNumber + '\'' +
                ", btSpendOrderNumber='" + btSpendOrderNumber + '\'' +
                ", gameName='" + gameName + '\'' +
                ", icon='" + icon + '\'' +
                ", cpId=" + cpId +
                ", title='" + title + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
