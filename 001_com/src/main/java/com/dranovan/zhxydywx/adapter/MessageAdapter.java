package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.view.CircularImageView;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.MessageDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.util.ExpressionUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row in mData is cast to HashMap<String, Object>. The keys ItemMsgName, ItemMsgCount,
 * ItemMsgTime, ItemMsg and ItemType must be present, because getView calls toString on them
 * directly.
 */
public class MessageAdapter<T> extends BaseAdapter  {
	private Context context; 
	private List<T> mData; 
	private AsyncImageLoader asyncImageLoader;
	
	private ListView listView;
	private Typeface typeFace;
	private int skinid;
	private String groupid;
	
	private long myuserid;
	private ImagesBll imgbll;
	
	private UserGroupMembersBll userGroupMembersBll;
	
	private ImagesDomain img;
	public MessageAdapter(Context c,ArrayList<T> data,ListView listView) {
		context = c; 
		mData = data; 
		asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		imgbll = new ImagesBll(c);
		userGroupMembersBll = new UserGroupMembersBll(c);
		// The identityId param must parse as a long, or construction fails.
		myuserid = Long.parseLong(((DcAndroidContext)c.getApplicationContext()).getParam("identityId").toString());
		
		// The skin is read once here. Layout choice in getView re-reads the param, but all other
		// styling uses this cached value, so a skin change needs a new adapter.
		skinid=(Integer)((DcAndroidContext)context.getApplicationContext()).getParam("skinid");
		if(skinid==1)
		{
			typeFace=Typeface.createFromAsset(context.getAssets(), "hwxw.ttf");
		}
	} 

	@Override
	public int getCount() {
		return mData.size();
	};

	public void setData(ArrayList<T> data)
	{
		mData=data;
	}
	/**
	 * getItem returns null and getItemId returns 0, so callers must read rows from the data list
	 * itself.
	 */
	@Override
	public Object getItem(int position) { 
		return null; 
	} 

	@Override
	public long getItemId(int position) { 
		return 0; 
	}

