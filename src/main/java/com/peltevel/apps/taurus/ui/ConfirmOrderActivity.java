/*
 * Shows the delivery-address step for confirming an order of the Item passed under "item" in the
 * intent extras. When the view is set up, an AsyncTask fetches the user's addresses while a
 * progress bar shows. The result is wrapped in an Addresses holder, and the activity places either
 * a write-address fragment (no addresses) or a confirm-address fragment (at least one). The back
 * key walks the nested confirm, choose and write fragments by hand, closing the innermost visible
 * one or finishing, and tracks which page was left. onDestroy cancels the pending load.
 */
package com.peltevel.apps.taurus.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.fragment.ChooseAddressFragment;
import com.peltevel.apps.taurus.ui.fragment.ConfirmAddressFragment;
import com.peltevel.apps.taurus.ui.fragment.WriteAddressFragment;

/**
 * Implements the listener so the confirm fragment can get a reference to this activity.
 */
public class ConfirmOrderActivity extends BaseActivity implements ConfirmAddressFragment.GetConfirmActivityListener {

    private Item mItem;
    private ImageView mBackBtn;

    /**
     * Stays null until the load finishes, and the back key treats null the same as an empty
     * address list.
     */
    private Addresses addresses;

    private ConfirmAddressFragment mConfirmAddressFragment;
    private WriteAddressFragment mWriteAddressFragment;
    private ChooseAddressFragment mChooseAddressFragment;
    private ProgressBar mProgressBar;
    /**
     * Kept so onDestroy can cancel the load.
     */
    private AsyncTask<Void, Void, Address[]> mLoadTask;

    @Override
    public ConfirmOrderActivity getConfirmActivity() {
        return this;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {

        // Expects the launching intent to carry extras with a serializable Item under "item".
        Bundle bundle = this.getIntent().getExtras();
        mItem = (Item) bundle.getSerializable("item");
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        setContentView(R.layout.activity_comfim_order);

        mBackBtn = (ImageView) findViewById(R.id.title_back);
        mBackBtn.setImageResource(R.drawable.btn_back);
        mProgressBar = (ProgressBar) findViewById(R.id.order_progressBar);

        mLoadTask = new AsyncTask<Void, Void, Address[]>() {
            @Override
            protected Address[] doInBackground(Void... params) {

                Address[] results = ServerHelper.listAddresses();
                return results;
            }

            @Override
            protected void onPostExecute(Address[] result) {
                // The holder is created even when the result is null, so addresses can be non-null
                // while addresses.addresses is null. The back key checks both.
                addresses = new Addresses();
                addresses.addresses = result;

                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                mProgressBar.setVisibility(View.GONE);
                // Null or empty results show the write form in the write_receive_address
                // container. Otherwise the confirm fragment goes into the separate receive_address
                // container.
                if (result == null || result.length == 0) {

                    mWriteAddressFragment = WriteAddressFragment.newInstance(mItem, true);
                    fragmentTransaction.replace(R.id.write_receive_address, mWriteAddressFragment);
                } else {
                    mConfirmAddressFragment = ConfirmAddressFragment.newInstance(mItem,
                            0, addresses, true);
                    fragmentTransaction.replace(R.id.receive_address, mConfirmAddressFragment);
                    mConfirmAddressFragment.setGetConfirmActivity(ConfirmOrderActivity.this);
                }
                // commitAllowingStateLoss is used because onPostExecute can run after the activity
                // has saved its state, where a plain commit throws IllegalStateException.
                fragmentTransaction.commitAllowingStateLoss();
            }

            protected void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // This uses the same emptiness test as onPostExecute: when only the write form was
            // shown, back simply closes the activity.
            if (addresses == null || addresses.addresses == null || addresses.addresses.length == 0) {
                finish();
                TrackHelper.track(this, TrackEvent._51_点击物理返回按钮, Pages.填写收货信息);
            } else {
                // Reaching this branch means onPostExecute took its non-empty path, so
                // mConfirmAddressFragment is set. The innermost visible fragment is closed first:
                // the write form inside the choose fragment, then the choose fragment itself.
                if (mConfirmAddressFragment.getChooseAddressFragment() != null) {
                    mChooseAddressFragment = mConfirmAddressFragment.getChooseAddressFragment();
                    if (mChooseAddressFragment.getmWriteAddressFragment() != null
                            && mChooseAddressFragment.getmWriteAddressFragment().isVisible()) {
                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();
                        transaction.remove(mChooseAddressFragment.getmWriteAddressFragment());
                        transaction.commit();
                        TrackHelper
                                .track(this, TrackEvent._51_点击物理返回按钮, Pages.填写收货信息);
                    } else if (mChooseAddressFragment.isVisible() && (!mChooseAddressFragment.isRemoving())) {
                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();
                        transaction.remove(mChooseAddressFragment);
                        transaction.commit();
                        TrackHelper
                                .track(this, TrackEvent._51_点击物理返回按钮, Pages.选择收货信息);
                    } else {
                        finish();
                        TrackHelper
                                .track(this, TrackEvent._51_点击物理返回按钮, Pages.确认收货信息);
                    }
                } else {
                    finish();
                    TrackHelper
                            .track(this, TrackEvent._51_点击物理返回按钮, Pages.确认收货信息);
                }
            }
            // Every branch consumes the event, so super never adds its own default back handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards the selected index to the confirm fragment. Calls are ignored on the no-address
     * path, before loading completes, or while the fragment is detached.
     */
    public void updateConfirmAddress(int which) {

        if (mConfirmAddressFragment == null || (!mConfirmAddressFragment.isAdded())) {
            return;
        }

        mConfirmAddressFragment.updateAddressMsg(which);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so no fragment transaction runs on a destroyed activity.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        super.onDestroy();
    }
}
