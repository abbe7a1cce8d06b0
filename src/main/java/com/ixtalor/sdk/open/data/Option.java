/*
 * SDK startup configuration: game ID and name, promoter ID and account, access key and a debug
 * flag. Column annotations map these to the "option" table, and isDebug has no annotation.
 * getOption is the entry point: it checks the path, fromJson reads the asset file and builds the
 * Option through the Builder, and checkOptionParams rejects blank required values. Both
 * constructors that take values set ipAddress to a fixed constant, and each getter maps an empty
 * value to "".
 */
package com.ixtalor.sdk.open.data;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.util.FileHelper;
import com.ixtalor.sdk.core.util.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "option")
public class Option {

    /**
     * autoGen is false, so the row ID is the game ID value itself and is not generated.
     */
    @Column(autoGen = false, isId = true, name = "id")
    private final String gameId;  //游戏ID
    @Column(name = "game_name")
    private final String gameName;  //游戏名称
    @Column(name = "promote_id")
    private final String promoteId;   //推广商ID
    @Column(name = "promote_account")
    private final String promoteAccount;   //推广商账号
    @Column(name = "access_key")
    private final String accessKey;   //游戏Key
    @Column(name = "ip_address")
    private final String ipAddress;   //IP地址
    /**
     * No Column annotation, so the debug flag is not mapped to the table.
     */
    private final boolean isDebug;  //调试模式

    public Option() {
        // Empty strings and debug on. This instance fails checkOptionParams on gameId.
        this("", "", "", "", "", true);
    }

    public Option(String gameId, String gameName, String promoteId, String promoteAccount, String accessKey, boolean isDebug) {
        // Fixed address. Neither the constructor arguments nor the Builder can change it.
        this.ipAddress = "https://api.sdk-host.example";
        this.gameId = gameId;
        this.gameName = gameName;
        this.promoteId = promoteId;
        this.promoteAccount = promoteAccount;
        this.accessKey = accessKey;
        this.isDebug = isDebug;
    }

    public Option(Builder builder) {
        this.ipAddress = "https://api.sdk-host.example";
        this.gameId = builder.gameId;
        this.gameName = builder.gameName;
        this.promoteId = builder.promoteId;
        this.promoteAccount = builder.promoteAccount;
        this.accessKey = builder.accessKey;
        this.isDebug = builder.isDebug;
    }

    /**
     * 检查初始化参数是否为空
     */
    public static Option checkOptionParams(Option option) {
        // 检查游戏ID是否为空
        if (option.getGameId().isEmpty() || option.getGameId().replaceAll(" +", "").length() <= 0)
            throw new NullPointerException("初始化SDK时缺少gameId值!");
        // 检查游戏名称是否为空
        if (option.getGameName().isEmpty() || option.getGameName().replaceAll(" +", "").length() <= 0)
            throw new NullPointerException("初始化SDK时缺少gameName值!");
        // 检查accessKey是否为空
        if (option.getAccessKey().isEmpty() || option.getAccessKey().replaceAll(" +", "").length() <= 0)
            throw new NullPointerException("初始化SDK时缺少accessKey值!");
        // 检查ipAddress是否为空
        if (option.getIpAddress().isEmpty() || option.getIpAddress().replaceAll(" +", "").length() <= 0)
            throw new NullPointerException("初始化SDK时缺少ipAddress值!");
        // Reached only when gameId, gameName, accessKey and ipAddress each contain a character
        // other than a space. For example, "   " becomes "" after replaceAll(" +", "") and throws
        // NullPointerException. Tabs are not removed, and promoteId and promoteAccount are not
        // checked.
        return option;
    }

