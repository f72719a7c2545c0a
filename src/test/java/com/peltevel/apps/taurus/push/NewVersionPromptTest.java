/*
 * Sets the stub server's shared site version to 1.9.0, starts a later run through the splash to
 * the home page, and waits for the dialog that holds the download OK button. The test clicks OK
 * and checks two things: that the dialog closed, and that an ACTION_VIEW intent for the server's
 * download path was started. The old version is put back in finally, because the store is shared
 * with the other tests.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.config.UrlConstants;

/** A newer version in the server's data state brings the prompt on the home page; OK downloads it. */
public class NewVersionPromptTest extends PushHomeSupport {

    /**
     * Returns the first dialog that is still showing and contains the OK button, or null if there
     * is none, so the wait loop can poll it.
     */
    static Dialog prompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.download_new_version_btn_ok) != null) return d;
        }
        return null;
    }

    @Test
    public void newerVersionPromptsAndOkDownloadsIt() throws Exception {
        // The site node is the live object the stub server answers from, so changing it here
        // changes the next response.
        ObjectNode site = (ObjectNode) server.store.site;
        String version = site.path("version").asText();
        site.put("version", "1.9.0");
        try {
            laterRun("999");
            ActivityController<HomePageActivity> home = openHome(launcherIntent());
            assertNotNull(home);
            assertTrue(waitFor(() -> prompt() != null, 10000));
            Dialog dialog = prompt();
            runFor(500);
            screenshot(dialog, "new-version-prompt");

            dialog.findViewById(R.id.download_new_version_btn_ok).performClick();
            assertFalse(dialog.isShowing());
            // The click leaves the download to another activity: the shadow application records
            // the started intent, and this line takes it off that record.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(UrlConstants.SERVER_HOST + "/download/taurus2.apk", download.getDataString());
        } finally {
            site.put("version", version);
        }
    }
}