	/**
	 * Strings longer than 16 characters keep their first 16 plus "...", so 20 characters become 19
	 * shown.
	 */
	private String subString(String str)
	{
		if(str.length()>16)
		{
			return str.substring(0, 16)+"...";
		}
		else
		{
			return str;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		View rowView = convertView; 
		ViewCache viewCache; 
		if (rowView == null) { 
			LayoutInflater inflater = LayoutInflater.from(context);
			if((Integer)((DcAndroidContext)context.getApplicationContext()).getParam("skinid")==1)
			{
				rowView = inflater.inflate(R.layout.item_message_skin,null); 
			}
			else
			{
				rowView = inflater.inflate(R.layout.item_message,null); 
			}
			viewCache = new ViewCache(rowView); 
			rowView.setTag(viewCache); 
		} else { 
			viewCache = (ViewCache) rowView.getTag(); 
		} 
		
		HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);
		
		TextView itemMsgCount_Text = viewCache.getItemMsgCount_Text(); 
		TextView itemMsgName_Text = viewCache.getItemMsgName_Text();
		TextView itemMsgTime_Text = viewCache.getItemMsgTime_Text();
		TextView itemMsg_Text = viewCache.getItemMsg_Text();
		
		// The colour is reset on every bind because rows are recycled and could keep another row's
		// skin colour.
		itemMsgName_Text.setTextColor(context.getResources().getColor(R.color.msg_main_text));
		
		if(skinid==1)
		{
			int textcolor=new MessageDomain().getTextColor(map.get("ItemMsgName").toString());
			// A colour of 0 means no mapping exists for this name, so the default colour stays.
			if(textcolor!=0)
			{
				itemMsgName_Text.setTextColor(context.getResources().getColor(textcolor));
			}
			if(typeFace!=null)
			{ 
				itemMsgName_Text.setTypeface(typeFace);
				itemMsgTime_Text.setTypeface(typeFace);
				itemMsg_Text.setTypeface(typeFace);
			}
		}
		
		itemMsgCount_Text.setText(map.get("ItemMsgCount").toString());
		// Names are cut to 10 characters plus "...". Group rows overwrite this with the group name
		// further down.
		if(map.get("ItemMsgName").toString().length()>10)
		{
			itemMsgName_Text.setText(map.get("ItemMsgName").toString().substring(0, 10)+"...");
		}
		else
		{
			itemMsgName_Text.setText(map.get("ItemMsgName").toString());
		}
		itemMsgTime_Text.setText(map.get("ItemMsgTime").toString());
		
		try {
			// Newlines are stripped so the preview stays on one line. If expression parsing
			// throws, the plain text cut to 16 characters is shown instead.
			SpannableStringBuilder sb = ExpressionUtil.praseMsg(this.context, itemMsg_Text,map.get("ItemMsg").toString().replace("\n", ""),16);
			itemMsg_Text.setText(sb);
			
		} catch (Exception e) {
			itemMsg_Text.setText(subString(map.get("ItemMsg").toString().replace("\n", "")));
		}
		
		RelativeLayout relativeLayoutMenuXX = viewCache.getRelativeLayoutMenuXX();
		// The badge is hidden first because a recycled row may still show a previous count.
		relativeLayoutMenuXX.setVisibility(View.GONE);
		// ItemMsgCount must be an integer string, or this throws. Counts above 99 show "99+" in
		// smaller text.
		Integer msgcount = Integer.parseInt(map.get("ItemMsgCount").toString());
		if(msgcount > 0){
			relativeLayoutMenuXX.setVisibility(View.VISIBLE);
			if(msgcount > 99){
				itemMsgCount_Text.setTextSize(7);
				itemMsgCount_Text.setText("99+");
			}
		}
		
		ImageView itemMsg_Image = viewCache.getItemMsg_Image();
		CircularImageView itemMsg_GroupHead = viewCache.getItemMsg_GroupHead();
		
		String ItemIconUrl = "";
		if(map.get("ItemIconUrl")!=null){
			ItemIconUrl = map.get("ItemIconUrl").toString();
		}
		// The URL tag lets the async callback find whichever row currently shows this URL. An
		// absent URL becomes an empty tag.
		itemMsg_Image.setTag(ItemIconUrl);
		
		if(skinid==1)
		{
			itemMsg_Image.setImageResource(R.drawable.msg_icon_mr);
		}
		else
		{
			itemMsg_Image.setImageResource(R.drawable.lt_head);
		}
			
		
		// ItemType "1" marks a group row, which shows the composite head instead of the single
		// image.
		if(map.get("ItemType").toString().equals("1")){
			itemMsg_Image.setVisibility(View.INVISIBLE);
			itemMsg_GroupHead.setVisibility(View.VISIBLE);
			ArrayList<Bitmap> imgs = null;
			
			// This is kept in a field because gettitle reads groupid, so it must be set before
			// that call.
			this.groupid = map.get("ItemGroupid").toString();
			
			
			// Only group ids starting with "oproom" try the member-head collage. Others get the
			// default group icon.
			if(groupid.indexOf("oproom")==0){
				imgs = gettitle();
			}
			
	        if(imgs!=null){
	        	
	        	itemMsg_GroupHead.setImageBitmaps(imgs);	        	
	        	itemMsg_GroupHead.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	        }else{
	        	itemMsg_GroupHead.setImageBitmaps(null);
	        	if(skinid==1)
	        	{
	        		itemMsg_GroupHead.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_icon_groupchat));
	        	}
	        	else
	        	{
	        		itemMsg_GroupHead.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.msg_icon_groupchat));
	        	}
	        }
	        itemMsgName_Text.setText(new UserGroupBll(context).getNameByTypeAndId(5, groupid));
		}else{
			itemMsg_Image.setVisibility(View.VISIBLE);
			itemMsg_GroupHead.setVisibility(View.INVISIBLE);
			
			int icon;
			if(skinid==1)
			{
				icon=new MessageDomain().getIconSkin(map.get("ItemMsgName").toString());
			}
			else
			{
				icon=new MessageDomain().getIcon(map.get("ItemMsgName").toString());
			}
			
			// The precedence is a resource icon matched by name, then embedded image bytes, then
			// the remote URL.
			if(icon>0)
			{
				itemMsg_Image.setImageResource(icon);
			}
			else if(map.get("ItemMsgImage") != null)
			{
				Bitmap imgmap = ImageUtil.stringtoSmailBitmap80((byte[])map.get("ItemMsgImage"));
				if(skinid==1)
				{
					itemMsg_Image.setImageBitmap(ImageUtil.toRoundBitmap(imgmap));
				}
				else
				{
					itemMsg_Image.setImageBitmap(imgmap);
				}
			}
			else
			{
				
				Bitmap cachebitmap = null;
				
				if(!ItemIconUrl.trim().equals("")){
					try{
						cachebitmap = asyncImageLoader.loadDrawable(ItemIconUrl, "0",  new AsyncImageLoader.ImageUrlCallback() {

			                @Override
			                public void imageLoaded(Bitmap bitmap, String imageUrl, String appId) {
			                	// The bitmap is stored as PNG keyed by its URL, then applied to
			                	// the row still tagged with that URL. If no row carries that tag,
			                	// the lookup is null and the exception is caught, so the image is
			                	// saved but not shown.
			                	if (bitmap != null) {
			                		try{
			                			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			                			
			                			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			                			
			                			ImagesDomain imgdomain = new ImagesDomain();
			                			imgdomain.setImgdata(baos.toByteArray());
			                			imgdomain.setImgPath(imageUrl);
			                			
			                			ImagesBll imgbll = new ImagesBll(context);
			                			imgbll.addData(imgdomain);
			                			
					                    ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					                    imageViewByTag.setImageBitmap(bitmap);
			                		}catch(Exception e){
			                			System.out.print(e.getMessage());
			                		}
			                    }
			                }   
			            });
					}catch(Exception e){
						System.out.print(e.getMessage());
					}
				}
				
				if(cachebitmap == null){
					// skinid 0 uses lt_head. Any other value uses msg_icon_mr.
					if(skinid==0)
					{
						itemMsg_Image.setImageResource(R.drawable.lt_head);
					}
					else
					{
						itemMsg_Image.setImageResource(R.drawable.msg_icon_mr);
					}
				}
			}

		}
		return rowView; 
	} 
	
	/**
	 * Collects 3 to 5 cached member head images for a group avatar, or null if there are too few.
	 */
	private ArrayList<Bitmap> gettitle(){
		List<UserGroupMembersDomain> members = userGroupMembersBll.GetDataByGroupIdForTitle(0, groupid);	
		
      	// At least 3 members are needed before any images are decoded.
      	if(members!=null&&members.size()>=3){
      		ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
      		for (UserGroupMembersDomain item : members) {								
				img = imgbll.getImageByDB(item.getHeadurl());					
				// Members with no stored image or an undecodable one are skipped, so 3 or more
				// members can still yield fewer than 3 bitmaps and a null result.
				if(img!=null && img.getImgdata()!=null){
					Bitmap bitmap = ImageUtil.stringtoSmailBitmap(img.getImgdata());
					// The cap is checked after decoding, so a sixth image is decoded and then
					// dropped.
					if(imgs.size()>=5){
						break;
					}
					if(bitmap!=null){
						imgs.add(bitmap);
					}
				}
			}
      		
      		if(imgs.size()>=3 && imgs.size()<=5){
      			return imgs;
      		}else{
      			return null;
      		}
      	}else{
      		return null;
      	}
	}
	
	/**
	 * Views are looked up once per inflated row and reused through the row's tag.
	 */
	public final class ViewCache { 

        private View baseView; 
        private TextView itemMsgCount_Text;
        private TextView itemMsgName_Text;
        private TextView itemMsgTime_Text;
        private TextView itemMsg_Text;
        
        private RelativeLayout relativeLayoutMenuXX;
        
        private ImageView itemMsg_Image; 
        private CircularImageView itemMsg_GroupHead; 
        
        public ViewCache(View baseView) { 
	            this.baseView = baseView; 
	    }
        
        public ImageView getItemMsg_Image() { 
	            if (itemMsg_Image == null) { 
	            	itemMsg_Image = (ImageView) baseView.findViewById(R.id.itemMsg_Image); 
	            } 
	        return itemMsg_Image; 
	    } 
        
        public CircularImageView getItemMsg_GroupHead() { 
            if (itemMsg_GroupHead == null) { 
            	itemMsg_GroupHead = (CircularImageView) baseView.findViewById(R.id.itemMsg_GroupHead); 
            } 
        return itemMsg_GroupHead; 
	    }
        
        public TextView getItemMsgCount_Text() { 
	            if (itemMsgCount_Text == null) { 
	            	itemMsgCount_Text = (TextView) baseView.findViewById(R.id.itemMsgCount_Text); 
	            } 
	        return itemMsgCount_Text; 
	    }
        
        public RelativeLayout getRelativeLayoutMenuXX() { 
	            if (relativeLayoutMenuXX == null) { 
	            	relativeLayoutMenuXX = (RelativeLayout) baseView.findViewById(R.id.relativeLayoutMenuXX); 
	            } 
	        return relativeLayoutMenuXX; 
	    } 
        
        public TextView getItemMsgName_Text() { 
	            if (itemMsgName_Text == null) { 
	            	itemMsgName_Text = (TextView) baseView.findViewById(R.id.itemMsgName_Text); 
	            } 
	        return itemMsgName_Text; 
	    }
        
        public TextView getItemMsgTime_Text() { 
	            if (itemMsgTime_Text == null) { 
	            	itemMsgTime_Text = (TextView) baseView.findViewById(R.id.itemMsgTime_Text); 
	            } 
	        return itemMsgTime_Text; 
	    }
        
        public TextView getItemMsg_Text() { 
	            if (itemMsg_Text == null) { 
	            	itemMsg_Text = (TextView) baseView.findViewById(R.id.itemMsg_Text); 
	            } 
	        return itemMsg_Text; 
	    } 
	} 
	

}
