/*
 * Runs the launch screen: it shows a splash image for two seconds, then either a first-run quiz
 * flow or an optional welcome image, and opens HomePageActivity once the data it hands over is
 * ready. In normal mode, three flags in isReadys are raised by the welcome-image step, the
 * weather-attire task and the keywords message, and whichever arrives last calls
 * judge2StartHomePage. In quiz mode, a location broadcast and the location-error dialog set
 * canQuiz2StartHome instead. Fragments are swapped into the content container only after the
 * activity's fragments have resumed. Both background loads first wait until TaurusInitializer
 * reports that login has returned.
 */
package com.peltevel.apps.taurus.component.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.asynctask.KeywordsTask;
import com.peltevel.apps.taurus.asynctask.WeatherAttireTask;
import com.peltevel.apps.taurus.component.activity.fragment.GuidePageFragment;
import com.peltevel.apps.taurus.component.activity.fragment.IntroductionPageFragment;
import com.peltevel.apps.taurus.component.activity.fragment.StyleSettingFragment;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.taurus.util.LocationHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.SystemUtil;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Milliseconds; every delay in this class is 2 * ONE_SECOND, that is 2000 ms.
     */
    private static final int ONE_SECOND = 1000;
    /**
     * The what value handed to QuikLoadKwdsTask and matched in mHandler; mHandler casts msg.obj to
     * Keywords for it, so the sender must put a Keywords or null there.
     */
    private static final int KEYWORDS_REQUEST = 1;
    private RelativeLayout mSplashContentContainer;
    private RelativeLayout mSplashScreenContainer;
    private ImageView mSplashWelcomImg;
    private ImageView mSplashScreenImg;
    private ImageView mSplashLogoImg;
    /**
     * Time of the last back press that showed the exit prompt. Starting at 0 makes the first press
     * always show the prompt, since the current time is far more than two seconds past 0.
     */
    private long mOnBackLastTime = 0;
    private boolean isSplashQuiz = false;
    private boolean canQuiz2StartHome = false;//splash 调查是否已完成，可以进入首页
    /**
     * Slot 0 is the page shown after the splash (the welcome image, or none to show), slot 1 is
     * the weather-attire result and slot 2 is the keywords result. Each is set on the main thread
     * just before judge2StartHomePage checks all three.
     */
    private final boolean[] isReadys = new boolean[] {false, false, false};
    /**
     * Both results are passed to the home page as extras and stay null when their load yields
     * nothing.
     */
    private Keywords mKwds = null;
    private WeatherAttire mWeatherAttire = null;
    /**
     * Registered only in quiz mode, which is why onDestroy unregisters it only when it is
     * non-null.
     */
    private BroadcastReceiver mLocationReceiver = null;
    /**
     * Set when the user leaves for location settings; onResume clears it and restarts location.
     */
    private boolean isLocationSet = false;//是否设置过位置服务	
    /**
     * Created while the activity is built, so its messages and posted runnables run on the main
     * thread; it carries the keywords result and the delayed splash steps.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.obj != null) {
                    // Drops any still-queued callbacks or messages that use this same object as
                    // their token, so the same result is not handled twice.
                    removeCallbacksAndMessages(msg.obj);
                }
                switch (msg.what) {
                case KEYWORDS_REQUEST:
                    // The flag is set even when no keywords arrived, so a failed load does not
                    // block the home page; mKwds is simply null then.
                    isReadys[2] = true;
                    if (msg.obj != null) {
                        mKwds = (Keywords) msg.obj;
                    } else {
                        mKwds = null;
                    }
                    judge2StartHomePage(0);
                    break;
				default:
					break;
                }
            }
        }
    };

    /**
		 * @Title: hideSplashScreen
		 * @Description: 隐藏闪屏
		 * @param
		 * @return void
		 * @throws
		 */
    private void hideSplashScreen() {
        // Clearing the backgrounds after hiding releases the splash bitmaps from the views.
        ViewUtil.setViewVisibility(mSplashScreenContainer, View.GONE);
        ViewUtil.setBackground(mSplashScreenImg, null);
        ViewUtil.setBackground(mSplashLogoImg, null);
    }

    /**
		 * @Title: judge2StartHomePage
		 * @Description: （闪屏 和 调查）是否可以进入首页
		 * @param @param delay
		 * @return void
		 * @throws
		 */
    private void judge2StartHomePage(long delay) {
        // Each of the three steps sets its own flag once before calling, so only the last one to
        // report passes this check. The intro-page path and quiz mode never set slot 0 here, so
        // they do not reach the home page through this method.
        if (isReadys[0] && isReadys[1] && isReadys[2]) {
            // Runs on the main looper; for example, the welcome-image path passes 2000 so the
            // image stays visible for two more seconds.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing false skips the quiz-mode city check in startHomePage.
                    startHomePage(false);
                }
            }, delay);
        }
    }

    /**
	 * @Title: enterSpalshContentFragment
	 * @Description: 显示SplashContentFragment
	 * @param 
	 * @return void
	 * @throws
	 */
    public void enterSpalshContentFragment(final BaseFragment splashContentFragment) {
        // The wait runs on fragmentExecutor, not the main thread, polling isFragmentsResume every
        // 100 ms. An interrupt only logs and the loop keeps waiting, so it exits only once the
        // condition holds.
        fragmentExecutor.execute(new Runnable() {

            @Override
            public void run() {
                //保证运行到了activity的onResumeFragments之后
                while (!isFragmentsResume()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The fragment transaction and view changes must run on the main thread, hence the
                // post to mHandler.
                mHandler.post(new Runnable() {
                    public void run() {
                        // The content container becomes visible before the replace, and the splash
                        // screen is hidden only after the commit.
                        ViewUtil.setViewVisibility(mSplashContentContainer, View.VISIBLE);
                        FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                        transaction.replace(R.id.splash_content_container, splashContentFragment);
                        transaction.commit();
                        hideSplashScreen();
                    }
                });

            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // The layout resource id doubles as the dialog id, so showDialog with a layout id both
        // picks the case and names the view to inflate.
        case R.layout.splash_invite_test_dialog:
            {
                View customView = LayoutInflater.from(mContext).inflate(id, null);
                dialog = DialogUtil.buildCustomViewDialog(mContext, customView);
                final Dialog quizDialog = dialog;
                customView.findViewById(R.id.start_up_btn).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            quizDialog.dismiss();
                            enterSpalshContentFragment(StyleSettingFragment.newInstance(true));
                        }
                    });
                // Not cancelable, so the start button is the only way to close it and move on to
                // the style-setting fragment.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            break;
        case R.layout.location_error_dialog:
            {
                View customView = LayoutInflater.from(this).inflate(id, null);
                dialog = DialogUtil.buildCustomViewDialog(this, customView);
                // Acts only on release of the back key. Returning true for every key swallows all
                // other keys and the default back-cancel.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP) {
                                dialog.dismiss();
                                // Accepting the fallback counts as ready for the quiz flow, and
                                // storing the default city lets the city check in startHomePage
                                // pass.
                                canQuiz2StartHome = true;
                                AppIdDataHelper.storeCity(CityUtil.DEFAULT_CITY);
                                Toast.makeText(getApplicationContext(),
                                        "\u81ea\u52a8\u5b9a\u4f4d\u5931\u8d25\uff0c\u5c06\u4ee5\u4e0a\u6d77\u4f5c\u4e3a\u9ed8\u8ba4\u57ce\u5e02\uff0c\u8bf7\u70b9\u51fb\u5f00\u542f\uff01",
                                        Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    });
                final Dialog locationErrDialog = dialog;
                customView.findViewById(R.id.location_err_btn).setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            locationErrDialog.dismiss();
                            // Opens the system location settings; returning triggers onResume,
                            // which restarts location because isLocationSet is set here.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            isLocationSet = true;
                        }
                    });
            }
            break;
        default:
            // Any other id goes to the base implementation.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each background drawable is recycled only if its view was found in onInitView.
        if (mSplashWelcomImg != null) {
            BmpUtil.recycleDrawable(mSplashWelcomImg.getBackground());
        }
        if (mSplashScreenImg != null) {
            BmpUtil.recycleDrawable(mSplashScreenImg.getBackground());
        }
        if (mSplashLogoImg != null) {
            BmpUtil.recycleDrawable(mSplashLogoImg.getBackground());
        }
        if (mLocationReceiver != null) {
            unregisterReceiver(mLocationReceiver);
        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        setContentView(R.layout.activity_splash_container);
        mSplashContentContainer = (RelativeLayout)findViewById(R.id.splash_content_container);
        mSplashScreenContainer = (RelativeLayout)findViewById(R.id.splash_screen_container);
        mSplashWelcomImg = (ImageView)findViewById(R.id.splash_welcome);
        mSplashScreenImg = (ImageView)findViewById(R.id.splash_screen);
        mSplashLogoImg = (ImageView)findViewById(R.id.splash_logo);
        // Stays null outside quiz mode, so LocationHelper is started without a broadcast action
        // there.
        String action = null;
        //闪屏 调查控制				
        isSplashQuiz = AppIdDataHelper.getIsLaunchInviteQuizAlert();
        if (isSplashQuiz) {
            // After two seconds, a first run shows the guide and clears both the guide and intro
            // flags so neither appears again; otherwise the invite dialog is shown.
            mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AppIdDataHelper.getIsGuidePage()) {
                            enterSpalshContentFragment(GuidePageFragment.newInstance());
                            AppIdDataHelper.setNoneGuidePage();
                            AppIdDataHelper.setNoneIntroductionPage();
                        } else {
                            showDialog(R.layout.splash_invite_test_dialog);
                        }
                    }
                }, 2 * ONE_SECOND);
            // The same action string is matched in the receiver and reused in onResume; all three
            // must stay identical.
            action = "com.peltevel.apps.taurus.splash.location.action";
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            mLocationReceiver = new BroadcastReceiver(){

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null &&
                            StringUtils.equals(intent.getAction(),
                                               "com.peltevel.apps.taurus.splash.location.action")) {
                            // A missing extra counts as failure and shows the location-error
                            // dialog.
                            boolean isLocSuccess = intent.getBooleanExtra("is_location_success",
                                                                          false);
                            if (isLocSuccess) {
                                canQuiz2StartHome = true;
                            } else {
                                showDialog(R.layout.location_error_dialog);
                            }
                        }
                    }
                };
            registerReceiver(mLocationReceiver, filter);
        } else {
            // The weather load starts at once and runs alongside the two-second splash delay.
            new QuickLoadWeatherAttireTask().execute();
            mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        int currentVersion = SystemUtil.getAppVersionCode(SplashActivity.this);
                        int lastVersion = AppIdDataHelper.getAppVersionCode(SplashActivity.this);
                        // Shown only when the version code is exactly 29 and higher than the
                        // stored one: stored 28 with current 29 shows it, but stored 29, or
                        // current 30, does not. This branch never sets isReadys[0].
                        if ((currentVersion > lastVersion) && (currentVersion == 29)) {//判断是否需要显示新版本介绍页面
                            enterSpalshContentFragment(IntroductionPageFragment.newInstance());
                        } else {
                            File welcomeFile = AppIdDataHelper.getWelcomeImage();
                            if (welcomeFile != null) {
                                new LoadWelcomeTask().execute(welcomeFile);
                            } else {
                                isReadys[0] = true;//表示闪屏后将要显示的页面已准备好
                                judge2StartHomePage(0);
                            }  
                        }
                    }
                }, 2 * ONE_SECOND);
        }
        // Started in both modes; in quiz mode its result arrives through mLocationReceiver.
        LocationHelper.startLocation(this, action);
        // Keywords load in both modes, but only normal mode sets the other two flags that
        // judge2StartHomePage needs.
        new QuikLoadKwdsTask(true, mHandler,
                             KEYWORDS_REQUEST).execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean return_ = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
            (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a prompt at 10000 ms followed by a press at 11500 gives 1500, which is not
            // above 2000, so the app exits; a press at 12500 gives 2500, so the prompt shows again
            // and the time resets.
            if ((System.currentTimeMillis() - mOnBackLastTime) > (2 * ONE_SECOND)) {
                Toast.makeText(getApplicationContext(),
                               getString(R.string.prompt_back), Toast.LENGTH_SHORT).show();
                mOnBackLastTime = System.currentTimeMillis();
            } else {
                TrackHelper.track(this, TrackEvent._53_连按两次物理返回按钮退出应用);
                // After finishing, ShareSDK is stopped and the process is killed, so nothing in
                // the app keeps running.
                finish();
                ShareSDK.stopSDK(this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            return_ = super.onKeyDown(keyCode, event);
        }
        return return_;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs location with the quiz action after the user comes back from the settings
        // screen.
        if (isLocationSet) {
            isLocationSet = false;
            LocationHelper.startLocation(this,
                                         "com.peltevel.apps.taurus.splash.location.action");
        }
    }

    /**
     * Keywords loader that delays the base request until login has returned.
     */
    class QuikLoadKwdsTask extends KeywordsTask {

        public QuikLoadKwdsTask(boolean needLoadImg, Handler handler, int what) {
            super(needLoadImg, handler, what);
        }

        @Override
        protected Keywords doInBackground(Void... params) {
            // Polls every 100 ms on the background thread with no time limit; an interrupt only
            // logs and the loop keeps polling.
            while (!TaurusInitializer.isDoLoginReturn()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return (super.doInBackground(params));
        }

    }
    /**
     * Weather loader that waits for login the same way and then reports into isReadys instead of
     * any base handling of the result.
     */
    class QuickLoadWeatherAttireTask extends WeatherAttireTask {

        public QuickLoadWeatherAttireTask() {
            super(null, 0);
        }

        @Override
        protected WeatherAttire doInBackground(Void... params) {
            while (!TaurusInitializer.isDoLoginReturn()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return (super.doInBackground(params));
        }

        @Override
        protected void onPostExecute(WeatherAttire result) {
            // Marks slot 1 even when the result is null, so a failed weather load still lets the
            // home page open.
            isReadys[1] = true;
            mWeatherAttire = result;
            judge2StartHomePage(0);
        }

    }

    /**
     * Decodes the stored welcome image off the main thread, padding the run so the splash screen
     * stays up for at least two more seconds.
     */
    class LoadWelcomeTask extends AsyncTask<File, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(File... params) {
            long time = SystemClock.elapsedRealtime();
            File welcomFile = params[0];
            Bitmap result = null;
            // BitmapFactory returns null for a file it cannot decode, which onPostExecute treats
            // as having no image.
            if (welcomFile != null) {
                result =  
                    BitmapFactory.decodeFile(welcomFile.getAbsolutePath());
            }
            time = SystemClock.elapsedRealtime() - time;
            // Example: if decoding takes 300 ms, the task sleeps another 1700 ms; if it takes 2500
            // ms, it does not sleep.
            if (time < 2 * ONE_SECOND) {
                try {
                    Thread.sleep(2 * ONE_SECOND - time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return (result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Slot 0 is set whether or not an image was decoded; with no image, the home page may
            // open immediately.
            isReadys[0] = true;
            if (result == null) {
                judge2StartHomePage(0);
            } else {
                ViewUtil.setViewVisibility(mSplashWelcomImg, View.VISIBLE);
                ViewUtil.setBackground(mSplashWelcomImg, result);
                hideSplashScreen();
                judge2StartHomePage(2 * ONE_SECOND);//要保证其闪屏后将要显示的页面至少有2秒可见的时间
            }
        }
    }

    /**
     * @Title: startHomePage
     * @Description: 启动首页
     * @param @param isSplashQuiz
     * @return void
     * @throws
     */
    public void startHomePage(boolean isSplashQuiz) {
        // In quiz mode the home page opens only after a city has been stored and either location
        // succeeded or the user accepted the default city. Otherwise the user stays here with a
        // prompt.
        if (isSplashQuiz && (AppIdDataHelper.getCity() == null || !canQuiz2StartHome)) {
            Toast.makeText(this,
                    "\u81ea\u52a8\u5b9a\u4f4d\u8fd8\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u70b9\u51fb\u5f00\u542f\uff01",
                    Toast.LENGTH_SHORT).show();
        }else{
            // The home page receives the weather result, the quiz flag and the keywords, any of
            // which may be null or false.
            Intent intent = new Intent(this, HomePageActivity.class);				
            intent.putExtra("splash_weather_attire", mWeatherAttire);
            intent.putExtra("is_splash_quiz", isSplashQuiz);
            intent.putExtra("is_splash_kwds", mKwds);
            //小米推送自定义消息，通过startActivity方式启动App，需要传递Intent数据
            Intent rcvdIntent = getIntent();
            // Copies the push-message extra from the launching intent; the value is null when that
            // extra was not sent.
            if (rcvdIntent != null) {
                intent.putExtra("transfer_custom_mipush_msg_after_click_notification_to_launch",
                                rcvdIntent.getSerializableExtra("transfer_custom_mipush_msg_after_click_notification_to_launch"));
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so back from the home page does
            // not return here.
            finish();
        }
    }
}
