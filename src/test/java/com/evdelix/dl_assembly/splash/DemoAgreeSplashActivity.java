/*
 * Opens each agreement link by starting BaseAgreeWebActivity with the URL in the url_action_key
 * extra, the key the splash test reads back from the started intent.
 */
package com.evdelix.dl_assembly.splash;

import android.content.Context;
import android.content.Intent;

/**
 * A game's own splash as the README shows it: the agreement splash with links opened in
 * BaseAgreeWebActivity.
 */
public class DemoAgreeSplashActivity extends BaseAgreeSplashActivity {

    @Override
    protected void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(context, BaseAgreeWebActivity.class);
        intent.putExtra("url_action_key", url);
        context.startActivity(intent);
    }
}
