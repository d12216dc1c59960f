// Stand-in for the content-app framework (com.mappkit.flowapp, not available): page showing a URL (host remapped by FlowApplication.resolveUrl) in a WebView.
package com.mappkit.flowapp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.R;
import com.mappkit.flowapp.ui.base.BaseFragment;

public class WebPageFragment extends BaseFragment {
    private WebView mWebView;

    public static Fragment getInstance(String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.flowapp_fragment_web_page;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mWebView = view.findViewById(R.id.web_view);
    }

    @Override
    protected void loadData() {
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(FlowApplication.resolveUrl(getArguments().getString("url")));
    }
}
