/*
 * Covers what happens after an album card is tapped: playback, history, favourites, downloads,
 * behaviour off Wi-Fi, and the album and web channels. net() sets the active network through the
 * ConnectivityManager shadow. list() waits until the first shown RecyclerView has items. click()
 * lays out the window, taps the first item and builds PlayVideoActivity from the intent that tap
 * started. cache() builds the key of the stored history, favourite or download record that the
 * tests look for. Playback is observed through ShadowVideoView, and the video address is compared
 * after FlowApplication.resolveUrl.
 */
package com.evtetor.wdeg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.*;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evtetor.wdeg.ui.activity.PlayVideoActivity;
import com.evtetor.wdeg.ui.fragment.LiteAlbumPageFragment;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.download.DownloadUtils;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.entity.*;
import com.mappkit.flowapp.ui.fragment.PageFragment;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.widget.StateView;

import java.io.File;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class PlayTest extends AppTestBase {
    static final String HOST = "http://k.api-host.example/api/v1/", SRC = HOST + "media/101.mp4";
    MainActivity main;

    static String cache(String type) {
        // The cache name for albums of the video channel with the given list type, plus the suffix
        // the tests use for the album played from the first card.
        return ArticleCacheSupport.computeCacheName(type, "album", "video") + "_1";
    }

    static void net(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected network of the given type, and the player checks that
        // type before streaming.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static RecyclerView list(Activity a) {
        RecyclerView list = find(a.getWindow().getDecorView(), RecyclerView.class);
        // Loading is asynchronous, so the list is returned only after its adapter has at least one
        // item.
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @SuppressWarnings("unchecked")
    static CardBean card(RecyclerView list, int i) {
        return ((BaseQuickAdapter<CardBean, ?>) list.getAdapter()).getItem(i);
    }

    static View layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 1080 by 1920 lets the list bind its
        // rows, so findViewHolderForAdapterPosition(0) has a row to click.
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        return d;
    }

    static PlayVideoActivity click(Activity a, RecyclerView list) {
        layout(a);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The player is built from the intent the tap started, so it receives the album extras the
        // list put on it.
        return Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    PlayVideoActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return click(main, list(main));
    }

    static ShadowVideoView video(PlayVideoActivity p) {
        return shadowOf(p.getVideoView());
    }

    @Test
    public void cardClickPlaysAlbumRecordsHistoryAndRefreshesHome() {
        net(ConnectivityManager.TYPE_WIFI);
        PlayVideoActivity play = open();
        // The card tap logs a CardClick event through the MobclickAgent log tag.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event CardClick: 热门儿歌")));
        assertEquals(FlowApplication.resolveUrl(SRC), video(play).getVideoURIString());
        assertTrue(play.getVideoView().isPlaying());
        assertNull(ArticleCacheSupport.find(cache("history")));
        // History is written only when the player reports prepared, not when playback starts, so
        // the prepared listener is called by hand.
        video(play).getOnPreparedListener().onPrepared(null);
        assertNotNull(ArticleCacheSupport.find(cache("history")));
        RecyclerView home = list(main);
        // After the history write, the home list reloads and gains a top card of type 100022 for
        // album 1, ahead of album 1's own card.
        await(() -> card(home, 0).typeId == 100022);
        assertEquals(1, card(home, 0).album.id);
        assertEquals(1, card(home, 1).album.id);
    }

    @Test
    public void favouriteTogglesAndIsShownOnReopen() {
        PlayVideoActivity play = open();
        View fav = play.findViewById(R.id.iv_favorite);
        // The first click stores a favourite record. A new player for the same intent shows the
        // icon selected, and a second click clears both the selection and the record.
        fav.performClick();
        assertNotNull(ArticleCacheSupport.find(cache("favorite")));
        play = Robolectric.buildActivity(PlayVideoActivity.class, play.getIntent()).setup().get();
        fav = play.findViewById(R.id.iv_favorite);
        assertTrue(fav.isSelected());
        fav.performClick();
        assertFalse(fav.isSelected());
        assertNull(ArticleCacheSupport.find(cache("favorite")));
    }

    @Test
    public void offWifiStreamsNothingUnlessAllowedButPlaysDownloadedFile() {
        // On mobile data, with the no-Wi-Fi switch off, nothing is streamed and a toast explains
        // why.
        net(ConnectivityManager.TYPE_MOBILE);
        PlayVideoActivity play = open();
        assertNull(video(play).getVideoURIString());
        assertFalse(play.getVideoView().isPlaying());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("非Wi-Fi网络下不播放"));

        // Downloading still works off Wi-Fi: it saves the 384-byte file and a download record, and
        // a new player plays the local file.
        play.findViewById(R.id.iv_download).performClick();
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        File file = DownloadUtils.getInstance().getFile(SRC);
        assertEquals(384, file.length());
        assertNotNull(ArticleCacheSupport.find(cache("download")));
        play = Robolectric.buildActivity(PlayVideoActivity.class, play.getIntent()).setup().get();
        assertEquals(Uri.fromFile(file).toString(), video(play).getVideoURIString());
        assertTrue(play.getVideoView().isPlaying());

        // Once the file is deleted and the switch allows mobile playback, the player streams the
        // remote address again.
        file.delete();
        PreUtils.putBoolean(GlobalConstant.SP_KEY_NO_WIFI_PLAY_VIDEO_SWITCH, true);
        play = Robolectric.buildActivity(PlayVideoActivity.class, play.getIntent()).setup().get();
        assertEquals(FlowApplication.resolveUrl(SRC), video(play).getVideoURIString());
    }

    @Test
    public void albumChannelShowsArticleCardsAndWebChannelItsPage() throws Exception {
        net(ConnectivityManager.TYPE_WIFI);
        ChannelEntity album = new ChannelEntity();
        album.setUrl(HOST + "album?id=1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                PageFragment.getInstance(album, LiteAlbumPageFragment.class)).commitNow();
        RecyclerView list = list(host);
        // The album page yields three cards. The third is of type 34, and its first item is the
        // one checked by title.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(34, card(list, 2).typeId);
        assertEquals("小兔子乖乖", card(list, 2).itemList.get(0).title);
        PlayVideoActivity play = click(host, list);
        assertEquals(FlowApplication.resolveUrl(SRC), video(play).getVideoURIString());
        FragmentActivity down = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // While every request is answered with HTTP 500, the page's StateView is shown at first
        // and is no longer shown once the failing request is over.
        whileDown(true, () -> {
            down.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    PageFragment.getInstance(album, LiteAlbumPageFragment.class)).commitNow();
            assertNotNull(find(down.getWindow().getDecorView(), StateView.class));
            await(() -> find(down.getWindow().getDecorView(), StateView.class) == null);
        });

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.frame_tab_bar)).getChildAt(2).performClick();
        await(() -> find(layout(main), WebView.class) != null);
        View d = layout(main);
        ((ViewGroup) find(d, HorizontalScrollView.class).getChildAt(0)).getChildAt(1).performClick();
        await(() -> shadowOf(find(d, WebView.class)).getLastLoadedUrl() != null);
        assertEquals(FlowApplication.resolveUrl(HOST + "page/about"), shadowOf(find(d, WebView.class)).getLastLoadedUrl());
    }
}
