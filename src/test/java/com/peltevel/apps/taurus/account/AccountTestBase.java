package com.peltevel.apps.taurus.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.LoginActivity;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.service.TaurusService;

/** The host's part for the account screens: TaurusService answers their bindService as Android would. */
public abstract class AccountTestBase extends TaurusTestBase {

    protected Application app;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        // a device with its storage mounted, where the app caches the avatar
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TaurusService service = Robolectric.buildService(TaurusService.class).create().get();
        Intent bind = new Intent(app, TaurusService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaurusService.class),
                service.onBind(bind));
        // the server keeps its accounts while it runs: each test starts with new server-side users
        server.store.accounts.keySet().removeIf(k -> k.endsWith(":local_sinaweibo") || k.endsWith(":local_qzone")
                || k.endsWith(":local_douban"));
    }

    /** Logs in as a user does: the login page from the given point, then the Sina Weibo button. */
    protected LoginActivity loginWithSina(TPLoginPointManager.LoginPoint point) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TPLoginPointManager.startLoginActivity(host, null, point, null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedBy(host)).setup().get();
        login.findViewById(R.id.login_sina).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        return login;
    }

    /** A tap on a field: it takes the focus (Robolectric's activity reports it only when told). */
    protected static void tap(Activity activity, int id) {
        android.view.View field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
    }

    /** The activity that the app started last from the given one. */
    protected static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String uid() {
        return TPAcountInfo.getCurrentValueStr(app, TPAcountInfo.LoginCacheKey.苏格UserId);
    }
}
