package com.peltevel.apps.taurus.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.sns.TPAcountInfo;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.LoginActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.activity.fragment.PersonalInfoFragment;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.TaurusTestBase;

/** The account screens' tests: each starts with new users at the backend stand-in. */
public abstract class AccountTestBase extends TaurusTestBase {

    protected Application app;

    @Before
    public void newServerAccounts() {
        app = RuntimeEnvironment.getApplication();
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

    /** Starts the app from the launcher on a later run (quiz done, a city) and follows it to the home page. */
    protected HomePageActivity openHome() throws Exception {
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(app);
        AppIdDataHelper.storeCityByCode("0201");
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(waitFor(() -> splash.isFinishing(), 15000));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, startedBy(splash)).setup().get();
        runFor(3000);
        return home;
    }

    /** Opens the left menu, taps its login entry and logs in with Sina Weibo; gives the home's personal info page. */
    protected PersonalInfoFragment loginFromMenu(HomePageActivity home) throws Exception {
        home.toggleLeftView();
        waitDrawing(home, () -> false, 1500);
        home.findViewById(R.id.slide_left_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedBy(home)).setup().get();
        login.findViewById(R.id.login_sina).performClick();
        assertTrue(waitFor(() -> login.isFinishing(), 10000));
        return waitForPage(home, PersonalInfoFragment.class);
    }

    /** The page the home shows from the left menu, once it shows one of the given class. */
    protected static <T> T waitForPage(HomePageActivity home, Class<T> cls) throws Exception {
        Object[] found = new Object[1];
        waitDrawing(home, () -> {
            for (Object f : home.getSupportFragmentManager().getFragments() == null ? java.util.Collections.emptyList()
                    : home.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && ((android.support.v4.app.Fragment) f).isResumed()) found[0] = f;
            }
            return found[0] != null;
        }, 10000);
        return cls.cast(found[0]);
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