    /**
     * 从文件中读取配置信息
     */
    public static Option fromJson(String path) {
        // Read from the app's assets by FileHelper. A null or empty file throws before any
        // parsing.
        String fileData = FileHelper.getAssetsFileContent(path);
        if (fileData == null || TextHelper.isEmpty(fileData))
            throw new NullPointerException("缺少配置参数，请完善配置文件!");
        try {
            // optString returns "" for a missing key, so absent fields come through as empty and
            // are caught later by checkOptionParams. All spaces are removed, for example "My Game"
            // becomes "MyGame". optBoolean gives false when isDebug is missing.
            JSONObject object = new JSONObject(fileData);
            // 推广商ID
            String promoteId = object.optString("promoteId").replaceAll(" +", "").trim();
            // 推广商账号
            String promoteAccount = object.optString("promoteAccount").replaceAll(" +", "").trim();
            // 游戏ID
            String gameId = object.optString("gameId").replaceAll(" +", "").trim();
            // 游戏名称
            String gameName = object.optString("gameName").replaceAll(" +", "").trim();
            // Access Key
            String accessKey = object.optString("accessKey").replaceAll(" +", "").trim();
            // 是否调试模式
            boolean isDebug = object.optBoolean("isDebug");
            return Option.newBuilder()
                    .setPromoteId(promoteId)
                    .setPromoteAccount(promoteAccount)
                    .setGameId(gameId)
                    .setGameName(gameName)
                    .setAccessKey(accessKey)
                    .setDebug(isDebug)
                    .build();
        } catch (JSONException ignored) {

        }
        // Reached only when the file is not valid JSON. getOption turns this null into a
        // NullPointerException.
        return null;
    }

    public static Option getOption(String path) {
        // Checks run in order: empty path, then the ".json" suffix, then file content, then
        // required values.
        if (TextHelper.isEmpty(path)) throw new NullPointerException("缺少配置文件!");
        if (!path.endsWith(".json")) throw new IllegalArgumentException("配置文件格式不正确!");
        //读取配置数据
        Option option = fromJson(path);
        // A null here means the JSON failed to parse, because an empty file already threw inside
        // fromJson.
        if (option == null) throw new NullPointerException("缺少配置参数，请完善配置文件!");
        //检查参数是否完整
        return checkOptionParams(option);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAccessKey() {
        // Every getter returns "" instead of an empty or unset field, which lets checkOptionParams
        // call isEmpty on the result.
        return TextHelper.isNotEmpty(accessKey) ? accessKey : "";
    }

    public String getGameId() {
        return TextHelper.isNotEmpty(gameId) ? gameId : "";
    }

    public String getGameName() {
        return TextHelper.isNotEmpty(gameName) ? gameName : "";
    }

    public String getIpAddress() {
        return TextHelper.isNotEmpty(ipAddress) ? ipAddress : "";
    }

    public String getPromoteAccount() {
        return TextHelper.isNotEmpty(promoteAccount) ? promoteAccount : "";
    }

    public String getPromoteId() {
        return TextHelper.isNotEmpty(promoteId) ? promoteId : "";
    }

    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public String toString() {
        return "{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", promoteId='" + promoteId + '\'' +
                ", promoteAccount='" + promoteAccount + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", isDebug=" + isDebug +
                '}';
    }

    /**
     * Fields start null and isDebug starts false. build does no validation, and ipAddress cannot
     * be set here because the Option constructor fixes it.
     */
    public static class Builder {
        private String gameId;  //游戏ID（必填）
        private String gameName;  //游戏名称（必填）
        private String promoteId;   //推广商ID
        private String promoteAccount;   //推广商账号
        private String accessKey;   //游戏Key
        private boolean isDebug;  //调试模式

        public Builder() {

        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        public Builder setPromoteId(String promoteId) {
            this.promoteId = promoteId;
            return this;
        }

        public Builder setPromoteAccount(String promoteAccount) {
            this.promoteAccount = promoteAccount;
            return this;
        }

        public Builder setAccessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public Option build() {
            return new Option(this);
        }
    }

    /**
     * Callback with two outcomes: a failure message, or the saved Option.
     */
    public interface OnOptionSaveCallback {
        void onFailure(String message);

        void onSuccess(Option option);
    }
}
