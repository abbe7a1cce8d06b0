/*
 * Maps requests of one game to asset paths under cn_shj_outweb. The first path that matches the
 * pattern fixes a directory prefix, and later requests are cut against it. Whatever follows that
 * prefix, without its query, becomes the asset path.
 */
package com.evdelix.h5microdalanshell.gamedif.imp;

import android.content.Context;
import android.text.TextUtils;

import com.evdelix.h5microdalanshell.gamedif.AbsBaseGame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QgshjGame extends AbsBaseGame {

    /**
     * Cached once and never reset, so every later path must contain this exact prefix.
     */
    private String mShjQgFlag;

    public QgshjGame(Context context) {
        super(context);
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }

    @Override
    public String getLocalResourceResponse(String url, String path) {
        if (TextUtils.isEmpty(mShjQgFlag)) {
            // Greedy: in "/x/cn_ab/img/a.png" it takes "cn_ab/img/", up to the last slash.
            Pattern pattern = Pattern.compile("cn_[\\s\\S]+/");
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                mShjQgFlag = matcher.group();
            }
        }
        if (TextUtils.isEmpty(mShjQgFlag)) {
            return null;
        }
        int indexOfImgUrl = path.indexOf(mShjQgFlag);
        // A path outside the cached flag's directory is not intercepted.
        if (indexOfImgUrl < 0) {
            return null;
        }
        String imgUrl = path.substring(indexOfImgUrl + mShjQgFlag.length());
        int indexOfParam = imgUrl.indexOf("?");
        String resPath;
        // With "a.png?v=1" left, the index is 5 and the result is "cn_shj_outweb/a.png".
        if (indexOfParam > 0) {
            resPath = "cn_shj_outweb/" + imgUrl.substring(0, indexOfParam);
        } else {
            resPath = "cn_shj_outweb/" + imgUrl;
        }
        return resPath;
    }
}
