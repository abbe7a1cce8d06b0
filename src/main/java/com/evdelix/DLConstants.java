/*
 * Holds shared constants; the nested UpdateLevel enum pairs each level with the integer the server
 * sends for it.
 */
package com.evdelix;

/**
 * 常量
 */
public class DLConstants {

    /**
     * 更新等级，value 为服务端 update_level 的值
     */
    public enum UpdateLevel {
        //不更新
        OFF(0),
        //有新版本，可忽略此版本
        NEW_VERSION(1);

        public final int value;

        UpdateLevel(int value) {
            this.value = value;
        }
    }
}
