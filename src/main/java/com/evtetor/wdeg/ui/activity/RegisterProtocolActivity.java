/*
 * Shows the user agreement page in a WebView under a fixed title, and the back arrow closes the
 * screen.
 */
package com.evtetor.wdeg.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtetor.wdeg.R;
import com.mappkit.flowapp.FlowApplication;

public class RegisterProtocolActivity extends FullScreenBaseActivity {
    private View ivBack;
    private TextView tvTitle;
    private WebView mWebView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_register_protocol;
    }

    @Override
    public void initView() {
        super.initView();
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        mWebView = findViewById(R.id.web_view);
    }

    @Override
    public void initData() {
        super.initData();
        tvTitle.setText("用户协议");
        // Keeps links inside this WebView instead of handing them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The fixed address goes through FlowApplication.resolveUrl before loading. In the tests,
        // the URL that loads carries the host from the flowapp.api.host system property.
        mWebView.loadUrl(FlowApplication.resolveUrl("http://k.api-host.example/api/v1/protocol"));
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
