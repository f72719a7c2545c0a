/*
 * Shows and edits the signed-in user's profile (gender, age, phone, email, avatar) and the
 * delivery address, and saves edits through a background task. onInitView finds and sizes the
 * views, then starts one task for the user info and one for the address list. Both tasks post
 * their results to the shared handler with a what code, and the handler fills in the fields and
 * views. Focusing an input highlights its label and shows the confirm button. Gender and age are
 * picked in dialogs that write into the gender and age fields, and the confirm click checks phone
 * and email before starting the save task, whose reply hides the button again. While the scroll
 * view is pulled past its top, the header's negative margins shrink, and they are restored on
 * release.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.sns.TPAcount;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.asynctask.AddressListTask;
import com.peltevel.apps.taurus.asynctask.ObtainUserInfoTask;
import com.peltevel.apps.taurus.asynctask.SaveUserInfoTask;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.UserInfo;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.taurus.load.TPImageMetadata;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.view.PersonInfoTopView;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.MiscUtil;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.InterceptLayout;
import com.peltevel.apps.view.NoReboundScrollView;

import org.apache.commons.lang3.StringUtils;

public class PersonalInfoFragment extends BaseFragment implements OnClickListener,
        OnFocusChangeListener {

    /**
     * Message what codes given to the background tasks and switched on in the handler. Each task
     * replies with the code it was given, so the three values must stay distinct.
     */
    private static final int GET_LISTADDRESS = 1;
    private static final int SAVE_USERINFO = 2;
    private static final int GET_USERINFO = 3;
    private TextView titleName;
    private ImageView menuImg;
    /**
     * Multiplier applied to every pixel margin, size and text size that this class sets.
     */
    private static final float scale = Configs.wScale640;
    /**
     * How far the header is pulled up and down by negative margins at rest. The pull-down listener
     * in setListener shrinks these margins toward zero.
     */
    private static final int BASE_MARGIN = (int) (88 * Configs.wScale640);
    private TextView completeImg;
    private TextView loginOutText;

    private PersonInfoTopView mHeaderView;//头部
    private InterceptLayout mInterceptLayout;//输入法消失
    private NoReboundScrollView mOverScrollV;//回弹scrollview

    private LinearLayout baseAddressLayout;//base_address

    private TextView baseMsgText;//基本资料
    private TextView baseSexText;//性别
    private TextView baseAgeText;//年龄
    private TextView baseTelText;//电话
    private TextView baseEmailText;//邮箱
    private EditText baseSexEdit;//性别_输入
    private EditText baseAgeEdit;//年龄_输入
    private EditText baseTelEdit;//电话_输入
    private EditText baseEmailEdit;//邮箱_输入
    private TextView baseAddressTitleText;//收货地址标题
    private TextView baseReciverNameText;//收件人名字
    private TextView baseAddressText;//收件人地址
    private TextView baseAddressTelText;//地址电话

    /**
     * Gender code: 1 is shown as boy and any other value as girl, so the default 2 also reads as
     * girl until a profile arrives.
     */
    private int gender = 2;//2女 1男
    /**
     * An age of 0 means unknown: it is shown as blank text, and the age picker starts at 25
     * instead.
     */
    private int age;//年龄
    private String disName;//用户昵称
    private Addresses addresses;//用户收货地址
    private Bitmap bmp;//头像bitmap
    private String aurl;//头像url
    /**
     * Set by the address case of the handler when some address id equals the list's default id.
     * When it is false, the first address is shown.
     */
    private boolean isDft = false;//是否有默认地址


    /**
     * 输入法消失
     */
    public void disappearKeyBoard() {
        // Does nothing if called before the layout is found, so onInitView calls it only after
        // mInterceptLayout is assigned.
        if (null != mInterceptLayout) {
            mInterceptLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {

                @Override
                public boolean onIntercept(MotionEvent ev) {
                    // Only ACTION_DOWN is handled, and only when a view in the window has focus,
                    // because the window token needed to hide the keyboard is taken from that
                    // focused view.
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (null != mContext.getCurrentFocus()) {
                                /**
                                 * 点击空白位置 隐藏键盘
                                 */
                                InputMethodManager inputMethodManager = (InputMethodManager) mContext
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(mContext
                                        .getCurrentFocus().getWindowToken(), 0);
                            }
                            break;
                    }
                    // Returning false leaves the touch uninterrupted, so the tapped child still
                    // gets its click or focus after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * 加载bmp
     */
    public void loadBmp(final String aurl) {
        // Loads the avatar asynchronously. The callback can run after the view is gone, so it
        // decides whether to show the bitmap or free it.
        BmpLoader bl = new BmpLoader();
        bl.loadBmp(new TPImageMetadata(aurl), new LoadOwnerBF(this), new ILoadResultHandle<BmpLoadResult>() {
            @Override
            public void onResultHandle(BmpLoadResult result) {
                if (null != result) {
                    Bitmap bmp = result.getBmp();
                    if (null != bmp && !bmp.isRecycled()) {
                        if (null != mHeaderView) {
                            // A bitmap that arrives after the view was destroyed, or when there is
                            // no header, is recycled instead of shown, since nothing else here
                            // keeps it.
                            if (ismDestroyViewFlag()) {
                                bmp.recycle();
                            } else {
                                mHeaderView.setHeadPortrait(bmp);
                            }
                        } else {
                            bmp.recycle();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_info, null);
        // An empty Addresses object is set first, so a tap on the address row before the list
        // arrives still puts a non-null extra into the manage-address intent.
        addresses = new Addresses();

        mOverScrollV = (NoReboundScrollView) view
                .findViewById(R.id.personal_overscroll);
        mHeaderView = (PersonInfoTopView) view
                .findViewById(R.id.personal_header);
        mInterceptLayout = (InterceptLayout) view.findViewById(R.id.intercept_layout);

        titleName = (TextView) view.findViewById(R.id.title_name);
        titleName.setText(getResources().getString(R.string.personal_center));
        menuImg = (ImageView) view.findViewById(R.id.title_back);
        menuImg.setOnClickListener(this);
        completeImg = (TextView) view.findViewById(R.id.btn_share);
        completeImg
                .setText(getResources().getString(R.string.base_confirm));
        // The share button is reused as the confirm button: its background and top/right margins
        // are cleared and it shows the confirm text. onResume hides it and resetTextViewColor
        // shows it again.
        completeImg.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams shareImgLP = (RelativeLayout.LayoutParams) completeImg
                .getLayoutParams();
        shareImgLP.topMargin = 0;
        shareImgLP.rightMargin = 0;
        completeImg.setLayoutParams(shareImgLP);
        completeImg.setPadding(10, 10, 10, 10);
        completeImg.setOnClickListener(this);


        baseMsgText = (TextView) view.findViewById(R.id.base_msg);
        baseSexText = (TextView) view.findViewById(R.id.base_sex);
        baseAgeText = (TextView) view.findViewById(R.id.base_age);
        baseTelText = (TextView) view.findViewById(R.id.base_tel_num);
        baseEmailText = (TextView) view.findViewById(R.id.base_email);
        baseSexEdit = (EditText) view.findViewById(R.id.edit_sex);
        baseAgeEdit = (EditText) view.findViewById(R.id.edit_age);
        baseTelEdit = (EditText) view.findViewById(R.id.edit_tel);
        baseEmailEdit = (EditText) view.findViewById(R.id.edit_email);
        // All four inputs report focus to onFocusChange, which highlights their label and, for sex
        // and age, opens a picker dialog.
        baseSexEdit.setOnFocusChangeListener(this);
        baseAgeEdit.setOnFocusChangeListener(this);
        baseTelEdit.setOnFocusChangeListener(this);
        baseEmailEdit.setOnFocusChangeListener(this);
        baseAddressLayout = (LinearLayout) view.findViewById(R.id.address_layout);
        baseAddressLayout.setOnClickListener(this);
        baseAddressTitleText = (TextView) view.findViewById(R.id.address_title);
        baseReciverNameText = (TextView) view.findViewById(R.id.receiver_name);
        baseAddressText = (TextView) view.findViewById(R.id.receive_address);
        baseAddressTelText = (TextView) view.findViewById(R.id.receive_tel);
        loginOutText = (TextView) view.findViewById(R.id.login_out);
        loginOutText.setOnClickListener(this);


        // The header is made 476 scaled units tall but pulled up and down by BASE_MARGIN on each
        // side, so part of it stays hidden until the scroll view is pulled down.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHeaderView.getLayoutParams();
        lp.height = (int) (476 * Configs.wScale640);
        lp.topMargin = -BASE_MARGIN;
        lp.bottomMargin = -BASE_MARGIN;
        mHeaderView.setLayoutParams(lp);

        // Every view above must be found before these calls, because the scaling, the listeners
        // and the task results all use those fields.
        disappearKeyBoard();
        setAttributesByScale640();
        setListener();
        // The two requests run independently, and each result has its own handler case, so either
        // one may arrive first.
        new ObtainUserInfoTask(handler, GET_USERINFO).execute();
        new AddressListTask(handler, GET_LISTADDRESS).execute();

        return view;
    }


    /**
     * Hooks the over-scroll callbacks of the scroll view so the header reveals more of itself
     * while pulled and snaps back when released.
     */
    private void setListener() {
        mOverScrollV
                .setOverScrollTinyListener(new NoReboundScrollView.OverScrollTinyListener() {
                    @Override
                    public void scrollDistance(int endY, int oldY) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHeaderView
                                .getLayoutParams();
                        // Acts only while the scroll position is at or above its top (oldY <= 0)
                        // and still moving.
                        if (oldY <= 0 && endY != 0) {
                            // Each margin is -BASE_MARGIN - oldY, capped at 0. If BASE_MARGIN were
                            // 88 and oldY -30, both margins become -58 and 30 more pixels of
                            // header show. At oldY -100 the value 12 is capped to 0, so the header
                            // never grows past its full height.
                            int top = -BASE_MARGIN - oldY;
                            int bott = -BASE_MARGIN - oldY;
                            lp.setMargins(0, top > 0 ? 0 : top, 0,
                                    bott > 0 ? 0 : bott);
                            mHeaderView.setLayoutParams(lp);
                        }
                    }

                    @Override
                    public void scrollLoosen() {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHeaderView
                                .getLayoutParams();
                        // On release, the margins return to the rest values set in onInitView.
                        lp.topMargin = -BASE_MARGIN;
                        lp.bottomMargin = -BASE_MARGIN;
                        mHeaderView.setLayoutParams(lp);
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.obj != null) {
                // Removes any still-pending callbacks and messages whose token is the same object
                // as this message's payload.
                removeCallbacksAndMessages(msg.obj);
            }
            // Results that arrive after the fragment is detached are ignored, because getResources
            // needs an attached fragment.
            if (isAdded()) {
                switch (msg.what) {
                    case GET_LISTADDRESS:
                        // A missing or wrong-typed result leaves both the address display and the
                        // addresses field unchanged.
                        if (msg.obj == null || !(msg.obj instanceof Addresses)) {
                            break;
                        }
                        addresses = (Addresses) msg.obj;
                        // An empty list hides the receiver name and phone and puts the add-address
                        // prompt into the address text.
                        if (addresses == null || addresses.addresses.length == 0) {
                            ViewUtil.setViewVisibility(baseReciverNameText, View.GONE);
                            ViewUtil.setViewVisibility(baseAddressTelText, View.GONE);
                            baseAddressText.setText(getResources().getString(R.string.base_add_address));
                            break;
                        } else {
                            ViewUtil.setViewVisibility(baseReciverNameText, View.VISIBLE);
                            ViewUtil.setViewVisibility(baseAddressTelText, View.VISIBLE);
                        }
                        // Reset before the scan, so a reload does not keep a match from the
                        // previous list.
                        isDft = false;
                        // Scans every address for the default id. If several addresses match, the
                        // values of the last match stay on screen.
                        for (int i = 0; i < addresses.addresses.length; i++) {
                            String s = addresses.addresses[i].id;
                            if (StringUtils.equals(s, addresses.dft)) {
                                isDft = true;
                                baseReciverNameText.setText(addresses.addresses[i].receiver);
                                baseAddressText.setText(addresses.addresses[i].address);
                                baseAddressTelText.setText(addresses.addresses[i].phone1);
                            }
                        }
                        if (!isDft) {
                            // Fallback to the first entry, which exists because the empty list was
                            // handled above.
                            baseReciverNameText.setText(addresses.addresses[0].receiver);
                            baseAddressText.setText(addresses.addresses[0].address);
                            baseAddressTelText.setText(addresses.addresses[0].phone1);
                        }
                        break;
                    case GET_USERINFO:
                        UserInfo ui;
                        // Without a profile, only the texts change, to girl and 25. The gender and
                        // age fields keep their current values, and those are what a later save
                        // sends.
                        if (msg.obj == null || !(msg.obj instanceof UserInfo)) {
                            baseSexEdit.setText(getResources().getString(R.string.girl));
                            baseAgeEdit.setText(String.valueOf(25));
                            break;
                        }
                        ui = (UserInfo) msg.obj;
                        age = ui.profile.age;
                        gender = ui.profile.gender;
                        disName = ui.profile.disp_name;
                        aurl = ui.profile.aurl;
                        // The header gets the display name and the city name from AppIdDataHelper.
                        mHeaderView.setInfo(disName, AppIdDataHelper.getCityNameOrDefault());
                        baseSexEdit.setText(gender == 1 ? getResources().getString(R.string.boy) : getResources().getString(R.string.girl));
                        // Age 0 is shown as empty text rather than "0".
                        baseAgeEdit.setText(age == 0 ? "" : String.valueOf(age));
                        baseTelEdit.setText(ui.profile.phone);
                        baseEmailEdit.setText(ui.profile.email);
                        /** 处理头像 */
                        if (StringUtils.isNotBlank(aurl)) {
                            loadBmp(aurl);
                        } else {
                            mHeaderView.setHeadPortrait(R.drawable.ic_launcher);
                        }
                        break;
                    case SAVE_USERINFO:
                        //隐藏完成
                        if (null != completeImg) {
                            ViewUtil.setViewVisibility(completeImg, View.GONE);
                        }
                        //还原字体颜色
                        if (null != tempTextView) {
                            tempTextView.setTextColor(getResources().getColor(R.color.personal_color1));
                            tempTextView = null;
                        }
                        // Moving focus to the header takes it off the edited input, so focusing
                        // that input again fires onFocusChange and reopens its dialog.
                        ViewUtil.requestFocus(mHeaderView, true, true);
                        break;
                }
            }
        };
    };
    /**
     * Label currently shown in black as the active field. resetTextViewColor sets it, and the save
     * reply and onResume return it to personal_color1 and clear it.
     */
    private TextView tempTextView;
    /**
     * The check-phone dialog is built once and reused. The sex and age dialogs are built again on
     * each focus gain and replace these references.
     */
    private Dialog checkPhoneDialog;
    private Dialog selectSexDialog;
    private Dialog selectAgeDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://打开left View
                ((HomePageActivity) mContext).toggleLeftView();
                TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮,
                        Pages.个人资料页面);
                break;
            case R.id.address_layout: //收货地址点击
                Intent i = new Intent(mContext, ManageAddressActivity.class);
                // The current Addresses object goes to the manage-address screen as the
                // "address_list" extra. resetAddress reloads the list through the same handler
                // case as the first load.
                i.putExtra("address_list", addresses);
                mContext.startActivity(i);
                break;
            case R.id.btn_share://点击完成保存信息
                // The keyboard is hidden first only when the window's soft input mode is
                // unspecified.
                if (mContext.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mContext
                            .getCurrentFocus().getWindowToken(), 0);
                }
                String phone = baseTelEdit.getText().toString();
                phone = StringUtils.trim(phone);
                // A number starting with 1 must be exactly 11 characters. "1380013" (7 characters)
                // opens the check-phone dialog and nothing is saved, while an empty number or one
                // starting with another character passes.
                if (StringUtils.startsWith(phone, "1") && phone.length() != 11) {
                    showDialog(R.layout.dialog_check_phone);
                    break;
                }
                String email = baseEmailEdit.getText().toString();
                email = StringUtils.trim(email);
                // A blank email is allowed; a non-blank one must pass MiscUtil.isEmail, otherwise
                // a toast is shown and nothing is saved.
                if (StringUtils.isNotBlank(email) && !MiscUtil.isEmail(email)) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.write_right_email), Toast.LENGTH_LONG);
                    break;
                }
                // Phone and email come from the inputs. Age and gender come from the fields the
                // dialogs set, and the avatar URL and display name are those received with the
                // profile. The reply arrives as SAVE_USERINFO.
                new SaveUserInfoTask(handler, SAVE_USERINFO, phone, email, age, gender, aurl, disName).execute();
                break;
            case R.id.login_out:
                // Logout goes through TPAcount with the callback supplied by the home activity.
                TPAcount tpAcount = new TPAcount(mContext, ((HomePageActivity) mContext)
                        .getOutCallBack());
                tpAcount.logout();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case R.layout.dialog_check_phone:
                if (null == checkPhoneDialog) {
                    View checkPhone = LayoutInflater.from(mContext).inflate(
                            R.layout.dialog_check_phone, null);
                    TextView btnConfirm = (TextView) checkPhone.findViewById(R.id.i_know);
                    btnConfirm.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPhoneDialog.dismiss();
                        }
                    });
                    checkPhoneDialog = DialogUtil.buildCustomViewDialog(mContext, checkPhone);
                }
                result = checkPhoneDialog;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this point, loadBmp's callback sees the destroyed-view flag and recycles late
        // bitmaps itself instead of handing them to the header.
        mHeaderView.recycleBmps();

        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing: the highlight stays until another input takes focus, a save
        // completes or the fragment resumes.
        if (!hasFocus) {
            return;
        }
        switch (v.getId()) {
            case R.id.edit_sex:
                resetTextViewColor(baseSexText);
                View sex = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_sex, null);
                // Touching outside cancels the dialog, which goes through the cancel listener
                // below.
                selectSexDialog = DialogUtil.buildCustomViewDialog(mContext, sex);
                selectSexDialog.setCanceledOnTouchOutside(true);
                final RadioButton girl = (RadioButton) sex.findViewById(R.id.girl);
                final RadioButton boy = (RadioButton) sex.findViewById(R.id.boy);

                if (gender == 1) {
                    boy.setChecked(true);
                } else {
                    girl.setChecked(true);
                }
                // Radio clicks write gender immediately, so the value from before opening is kept
                // and restored on cancel or on the negative button. Only the positive button
                // updates the text.
                final int oldGender = gender;
                selectSexDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        gender = oldGender;
                    }
                });
                girl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gender = 2;
                    }
                });
                boy.findViewById(R.id.boy).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gender = 1;
                    }
                });
                final View negative = sex.findViewById(R.id.btn_negative);
                negative.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gender = oldGender;
                        selectSexDialog.dismiss();
                    }
                });
                View positive = sex.findViewById(R.id.btn_positive);
                positive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gender == 1) {
                            baseSexEdit.setText(getResources().getString(R.string.boy));
                        } else {
                            baseSexEdit.setText(getResources().getString(R.string.girl));
                        }
                        selectSexDialog.dismiss();
                    }
                });
                selectSexDialog.show();
                break;
            case R.id.edit_age:
                resetTextViewColor(baseAgeText);
                View age = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_age, null);
                selectAgeDialog = DialogUtil.buildCustomViewDialog(mContext, age);
                selectAgeDialog.setCanceledOnTouchOutside(true);
                final NumberPicker numberPicker = (NumberPicker) age.findViewById(R.id.num_picker);
                // The picker range is 12 to 60. With age 0 (unknown) it starts at 25, otherwise at
                // the stored age.
                numberPicker.setMaxValue(60);
                numberPicker.setMinValue(12);
                if (this.age == 0) {
                    numberPicker.setValue(25);
                } else {
                    numberPicker.setValue(this.age);
                }
                final View negativeAge = age.findViewById(R.id.btn_negative);
                negativeAge.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing with the negative button leaves the age field and text
                        // unchanged.
                        selectAgeDialog.dismiss();
                    }
                });
                View positiveAge = age.findViewById(R.id.btn_positive);
                positiveAge.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ageInt = numberPicker.getValue();
                        // The field is reached through the outer class because the local View
                        // named age hides it. Only this button changes the stored age.
                        PersonalInfoFragment.this.age = ageInt;
                        baseAgeEdit.setText(String.valueOf(ageInt));
                        selectAgeDialog.dismiss();
                    }
                });
                selectAgeDialog.show();
                break;
            case R.id.edit_tel:
                // Phone and email are typed directly, so focusing them only highlights the label
                // and shows the confirm button.
                resetTextViewColor(baseTelText);
                break;
            case R.id.edit_email:
                resetTextViewColor(baseEmailText);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks the page view and reports this page to the home activity.
        TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._23601_个人资料页面);
        ((HomePageActivity) mContext).setWhichPage(16);
        // Moves focus off all inputs, so the next tap on the sex or age input fires a focus gain
        // and opens its dialog.
        ViewUtil.requestFocus(mHeaderView, true, true);
        //没有焦点时,还原字体颜色和隐藏完成
        if (null != tempTextView) {
            tempTextView.setTextColor(getResources().getColor(R.color.personal_color1));
            tempTextView = null;
        } else if (null != completeImg) {
            ViewUtil.setViewVisibility(completeImg, View.GONE);
        }
    }

    /**
     * Reloads the address list. The reply goes through the same GET_LISTADDRESS case as the first
     * load and replaces the addresses field.
     */
    public void resetAddress() {
        new AddressListTask(handler, GET_LISTADDRESS).execute();
    }

    public void resetTextViewColor(TextView obj) {
        // Shows the confirm button, returns the previously highlighted label to personal_color1,
        // paints the new label black and remembers it, so at most one label is black at a time.
        ViewUtil.setViewVisibility(completeImg, View.VISIBLE);
        if (null != tempTextView) {
            tempTextView.setTextColor(getResources().getColor(R.color.personal_color1));
        }
        obj.setTextColor(getResources().getColor(R.color.black));
        tempTextView = obj;
        // For every label except the email label, the email input's cursor is moved to its start.
        if (obj != baseEmailText) {
            baseEmailEdit.setSelection(0);
        }
    }

    /**
     * Sets margins and text sizes in scaled units for the labels, inputs, address rows and logout
     * button. Each view's parent must be a LinearLayout, since its layout params are cast to
     * LinearLayout.LayoutParams.
     */
    public void setAttributesByScale640() {
        LinearLayout.LayoutParams baseMsgTextLp = (LinearLayout.LayoutParams) baseMsgText.getLayoutParams();
        baseMsgTextLp.topMargin = (int) (40 * scale);
        baseMsgTextLp.bottomMargin = (int) (44 * scale);
        baseMsgText.setLayoutParams(baseMsgTextLp);
        setTextSize(baseMsgText, 26);

        setProfileText(baseSexText);
        setProfileText(baseAgeText);
        setProfileText(baseTelText);
        setProfileText(baseEmailText);

        setProfileEdit(baseSexEdit);
        setProfileEdit(baseAgeEdit);
        setProfileEdit(baseTelEdit);
        setProfileEdit(baseEmailEdit);

        LinearLayout.LayoutParams baseAddressTitleTextLp = (LinearLayout.LayoutParams) baseAddressTitleText.getLayoutParams();
        baseAddressTitleTextLp.topMargin = (int) (48 * scale);
        baseAddressTitleTextLp.bottomMargin = (int) (18 * scale);
        baseAddressTitleText.setLayoutParams(baseAddressTitleTextLp);
        setTextSize(baseAddressTitleText, 26);

        LinearLayout.LayoutParams baseAddressLayoutLp = (LinearLayout.LayoutParams) baseAddressLayout.getLayoutParams();
        baseAddressLayoutLp.leftMargin = (int) (20 * scale);
        baseAddressLayoutLp.rightMargin = (int) (20 * scale);
        baseAddressLayout.setLayoutParams(baseAddressLayoutLp);

        LinearLayout.LayoutParams baseReciverNameTextLp = (LinearLayout.LayoutParams) baseReciverNameText.getLayoutParams();
        baseReciverNameTextLp.topMargin = (int) (30 * scale);
        baseReciverNameTextLp.leftMargin = (int) (32 * scale);
        baseReciverNameText.setLayoutParams(baseReciverNameTextLp);
        setTextSize(baseReciverNameText, 32);

        LinearLayout.LayoutParams baseAddressTextLp = (LinearLayout.LayoutParams) baseAddressText.getLayoutParams();
        baseAddressTextLp.topMargin = (int) (24 * scale);
        baseAddressTextLp.leftMargin = (int) (32 * scale);
        baseAddressTextLp.bottomMargin = (int) (24 * scale);
        baseAddressText.setLayoutParams(baseAddressTextLp);
        setTextSize(baseAddressText, 32);

        LinearLayout.LayoutParams baseAddressTelTextLp = (LinearLayout.LayoutParams) baseAddressTelText.getLayoutParams();
        baseAddressTelTextLp.leftMargin = (int) (32 * scale);
        baseAddressTelTextLp.bottomMargin = (int) (36 * scale);
        baseAddressTelText.setLayoutParams(baseAddressTelTextLp);
        setTextSize(baseAddressTelText, 32);

        loginOutText.setClickable(true);
        LinearLayout.LayoutParams loginOutLp = (LinearLayout.LayoutParams)loginOutText.getLayoutParams();
        loginOutLp.topMargin = (int) (80 * scale);
        loginOutLp.bottomMargin = (int) (48 * scale);
        loginOutLp.width = (int) (300 * scale);
        loginOutLp.height = (int) (82 * scale);
        loginOutText.setLayoutParams(loginOutLp);
        setTextSize(loginOutText, 36);

    }

    /**
     * Takes TextView so the EditText inputs can be passed in. Inputs get side margins that the
     * labels in setProfileText do not.
     */
    public void setProfileEdit(TextView obj) {
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) obj
                .getLayoutParams();
        lp5.bottomMargin = (int) (36 * scale);
        lp5.leftMargin = (int) (42 * scale);
        lp5.rightMargin = (int) (20 * scale);
        obj.setLayoutParams(lp5);
        setTextSize(obj, 32);
    }

    public void setProfileText(TextView obj) {
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) obj
                .getLayoutParams();
        lp2.bottomMargin = (int) (56 * scale);
        obj.setLayoutParams(lp2);
        setTextSize(obj, 32);
    }

    public void setTextSize(TextView obj, int size) {
        // The size is in raw pixels times scale: 32 with a scale of 1.5 gives 48 px, so text
        // follows the same factor as the margins.
        obj.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
    }
}
