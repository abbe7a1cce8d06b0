/*
 * Picks the per-game IGameDifCompatible implementation from the GAME_DIF value that XmlUtil reads.
 * A missing or unrecognized value gives AbsBaseGame.
 */
package com.evdelix.h5microdalanshell.gamedif;

import android.app.Activity;

import com.evdelix.h5microdalanshell.gamedif.imp.JmxyGame;
import com.evdelix.h5microdalanshell.gamedif.imp.JzxjzGame;
import com.evdelix.h5microdalanshell.gamedif.imp.QgshjGame;
import com.evdelix.h5microdalanshell.gamedif.imp.TjqyGame;
import com.evdelix.h5microdalanshell.gamedif.imp.TxdGame;
import com.evdelix.h5microdalanshell.utils.XmlUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

/**
 * 根据 manifest meta-data "GAME_DIF" 选择游戏的差异处理类，未配置时使用默认处理
 */
public class GameDifCreator {

    private static final String GAME_DIF_KEY = "GAME_DIF";

    public static IGameDifCompatible createGameDif(Activity activity) {
        String gameDif = XmlUtil.getStringValue(activity, GAME_DIF_KEY);
        LogUtil.d("gameDif==>" + gameDif);
        // The null check has to come before the switch, because switching on a null String throws
        // NullPointerException.
        if (gameDif == null) {
            return new AbsBaseGame(activity);
        }
        // Matching is exact and case-sensitive, so "JMXY" falls through to default and gets
        // AbsBaseGame.
        switch (gameDif) {
            case "jmxy":
                return new JmxyGame(activity);
            case "jzxjz":
                return new JzxjzGame(activity);
            case "qgshj":
                return new QgshjGame(activity);
            case "tjqy":
                return new TjqyGame(activity);
            case "txd":
                return new TxdGame(activity);
            default:
                return new AbsBaseGame(activity);
        }
    }
}
