/*
 * Checks the date-based rules behind cached data: the 20:30 cut-off that DateUtil.isTimeTo2030
 * applies to a yyyyMMdd date, and how a cached weather attire depends on the stored city and
 * style. It also checks when the chosen attire list resets, when a welcome image is shown or
 * fetched again, and that a download cut off midway is replaced by a whole file on retry. Dates
 * are built relative to today so the tests hold on any day, and the one same-day case is compared
 * against the clock instead of a fixed answer.
 */
package com.peltevel.apps.taurus.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;

import com.peltevel.apps.entity.WelcomeImage;
import com.peltevel.apps.load.LightweightDownload;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.util.DateUtil;

/** The rules the cache and the welcome image rest on: cache validity, the chosen attire list, the welcome window. */
public class CacheRulesTest extends HomeTestSupport {

    /**
     * Formats today plus delta days as yyyyMMdd, so a delta of -1 gives yesterday's date string,
     * the form the cache calls take.
     */
    private static String day(int delta) {
        return new SimpleDateFormat("yyyyMMdd").format(DateUtils.addDays(new Date(), delta));
    }

    /**
     * Reads the clock as an HHmm number, so 20:29 gives 2029 and counts as before the cut-off,
     * while 20:30 gives 2030 and does not.
     */
    private static boolean beforeHalfPastEight() {
        return Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date())) < 2030;
    }

    @Test
    public void keywordsAndAttireAreValidUntil2030OfTheirDate() throws Exception {
        assertTrue(DateUtil.isTimeTo2030(day(1)));
        assertFalse(DateUtil.isTimeTo2030(day(-1)));
        // Today's date is valid only before 20:30, so the expected value is taken from the clock
        // rather than fixed.
        assertEquals(beforeHalfPastEight(), DateUtil.isTimeTo2030(day(0)));
        assertFalse(DateUtil.isTimeTo2030(""));

        AppIdDataHelper.storeCityByCode("0201");
        AppIdDataHelper.storeSettingStyleResult("1");
        // Nothing has been stored yet for city 0201 and style 1, so the check fails before the
        // first store.
        assertFalse(UserIdDataHelper.checkWeatherAttire());
        // The attire is stored with tomorrow's date, so it stays valid whatever the time of day.
        UserIdDataHelper.storeWeatherAttire("{\"l\":[]}", day(1));
        assertTrue(UserIdDataHelper.checkWeatherAttire());
        // another style, or another city, makes it stale
        AppIdDataHelper.storeSettingStyleResult("2");
        assertFalse(UserIdDataHelper.checkWeatherAttire());
        AppIdDataHelper.storeSettingStyleResult("1");
        AppIdDataHelper.storeCityByCode("0101");
        assertFalse(UserIdDataHelper.checkWeatherAttire());
        AppIdDataHelper.storeCityByCode("0201");
        // City and style are back to their stored values, but the date is yesterday's, so this
        // case goes stale on the date alone.
        UserIdDataHelper.storeWeatherAttire("{\"l\":[]}", day(-1));
        assertFalse(UserIdDataHelper.checkWeatherAttire());
    }

    @Test
    public void chosenAttireListIsTodaysAndFollowsTheStyle() throws Exception {
        AppIdDataHelper.storeCityByCode("0201");
        AppIdDataHelper.storeSettingStyleResult("1");
        assertTrue(AppIdDataHelper.checkWeatherAttireStyle());      // l by default
        AppIdDataHelper.storeWeatherAttireStyle(false, day(0));
        assertFalse(AppIdDataHelper.checkWeatherAttireStyle());     // ol today
        AppIdDataHelper.storeSettingStyleResult("2");
        assertTrue(AppIdDataHelper.checkWeatherAttireStyle());      // a new style resets it
        AppIdDataHelper.storeWeatherAttireStyle(false, day(-1));
        assertTrue(AppIdDataHelper.checkWeatherAttireStyle());      // yesterday's choice is over
    }

    /**
     * Builds a welcome image whose window starts startDelta days from today and lasts the given
     * number of days. It writes a one-byte file where the cached image is looked up, so the
     * getters see it as already downloaded.
     */
    private static WelcomeImage welcome(int id, int startDelta, int days) throws Exception {
        WelcomeImage wi = new WelcomeImage();
        wi.setId(id);
        wi.setStartDate(day(startDelta));
        wi.setValidDays(days);
        File f = AppIdDataHelper.getCachedImageFile(wi.meta.getFileName());
        FileUtils.writeByteArrayToFile(f, new byte[] {1});
        return wi;
    }

    @Test
    public void welcomeImageShowsOnlyInsideItsWindow() throws Exception {
        WelcomeImage later = welcome(3001, 1, 3);
        AppIdDataHelper.addWelcomeImage(later);
        assertNull(AppIdDataHelper.getWelcomeImage());              // not started yet

        WelcomeImage old = welcome(3002, -10, 3);
        assertFalse(AppIdDataHelper.isWelcomeImageNeedToCache(old)); // ended: not fetched
        WelcomeImage now = welcome(3003, -2, 3);                    // days -2, -1, 0
        AppIdDataHelper.addWelcomeImage(now);
        assertEquals(now.meta.getFileName(), AppIdDataHelper.getWelcomeImage().getName());

        // Only the cached file is deleted, not the added record, so the file's presence on disk
        // decides both whether the image is shown and whether it is fetched.
        FileUtils.deleteQuietly(AppIdDataHelper.getWelcomeImage());
        assertNull(AppIdDataHelper.getWelcomeImage());              // file gone: none shown
        assertTrue(AppIdDataHelper.isWelcomeImageNeedToCache(now)); // and fetched again
    }

    /** The welcome image download as the data state starts it: cut off midway, then tried again. */
    @Test
    public void welcomeImageCutOffMidwayIsFetchedAgainWhole() throws Exception {
        // Only the id is set; the file name and url come from wi.meta, so both downloads and the
        // comparison use the same names.
        WelcomeImage wi = new WelcomeImage();
        wi.setId(1008);
        File saved = new File(Constants.TAURUS_PIC_DIR, wi.meta.getFileName());
        FileUtils.deleteQuietly(saved);
        // Port 0 lets the system pick a free port for the server that cuts off its replies.
        try (ServerSocket cut = new ServerSocket(0)) {
            // every request that comes meanwhile gets 100 of the 1000 bytes it is promised
            new Thread(() -> {
                while (!cut.isClosed()) {
                    try (Socket s = cut.accept(); OutputStream out = s.getOutputStream()) {
                        // One read takes in the request before the reply is written; the request
                        // itself is not parsed.
                        s.getInputStream().read(new byte[4096]);
                        // The header promises 1000 bytes but only 100 follow before the socket
                        // closes, so the client receives a short body.
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.write(new byte[100]);
                    } catch (Exception closed) {
                    }
                }
            }).start();
            // Points the HTTP proxy port at the cutting socket for the first download; the finally
            // block restores the stub server's port even if that download fails.
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            download(wi);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // The second attempt goes through the stub server, and the saved file must equal its
        // images/1008.png byte for byte, so the 100 partial bytes must be neither kept nor
        // appended to.
        download(wi);
        assertArrayEquals(FileUtils.readFileToByteArray(new File(server.store.dataDir, "images/1008.png")),
                FileUtils.readFileToByteArray(saved));
    }

    private static void download(WelcomeImage wi) throws Exception {
        // A one-element array lets the callback lambda set a flag that the waiting lambda reads.
        boolean[] answered = new boolean[1];
        // Only the callback is recorded, not whether it reports success, so the wait ends either
        // way and the byte comparison judges the result.
        new LightweightDownload().download(null, result -> answered[0] = true,
                wi.meta.getUrl(), Constants.TAURUS_PIC_DIR, wi.meta.getFileName());
        assertTrue(waitFor(() -> answered[0], 5000));
    }
}
