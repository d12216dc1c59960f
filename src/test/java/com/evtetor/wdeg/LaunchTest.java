/*
 * Drives the app from the splash screen into MainActivity against the API server started by
 * AppTestBase, and checks the main screen: a tab bar of three entries, the first page of cards,
 * history albums placed ahead of that page, and whether an upgrade dialog appears. launch() is the
 * shared entry point. It advances the main looper's clock past the splash delay and builds
 * MainActivity from the exact intent the splash started. cards() reads the home list's adapter
 * data, so tests can poll it with await while pages load in the background.
 */
package com.evtetor.wdeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.entity.ArticleCacheSupport;
import com.mappkit.flowapp.widget.TabBar;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestBase {

    /**
     * The clock advances in two steps to prove the splash waits: at 1900 ms nothing has been
     * started, and by 2000 ms the MainActivity intent is queued and the splash is finishing.
     * Building MainActivity from that intent carries over any extras the splash put on it.
     */
    private MainActivity launch() {
        WSplashActivity splash = Robolectric.buildActivity(WSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * The first shown RecyclerView in the window, found depth first, is taken as the home card
     * list. The cast is unchecked because the adapter's type arguments are not known at run time.
     */
    @SuppressWarnings("unchecked")
    private static BaseQuickAdapter<CardBean, ?> cards(MainActivity main) {
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        return (BaseQuickAdapter<CardBean, ?>) list.getAdapter();
    }

    @Test
    public void splashOpensMainScreenWithConfigTabsAndFirstPage() {
        MainActivity main = launch();
        TabBar tabBar = main.findViewById(R.id.frame_tab_bar);
        assertEquals(3, tabBar.getChildCount());
        // The page arrives over HTTP off the main thread, so the test waits until cards appear
        // before counting them.
        await(() -> cards(main).getData().size() > 0);
        // Channel "song" of the data file: albums 1, 2, 3.
        assertEquals(3, cards(main).getData().size());
        assertEquals("经典儿歌", cards(main).getData().get(0).album.title);
    }

    @Test
    public void backDuringSplashOpensNothing() {
        WSplashActivity splash = Robolectric.buildActivity(WSplashActivity.class).setup().get();
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void historyAlbumsGoAheadOfFirstPage() {
        // Three albums, ids 6 to 8, are saved to the album history of the video channel before
        // launch. The expected 5 cards are only the two newest history entries, 8 then 7, followed
        // by the page's three albums.
        String history = ArticleCacheSupport.computeCacheName(ArticleCacheSupport.CACHE_TYPE_HISTORY,
                ArticleCacheSupport.DATA_TYPE_ALBUM, "video");
        for (long id = 6; id <= 8; id++) {
            AlbumBean album = new AlbumBean();
            album.id = id;
            album.title = "history " + id;
            ArticleCacheSupport.save(history, album);
        }
        MainActivity main = launch();
        await(() -> cards(main).getData().size() > 0);
        assertEquals(5, cards(main).getData().size());
        assertEquals("history 8", cards(main).getData().get(0).album.title);
        assertEquals("history 7", cards(main).getData().get(1).album.title);
        assertEquals("经典儿歌", cards(main).getData().get(2).album.title);
    }

    @Test
    public void newerServerVersionOffersUpgradeAndSameVersionDoesNot() throws Exception {
        MainActivity main = launch();
        // The looper clock is advanced 3 s so the version check can run. The dialog is then polled
        // for, since its answer comes back from a background request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing the recorded dialogs means the later assertNull only sees a dialog raised by
        // the second launch.
        ShadowDialog.reset();

        // A copy of the data file is written with versionCode 2 lowered to 1, matching both the
        // spaced and the unspaced JSON form. The server is restarted on that copy, and with that
        // version no dialog may appear.
        Path same = Files.createTempFile("api_data", ".json");
        Files.write(same, new String(Files.readAllBytes(Paths.get("stubs/server/api_data.json")), "UTF-8")
                .replace("\"versionCode\": 2", "\"versionCode\": 1").replace("\"versionCode\":2", "\"versionCode\":1")
                .getBytes("UTF-8"));
        startServer(same);
        main = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // await would fail on a condition that never becomes true. Instead the looper is pumped
        // for about one second of real time, so a late response still has the chance to show a
        // dialog before the test asserts that none did.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
