/*
 * Parcelable login and real-name result handed to game callbacks. Static factories fill it either
 * from stored account data in AccountManager or from a secondary-account login result, and each
 * factory sets code in its own way. getIdCard and getRealName fall back to AccountManager when
 * their own field is empty, so a result can report values it never stored, while toString prints
 * only the raw fields. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

/**
 * description:登录结果数据接口
 */
public class AuthResult implements Parcelable {

    // 游客登录（0）、游客强制退出（-1）、实名验证成功（1）
    private int code = 0;
    private String uid;
    private String nickname;
    private String token;
    private String idCard;
    private String realName;

    /**
     * Leaves code at 0 and every string field null. The factories fill the fields through the
     * setters.
     */
    public AuthResult() {

    }

    /**
     * Uses empty strings, so getIdCard and getRealName on this object return the stored account's
     * values.
     */
    public AuthResult(int code) {
        this.code = code;
        this.uid = "";
        this.nickname = "";
        this.token = "";
        this.idCard = "";
        this.realName = "";
    }

    /**
     * Reads code, uid, nickname, token, idCard and realName in exactly the order writeToParcel
     * writes them. Changing one side requires changing the other.
     */
    protected AuthResult(Parcel in) {
        code = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        token = in.readString();
        idCard = in.readString();
        realName = in.readString();
    }

    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel in) {
            return new AuthResult(in);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };

    public static AuthResult buildRealNameAuthResult(int code) {
        // Empty name and ID card, so the getters of the result fall back to the stored account.
        return buildRealNameAuthResult(code, "", "");
    }

    /**
     * 实名结果，直接获取当前用户ID相关信息
     */
    public static AuthResult buildRealNameAuthResult(int code, String realName, String idCard) {
        // The nickname comes from the primary account, while uid and token come from the secondary
        // account. With no secondary account stored, uid and token stay null.
        AuthResult authResult = new AuthResult();
        authResult.setCode(code);
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setNickname(AccountManager.with().getNickname());
        // 获取用户数据
        SecondaryAccountLoginResult secondaryAccount = AccountManager.with().getSecondaryAccount();
        if (secondaryAccount != null) {
            authResult.setUid(secondaryAccount.getUid());
            authResult.setToken(secondaryAccount.getUserPlayToken());
        }
        return authResult;
    }

    /**
     * 由二级账号登录结果构建
     *
     * @param secondaryAccountLoginResult 登录验证结果
     */
    public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult secondaryAccountLoginResult) {
        // Code is fixed at 1 whatever the ID card holds, and the argument must be non-null because
        // it is read directly.
        AuthResult authResult = new AuthResult();
        authResult.setCode(1);
        authResult.setUid(secondaryAccountLoginResult.getUid());
        authResult.setNickname(secondaryAccountLoginResult.getNickname());
        authResult.setToken(secondaryAccountLoginResult.getUserPlayToken());
        authResult.setIdCard(secondaryAccountLoginResult.getIdCard());
        authResult.setRealName(secondaryAccountLoginResult.getRealName());
        return authResult;
    }

    /**
     * 实名验证成功结果
     *
     * @param realName 真实姓名
     * @param idCard   身份证号
     */
    public static AuthResult buildRealNameAuthResult(String realName, String idCard) {
        // Always code 1, even if name or ID card is empty.
        return buildRealNameAuthResult(1, realName, idCard);
    }

    /**
     * 指定用户ID的实名结果
     *
     * @param uid      用户ID
     * @param realName 真实姓名
     * @param idCard   身份证号
     */
    public static AuthResult buildRealNameAuthResult(String uid, String realName, String idCard) {
        // Code is 1 only when both are non-empty. For example, idCard "" with realName "A" gives
        // 0. Unlike the code-based factory, the token comes from the primary account's user play
        // token.
        int code = TextHelper.isEmpty(idCard) || TextHelper.isEmpty(realName) ? 0 : 1;
        AuthResult authResult = new AuthResult();
        authResult.setCode(code);
        authResult.setUid(uid);
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setNickname(AccountManager.with().getNickname());
        authResult.setToken(AccountManager.with().getUserPlayToken());
        return authResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    /**
     * 获取用户填写的身份证号，为空时，从数据库获取
     *
     * @return 身份证号
     */
    public String getIdCard() {
        // An empty field returns the stored account's ID card, so the value can change after the
        // account data is cleared.
        return TextHelper.isNotEmpty(idCard) ? idCard : AccountManager.with().getIdCard();
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * 获取用户填写的真实姓名，为空时，从数据库获取
     *
     * @return 姓名
     */
    public String getRealName() {
        return TextHelper.isNotEmpty(realName) ? realName : AccountManager.with().getRealName();
    }

    /**
     * 获取用户登录的Token
     *
     * @return Token
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getUid() {
        return uid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Prints the raw fields, so null shows as "null" and the getter fallbacks are not applied.
     */
    @Override
    public String toString() {
        return "AuthResult{" +
                "code=" + code +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", token='" + token + '\'' +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeInt(code);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(token);
        dest.writeString(idCard);
        dest.writeString(realName);
    }

}
