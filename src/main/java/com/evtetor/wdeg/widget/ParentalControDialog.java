/*
 * Shows a multiplication problem that must be solved before proceeding. Two random factors from 0
 * to 9 are displayed, and the user taps digits on a ten-key grid to enter the product one digit at
 * a time. A wrong digit makes a new problem and shakes the panel. A correct answer closes the
 * dialog and calls success on the CalculateResultListener. Closing the dialog any other way makes
 * onDismiss call giveUp. mResult, mFlag and isSuccess carry the shared state between resetFactor,
 * dealResult and the dismiss handling.
 */
package com.evtetor.wdeg.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evtetor.wdeg.R;
import com.mappkit.flowapp.widget.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ParentalControDialog extends AlertDialog implements DialogInterface.OnDismissListener {

    private final Context mContext;
    private ImageView ivCancel;
    private RelativeLayout rlMain;
    private TextView tvFactorOne;
    private TextView tvFactorTwo;
    private TextView tvResult;
    private RecyclerView rvSelectResult;
    /**
     * Filled once in initRecyView with the ten key labels; it is never changed afterwards.
     */
    private List<String> resultList = new ArrayList<>(10);
    /**
     * The expected product as text. Factors from 0 to 9 give products from 0 to 81, so it is
     * always one or two characters long.
     */
    private String mResult;
    /**
     * True once the first digit of a two-digit answer has been entered correctly; only dealResult
     * reads it.
     */
    private boolean mFlag;
    private CalculateResultListener calculateResultListener;
    /**
     * Read in onDismiss to tell a solved problem from a give-up.
     */
    private boolean isSuccess;

    public ParentalControDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public ParentalControDialog(@NonNull Context context) {
        this(context, R.style.Theme_Light_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_parental_control, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        ivCancel = view.findViewById(R.id.iv_cancel);
        rlMain = view.findViewById(R.id.rl_main);
        tvFactorOne = view.findViewById(R.id.tv_factor_one);
        tvFactorTwo = view.findViewById(R.id.tv_factor_two);
        tvResult = view.findViewById(R.id.tv_result);
        rvSelectResult = view.findViewById(R.id.rv_select_result);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // resetFactor needs the text views found above, and the dismiss listener is attached last.
        resetFactor();
        initRecyView();
        setOnDismissListener(this);
    }

    private void resetFactor() {
        // Math.random is below 1, so each factor after truncation falls between 0 and 9 inclusive.
        int factorOne = (int) (Math.random() * 10);
        int factorTwo = (int) (Math.random() * 10);
        // For example, factors 7 and 8 give mResult "56", which needs two taps; 3 and 0 give "0",
        // which needs one.
        mResult = String.valueOf(factorOne * factorTwo);
        tvFactorOne.setText(String.valueOf(factorOne));
        tvFactorTwo.setText(String.valueOf(factorTwo));
        tvResult.setText("");
        // Clearing the flag makes the next tap count as the first digit of the new answer.
        mFlag = false;
    }

    private void initRecyView() {

        // Five columns split the ten keys into two rows: 1 to 5, then 6 to 9 and 0.
        rvSelectResult.setLayoutManager(new GridLayoutManager(mContext, 5));
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(getContext(), 5, 10, true);
        rvSelectResult.addItemDecoration(itemDecoration);
        SelectResultAdapter selectResultAdapter = new SelectResultAdapter();
        // Adds 1 through 9 and turns the tenth value into 0, so the zero key sits last like on a
        // keypad.
        for (int i = 0; i < 10; i++) {
            int result = i + 1;
            if (result == 10) {
                result = 0;
            }
            resultList.add(String.valueOf(result));
        }
        selectResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped label goes to dealResult as text and is compared character by
                // character with mResult.
                String selectValue = (String) adapter.getItem(position);
                dealResult(selectValue);
            }
        });
        rvSelectResult.setAdapter(selectResultAdapter);
        selectResultAdapter.setNewData(resultList);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls giveUp on every dismissal unless the problem was solved, including the cancel icon
        // and the back key.
        if (!isSuccess && calculateResultListener != null) {
            calculateResultListener.giveUp();
        }
    }

    class SelectResultAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public SelectResultAdapter() {
            super(R.layout.recycle_item_parents_control);
        }

        /**
         * Picks the digit image from the label; a label outside "0" to "9" leaves the image unset.
         */
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            if (item.equals("1")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_one);
            } else if (item.equals("2")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_two);
            } else if (item.equals("3")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_three);
            } else if (item.equals("4")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_four);
            } else if (item.equals("5")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_five);
            } else if (item.equals("6")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_six);
            } else if (item.equals("7")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_seven);
            } else if (item.equals("8")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_eight);
            } else if (item.equals("9")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_nine);
            } else if (item.equals("0")) {
                helper.setImageResource(R.id.iv_select_result, R.mipmap.icon_zero);
            }
        }
    }

    private void dealResult(String selectValue) {
        // A one-digit answer is settled by a single tap: a match finishes and a mismatch resets.
        if (mResult.length() == 1) {
            if (mResult.equals(selectValue)) {
                tvResult.setText(selectValue);
                successEntry();
            } else {
                errorEntry();
            }
        } else if (mResult.length() == 2) {
            // For a two-digit answer, the first tap must match the tens digit and the second the
            // units digit. With "56", tapping 5 shows "5" and sets mFlag, and then 6 shows "56"
            // and finishes; a wrong tap at either step starts a new problem.
            if (!mFlag) {
                String firstResult = mResult.substring(0, 1);
                if (firstResult.equals(selectValue)) {
                    mFlag = true;
                    tvResult.setText(selectValue);
                } else {
                    errorEntry();
                }
            } else {
                String secondResult = mResult.substring(1);
                if (secondResult.equals(selectValue)) {
                    tvResult.setText(mResult);
                    successEntry();
                } else {
                    errorEntry();
                }
            }
        }
    }

    /**
     * Closes the dialog and sets isSuccess, which onDismiss reads to skip giveUp, then reports
     * success if a listener is set.
     */
    private void successEntry() {
        dismiss();
        isSuccess = true;
        if (calculateResultListener != null) {
            calculateResultListener.success();
        }

    }

    /**
     * Replaces the problem before shaking, so a wrong tap can never be retried against the same
     * product.
     */
    private void errorEntry() {
        resetFactor();
        // Moves the panel between -10 and 10 pixels for 100 ms and repeats three times in reverse,
        // so the shake runs four passes lasting about 400 ms.
        TranslateAnimation animation = new TranslateAnimation(-10, 10, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(100);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        rlMain.startAnimation(animation);
    }

    /**
     * success runs once after a correct answer; giveUp runs when the dialog closes without one.
     */
    public interface CalculateResultListener {
        void success();
        void giveUp();
    }

    /**
     * May be null; every call site checks for null before calling the listener.
     */
    public void setOnCalculateResultListener(CalculateResultListener calculateResultListener) {
        this.calculateResultListener = calculateResultListener;
    }
}
