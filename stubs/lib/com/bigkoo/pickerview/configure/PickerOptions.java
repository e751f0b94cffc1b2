// Stand-in for Android-PickerView 4.1's PickerOptions: the library is not served by any registry.
// The settings both builders collect; each setter returns the concrete builder.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.contrarywind.view.WheelView;

@SuppressWarnings("unchecked")
public class PickerOptions<B extends PickerOptions<B>> {
    public final Context context;
    public int textSizeContent = 18;
    /**
     * These defaults are plain Color constants. The library's defaults are other shades, such as a
     * light gray title bar and one shared blue for cancel and submit.
     */
    public int dividerColor = Color.LTGRAY;
    public int bgColor = Color.WHITE;
    public int textColorCenter = Color.BLACK;
    public int textColorOut = Color.GRAY;
    public int titleBgColor = Color.WHITE;
    public int titleColor = Color.BLACK;
    public int cancelColor = Color.GRAY;
    public int submitColor = Color.BLUE;
    public boolean isDialog;
    public boolean isCenterLabel;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;

    protected PickerOptions(Context context) {
        this.context = context;
    }

    public B setContentTextSize(int sizeSp) { textSizeContent = sizeSp; return (B) this; }

    public B setDividerColor(int color) { dividerColor = color; return (B) this; }

    public B setBgColor(int color) { bgColor = color; return (B) this; }

    public B setTextColorCenter(int color) { textColorCenter = color; return (B) this; }

    public B setTextColorOut(int color) { textColorOut = color; return (B) this; }

    public B setTitleBgColor(int color) { titleBgColor = color; return (B) this; }

    public B setTitleColor(int color) { titleColor = color; return (B) this; }

    public B setCancelColor(int color) { cancelColor = color; return (B) this; }

    public B setSubmitColor(int color) { submitColor = color; return (B) this; }

    /** The picker always shows in its own dialog here. */
    public B isDialog(boolean dialog) { isDialog = dialog; return (B) this; }

    public B isCenterLabel(boolean centerLabel) { isCenterLabel = centerLabel; return (B) this; }

    public B setDividerType(WheelView.DividerType type) { dividerType = type; return (B) this; }
}
