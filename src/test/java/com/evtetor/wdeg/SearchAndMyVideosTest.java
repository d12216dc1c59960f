/*
 * Drives the search screen and the video-management screen under Robolectric, against a server
 * started from a data file or against local caches. The open helper builds MainActivity, clicks a
 * header button and then builds the started activity from the recorded intent. The cards helper
 * reads the data behind the RecyclerView that find returns under a view. The remove helper runs
 * the main looper, then takes the remove button of that list's first row. One test checks keyword
 * search, paging and empty results against a data file enlarged with extra albums. The other seeds
 * the download and history caches, then checks removal and the refresh of the home list.
 */
package com.evtetor.wdeg;

import static com.mappkit.flowapp.model.entity.ArticleCacheSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evtetor.wdeg.ui.activity.SearchActivity;
import com.evtetor.wdeg.ui.activity.VideoManageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mappkit.flowapp.download.DownloadUtils;
import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.entity.ArticleCacheSupport;
import com.mappkit.flowapp.widget.StateView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchAndMyVideosTest extends AppTestBase {
    /**
     * Set by open and kept, so the second test can still read the home list of this MainActivity
     * after the managed screen is open.
     */
    private MainActivity main;

    /**
     * Robolectric records started activities but does not launch them. So this asserts that the
     * recorded start targets cls, then builds cls itself with that intent.
     */
    private <T extends Activity> T open(int button, Class<T> cls) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        var next = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<CardBean> cards(View root) {
        // The adapter is cast unchecked; a list whose adapter is not a BaseQuickAdapter would
        // throw ClassCastException here.
        return ((BaseQuickAdapter<CardBean, ?>) find(root, RecyclerView.class).getAdapter()).getData();
    }

    private static View remove(View root) {
        // Running the main looper first lets pending layout add the rows, since getChildAt(0)
        // returns null while the list has no child views.
        shadowOf(Looper.getMainLooper()).idle();
        return find(root, RecyclerView.class).getChildAt(0).findViewById(R.id.btn_remove);
    }

    private static JsonObject data() throws Exception {
        // The relative path is resolved against the working directory.
        return new Gson().fromJson(Files.newBufferedReader(Paths.get("stubs/server/api_data.json")), JsonObject.class);
    }

    private static void search(SearchActivity s, String keyword) {
        ((TextView) s.findViewById(R.id.edt_search)).setText(keyword);
        s.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void keywordFindsAlbumsPageByPageAndRepeatedOrEmptyKeywordSendsNothing() throws Exception {
        JsonObject data = data();
        // Adds 36 albums whose titles contain 象, so that search spans more than one page. The
        // first await expects 30 cards, and scrolling to row 29 brings in the other 6.
        for (int i = 0; i < 36; i++) {
            JsonObject album = new JsonObject();
            album.addProperty("id", 900 + i);
            album.addProperty("title", "大象" + i);
            data.getAsJsonArray("albums").add(album);
        }
        // The enlarged data goes to a temp file, so the shared data file stays unchanged for the
        // other test.
        Path file = Files.createTempFile("api_data", ".json");
        Files.write(file, data.toString().getBytes("UTF-8"));
        startServer(file);
        SearchActivity s = open(R.id.iv_search, SearchActivity.class);
        View root = s.findViewById(R.id.search_frame);
        StateView state = s.findViewById(R.id.state_view);
        // 兔 is only in article titles, of albums 1 and 6.
        search(s, " 兔 ");
        await(() -> cards(root).size() > 0);
        assertEquals(2, cards(root).size());
        assertEquals("经典儿歌", cards(root).get(0).album.title);
        assertEquals("寓言故事", cards(root).get(1).album.title);
        assertEquals(44, cards(root).get(1).typeId);
        // The same keyword again and a blank one must send nothing, so the state view stays
        // hidden.
        search(s, "兔");
        search(s, "  ");
        assertFalse(state.isShown());
        // The play-history notice on the same bus is no keyword.
        EventBus.getDefault().post("history_change");
        assertFalse(state.isShown());

        search(s, "象");
        await(() -> cards(root).size() == 30);
        // Scrolling to the last loaded row triggers the load of the next page.
        find(root, RecyclerView.class).scrollToPosition(29);
        await(() -> cards(root).size() == 36);

        // A keyword with no match must show the empty state and clear the 36 cards from before.
        search(s, "恐龙");
        await(state::isEmptyShowing);
        assertTrue(cards(root).isEmpty());
    }

    @Test
    public void removingDownloadDeletesFileAndRemovingHistoryRefreshesHome() throws Exception {
        // albums[2] goes to the download cache, while albums[0] and albums[1] go to history, saved
        // in that order.
        AlbumBean[] albums = new Gson().fromJson(data().get("albums"), AlbumBean[].class);
        String history = computeCacheName(CACHE_TYPE_HISTORY, DATA_TYPE_ALBUM, "video"), download = computeCacheName(CACHE_TYPE_DOWNLOAD, DATA_TYPE_ALBUM, "video");
        save(download, albums[2]);
        // Creates a 3-byte file where DownloadUtils puts the first video of the second article of
        // albums[2]. Removing the download can then be checked to delete it.
        File file = DownloadUtils.getInstance().getFile(albums[2].artilces.get(1).videos.get(0).videoSrc);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[3]);
        save(history, albums[0]);
        save(history, albums[1]);
        VideoManageActivity vm = open(R.id.iv_history, VideoManageActivity.class);
        // MainActivity stays built after open, so its home list can be watched while the managed
        // screen is in front.
        View home = main.getWindow().getDecorView();
        await(() -> cards(home).size() == 5);
        // Pager fragments are looked up by the FragmentPagerAdapter tag form
        // android:switcher:<pager id>:<position>. Here positions 0, 1 and 2 serve as downloads,
        // history and favorites.
        View[] pages = new View[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = vm.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_video_manage + ":" + i).getView();
        }
        await(() -> cards(pages[0]).size() == 1);
        // Edit mode must show the remove button of the first row; the second click below leaves
        // it.
        vm.findViewById(R.id.tv_edit).performClick();
        assertTrue(remove(pages[0]).isShown());
        remove(pages[0]).performClick();
        assertTrue(((StateView) pages[0].findViewById(R.id.state_view)).isEmptyShowing());
        // Removing the download deletes both its file and its cache entry.
        assertFalse(file.exists());
        assertNull(ArticleCacheSupport.find(computeKey(download, albums[2])));

        vm.findViewById(R.id.tv_tab_history).performClick();
        await(() -> cards(pages[1]).size() == 2);
        // The first history card has id 2, from albums[1], which was saved last.
        assertEquals(2, cards(pages[1]).get(0).album.id);
        remove(pages[1]).performClick();
        assertNull(ArticleCacheSupport.find(computeKey(history, albums[1])));
        // Removing that history album drops the home list from five cards to four.
        await(() -> cards(home).size() == 4);
        assertEquals(1, cards(home).get(0).album.id);
        assertEquals(100022, cards(home).get(0).typeId);
        vm.findViewById(R.id.tv_edit).performClick();
        // After the second edit click, the remove button is hidden again.
        assertFalse(remove(pages[1]).isShown());

        vm.findViewById(R.id.tv_tab_favorite).performClick();
        StateView state = pages[2].findViewById(R.id.state_view);
        await(state::isEmptyShowing);
        // The empty favorites tab shows its own text.
        assertEquals("还没有收藏的视频", find(state, TextView.class).getText().toString());
    }
}
