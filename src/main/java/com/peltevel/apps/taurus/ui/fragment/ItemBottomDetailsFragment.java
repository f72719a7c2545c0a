/*
 * Fills the lower part of an item page with one of two sections, chosen by the type argument. Type
 * 0 shows up to five recommendation reasons (tips), and type 1 shows similar items with whether
 * each can be bought. Both paths fetch from ServerHelper in AsyncTasks. Tips come from a fresh
 * getItem call that replaces mItemInfo. Similar items go from getSimilarItems to GetItemStatesTask
 * to initSimilarView, and an empty similar-item list falls back to tips. Tapping a similar item
 * opens it in a new ItemActivity.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BitmapBaseAdapter;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.CollectionsOrSimilarAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.ItemStates;
import com.peltevel.apps.taurus.entity.Items;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.util.AblistViewUtility;
import com.peltevel.apps.view.MyGridView;
import com.peltevel.apps.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemBottomDetailsFragment extends BaseFragment implements BitmapBaseAdapter.OnConvertViewItemClickListener {

  private Item mItemInfo = null;
  private int mType;
  private TextView mDescriptionTitle1;
  private TextView mDescriptionTitle2;
  private MyGridView mSimilarGV;
  private MyListView mTipsLV;
  private View mDividerLine;

  private CollectionsOrSimilarAdapter mSimilarItemsAdapter;

  /**
   * Switches the shared title pair and the section to the grid; the transparent selector and the
   * focus flags keep the grid from drawing a selection or taking focus.
   */
  private void initSimilarView(List<Item> itemList) {

    mDescriptionTitle1.setText(mContext.getString(R.string.similar_item));
    mDescriptionTitle2.setText(mContext.getString(R.string.item_similiar));

    mSimilarItemsAdapter = new CollectionsOrSimilarAdapter(mContext, this, mSimilarGV, itemList);
    mSimilarItemsAdapter.setOnConvertViewItemClickListener(this);

    mSimilarGV.setAdapter(mSimilarItemsAdapter);

    mSimilarGV.setSelector(new ColorDrawable(0));
    mSimilarGV.setFocusable(false);
    mSimilarGV.setFocusableInTouchMode(false);
    mSimilarGV.requestFocus();

    mTipsLV.setVisibility(View.GONE);
    mSimilarGV.setVisibility(View.VISIBLE);
    mDividerLine.setVisibility(View.VISIBLE);
  }

  private void initTipsView(Item itemInfo) {
    mDescriptionTitle1.setText(R.string.reason);
    mDescriptionTitle2.setText(R.string.item_resone);
    mTipsLV.setFocusable(false);
    mTipsLV.setFocusableInTouchMode(false);
    mTipsLV.requestFocus();

    final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    // At most five rows, each from the first string of a tips entry: with 7 tips rows 0 to 4 are
    // shown, with 2 only rows 0 and 1.
    for (int i = 0; i < Math.min(itemInfo.tips.length, 5); i++) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("notes", itemInfo.tips[i][0]);
      list.add(map);
    }
    SimpleAdapter adapter = new SimpleAdapter(mContext, list, R.layout.notes_list_item, new String[] { "notes" },
        new int[] { R.id.notes }) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The last row hides its separator line; with 5 rows that is position 4.
        if (position == list.size() - 1) {
          view.findViewById(R.id.notes_line).setVisibility(View.GONE);
        }

        return view;
      }
    };

    mTipsLV.setAdapter(adapter);
    AblistViewUtility.setListViewHeightBasedOnChildren(mTipsLV); // 以便该listview在scrollview中全部显示出来
    mDividerLine.setVisibility(View.VISIBLE);

  }

  public static ItemBottomDetailsFragment newInstance(Item item, int type) {
    final ItemBottomDetailsFragment itemInfoFragment = new ItemBottomDetailsFragment();
    final Bundle args = new Bundle();

    args.putSerializable("item", item);
    args.putInt("type", type);
    itemInfoFragment.setArguments(args);

    return itemInfoFragment;
  }

  /**
   * 请求商品推单原因tips
   */
  private void requestTips() {
    // Requests the item again by id and, on success, replaces mItemInfo with it before building
    // the tips view; a null reply leaves the view unchanged.
    new AsyncTask<String, Integer, Item>() {

      @Override
      protected Item doInBackground(String... args) {
        return ServerHelper.getItem(args[0], 5);
      }

      @Override
      protected void onPostExecute(Item item) {
        if (item != null) {
          mItemInfo = item;
          initTipsView(mItemInfo);
        }
      }
    }.execute(mItemInfo._id);
  }

  private void updateUIs(final Item item) {
    // Type 0 needs a non-null item; type 1 reads item._id when it starts the request.
    if (mType == 0 && null != item) {// 显示推单原因
      requestTips();
    } else if (mType == 1) {
      new AsyncTask<String, Integer, Items>() {

        @Override
        protected Items doInBackground(String... args) {
          return ServerHelper.getSimilarItems(args[0]);
        }

        @Override
        protected void onPostExecute(Items result) {
          if (result != null) {
            // Non-empty similar items get their buy states checked before display; an empty list
            // swaps to the tips list and requests tips.
            if (result.expanded_items != null && result.expanded_items.size() != 0) {
              // 请求商品购买状态
              new GetItemStatesTask(result.expanded_items).execute();
            } else {
              mSimilarGV.setVisibility(View.GONE);
              mTipsLV.setVisibility(View.VISIBLE);
              if (item != null) {
                requestTips();
              }
            }
          }
        }
      }.execute(item._id);
    }

  }

  @Override
  public void onConvertViewItemClick(AdapterView<?> parent, View view, int position) {
    Intent intent = new Intent();
    intent.setClass(mContext, ItemActivity.class);

    Bundle bundle = new Bundle();
    // Opens the tapped similar item with type 0 and entry source 2, request code 300; the tracked
    // position is 1-based.
    bundle.putSerializable("item", (Item) parent.getItemAtPosition(position));
    bundle.putInt("type", 0);
    bundle.putInt("whichpage_enter_item", 2); // 进入单品页面的来源页面
    intent.putExtras(bundle);

    startActivityForResult(intent, 300);

    TrackHelper.track(mContext, TaurusTrackEvent._29_单品页点击相似单品, mItemInfo._id, ((Item) parent.getItemAtPosition(position))._id, (position + 1));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (mSimilarItemsAdapter != null) {
      // Releases the bitmaps held by the similar-items adapter when the view goes away.
      mSimilarItemsAdapter.recycleBitmaps();
    }
  }

  @Override
  protected void onDo(Bundle savedInstanceState) {
    super.onDo(savedInstanceState);
    // Needs the arguments set by newInstance, since getArguments() returns null when none were
    // set.
    Bundle args = this.getArguments();
    mItemInfo = (Item) args.getSerializable("item");
    mType = args.getInt("type");
    updateUIs(mItemInfo);
  }

  @Override
  protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View itemInfoView = inflater.inflate(R.layout.item_bottom_details_content, container, false);
    mSimilarGV = (MyGridView) itemInfoView.findViewById(R.id.similar_items);
    mTipsLV = (MyListView) itemInfoView.findViewById(R.id.description_list);
    mDescriptionTitle1 = (TextView) itemInfoView.findViewById(R.id.description_title1);
    mDescriptionTitle2 = (TextView) itemInfoView.findViewById(R.id.description_title2);
    mDividerLine = (View) itemInfoView.findViewById(R.id.item_bottom_description_divider_line);

    return itemInfoView;
  }

  /**
   * 返回ItemStates的异步任务，用于判断相似单品是否可买
   */
  class GetItemStatesTask extends AsyncTask<Object, Integer, ItemStates> {
    /**
     * itemIds keeps the list order, and all ids are sent in one getItemStates request.
     */
    private List<Item> itemList;
    private String[] itemIds;

    public GetItemStatesTask(List<Item> itemList) {
      this.itemList = itemList;

      itemIds = new String[itemList.size()];
      int length = itemList.size();
      for (int i = 0; i < length; i++) {
        itemIds[i] = itemList.get(i)._id;
      }
    }

    @Override
    protected ItemStates doInBackground(Object... arg0) {
      return ServerHelper.getItemStates(itemIds);
    }

    @Override
    protected void onPostExecute(ItemStates result) {
      super.onPostExecute(result);
      if (result != null && result.canBuyMap != null) {
          for (Item item : itemList) {
              Integer canBuy = result.canBuyMap.get(item._id);
              // Ids missing from canBuyMap get -1; when the whole reply or its map is null, canBuy
              // keeps the value it came with.
              item.canBuy = canBuy != null ? canBuy : -1;
          }
      }
      // The grid is built even when the states request failed.
      initSimilarView(itemList);
    }

  }

}
