/*
 * Binds a list of MyClassDomain entries to rows of a class-picker list, showing a type icon, a
 * name cut to eight characters and a mark on the currently selected class. The constructor reads a
 * "skinid" value from the application context once, and that value picks which of two row layouts
 * getView inflates. Rows are recycled through a ViewCache kept in each view's tag, which looks up
 * child views lazily and keeps them.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.domain.MyClassDomain;

import java.util.List;

/**
* 描述：首页班级选择框的适配器
*/
public class SsqMainClassChoiseAdapter extends BaseAdapter
{
  private Context context;
  private List<MyClassDomain> classlist;
  // 被选中的班级id
  private String classCode;

  /**
   * Read once in the constructor, so a skin change only takes effect in a newly built adapter.
   */
  private int skinid;

  /**
   * 描述：构造方法
   * 
   * @param context
   *          上下文
   * @param classlist
   *          班级数据源
   * @param classCode
   *          当前选中班级id
   */
  public SsqMainClassChoiseAdapter(final Context context, final List<MyClassDomain> classlist, final String classCode)
  {
    this.context = context;
    this.classlist = classlist;
    this.classCode = classCode;
    // The application context must be a DcAndroidContext and "skinid" must hold an Integer.
    // Otherwise the cast throws, and a null value throws a NullPointerException when it is
    // unboxed.
    skinid = (Integer) ((DcAndroidContext) context.getApplicationContext()).getParam("skinid");
  }

  @Override
  public int getCount()
  {
    return classlist.size();
  }

  @Override
  public Object getItem(int position)
  {
    return classlist.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {

    View rowView = convertView;
    // 创建View守卫者
    ViewCache viewCache;

    if (rowView == null)
    {
      LayoutInflater inflater = LayoutInflater.from(context);
      if (skinid == 1){
         // A skinid of 1 selects the skinned layout, and any other value uses the plain layout.
         rowView = inflater.inflate(R.layout.dialog_ssq_lv_item_skin, null);
      }else{
         rowView = inflater.inflate(R.layout.dialog_ssq_lv_item, null);
      }
      viewCache = new ViewCache(rowView);
      rowView.setTag(viewCache);
    }
    else
    {
      viewCache = (ViewCache) rowView.getTag();
    }

    // 获取当前的数据项
    MyClassDomain item = classlist.get(position);

    // 获取控件
    TextView tv_name = viewCache.getTextViewName();
    ImageView iv_type = viewCache.getImageViewType();
    ImageView iv_choise = viewCache.getImageViewIsChoise();

    // 根据类型给图标赋值
    String id = item.getId();
    // A null or empty id leaves the icon untouched, so a recycled row keeps the icon of whatever
    // class it showed before.
    if ((id != null) && !id.equals(""))
    {
      // Ids "-1", "1" and "5" each get their own icon, and any other id, for example "42", gets
      // the generic class icon.
      if (id.equals("-1"))
      {
        iv_type.setImageResource(R.drawable.ssq_fx);
      }
      else if (id.equals("1"))
      {
        iv_type.setImageResource(R.drawable.ssqjs);
      }
      else if (id.equals("5"))
      {
        iv_type.setImageResource(R.drawable.ssqjz);
      }
      else
      {
        iv_type.setImageResource(R.drawable.ssqbj);
      }
    }

    // 给以选中的类加上标示
    if ((id != null) && id.equals(classCode))
    {
      // The mark appears only when the id equals classCode. A null id, or a classCode that matches
      // no id, leaves the mark hidden.
      iv_choise.setVisibility(View.VISIBLE);
    }
    else
    {
      iv_choise.setVisibility(View.GONE);
    }

    // 根据班级名长度，设置班级名
    String name = item.getName();
    if ((name != null) && !name.equals(""))
    {
      // A name longer than eight characters is cut. For example, a ten-character name shows its
      // first eight characters plus "...", 11 characters in all. A null or empty name leaves the
      // previous text in place on a recycled row.
      if (name.length() > 8)
      {
        tv_name.setText(name.substring(0, 8) + "...");
      }
      else
      {
        tv_name.setText(item.getName());
      }

    }

    return rowView;

  }

  /**
  * 描述：View守卫者，用于加速它的转换效率
  */
  public final class ViewCache
  {
    // 控件的缓存
    private View baseView;

    private TextView tv_name;

    private ImageView iv_type;

    private ImageView iv_choise;

    /**
     * 描述：构造方法
     * 
     * @param baseView
     */
    public ViewCache(final View baseView)
    {
      this.baseView = baseView;
    }

    /**
     * 描述：初始化班级名称控件
     * 
     * @return
     */
    public TextView getTextViewName()
    {
      if (tv_name == null)
      {
        // Found once per row view and then reused, which avoids repeated findViewById calls while
        // scrolling.
        tv_name = (TextView) baseView.findViewById(R.id.choiseclass_item_tv);
      }
      return tv_name;
    }

    /**
     * 描述：初始化班级类型图标控件
     * 
     * @return
     */
    public ImageView getImageViewType()
    {
      if (iv_type == null)
      {
        iv_type = (ImageView) baseView.findViewById(R.id.choiseclass_item_iv);
      }
      return iv_type;
    }

    /**
     * 描述：初始化班级选择控件
     * 
     * @return
     */
    public ImageView getImageViewIsChoise()
    {
      if (iv_choise == null)
      {
        iv_choise = (ImageView) baseView.findViewById(R.id.choiseclass_item_iv_ischoise);
      }
      return iv_choise;
    }

  }
}
