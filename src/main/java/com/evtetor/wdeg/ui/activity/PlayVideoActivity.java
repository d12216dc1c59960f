/*
 * Plays the first video of an article and keeps history, favourite and download records for its
 * album. The article is the one passed in, or else the album's first article. initData parses the
 * extras, picks mVideoSrc, sets the title and icon states, and calls play. play prefers a
 * downloaded file and otherwise streams under the Wi-Fi rule. History is saved when the player
 * reports it is prepared, a tap toggles the favourite, and a finished download records the album.
 * The resume and pause callbacks also drive the application's eye-shield alarm and the ban-time
 * dialog.
 */
package com.evtetor.wdeg.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.evtetor.wdeg.GlobalConstant;
import com.evtetor.wdeg.R;
import com.evtetor.wdeg.WApplication;
import com.evtetor.wdeg.widget.TimeUtil;
import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.download.DownloadUtils;
import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.ArticleBean;
import com.mappkit.flowapp.model.entity.ArticleCacheSupport;
import com.mappkit.flowapp.utils.ListUtils;
import com.mappkit.flowapp.utils.PreUtils;
import com.mappkit.flowapp.utils.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Gets the album and/or article as JSON text in the extras "album" and "article". History,
 * favourite and download are kept for the album, in the "video" album caches.
 */
