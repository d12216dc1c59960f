/*
 * A search screen made of a text field with a search action and a results fragment, which initData
 * adds into search_frame. The search button and the keyboard's search key both call search. search
 * posts the keyword on the default EventBus rather than calling the fragment, so the screen holds
 * no reference to the fragment.
 */
package com.evtetor.wdeg.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evtetor.wdeg.R;
import com.evtetor.wdeg.ui.fragment.SearchPageFragment;
import com.evtetor.wdeg.widget.CustomClearEdtitText;

import org.greenrobot.eventbus.EventBus;

/**
 * SearchPageFragment in search_frame receives the posted keyword and loads the results.
 */
public class SearchActivity extends FullScreenBaseActivity implements View.OnClickListener {
    private View ivBack;
    private CustomClearEdtitText edtSearch;
    private View tvSearch;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        super.initView();
        ivBack = findViewById(R.id.iv_back);
        edtSearch = findViewById(R.id.edt_search);
        tvSearch = findViewById(R.id.tv_search);
    }

    @Override
    public void initData() {
        super.initData();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_frame, SearchPageFragment.getInstance())
                .commit();
    }

    @Override
    public void initListener() {
        super.initListener();
        ivBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Returning false for any other action,
                // such as done or next, leaves its default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }

    /**
     * The keyword is trimmed; an empty one sends nothing, so no request is made.
     */
    private void search() {
        String keyword = edtSearch.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The keyword is posted as a plain String, so every String subscriber on the default bus
        // receives it.
        EventBus.getDefault().post(keyword);
    }
}
