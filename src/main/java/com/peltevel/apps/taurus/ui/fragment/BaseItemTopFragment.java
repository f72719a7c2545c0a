/*
 * Handles the like and dislike buttons at the top of an item page, keeping one three-state mark
 * for the shown item. onClick moves the mark between unmarked, liked and disliked, swaps the
 * button icons and shows a one-time hint controlled by DataHelper flags. It also sends the
 * matching add or remove calls to ServerHelper in background tasks. Every tap on either button is
 * tracked with the item id, page and param. Subclasses must set mLikeBT, mDislikeBT, mItemInfo and
 * page before a tap arrives, because none of them is assigned here.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.ToastUtil;

public class BaseItemTopFragment extends BaseFragment implements View.OnClickListener {
    protected ImageButton mDislikeBT;
    protected ImageButton mLikeBT;
    /**
     * A value outside 0, 1 and 2 matches no case, so a tap then changes nothing but is still
     * tracked.
     */
    protected int mMarkLikeOrDislike = 0; // 0 未标记;1 喜欢 2不喜欢
    protected Item mItemInfo;
    protected Pages page;
    /**
     * Sent with every tracking event and may stay null.
     */
    protected String param = null;

    public int getmMarkLikeOrDislike() {
        return mMarkLikeOrDislike;
    }

    /**
     * The mark and icons change at once, while each server call runs in its own AsyncTask whose
     * result is not read, so the UI neither waits for nor reacts to the server.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_top_like) {
            switch (mMarkLikeOrDislike) {
                case 0:
                    // Each hint appears only once: its flag is checked, and it is set right after
                    // the toast.
                    if (!DataHelper.喜欢商品的提示是否已经出现过()) {
                        ToastUtil.showToast(mContext, R.string.item_like_toast, Toast.LENGTH_SHORT);
                        DataHelper.喜欢商品的提示已出现();
                    }
                    mLikeBT.setImageResource(R.drawable.btn_likeh);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.addFavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mMarkLikeOrDislike = 1;
                    break;
                // A second like tap undoes the like: the icon returns to normal, the favourite is
                // removed and the mark goes back to 0.
                case 1:
                    if (!DataHelper.取消喜欢商品的提示是否已经出现过()) {
                        ToastUtil.showToast(mContext, R.string.item_like_cancel_toast, Toast.LENGTH_SHORT);
                        DataHelper.取消喜欢商品的提示已出现();
                    }
                    mLikeBT.setImageResource(R.drawable.btn_like);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.delFavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mMarkLikeOrDislike = 0;
                    break;
                // Switching from dislike to like takes two server calls, removing the dislike and
                // then adding the like, each in its own task, and ends at mark 1.
                case 2:
                    if (!DataHelper.喜欢商品的提示是否已经出现过()) {
                        ToastUtil.showToast(mContext, R.string.item_like_toast, Toast.LENGTH_SHORT);
                        DataHelper.喜欢商品的提示已出现();
                        // The cancel-dislike hint is marked as shown only inside this first-time
                        // branch, so the flag is not set once the like hint has already appeared.
                        DataHelper.取消不喜欢商品的提示已出现();
                    }
                    mDislikeBT.setImageResource(R.drawable.btn_dislike);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.delUnfavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mLikeBT.setImageResource(R.drawable.btn_likeh);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.addFavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mMarkLikeOrDislike = 1;
                    break;
            }
            // Runs after the switch for every like tap, including a tap that changed nothing.
            TrackHelper.track(mContext, TaurusTrackEvent._106_商品页面点击喜欢按钮, mItemInfo._id, page, param);
        } else if (v.getId() == R.id.item_top_dislike) {
            switch (mMarkLikeOrDislike) {
                case 0:
                    if (!DataHelper.不喜欢商品的提示是否已经出现过()) {
                        ToastUtil.showToast(mContext, R.string.item_dislike_toast,
                                Toast.LENGTH_SHORT);
                        DataHelper.不喜欢商品的提示已出现();
                    }
                    mDislikeBT.setImageResource(R.drawable.btn_dislikeh);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.addUnfavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mMarkLikeOrDislike = 2;
                    break;
                // Mirror of the like button's case 2: the like is removed, the dislike is added
                // and the mark becomes 2.
                case 1:
                    if (!DataHelper.不喜欢商品的提示是否已经出现过()) {
                        ToastUtil.showToast(mContext, R.string.item_dislike_toast,
                                Toast.LENGTH_SHORT);
                        DataHelper.不喜欢商品的提示已出现();
                        // As in the like branch, the cancel-like flag is set only when the dislike
                        // hint is shown for the first time.
                        DataHelper.取消喜欢商品的提示已出现();
                    }
                    mLikeBT.setImageResource(R.drawable.btn_like);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.delFavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mDislikeBT.setImageResource(R.drawable.btn_dislikeh);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.addUnfavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mMarkLikeOrDislike = 2;
                    break;
                // A second dislike tap clears the mark back to 0 and removes the dislike on the
                // server.
                case 2:
                    if (!DataHelper.取消不喜欢商品的提示是否已经出现过()) {
                        ToastUtil.showToast(mContext, R.string.item_dislike_cancel_toast,
                                Toast.LENGTH_SHORT);
                        DataHelper.取消不喜欢商品的提示已出现();
                    }
                    mDislikeBT.setImageResource(R.drawable.btn_dislike);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        public Void doInBackground(Void... none) {
                            ServerHelper.delUnfavItem(mItemInfo._id);
                            return null;
                        }
                    }.execute();
                    mMarkLikeOrDislike = 0;
                    break;
            }
            TrackHelper.track(mContext, TaurusTrackEvent._107_商品页面点击不喜欢按钮, mItemInfo._id, page, param);
        }
    }
}
