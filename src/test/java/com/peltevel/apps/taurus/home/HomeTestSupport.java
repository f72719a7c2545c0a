package com.peltevel.apps.taurus.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** Start-up helpers shared by the tests of the way from the launcher to the home page. */
public abstract class HomeTestSupport extends TaurusTestBase {

    /** The state a later run finds: quiz done (style 1), this version seen, a city, pushes seen. */
    static void laterRun(String cityCode) {
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(RuntimeEnvironment.getApplication());
        AppIdDataHelper.storeCityByCode(cityCode);
        AppIdDataHelper.storeSettingStyleResult("1");
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
    }

    /** Starts the launcher activity as the device's launcher does. */
    static ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
    }

    /** Follows an activity start that the given activity made, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(cls, next).setup();
    }
}
