/*
 * Card page whose data is an album. requestData fetches an AlbumBean from the page's API URL with
 * mParams and turns its article list into cards of type getCardType(). Success and error go
 * through the parent's state handlers, and transport failures go to onRequestFailure.
 */
package com.evtetor.wdeg.ui.fragment;

import com.mappkit.flowapp.FlowApplication;
import com.mappkit.flowapp.model.bean.AlbumBean;
import com.mappkit.flowapp.model.bean.CardBean;
import com.mappkit.flowapp.model.bean.ResultBean;
import com.mappkit.flowapp.utils.ListUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiteAlbumPageFragment extends LiteCardPageFragment {

    private static final String TAG = LiteCardPageFragment.class.getSimpleName();

    @Override
    protected void requestData(final boolean isLoadmore) {
        onRequestBefore(isLoadmore);
        FlowApplication.getInstance().apiService().getAlbum(getApiUrl(), mParams).enqueue(new Callback<ResultBean<AlbumBean>>() {
            @Override
            public void onResponse(Call<ResultBean<AlbumBean>> call, Response<ResultBean<AlbumBean>> response) {
                ResultBean<AlbumBean> resultBean = response.body();
                // Only a body with status 0 counts as success, and a null body or any other status
                // goes to the error state.
                if (resultBean != null && resultBean.status == 0){
                    AlbumBean albumBean = resultBean.data;
                    List<CardBean> cardBeans = CardBean.instantiationList(getCardType(),albumBean.artilces);
                    onRequestSuccessState(isLoadmore,cardBeans);
                } else {
                    onRequestErrorState(isLoadmore);
                }
                // After either outcome, an empty adapter switches the state view to its content
                // view.
                if (ListUtils.isEmpty(mAdapter.getData())) {
                    mStateView.showContent();
                }
            }

            @Override
            public void onFailure(Call<ResultBean<AlbumBean>> call, Throwable t) {
                onRequestFailure(isLoadmore);
            }
        });
    }

    /**
     * The card type applied to every article in the album, and subclasses can override it.
     */
    protected int getCardType(){
        return 34;
    }
}
