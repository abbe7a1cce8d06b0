/*
 * Checks the image preview dialog against the file store of XtPayServer. An 8×8 PNG is stored once
 * and listed under three URLs that differ only in their query. The dialog opens at index 1, and
 * the test drives its ViewPager with a synthetic drag. It then checks the page counter, how many
 * child fragments the pager keeps, that the image shows again after a pause and resume, and that
 * tapping the image dismisses the dialog.
 */
package com.ixtalor.sdk.ui.preview;

import static com.ixtalor.sdk.ui.order.ScreensFixture.find;
import static com.ixtalor.sdk.ui.order.ScreensFixture.idle;
import static com.ixtalor.sdk.ui.order.ScreensFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.widget.viewpager.ViewPager;
import com.ixtalor.sdk.ui.order.ScreensFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import standin.server.StandInServer;
import standin.server.XtPayServer;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewDialogTest {

    @Test
    public void pagerCountsThePagesAndATapCloses() throws Exception {
        ScreensFixture.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The three query strings make three distinct list entries that all resolve to these same
        // stored bytes.
        XtPayServer.FILES.put("shot.png", png.toByteArray());
        String url = StandInServer.BASE_URL + "/sdk/files/shot.png";
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        // Start index 1 is the second of three pages, hence the counter text 2/3 and
        // getCurrentItem() 1.
        ImagePreviewDialog dialog = ImagePreviewDialog.show(activity.getFragmentManager(), Arrays.asList(url + "?1", url + "?2", url + "?3"), 1);
        idle();
        View root = dialog.getView();
        TextView counter = find(root, "image_preview_toolbar");
        ViewPager pager = find(root, "image_preview_viewpager");
        assertEquals("2/3", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        long t = SystemClock.uptimeMillis();
        // A leftward drag across the pager's vertical middle: x goes 200, then 150, then 10 over
        // 30 ms, a travel of 190 pixels. The pager takes this as a move to the next page, so the
        // counter reads 3/3.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
        assertEquals("3/3", counter.getText().toString());
        // one page on each side of the current one is kept: the first page has been removed
        assertEquals(2, dialog.getChildFragmentManager().getFragments().size());

        // The test takes pager child 2 as the view of the page now shown.
        ImageView photo = find(pager.getChildAt(2), "image_preview");
        // The image loads asynchronously from the file store, so the test polls until the
        // ImageView has a drawable, both before and after the pause and resume.
        waitFor(() -> photo.getDrawable() != null);
        // the app goes to the background and comes back: the page shows its image again
        controller.pause().resume();
        waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        idle();
        assertFalse(dialog.isAdded());
    }
}
