/*
 * Answers a game's requests with files from the tjqy asset folder. The constructor lists that
 * folder once and turns a listing failure into an unchecked exception. Each request is then
 * matched against the listed names, unless the URL carries canLoadLocal=0.
 */
package com.evdelix.h5microdalanshell.gamedif.imp;

import android.content.Context;

import com.evdelix.h5microdalanshell.gamedif.AbsBaseGame;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.IOException;

public class TjqyGame extends AbsBaseGame {

    private static final String RES_DIR_NAME = "tjqy";
    private Context mContext;
    private String[] mResList;

    public TjqyGame(Context context) {
        super(context);
        mContext = context;
        try {
            mResList = mContext.getAssets().list(RES_DIR_NAME);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }

    @Override
    public String getLocalResourceResponse(String url, String path) {
        if (!canLoadLocalFromUrl(url)) { // url中是否包含参数，判断是否加载本地资源
            LogUtil.d("close load local by url");
            return null;
        }

        if (mResList == null) {
            return null;
        }

        // The first name in listing order whose key occurs anywhere in the path wins: "bg.png" has
        // the key "bg", so "/x/bg_big.jpg" returns "tjqy/bg.png".
        for (String resName : mResList) {
            String[] split = resName.split("\\.");
            String key = resName;
            // Only names with exactly one dot lose their extension; "a.b.png" is matched whole.
            if (split.length == 2) {
                key = split[0];
            }
            if (path.contains(key)) {
                String resultPath = RES_DIR_NAME + "/" + resName;
                LogUtil.d("resultPath=" + resultPath);
                return resultPath;
            }
        }
        return null;
    }
}
