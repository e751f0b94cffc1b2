/*
 * Shows the same ActionSheet three times on a bare Activity and taps a different button each time,
 * recording every position the item-click listener receives and every dismissal. showSheet builds
 * and shows a sheet and returns the dialog Robolectric saw last. find walks that dialog's decor
 * view for the label to tap. The single list of clicks must end in tap order, with one dismissal
 * per sheet.
 */
package com.brivoro.data.library.alertview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/** Callers tell the buttons apart by position: -1 for cancel, 0, 1, … for the others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertViewTest {

    /**
     * Depth-first: the view itself is tested before its children, and the children in index order,
     * so the first match in layout order wins. Returns null when no TextView in the tree has
     * exactly this text.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Both lists are shared across calls, so each later sheet appends to what the earlier ones
     * recorded.
     */
    private Dialog showSheet(Activity activity, List<Integer> clicks, List<Object> dismissed) {
        new AlertView.Builder(activity)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle("上传头像")
                .setCancelText("取消")
                .setDestructive("拍照", "从相册中选择")
                .setOnItemClickListener((o, position) -> clicks.add(position))
                .build()
                .setOnDismissListener(dismissed::add)
                .show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buttonsReportTheirPositionsAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        List<Object> dismissed = new ArrayList<>();

        Dialog dialog = showSheet(activity, clicks, dismissed);
        assertTrue(dialog.isShowing());
        // The second destructive label takes position 1, and the tap also closes the sheet, as the
        // next assertion shows.
        find(dialog.getWindow().getDecorView(), "从相册中选择").performClick();
        assertFalse(dialog.isShowing());

        dialog = showSheet(activity, clicks, dismissed);
        // The cancel button reports AlertView.CANCELPOSITION rather than an index among the other
        // buttons.
        find(dialog.getWindow().getDecorView(), "取消").performClick();

        dialog = showSheet(activity, clicks, dismissed);
        find(dialog.getWindow().getDecorView(), "拍照").performClick();

        // Runs pending main-looper work so that callbacks posted rather than called directly are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The taps were the second label, then cancel, then the first label, giving 1,
        // CANCELPOSITION and 0 in that order.
        assertEquals(List.of(1, AlertView.CANCELPOSITION, 0), clicks);
        assertEquals(3, dismissed.size());
    }
}
