/*
 * Collects a receiver name, an address and up to two phone numbers for an order, then submits them
 * through ConfirmOrderTask. newInstance stores the OrderParameters and the first-order flag in the
 * arguments. onInitView inflates and binds the views, and onInitViewAttribute then reads those
 * arguments, shows the order summary and wires the listeners, so it relies on onInitView having
 * run first. One shared TextWatcher shows the confirm layout only while the receiver, address and
 * first phone fields are all non-blank. On confirm, a phone number starting with 1 must be eleven
 * characters long, or a reusable dialog is shown instead of submitting.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.asynctask.ConfirmOrderTask;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.view.InterceptLayout;

import org.apache.commons.lang3.StringUtils;

public class WriteAddressFragment extends BaseOrderFragment implements View.OnClickListener {
    /**
     * mPhone2 is optional; it is neither required by the watcher nor needed for submission.
     */
    private EditText mReceiver, mAddress, mPhone1, mPhone2;
    /**
     * Holds exactly one id, op.itemId, because ConfirmOrderTask takes an array; tracking reads
     * index 0.
     */
    private String[] itemIds;
    private InterceptLayout mInterceptLayout;
    private TextView mTitleName;
    private ImageView mBackBtn;
    /**
     * Created fresh in onInitViewAttribute and overwritten on each confirm attempt, so retries
     * reuse the same object.
     */
    private Address address;
    /**
     * Built on the first request in onCreateDialog and reused afterwards.
     */
    private Dialog checkPhoneDialog;
    private ViewGroup mViewContainer;

    /**
     * 是否为首次订单
     */
    private boolean isFirstOrder;

    /**
     * A single watcher instance is registered on three fields, so a change in any of them
     * re-evaluates all three.
     */
    private TextWatcher mRequiredFieldsChangeListner;

    /**
     * The argument keys must match the ones read in onInitViewAttribute. Keeping the values in
     * arguments lets them survive when the system recreates the fragment.
     */
    public static WriteAddressFragment newInstance(OrderParameters orderParameters, boolean isFirstOrder) {
        WriteAddressFragment writeAddressFragment = new WriteAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("OrderParameters", orderParameters);
        args.putBoolean("isFirstOrder", isFirstOrder);
        writeAddressFragment.setArguments(args);
        return writeAddressFragment;
    }

    // 点击空白区域，键盘消失
    public void disappearKeyBoard() {
        // mInterceptLayout is bound in onInitView, which runs before onInitViewAttribute calls
        // this method.
        if (mInterceptLayout != null) {
            mInterceptLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
                @Override
                public boolean onIntercept(MotionEvent ev) {
                    // The keyboard is hidden only on ACTION_DOWN, and the listener returns false
                    // for every action.
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            InputMethodManager inputMethodManager = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public String getFragmentName() {
        return mContext.getString(R.string.write_address_msg);
    }

    public boolean isFirstOrder() {
        return isFirstOrder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // For a first order, the whole activity is finished. Otherwise only this fragment
                // is removed, and a page jump to TrackPages._21201_选择收货信息 is tracked.
                if (isFirstOrder) {
                    mContext.finish();
                } else {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(this);
                    fragmentTransaction.commit();
                    TrackHelper.track(mContext, TaurusTrackEvent._999_页面跳转, TrackPages._21201_选择收货信息);
                }
                // Both branches hide the keyboard and then track the back click for this page.
                InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
                TrackHelper.track(mContext,
                        TaurusTrackEvent._05_点击返回,
                        Pages.填写收货信息);
                break;
            case R.id.confirm_order_btn:
                // Disabled first so repeated taps cannot start a second submission. This method
                // re-enables it only on the validation failure path.
                mConfirmOrderBtn.setEnabled(false);

                // Leading and trailing whitespace is trimmed. Spaces inside a number remain and
                // count toward its length.
                String receiver = StringUtils.trim(mReceiver.getText().toString());
                String strAddress = StringUtils.trim(mAddress.getText().toString());
                String phone1 = StringUtils.trim(mPhone1.getText().toString());
                String phone2 = StringUtils.trim(mPhone2.getText().toString());

                // 以1开头的手机号码长度必须为11位
                if ((StringUtils.startsWith(phone1, "1") && phone1.length() != 11)
                        || (StringUtils.startsWith(phone2, "1") && phone2.length() != 11)
                        ) {
                    showDialog(R.layout.dialog_check_phone);
                    mConfirmOrderBtn.setEnabled(true);
                    return;
                }

                // The trimmed values are copied into the shared address before the task is
                // started.
                address.receiver = receiver;
                address.address = strAddress;
                address.phone1 = phone1;
                address.phone2 = phone2;
                // A new task is created for each confirm, using payType, cids and mHandler from
                // the parent class.
                new ConfirmOrderTask(itemIds, address, payType, cids, mHandler, 100)
                        .execute();
                TrackHelper.track(mContext, TaurusTrackEvent._62_在填写收货信息页面点击确认下单,
                        // 单品 id
                        itemIds[0]);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Unknown dialog ids return null.
        Dialog dialog = null;
        switch (dialogId) {
            case R.layout.dialog_check_phone:
                // The view is inflated only once. Its button dismisses the cached dialog, which
                // has been assigned by the time any click can happen.
                if (checkPhoneDialog == null) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_check_phone, null);
                    ((TextView) view.findViewById(R.id.i_know)).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkPhoneDialog.dismiss();
                                }
                            }
                    );
                    checkPhoneDialog = DialogUtil.buildCustomViewDialog(mContext, view);
                }
                dialog = checkPhoneDialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false means the returned view is not attached to container here; the framework
        // attaches it.
        mViewContainer = (ViewGroup) inflater.inflate(R.layout.write_receive_address, container, false);
        mReceiver = (EditText) mViewContainer.findViewById(R.id.receive_person);
        mAddress = (EditText) mViewContainer.findViewById(R.id.receive_address);
        mPhone1 = (EditText) mViewContainer.findViewById(R.id.receive_tel);
        mPhone2 = (EditText) mViewContainer.findViewById(R.id.receive_other_tel);

        mInterceptLayout = (InterceptLayout) mViewContainer.findViewById(R.id.intercept_layout);
        mTitleName = (TextView) mViewContainer.findViewById(R.id.title_name);
        mBackBtn = (ImageView) mViewContainer.findViewById(R.id.title_back);
        // These fields are declared in the parent class and are bound from this layout.
        mPaymentLayout = (RelativeLayout) mViewContainer.findViewById(R.id.confirm_pay_method);
        mOrderMsg = (LinearLayout) mViewContainer.findViewById(R.id.order_message_layout);
        mOrderCoupon = (TextView) mViewContainer.findViewById(R.id.coupon_text);
        mConfirmOrderBtn = (TextView) mViewContainer.findViewById(R.id.confirm_order_btn);
        mPriceTextView = (TextView) mViewContainer.findViewById(R.id.price);
        mPriceTextView.getPaint().setFakeBoldText(true);
        mOpriceTextView = (TextView) mViewContainer.findViewById(R.id.oPrice);
        return mViewContainer;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        address = new Address();
        // Assumes newInstance supplied the arguments; op and itemIds come from them.
        op = (OrderParameters) getArguments().getSerializable("OrderParameters");
        itemIds = new String[] { op.itemId };
        isFirstOrder = getArguments().getBoolean("isFirstOrder");

        mTitleName.setText(getString(R.string.write_address_msg));
        mBackBtn.setImageResource(R.drawable.btn_back);
        mBackBtn.setOnClickListener(this);
        mReceiver.setFocusable(true);
        mReceiver.setFocusableInTouchMode(true);
        // The focus listener is attached after this call, so it only reacts when the receiver
        // field gains focus later.
        mReceiver.requestFocus();

        showOrderMessage(op);
        setCouponLayoutClickListener(true);
        adjustUIByPayMethod();
        // The confirm layout starts hidden until the watcher sees that all required fields are
        // filled.
        setConfirmOrderLayoutHideOrShow(false, this);

        disappearKeyBoard();
        mReceiver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 控制键盘弹出
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mReceiver, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // 确认下单按钮可用性监听
        mRequiredFieldsChangeListner = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isNotBlank treats whitespace-only text as blank, so a receiver of "   " keeps
                // the layout hidden.
                if (StringUtils.isNotBlank(mReceiver.getText())
                        && StringUtils.isNotBlank(mAddress.getText())
                        && StringUtils.isNotBlank(mPhone1.getText())) {
                    setConfirmOrderLayoutHideOrShow(true, WriteAddressFragment.this);
                } else {
                    setConfirmOrderLayoutHideOrShow(false, WriteAddressFragment.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        mReceiver.addTextChangedListener(mRequiredFieldsChangeListner);
        mAddress.addTextChangedListener(mRequiredFieldsChangeListner);
        // mPhone2 is not registered, so edits to it never change the layout's visibility.
        mPhone1.addTextChangedListener(mRequiredFieldsChangeListner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page view is tracked on every resume, including when the user returns from another
        // screen.
        TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._21301_填写收货信息);
    }
}
