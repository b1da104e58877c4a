/*
 * Backs a skin-choice grid by binding each SkinDomain from a list to a recycled row view, showing
 * the skin name, one of two preview images and a selection overlay. getView reuses row views
 * through a ViewCache kept in each view's tag. One click listener from the caller is attached to
 * each row's image and its hidden delete button, and both are tagged with the skin id. setdate
 * swaps the data source in place.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.domain.SkinDomain;

import java.util.List;

/**
 * 描述：皮肤设置界面的GridView的adapter
 *
 */
public class SkinSetGridViewAdapter extends BaseAdapter
{
  private Context context;            //它的上下文
  private List<SkinDomain> list;    //要显示的皮肤数据
  /**
   * Reassigned on every getView call, so it holds only the most recently bound skin, not any
   * particular row.
   */
  private SkinDomain item;
  /**
   * Shared by every row, so the listener has to tell rows apart by the skin id stored in the
   * clicked view's tag.
   */
  private View.OnClickListener ocl;        //GridView点击事件
  /**
   * 默认构造函数
   *
   * @param context 上下文
   * @param list    皮肤数据源
   * @param ocl     GridView点击事件
   */
  public SkinSetGridViewAdapter(final Context context, final List<SkinDomain> list, final View.OnClickListener ocl)
  {
    this.list = list;
    this.context = context;
    this.ocl = ocl;
  }

  /**
   * 设置数据源
   * @param list  皮肤数据源
   */
  public void setdate(List<SkinDomain> list) {
    // Only replaces the reference; the grid redraws with the new list after notifyDataSetChanged
    // is called on this adapter.
    this.list = list;
  }


  @Override
  public int getCount()
  {

    return list.size();
  }

  @Override
  public Object getItem(int position)
  {

    return list.get(position);
  }

  @Override
  public long getItemId(int position)
  {

    // The id is just the position, so it changes whenever the list order changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    ViewCache viewCache;

    // A null convertView means no row is available for reuse, so one is inflated and its ViewCache
    // is stored in the tag for later reuse.
    if (rowView == null)
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      rowView = inflater.inflate(R.layout.item_my_skinset_gridview, null);
      viewCache = new ViewCache(rowView);
      rowView.setTag(viewCache);
    }
    else
    {
      viewCache = (ViewCache) rowView.getTag();
    }
    item = list.get(position);
    //获取该ITEM的控件
    ImageView iv = viewCache.getImageView();
    LinearLayout iv_choice = viewCache.getLinearLayout();
    TextView tv = viewCache.getTextView();
    Button btn = viewCache.getButton();

    item = list.get(position);

    //设置皮肤名
    tv.setText(item.getName());
    //设置删除按钮的点击事件
    btn.setOnClickListener(ocl);
    // The listener reads the skin id back from this tag, for example 0 for the default skin.
    btn.setTag(item.getId());
    //隐藏删除按钮
    btn.setVisibility(View.GONE);
    //设置点击图片事件
    iv.setTag(item.getId());
    iv.setOnClickListener(ocl);

    //判断是否显示图片的遮盖层
    if (item.getIschoice() == 0)
    {
      // An ischoice of 0 hides the overlay, and any other value shows it. Both branches set
      // visibility so that a recycled row does not keep the previous skin's state.
      iv_choice.setVisibility(View.GONE);
    }
    else
    {
      iv_choice.setVisibility(View.VISIBLE);
    }

    //默认皮肤显示默认图片，其它皮肤显示新皮肤图片
    if (item.getId() == 0)
    {
      // Only id 0 gets the default preview, and every other id, for example 3, gets the same
      // new-skin image.
      iv.setImageResource(R.drawable.skin_show_moren);
    }
    else
    {
      iv.setImageResource(R.drawable.skin_show_xin);
    }

    return rowView;
  }

  public final class ViewCache
  {
    private View baseView;
    private TextView tv;
    private LinearLayout iv_choice;
    private ImageView iv;
    private Button btn;

    /**
     * 描述：构造函数
     *
     * @param baseView Item的视图
     */
    public ViewCache(View baseView)
    {
      this.baseView = baseView;
    }

    /**
     * 描述：获取ITEM的文本框
     *
     * @return
     */
    public TextView getTextView()
    {
      if (tv == null)
      {
        // The lookup runs only on the first call for this row view, and later calls return the
        // stored reference.
        tv = (TextView) baseView.findViewById(R.id.item_my_skinset_name);
      }
      return tv;
    }

    /**
     * 描述：获取ITEM的图片框
     *
     * @return
     */
    public ImageView getImageView()
    {
      if (iv == null)
      {
        iv = (ImageView) baseView.findViewById(R.id.item_my_skinset_img);
      }
      return iv;
    }

    /**
     * 描述：获取ITEM的遮盖层控件
     *
     * @return
     */
    public LinearLayout getLinearLayout()
    {
      if (iv_choice == null)
      {
        iv_choice = (LinearLayout) baseView.findViewById(R.id.item_my_skinset_imgchoice);
      }
      return iv_choice;
    }

    /**
     * 描述：获取ITEM的删除按钮控件
     *
     * @return
     */
    public Button getButton()
    {
      if (btn == null)
      {
        btn = (Button) baseView.findViewById(R.id.item_my_skinset_btn);
      }
      return btn;
    }

  }

}
