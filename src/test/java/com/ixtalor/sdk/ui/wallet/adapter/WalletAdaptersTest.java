/*
 * Checks WalletDetailsAdapter with two records. Each row binds type, amount, mode and time to its
 * text views. A passed-in row is reused and rebound, and setDataChanged appends when its flag is
 * false and replaces the list when it is true.
 */
package com.ixtalor.sdk.ui.wallet.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WalletAdaptersTest {

    private static String text(View row, String id) {
        return ((TextView) ResHelper.findViewById(row, id)).getText().toString();
    }

    @Test
    public void walletRecordsShowTheirRowsAppendAndReplace() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        WalletDetailsAdapter adapter = new WalletDetailsAdapter();
        adapter.setDataChanged(Arrays.asList(
                new WalletRecordList("钱包充值", "+6.00", "支付宝", "2026-01-02 10:00"),
                new WalletRecordList("游戏消费", "-3.00", "钱包", "2026-01-03 11:00")), true);
        // Position 1 is the second record, so the row shows its four values.
        View row = adapter.getView(1, null, parent);
        assertEquals("游戏消费", text(row, "xt_tv_type"));
        assertEquals("-3.00", text(row, "xt_tv_amount"));
        assertEquals("钱包", text(row, "xt_tv_mode"));
        assertEquals("2026-01-03 11:00", text(row, "xt_tv_time"));
        // Passing the row back as convertView returns the same view, now bound to record 0.
        assertSame(row, adapter.getView(0, row, parent));
        assertEquals("钱包充值", text(row, "xt_tv_type"));

        WalletRecordList more = new WalletRecordList("退款", "+1.00", "钱包", "2026-01-04 09:00");
        // A false flag appends: 2 + 1 gives 3 rows. A true flag replaces the list, leaving 1.
        adapter.setDataChanged(Collections.singletonList(more), false);
        assertEquals(3, adapter.getCount());
        adapter.setDataChanged(Collections.singletonList(more), true);
        assertEquals(1, adapter.getCount());
    }
}
