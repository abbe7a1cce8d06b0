/*
 * Shows a title-and-message prompt as a separate Activity, so it can appear above whatever screen
 * is in front. Builder.show stores the builder in a static map under a new id and starts the
 * Activity with only that id in the Intent, because button callbacks cannot travel in an Intent.
 * onCreate looks up the builder, fills the layout and wires each button to pass this Activity to
 * its callback. onDestroy removes the map entry once the Activity is really finishing. Back
 * presses and touches outside are both ignored, so a button callback is the only way out.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * description: 实名认证/防沉迷提示弹框（以透明Activity显示，可在任意界面之上弹出，按钮回调收到当前Activity）
 */
public class AntiAddictionAlertDialog extends Activity {

    private static final String EXTRA_BUILDER_ID = "xt_anti_addiction_builder_id";
    /**
     * incrementAndGet starts at 1, so show never issues -1, the default onCreate uses when the
     * extra is missing.
     */
    private static final AtomicInteger BUILDER_IDS = new AtomicInteger();
    // 按钮回调无法放入Intent，按编号暂存，弹框关闭时移除
    private static final Map<Integer, Builder> BUILDERS = new ConcurrentHashMap<>();

    /**
     * Kept so that onDestroy can remove this Activity's own entry.
     */
    private int builderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builderId = getIntent().getIntExtra(EXTRA_BUILDER_ID, -1);
        final Builder builder = BUILDERS.get(builderId);
        // No builder means there is no entry for this id, for example after the process restarted
        // and the static map is empty, or the id extra was missing. The Activity then closes
        // without showing anything.
        if (builder == null) {
            finish();
            return;
        }
        // Together with the empty onBackPressed, this leaves the buttons as the only way to act on
        // the prompt.
        setFinishOnTouchOutside(false);
        // The layout and view ids are looked up by name through ResHelper instead of generated
        // resource constants.
        setContentView(ResHelper.getLayout(this, "xt_activity_anti_addiction_alert"));
        View root = getWindow().getDecorView();
        TextView title = ResHelper.findViewById(root, "xt_alert_title");
        TextView content = ResHelper.findViewById(root, "xt_alert_content");
        TextView cancel = ResHelper.findViewById(root, "xt_alert_cancel");
        TextView confirm = ResHelper.findViewById(root, "xt_alert_confirm");
        title.setText(builder.title);
        content.setText(builder.content);
        bindButton(cancel, builder.cancelButtonEnable, builder.cancelText, builder.onCancel);
        bindButton(confirm, builder.confirmButtonEnable, builder.confirmText, builder.onConfirm);
    }

    /**
     * A disabled button is hidden with GONE but still gets its text and listener. A null callable
     * turns the click into a no-op, and the click never finishes the Activity; the callable
     * receives it and decides whether to close it.
     */
    private void bindButton(TextView button, boolean enable, String text, final Callback.Callable<Activity> callable) {
        button.setVisibility(enable ? View.VISIBLE : View.GONE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callable != null) {
                    callable.call(AntiAddictionAlertDialog.this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 实名/防沉迷提示不可通过返回键关闭，只能通过按钮离开
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish removes the entry. A destroy for a configuration change keeps it, so
        // the recreated Activity, reading the same id, can rebuild the prompt.
        if (isFinishing()) {
            BUILDERS.remove(builderId);
        }
    }

    /**
     * Holds the texts and callbacks. Both buttons start hidden, because the enable flags default
     * to false until they are set.
     */
    public static class Builder {

        private String title;
        private String content;
        private boolean cancelButtonEnable;
        private String cancelText;
        private Callback.Callable<Activity> onCancel;
        private boolean confirmButtonEnable;
        private String confirmText;
        private Callback.Callable<Activity> onConfirm;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            this.cancelButtonEnable = enable;
            return this;
        }

        public Builder setCancelButton(String text, Callback.Callable<Activity> callable) {
            this.cancelText = text;
            this.onCancel = callable;
            return this;
        }

        public Builder setConfirmButtonEnable(boolean enable) {
            this.confirmButtonEnable = enable;
            return this;
        }

        public Builder setConfirmButton(String text, Callback.Callable<Activity> callable) {
            this.confirmText = text;
            this.onConfirm = callable;
            return this;
        }

        public void show() {
            // Each show takes a fresh id, so showing the same builder twice creates two entries
            // and two Activities.
            int id = BUILDER_IDS.incrementAndGet();
            BUILDERS.put(id, this);
            Context context = ApplicationWrapper.context();
            Intent intent = new Intent(context, AntiAddictionAlertDialog.class);
            intent.putExtra(EXTRA_BUILDER_ID, id);
            // Needed because the Activity is started from the application context rather than from
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
