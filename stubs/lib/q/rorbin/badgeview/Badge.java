// Stand-in for BadgeView 1.1's Badge: the library is not served by any registry.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge setBadgeNumber(int badgeNum);

    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(int color);

    Badge setShowShadow(boolean showShadow);

    Badge bindTarget(View view);
}
