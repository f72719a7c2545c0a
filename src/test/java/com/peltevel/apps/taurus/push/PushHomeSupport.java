package com.peltevel.apps.taurus.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.peltevel.apps.ActivitiesHolder;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** Start-up as the system does it for the push tests that need the home page. */
public abstract class PushHomeSupport extends TaurusTestBase {

    /** The service the activities bind to, as the system creates it on bindService. */
    protected ServiceController<TaurusService> service;

    /** A later run: quiz and guide done, a city, this version seen; lastSeenPush null leaves it unset. */
    static void laterRun(String lastSeenPush) {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(RuntimeEnvironment.getApplication());
        AppIdDataHelper.storeCityByCode("0201");
        if (lastSeenPush != null) AppIdDataHelper.setLastSeenIDByCustomPush(lastSeenPush);
        AppIdDataHelper.已自动拉开显示了关键字列表();
    }

    /** What the system does on bindService: creates TaurusService and hands its binder to the binder. */
    void serviceForBinding() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TaurusService.class);
        service = Robolectric.buildService(TaurusService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
    }

    /** Starts SplashActivity with the given intent and follows it to the home page. */
    ActivityController<HomePageActivity> openHome(Intent splashIntent) throws Exception {
        if (service == null) serviceForBinding();
        final SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        if (!waitFor(() -> s.isFinishing(), 15000)) return null;
        Intent next = shadowOf(s).getNextStartedActivity();
        if (next == null || !HomePageActivity.class.getName().equals(next.getComponent().getClassName())) return null;
        return Robolectric.buildActivity(HomePageActivity.class, next).setup();
    }

    /** Writes what the dialog shows to target/screens/NAME.png. */
    static void screenshot(android.app.Dialog dialog, String name) throws Exception {
        android.view.View view = dialog.getWindow().getDecorView();
        if (view.getWidth() == 0) {
            view.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.AT_MOST),
                    android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                Math.max(view.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF808080);
        view.draw(new android.graphics.Canvas(bmp));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
