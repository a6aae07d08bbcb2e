/*
 * Supplies Robolectric shadows for the activity and tab classes. The activity-family shadows make
 * getParent fall back to the framework's own mParent field when the Robolectric shadow has no
 * parent. The TabHost and TabSpec shadows add no methods of their own, so those classes run their
 * real code. The sandbox shadow answers that no intent is an SDK sandbox one on API 34 and later.
 */
package com.belvatix.unidict;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only shadows that hand tabs back to the real framework, so MainActivity starts its tab's
 * activity through LocalActivityManager with getParent() set (listed in robolectric.properties).
 */
public class TabShadows {
    /**
     * Declared for Activity and inherited by the ActivityGroup and TabActivity shadows below, so
     * all three answer getParent the same way.
     */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @RealObject Activity real;

        @Implementation
        @Override
        public Activity getParent() {
            Activity parent = super.getParent();
            // super.getParent() covers a parent Robolectric set itself. An activity started by the
            // real framework, as a tab's is, has only mParent set, so that field is read by
            // reflection. When both are null, the result is null.
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * isInAndroidSdk is false because this class is not in the public SDK, and minSdk 34 limits
     * the shadow to API levels that have it.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Answering false for every context and intent keeps activity starts on the ordinary
            // path.
            return false;
        }
    }
}
