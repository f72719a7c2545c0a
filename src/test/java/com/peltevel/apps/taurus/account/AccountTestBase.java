package com.peltevel.apps.taurus.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.service.TaurusService;

/** The host's part for the account screens: TaurusService answers their bindService as Android would. */
public abstract class AccountTestBase extends TaurusTestBase {

    protected Application app;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        TaurusService service = Robolectric.buildService(TaurusService.class).create().get();
        Intent bind = new Intent(app, TaurusService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaurusService.class),
                service.onBind(bind));
    }

    /** The activity that the app started last from the given one. */
    protected static Intent startedBy(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String uid() {
        return TPAcountInfo.getCurrentValueStr(app, TPAcountInfo.LoginCacheKey.苏格UserId);
    }
}
