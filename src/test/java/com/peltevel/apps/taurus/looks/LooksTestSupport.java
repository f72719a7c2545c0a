package com.peltevel.apps.taurus.looks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.http.ServerHelper;

/** Opens a look the way the home's keyword list does, with a keyword the server listed. */
abstract class LooksTestSupport extends TaurusTestBase {

    /** Every activity binds TaurusService: hand it the real service's binder, as Android would. */
    @Before
    public void bindTaurusService() {
        // A phone with its SD card in: the image and audio caches live there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TaurusService.class);
        TaurusService service = Robolectric.buildService(TaurusService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TaurusService.class), service.onBind(intent));
    }

    /** Writes what a dialog shows to target/screens/NAME.png. */
    static void screenshot(android.app.Dialog dialog, String name) throws Exception {
        android.view.View view = dialog.getWindow().getDecorView();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                Math.max(view.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bmp));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Keyword listedKeyword(String id) {
        Keywords list = ServerHelper.getKeywords();
        for (Keyword k : list.keywords) {
            if (id.equals(k._id)) {
                return k;
            }
        }
        throw new AssertionError("server does not list keyword " + id);
    }

    /** As HomepageRightFragment.onItemClick starts it. */
    static Intent detailsIntent(Keyword keyword) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeywordDetailsActivity.class);
        i.putExtra("keywords_id", keyword._id);
        i.putExtra("keywords_modified", keyword.modifiedString);
        i.putExtra("keywords_title", "今日LOOK");
        return i;
    }

    static ActivityController<KeywordDetailsActivity> openLook(String id) {
        return Robolectric.buildActivity(KeywordDetailsActivity.class, detailsIntent(listedKeyword(id))).setup();
    }
}
