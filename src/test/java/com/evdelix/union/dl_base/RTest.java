package com.evdelix.union.dl_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    @Test
    public void fixedIdsFindTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.dlhm_update_tips_native_dialog, null);
        assertTrue(root.findViewById(R.id.dlhm_tv_update_content) instanceof TextView);
        assertNotNull(root.findViewById(R.id.dlhm_update_cancel));
        assertNotNull(root.findViewById(R.id.dlhm_update_install));
        assertEquals("com.wanka.test:drawable/dlhmsdk_download_icon",
                context.getResources().getResourceName(R.drawable.dlhmsdk_download_icon));
        assertNotNull(context.getDrawable(R.drawable.dlhm_update_button_blue_r6));
        assertEquals("com.wanka.test:xml/dlhm_file_paths", context.getResources().getResourceName(R.xml.dlhm_file_paths));
    }
}
