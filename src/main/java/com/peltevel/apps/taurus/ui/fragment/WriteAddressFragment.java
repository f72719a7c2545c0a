/*
 * Collects a receiver name, address and up to two phone numbers for a single item and passes them
 * to an order confirmation task. onInitView inflates the form, reads the item from the arguments
 * and attaches one text watcher to the three required fields. The confirm button is enabled and
 * restyled only while all three of those fields are non-blank. onInitViewAttribute then reads the
 * first-order flag, wires the clicks and focuses the receiver field. onClick either leaves the
 * screen or checks the phone lengths, fills the Address and starts ConfirmOrderDialogTask; onPause
 * dismisses that task's dialog.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.Dialog.ConfirmOrderDialogTask;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.view.InterceptLayout;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class WriteAddressFragment extends BaseFragment implements View.OnClickListener {

    private ViewGroup mViewContainer;
    private EditText mReceiver;
    private EditText mAddress;
    private EditText mPhone1;
    private EditText mPhone2;
    /**
     * Assigned only when an order is submitted, so onPause must check it for null.
     */
    private ConfirmOrderDialogTask dialog;
    private ImageView mBackBtn;
    private TextView mTitleName;
    private Button mConfirmOrderBtn;
    private InterceptLayout mInterceptLayout;

    private Address address;
    private Item item;
    /**
     * One-element array holding item._id, the form in which the task receives item ids.
     */
    private String[] itemIds;

    /**
     * Read from the arguments in onInitViewAttribute; it decides whether back finishes the
     * activity or only removes this fragment.
     */
    private boolean isFirstOrder;

    /**
     * Built on first request in onCreateDialog and reused on later requests.
     */
    private Dialog checkPhoneDialog;

    /**
     * Set true by the first confirm tap that passes the phone check; while it stays true, further
     * taps skip submission.
     */
    private boolean 正在下单 = false;

    private TextWatcher mRequiredFieldsChangeListner;

    /**
     * The keys "item" and "isFirstOrder" must match the reads in onInitView and
     * onInitViewAttribute.
     */
    public static WriteAddressFragment newInstance(Item item, boolean isFirstOrder) {
        WriteAddressFragment fragment = new WriteAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putBoolean("isFirstOrder", isFirstOrder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing if mInterceptLayout is still null, so it must run after onInitView binds the
     * layout, as it does there.
     */
    public void disappearKeyBoard() {
        if (mInterceptLayout != null) {
            mInterceptLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
                @Override
                public boolean onIntercept(MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
                            break;
                    }
                    // Returning false lets the touch carry on to the child views, so tapping a
                    // field still focuses it while the keyboard is hidden on each touch-down.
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
                // On a first order the whole activity closes; otherwise only this fragment is
                // removed, and the host activity keeps whatever lies beneath it.
                if (isFirstOrder) {
                    mContext.finish();
                } else {
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                }
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
                TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.填写收货信息);
                break;
            case R.id.confirm_order_btn:
                //如果填写了手机号但是格式不正确,给用户做一个提示
                String Receiver = StringUtils.trim(mReceiver.getText().toString());
                String myaddress = StringUtils.trim(mAddress.getText().toString());
                String phone1 = StringUtils.trim(mPhone1.getText().toString());
                String phone2 = StringUtils.trim(mPhone2.getText().toString());
                // A number starting with 1 must have exactly 11 characters; for example
                // "1381234567" (10 digits) shows the hint. A number not starting with 1, or an
                // empty phone2, passes because startsWith is false for it.
                if ((StringUtils.startsWith(phone1, "1") && phone1.length() != 11)
                        || StringUtils.startsWith(phone2, "1") && phone2.length() != 11) {
                    showDialog(R.layout.dialog_check_phone);
                    return;
                }
                // Guards against starting a second order task from repeated taps.
                if (!正在下单) {
                    正在下单 = true;
                    address.receiver = Receiver;
                    address.address = myaddress;
                    address.phone1 = phone1;
                    address.phone2 = phone2;

                    // The task receives the one-id array, the filled address, the context and the
                    // item; the field keeps it for dismissal in onPause.
                    dialog = new ConfirmOrderDialogTask(itemIds, address, mContext, item);
                    dialog.execute();

                    TrackHelper.track(mContext, TaurusTrackEvent._62_在填写收货信息页面点击确认下单, item._id);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = null;
        switch (id) {
            case R.layout.dialog_check_phone:
                if (checkPhoneDialog == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View view = inflater.inflate(R.layout.dialog_check_phone, null);
                    TextView iKnow = (TextView) view.findViewById(R.id.i_know);
                    iKnow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The field is assigned after this listener is created, but before any
                            // click can reach it.
                            checkPhoneDialog.dismiss();
                        }
                    });
                    checkPhoneDialog = DialogUtil.buildCustomViewDialog(mContext, view);
                }
                ret = checkPhoneDialog;
                break;
        }
        return ret;
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewContainer = (ViewGroup) inflater.inflate(R.layout.write_receive_address, container, false);
        mReceiver = (EditText) mViewContainer.findViewById(R.id.receive_person);
        mAddress = (EditText) mViewContainer.findViewById(R.id.receive_address);
        mPhone1 = (EditText) mViewContainer.findViewById(R.id.receive_tel);
        mPhone2 = (EditText) mViewContainer.findViewById(R.id.receive_other_tel);
        mInterceptLayout = (InterceptLayout) mViewContainer.findViewById(R.id.intercept_layout);
        mConfirmOrderBtn = (Button) mViewContainer.findViewById(R.id.confirm_order_btn);
        mTitleName = (TextView) mViewContainer.findViewById(R.id.title_name);
        mBackBtn = (ImageView) mViewContainer.findViewById(R.id.title_back);

        disappearKeyBoard();
        // Starts disabled because the form is empty; the text watcher enables it once the required
        // fields are filled.
        mConfirmOrderBtn.setEnabled(false);

        address = new Address();
        item = (Item) getArguments().getSerializable("item");

        itemIds = new String[1];
        Arrays.fill(itemIds, item._id);

        mReceiver.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mReceiver, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });


        // A single instance is shared by the receiver, address and first phone fields; phone2 is
        // optional and is not watched. The watcher reads all three fields rather than s, so the
        // state it sets reflects the whole form whichever field changed.
        mRequiredFieldsChangeListner = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isNotBlank(mReceiver.getText())
                        && StringUtils.isNotBlank(mAddress.getText())
                        && StringUtils.isNotBlank(mPhone1.getText())) {
                    mConfirmOrderBtn.setEnabled(true);
                    mConfirmOrderBtn.setBackgroundResource(R.drawable.selector_btn_order);
                    mConfirmOrderBtn.setTextColor(Color.WHITE);
                    mConfirmOrderBtn.setShadowLayer(1.0f, 0.0f, 2.0f, getResources().getColor(R.color.order_text_shadow_color));
                } else {
                    mConfirmOrderBtn.setEnabled(false);
                    mConfirmOrderBtn.setBackgroundResource(R.drawable.btn_affirm_disabled);
                    mConfirmOrderBtn.setTextColor(getResources().getColor(R.color.no_order_text_color));
                    mConfirmOrderBtn.setShadowLayer(1.0f, 0.0f, 2.0f, getResources().getColor(R.color.white));
                }
                // Converts dp values to pixels, with +0.5 for rounding; at density 2.0 this gives
                // 34→68, 9.5→19 and 14.5→29 px. Padding is set again after setBackgroundResource,
                // since a new background drawable can replace the view's padding.
                final float scale = getResources().getDisplayMetrics().density;
                int hPadding = (int) (34 * scale + 0.5f);
                int topPadding = (int) (9.5f * scale + 0.5f);
                int bottomPadding = (int) (14.5f * scale + 0.5f);
                mConfirmOrderBtn.setPadding(hPadding, topPadding, hPadding, bottomPadding);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        mReceiver.addTextChangedListener(mRequiredFieldsChangeListner);
        mAddress.addTextChangedListener(mRequiredFieldsChangeListner);
        mPhone1.addTextChangedListener(mRequiredFieldsChangeListner);

        return mViewContainer;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        mTitleName.setText(getString(R.string.write_address_msg));
        mBackBtn.setImageResource(R.drawable.btn_back);
        mBackBtn.setOnClickListener(this);

        // Read here rather than in onInitView, so onClick relies on this method having run.
        isFirstOrder = getArguments().getBoolean("isFirstOrder");

        // Requesting focus fires the focus listener set in onInitView, which asks for the soft
        // keyboard implicitly.
        mReceiver.setFocusable(true);
        mReceiver.setFocusableInTouchMode(true);
        mReceiver.requestFocus();

        mConfirmOrderBtn.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task exists only after a submit, and its dialog is closed so it does not stay
        // attached while the fragment is paused.
        if (dialog != null) {
            dialog.getDialog().dismiss();
        }
    }
}
