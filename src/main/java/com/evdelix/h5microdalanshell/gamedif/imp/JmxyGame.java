package com.evdelix.h5microdalanshell.gamedif.imp;

import android.content.Context;

import com.evdelix.h5microdalanshell.gamedif.AbsBaseGame;

public class JmxyGame extends AbsBaseGame {

    public JmxyGame(Context context) {
        super(context);
    }

    @Override
    public boolean canLoadLocal() {
        return true;
    }

    @Override
    public String getLocalResourceResponse(String url, String path){
        // Keeps the path from the first "res" onward. For example, "/g/res/a.png" becomes
        // "jmxy_res/res/a.png". A path without "res" is not intercepted.
        if (!path.contains("res")) {
            return null;
        }
        return "jmxy_res/" + path.substring(path.indexOf("res"));
    }
}
