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
        sdCardMounted();
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(RuntimeEnvironment.getApplication());
        AppIdDataHelper.storeCityByCode(cityCode);
        AppIdDataHelper.storeSettingStyleResult("1");
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
    }

    /** A device with its storage mounted, where the app caches pictures. */
    static void sdCardMounted() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * What the system does on bindService: creates TaurusService and hands its binder to the
     * binding activity (Robolectric hands a null binder unless told which to give).
     */
    static com.peltevel.apps.taurus.component.service.TaurusService serviceForBinding() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, com.peltevel.apps.taurus.component.service.TaurusService.class);
        com.peltevel.apps.taurus.component.service.TaurusService service = Robolectric
                .buildService(com.peltevel.apps.taurus.component.service.TaurusService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Starts the launcher activity as the device's launcher does. */
    static ActivityController<SplashActivity> launch() {
        serviceForBinding();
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