public class PlayVideoActivity extends FullScreenBaseActivity implements View.OnClickListener {
    private VideoView mVideoView;
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivFavorite;
    private ImageView ivDownload;
    private AlbumBean mAlbum;
    private ArticleBean mArticle;
    /**
     * This is the first video of mArticle. It is null when there is no article or the article has
     * no videos, and then play and download both do nothing.
     */
    private String mVideoSrc;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_play_video;
    }

    @Override
    public void initView() {
        super.initView();
        mVideoView = findViewById(R.id.video_view);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivFavorite = findViewById(R.id.iv_favorite);
        ivDownload = findViewById(R.id.iv_download);
        mVideoView.setMediaController(new MediaController(this));
        // History is written only once playback is really ready.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                recordHistory();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        String album = getIntent().getStringExtra("album");
        String article = getIntent().getStringExtra("article");
        if (album != null) {
            mAlbum = ArticleCacheSupport.parseAlbumBean(album);
        }
        // An explicit article wins. With only an album, entry 0 of artilces is used; an album with
        // three articles plays the one at index 0.
        if (article != null) {
            mArticle = ArticleCacheSupport.parseArticleBean(article);
        } else if (mAlbum != null && ListUtils.notEmpty(mAlbum.artilces)) {
            mArticle = mAlbum.artilces.get(0);
        }
        if (mArticle != null && ListUtils.notEmpty(mArticle.videos)) {
            mVideoSrc = mArticle.videos.get(0).videoSrc;
        }
        // The album title is preferred, then the article title, and otherwise the title is empty.
        tvTitle.setText(mAlbum != null ? mAlbum.title : mArticle != null ? mArticle.title : "");
        // The icon is on when this album's favourite key exists in the cache. Without an album it
        // is off, and the && stops getKey from being called.
        ivFavorite.setSelected(mAlbum != null && ArticleCacheSupport.find(getKey(ArticleCacheSupport.CACHE_TYPE_FAVORITE)) != null);
        // The icon is lit when the file for mVideoSrc is already on disk.
        ivDownload.setSelected(mVideoSrc != null && DownloadUtils.getInstance().isDownloaded(mVideoSrc));
        play();
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);
        ivFavorite.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
    }

    /**
     * A downloaded file plays first; otherwise the video streams only on Wi-Fi, unless the parents
     * allowed playing off Wi-Fi.
     */
    private void play() {
        if (mVideoSrc == null) {
            return;
        }
        // A local file skips the Wi-Fi check, so downloaded videos play even with no network.
        if (DownloadUtils.getInstance().isDownloaded(mVideoSrc)) {
            mVideoView.setVideoURI(Uri.fromFile(DownloadUtils.getInstance().getFile(mVideoSrc)));
        } else if (!PreUtils.getBoolean(GlobalConstant.SP_KEY_NO_WIFI_PLAY_VIDEO_SWITCH, false) && !isWifi()) {
            ToastUtils.showToast("非Wi-Fi网络下不播放未下载的视频，可在家长控制中开启");
            return;
        } else {
            // The remote source goes through FlowApplication.resolveUrl before it is parsed as a
            // Uri.
            mVideoView.setVideoURI(Uri.parse(FlowApplication.resolveUrl(mVideoSrc)));
        }
        mVideoView.start();
    }

    private boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as not Wi-Fi. So does any active type other than
        // TYPE_WIFI.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * All three record kinds share the album data type and the "video" tag and differ only by
     * cache type.
     */
    private String getCacheName(String cacheType) {
        return ArticleCacheSupport.computeCacheName(cacheType, ArticleCacheSupport.DATA_TYPE_ALBUM, "video");
    }

    /**
     * This reads mAlbum, so each caller checks first that it is not null.
     */
    private String getKey(String cacheType) {
        return ArticleCacheSupport.computeKey(getCacheName(cacheType), mAlbum);
    }

    /**
     * This runs on every prepare, so preparing again saves the same album again. With only an
     * article, no history is recorded.
     */
    private void recordHistory() {
        if (mAlbum != null) {
            ArticleCacheSupport.save(getCacheName(ArticleCacheSupport.CACHE_TYPE_HISTORY), mAlbum);
            // The plain "history_change" string event tells subscribers on the default bus that
            // the history changed.
            EventBus.getDefault().post("history_change");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_favorite:
                toggleFavorite();
                break;
            case R.id.iv_download:
                download();
                break;
        }
    }

    /**
     * The existence of the key decides the action: if it exists it is deleted, and if not the
     * album is saved. The icon follows either way.
     */
    private void toggleFavorite() {
        if (mAlbum == null) {
            return;
        }
        String key = getKey(ArticleCacheSupport.CACHE_TYPE_FAVORITE);
        if (ArticleCacheSupport.find(key) != null) {
            ArticleCacheSupport.delete(key);
            ivFavorite.setSelected(false);
        } else {
            ArticleCacheSupport.save(getCacheName(ArticleCacheSupport.CACHE_TYPE_FAVORITE), mAlbum);
            ivFavorite.setSelected(true);
        }
    }

    private void download() {
        // With no source there is nothing to fetch, and a file already on disk is not fetched
        // again.
        if (mVideoSrc == null || DownloadUtils.getInstance().isDownloaded(mVideoSrc)) {
            return;
        }
        DownloadUtils.getInstance().download(mVideoSrc, new DownloadUtils.DownloadListener() {
            @Override
            public void onSuccess(File file) {
                // The file is kept even without an album, but only an album gets a download
                // record.
                if (mAlbum != null) {
                    ArticleCacheSupport.save(getCacheName(ArticleCacheSupport.CACHE_TYPE_DOWNLOAD), mAlbum);
                }
                ivDownload.setSelected(true);
                ToastUtils.showToast("下载完成");
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * The eye-shield count-down starts over while this screen is in front and stops when it leaves
     * (the switch and the interval in EyeShieldDialog also start it); inside the ban window the
     * parental quiz shows and the video stays paused (pause also stops a start still preparing).
     */
    @Override
    protected void onResume() {
        // Stopping before starting restarts the count-down, so it does not carry on from an
        // earlier run.
        super.onResume();
        WApplication.getInstance().stopAlarm();
        WApplication.getInstance().startAlarm();
        if (TimeUtil.isBanTime()) {
            WApplication.getInstance().showParentalControlDialog(WApplication.PARENTAL_CONTROL_MODE_TIME_INTERVAL);
            // Pause comes after the dialog request, since initData may already have started
            // playback.
            mVideoView.pause();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WApplication.getInstance().stopAlarm();
    }

    @Override
    protected void onDestroy() {
        // The player's resources are released before the activity itself is torn down.
        mVideoView.release();
        super.onDestroy();
    }
}
