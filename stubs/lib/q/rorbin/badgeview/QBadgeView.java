// Stand-in for BadgeView 1.1's QBadgeView: the library is not served by any registry.
// Draws the number (none for 0, "99+" above 99) in a coloured round badge over a corner of the bound view,
// through that view's overlay.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

public class QBadgeView extends View implements Badge {
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable badge = new BadgeDrawable();
    private View target;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private boolean showShadow = true;

    public QBadgeView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        background.setColor(0xFFE84E40);
        text.setColor(0xFFFFFFFF);
        text.setTextSize(10 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Badge bindTarget(View view) {
        if (view == target) return this;
        if (target != null) target.getOverlay().remove(badge);
        target = view;
        view.getOverlay().add(badge);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> badge.setBounds(0, 0, r - l, b - t));
        badge.setBounds(0, 0, view.getWidth(), view.getHeight());
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        return refresh();
    }

    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return refresh();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return refresh();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        return refresh();
    }

    private Badge refresh() {
        if (showShadow) background.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 1, 0x55000000);
        else background.clearShadowLayer();
        badge.invalidateSelf();
        if (target != null) target.invalidate();
        return this;
    }

    private class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (number == 0) return;
            // A negative number is drawn here as text such as "-3", while the library draws a
            // plain dot with no number.
            String label = number > 99 ? "99+" : String.valueOf(number);
            float height = text.getTextSize() * 1.6f;
            float width = Math.max(height, text.measureText(label) + height / 2);
            Rect out = new Rect();
            Gravity.apply(gravity, (int) width, (int) height, getBounds(), out, View.LAYOUT_DIRECTION_LTR);
            canvas.drawRoundRect(new RectF(out), height / 2, height / 2, background);
            Paint.FontMetrics fm = text.getFontMetrics();
            canvas.drawText(label, out.exactCenterX(), out.exactCenterY() - (fm.ascent + fm.descent) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
