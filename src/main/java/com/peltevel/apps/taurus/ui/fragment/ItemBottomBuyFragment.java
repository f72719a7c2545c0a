/*
 * Fills the lower purchase-notes part of an item page from the Item passed in the arguments, and
 * can show a link to the item's brand zone. newInstance stores the item and the name of the page
 * the user came from. onInitViewAttribute reads both, hides the link when the user came from the
 * brand zone page, and builds one description block per entry of item.descs. Tapping the link
 * returns the brand to the calling activity with result code 1000 and finishes it.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.ItemDescriptionAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.view.MyListView;

import org.apache.commons.lang3.StringUtils;

public class ItemBottomBuyFragment extends BaseFragment implements View.OnClickListener {
  private Item mItemInfo = null;
  private TextView mEnterTV;
  private LinearLayout mDescriptionContainer;
  private LinearLayout mEnterTVLayout;
  private View mDivierLine;

  /**
   * onInitViewAttribute compares the page name with the brand-zone string to decide whether to
   * show the link.
   */
  public static ItemBottomBuyFragment newInstance(Item item, String whichpage) {
    final ItemBottomBuyFragment itemInfoFragment = new ItemBottomBuyFragment();
    final Bundle args = new Bundle();
    args.putSerializable("item", item);
    args.putString("哪个页面进入单品页面", whichpage);

    itemInfoFragment.setArguments(args);

    return itemInfoFragment;
  }

  /**
   * Sets both focusable flags to the given value before requesting focus.
   */
  private void setViewFocusable(View view, boolean focusable) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        view.requestFocus();
    }


  // 刷新购买说明
  private void updateUIs(Item itemInfo) {
    // Each descs entry is a String array. Element 0 is the first title, element 1 the second title
    // prefixed with a slash, and element 2 is split on newlines into list rows. Further elements
    // are ignored, and missing ones leave that part of the block as inflated. For an entry A, B
    // and two lines x and y, the block reads A / B with rows x and y.
    if (null != itemInfo && null != itemInfo.descs) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (String[] descsInfoList : itemInfo.descs) {
          View view = inflater.inflate(R.layout.item_bottom_description, null);
        TextView descriptionTV1 = (TextView) view.findViewById(R.id.description_title1);
        TextView descriptionTV2 = (TextView) view.findViewById(R.id.description_title2);
        MyListView descriptionList = (MyListView) view.findViewById(R.id.description_list);
        // 添加到LinearLayout下
        mDescriptionContainer.addView(view);
        for (int i = 0; i < descsInfoList.length; ++i) {
          String descriInfo = descsInfoList[i];
          switch (i) {
          case 0:
            descriptionTV1.setText(descriInfo);
            break;
          case 1:
            descriptionTV2.setText(" / " + descriInfo);
            break;
          case 2:
            String[] details = descriInfo.split("\n");
            descriptionList.setAdapter(new ItemDescriptionAdapter(mContext, details));
            break;

          default:
            break;
          }
        }

      }
      // Shown whenever descs is non-null, even when it holds no entries.
      mDivierLine.setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View itemInfoView = inflater.inflate(R.layout.item_bottom_buy_content, container, false);
    mDescriptionContainer = (LinearLayout) itemInfoView.findViewById(R.id.buy_description_container);
    mDivierLine = itemInfoView.findViewById(R.id.item_bottom_buy_divider_line);

    mEnterTV = (TextView) itemInfoView.findViewById(R.id.enter_brand_zone);
    mEnterTVLayout = (LinearLayout) itemInfoView.findViewById(R.id.enter_brand_layout);
    // Stays hidden until onInitViewAttribute decides from the page the user came from.
    mEnterTVLayout.setVisibility(View.GONE);
    return itemInfoView;
  }

  @Override
  protected void onInitViewAttribute(Bundle savedInstanceState) {
    super.onInitViewAttribute(savedInstanceState);

    Bundle args = this.getArguments();
    if (null != args) {
      mItemInfo = (Item) args.get("item");
      String wherepage = args.getString("哪个页面进入单品页面");
      if (StringUtils.equals(wherepage, "品牌专区页面进入单品页面")) {
        mEnterTVLayout.setVisibility(View.GONE);
      } else {
        // The brand is formatted into item_enter_brand_zone, with an empty string when the item is
        // missing, and a trailing space is added.
        String followingBrand =
            String.format(mContext.getString(R.string.item_enter_brand_zone), mItemInfo != null ? mItemInfo.brand : "") + " ";
        mEnterTV.setText(followingBrand);
        mEnterTVLayout.setOnClickListener(this);
        mEnterTVLayout.setVisibility(View.VISIBLE);
      }
      updateUIs(mItemInfo);
    }
    // Keeps the description container from taking focus in both touch and key modes.
    setViewFocusable(mDescriptionContainer, false);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.enter_brand_layout:
        // 点击进入品牌专区页面
        Intent data = new Intent();
        data.putExtra("return_key", mItemInfo.brand);// 返回品牌
        // mContext is the host activity: the brand goes back under return_key with result code
        // 1000, and then the activity finishes.
        mContext.setResult(1000, data);// 1000为结果码
        mContext.finish();
        TrackHelper.track(mContext, TaurusTrackEvent._61_在商品页面点击进入XX品牌专区, mItemInfo.brand, mItemInfo._id);
        break;
      default:
        break;
    }
  }
}
