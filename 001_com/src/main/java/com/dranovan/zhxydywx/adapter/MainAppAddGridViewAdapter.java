/*
 * Shows apps in a grid, each with a name, an icon and a marker for whether it is set as a
 * shortcut. An icon comes from the local image store when one is saved for its URL. Otherwise it
 * is fetched through AsyncImageLoader, then saved to the store and placed into whichever grid cell
 * carries the matching tag. Tapping a cell flips the app's shortcut flag between "1" and "0" in
 * AppTypeBll and in the row map, and swaps the marker drawable to match.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.http.AsyncImageLoader.ImageUrlCallback;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.AppTypeBll;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.AppType2Domain;
import com.dranovan.zhxydywx.domain.ImagesDomain;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

public class MainAppAddGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows are read by the keys ItemAppText1, ShortcutFlag, ItemAppIconUrl and ItemAppID.
	 */
	private List<HashMap<String, Object>>  list;
	
	/**
	 * Used to find an icon's cell by tag once an asynchronous load completes.
	 */
	private GridView gridview;
	
	/**
	 * Overwritten on each getView and read only within that call.
	 */
	private HashMap<String,Object> item;
	private AsyncImageLoader asyncImageLoader;//用来读取网络图片
	private ImagesBll imgbll;
	private AppTypeBll apptypebll;
	
	public MainAppAddGridViewAdapter(Context context, List<HashMap<String, Object>> list,GridView gridview){
		this.list = list;
		this.context = context;
		this.gridview = gridview;
		asyncImageLoader = new AsyncImageLoader();
		imgbll= new ImagesBll(context);
		apptypebll = new AppTypeBll(context);

	}
	
	/**
	 * Only replaces the reference; the grid shows it after notifyDataSetChanged.
	 */
	public void setdate(List<HashMap<String, Object>> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache cache = null;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.item_add_newmain_add_gridview, null);
			cache = new ViewCache(view);
			view.setTag(cache);
		}else{
			cache = (ViewCache)view.getTag();
		}
		
		ImageView iv = cache.getImageView();
		TextView tv = cache.getTextView();
		RelativeLayout btn = cache.getRelativeLayout();
		ImageView iv_set=cache.getImageView_Set();
		 
		// The click target's tag is the marker icon, and the icon's tag is the position, so one
		// click gives both the view to restyle and the row index.
		iv_set.setTag(position);
		btn.setTag(iv_set);
		
		item = list.get(position);
		 
      tv.setVisibility(View.VISIBLE);
      tv.setText(item.get("ItemAppText1").toString());
      
      // The reset is needed because the cell may be reused. Clearing the tag stops a pending load
      // for the earlier row from matching this view.
      iv.setImageResource(R.drawable.pictures_no);
      iv.setTag(null);
      
      // "1" shows add1 and any other value shows add2; the click handler keeps to the same
      // mapping.
      if(item.get("ShortcutFlag").equals("1")){
    	  iv_set.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add1));
      }else{
    	  iv_set.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add2)); 
      }
	    
      btn.setOnClickListener(ocl);
      
      // Rows with a null or empty icon URL keep the pictures_no placeholder.
      if(item.get("ItemAppIconUrl") != null && !item.get("ItemAppIconUrl").equals("")){
			   
   			String ItemIconUrl = item.get("ItemAppIconUrl").toString();

   			// The local store is checked first; the network is used only when it has no entry for
   			// this URL.
   			ImagesDomain imgdomain = imgbll.getImageByDB(ItemIconUrl);
   			
			iv.setImageResource(R.drawable.lt_head);
   			
			iv.setTag(position  +":"+ ItemIconUrl);
   			
		  if(imgdomain != null){
			Bitmap bitmap = ImageUtil.stringtoSmailBitmap80(imgdomain.getImgdata());
			 iv.setImageBitmap(bitmap);
		  }else{
			  Bitmap cachebitmap=null;
			  if(!ItemIconUrl.trim().equals("")){
				  try { 
					  // The returned bitmap, when not null, is shown at once at the end of this
					  // block. The callback handles a bitmap that arrives later.
					  cachebitmap = asyncImageLoader.loadDrawable(ItemIconUrl,String.valueOf(position), new ImageUrlCallback() {
			          @Override
			          public void imageLoaded(Bitmap bitmap, String imageUrl,String appId) { 
			        	  if (bitmap != null) {
					        try {
					        	
					        	// The bitmap is PNG-encoded and saved under its URL, so later
					        	// binds find it through getImageByDB.
					        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
							    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					        	   
								ImagesDomain imgdomain = new ImagesDomain();
								imgdomain.setImgdata(baos.toByteArray());
								imgdomain.setImgPath(imageUrl);
								ImagesBll imgbll = new ImagesBll(context);
								imgbll.addData(imgdomain);
						    	 
								// If no cell carries this tag any more, for instance because it
								// was reused, the lookup yields null. The resulting exception is
								// caught, and the image has already been stored.
								ImageView imageViewByTag = (ImageView)gridview.findViewWithTag(appId  +":"+ imageUrl);
								imageViewByTag.setImageBitmap(bitmap);
							   
						     } catch (Exception e) {
								System.out.print(e.getMessage());
						     }
						  }
			           }
			          });
				   } catch (Exception e) {
						System.out.print(e.getMessage());
				   } 
			    }
			   
			   if (cachebitmap != null) {
				  iv.setImageBitmap(cachebitmap);
			   }
		    } 
         } 

	    return view;
	}
	
	//recycle，ViewHolder
	public final class ViewCache {
		/**
		 * Caches one cell's child views, each looked up lazily and only once per inflated view.
		 */
		private View baseView;
		private RelativeLayout btn;
		private ImageView iv,iv_set;
		private TextView tv;
		
		public ViewCache(View baseView){
			this.baseView = baseView;
		}
		public TextView getTextView(){
			if(tv == null){
				tv = (TextView) baseView.findViewById(R.id.item_app_newmain_add_gridview_tv);
			}
			return tv;
		}
		
		public RelativeLayout getRelativeLayout(){
			if(btn == null){
				btn = (RelativeLayout) baseView
						.findViewById(R.id.item_app_newmain_add_gridview_relativelayout);
			}
			return btn;
		}
		
		public ImageView getImageView(){
			if(iv == null){
				iv = (ImageView) baseView.findViewById(R.id.item_app_newmain_add_gridview_iv);
			}
			return iv;
		}
		
		 
		public ImageView getImageView_Set(){
			if(iv_set == null){
				iv_set = (ImageView) baseView.findViewById(R.id.item_app_newmain_add_gridview_itemaddimg);
			}
			return iv_set;
		}
   
	}

	
	/**
	 * Shared by all cells. It reads the position from view tags, not from getView's arguments, so
	 * it handles the cell's current row.
	 */
	private OnClickListener ocl=new OnClickListener() {
	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_app_newmain_add_gridview_relativelayout:
				// The marker icon comes from the layout's tag and the row index from the icon's
				// tag, both set in getView.
				ImageView iv_set = (ImageView)v.getTag();
				int position = (Integer) iv_set.getTag();
				String ItemID= list.get(position).get("ItemAppID").toString();
                 
			    // The current flag is read from AppTypeBll rather than the row map. When no record
			    // exists, only the failure toast appears.
			    AppType2Domain apptype2domian = apptypebll.GetAppType2DataByID(ItemID);
		        if(apptype2domian==null){
		        	Toast.makeText(context, "设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		        }else{
		        	// Example: a stored "1" is written back as "0", the row map gets "0" so later
		        	// binds agree, and the marker becomes add2.
		        	if(apptype2domian.getShortcutFlag().equals("1")){
		        		apptypebll.updataAppType2ShortcutFlag(ItemID,"0");
		        		list.get(position).put("ShortcutFlag", "0");
		        		iv_set.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add2));
		        		 
		        	}else{
		        		apptypebll.updataAppType2ShortcutFlag(ItemID,"1");
		        		list.get(position).put("ShortcutFlag", "1");
		        		iv_set.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add1));
			        	 
		        	}
		        } 
			
			break;
			// This toggle works the same way but takes the position from the clicked view's own
			// tag. Only the stored flag and that view's background change.
			case R.id.item_app_newmain_add_gridview_itemaddimg:
				int position1 = (Integer) v.getTag();
				String ItemID1= list.get(position1).get("ItemAppID").toString();
				
                 
			   AppType2Domain apptype2domian1 = apptypebll.GetAppType2DataByID(ItemID1);
		        if(apptype2domian1==null){
		        	Toast.makeText(context, "设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		        }else{
		        	if(apptype2domian1.getShortcutFlag().equals("1")){
		        		apptypebll.updataAppType2ShortcutFlag(ItemID1,"0");
		        		v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add2));
		        		 
		        	}else{
		        		apptypebll.updataAppType2ShortcutFlag(ItemID1,"1");
		        		v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add1));
		        	}
		        } 
			break;
			default:
				break;
			}
		}
	};
}
