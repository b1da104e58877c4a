/*
 * Turns a share Intent received by an Activity into a flat JSON string, and reads parts of it
 * back. getText fills a map from one of four inputs: sent text that may itself be share JSON, a
 * single sent image, several sent images, or a viewed image. It filters image paths through
 * isAppPrivatePath and isImageType, then writes every known key by string concatenation, using an
 * empty value when a key is absent. getMsglinkurl packs fields of that JSON into a two-entry link
 * JSON keyed "1" and "2", and getMsgAppName reads the from field back out of it.
 */
package com.dranovan.zhxydywx.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dranovan.android.base.file.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名： ShareJson.java
 * @描述：
 */
public class ShareJson
{
	/**
	 * Sets the upper bound on image paths kept per share; paths beyond the ninth accepted one are
	 * dropped.
	 */
	private int MAX_IMGCOUNT=9;
	/**
	 * Lists accepted extensions separated by pipes; isImageType checks membership by searching for
	 * "." followed by the extension.
	 */
	private String strImageType=".jpg|.gif|.png|.bmp|.jpeg|";
	/**
	 * 获取分享的内容
	 * @param sharActivity
	 * @return
	 */
	public String getText(Activity sharActivity)
	{
		// Collects the extracted values as Strings. If SHARE_TYPE is still missing at the end,
		// getText returns null.
		Map<String, Object> map=new HashMap<String, Object>();
		//获得Intent对象
		Intent intent=sharActivity.getIntent();
		
		//获得Intent中封装的actionaction
		String strAction=intent.getAction();
		String strType=intent.getType();

        if (Intent.ACTION_SEND.equals(strAction)) {//一条消息
        	if("text/plain".equals(strType))
        	{
                // Handle sending data to app
        		String strSharedText=intent.getStringExtra(Intent.EXTRA_TEXT);
        		// Sent text is first treated as share JSON from another app; text that is not
        		// valid JSON falls to the catch below and is shared as plain text.
        		try {//尝试json解析
        			JSONObject object=new JSONObject(strSharedText);
        			if(!object.isNull(ShareConsts.SHARE_TYPE))
        	        {
        				String strMsgType=object.getString(ShareConsts.SHARE_TYPE);
        				if(strMsgType.equals(ShareConsts.SHARE_TYPE_TEXT))
        				{
        					if(!object.isNull(ShareConsts.SHARE_MESSAGE))
        					{
        						map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_TEXT);
        						map.put(ShareConsts.SHARE_MESSAGE, object.getString(ShareConsts.SHARE_MESSAGE));
        					}
        				}	
        				//图片分享
        				if(strMsgType.equals(ShareConsts.SHARE_TYPE_IMAGE)||strMsgType.equals(ShareConsts.SHARE_TYPE_LINK))
        				{
        					// Images are read for both image and link types. For a link, the block
        					// below sets the same type again and adds the URL and message.
        					map.put(ShareConsts.SHARE_TYPE, strMsgType);
        					if(!object.isNull(ShareConsts.SHARE_IMAGE))
        					{
        						String strImgList="";
        						// The images value is a ';'-joined list of paths. Each entry is
        						// tried as given and then with a "file:/" prefix removed.
        						String[] strImg=object.getString(ShareConsts.SHARE_IMAGE).split(ShareConsts.SHARE_SPLIT);
        						int intCount=0;
	                    		for(int i=0;i<strImg.length; i++)
	                    		{
	                    			File fileImg=new File(strImg[i]);
	                    			if(!fileImg.exists())
	                    			{
	                    				fileImg=new File(strImg[i].replace("file:/", ""));
	                    			}
	                    			// An entry is kept only if the file exists, fewer than nine
	                    			// are already kept, and it lies outside the app's data
	                    			// directory. For example, twelve existing public paths yield
	                    			// the first nine, joined with ';'.
	                    			if(fileImg.exists() && intCount<MAX_IMGCOUNT && !this.isAppPrivatePath(sharActivity, fileImg.getAbsolutePath()))
	                    			{
	                    				if(!strImgList.equals("")){
		                    				strImgList+=ShareConsts.SHARE_SPLIT;
		                    			}
	                    				strImgList+=fileImg.getAbsolutePath(); 
	                    				intCount++;
	                    			}
	                    		}
	                    		map.put(ShareConsts.SHARE_IMAGE, strImgList);
        					}
        				}
        				//链接
        				if(strMsgType.equals(ShareConsts.SHARE_TYPE_LINK))
        				{
        					map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_LINK);
        					if(!object.isNull(ShareConsts.SHARE_WEBURL))
        					{
        						map.put(ShareConsts.SHARE_WEBURL, "");
        						if(object.getString(ShareConsts.SHARE_WEBURL).indexOf("http://")==0)
        						{
        							map.put(ShareConsts.SHARE_WEBURL, object.getString(ShareConsts.SHARE_WEBURL));
        						}
        					}
        					if(!object.isNull(ShareConsts.SHARE_MESSAGE))
        					{
        						map.put(ShareConsts.SHARE_MESSAGE, object.getString(ShareConsts.SHARE_MESSAGE));
        					}
        				}	
	        			//来源
	        			if(!object.isNull(ShareConsts.SHARE_FORM))
	        			{
	        				// Double quotes are swapped for a typographic quote because the output
	        				// JSON is built by concatenation and these values are written
	        				// unescaped.
	        				map.put(ShareConsts.SHARE_FORM, object.getString(ShareConsts.SHARE_FORM).replace("\"", "\u201c"));
						}
	        			//操作包名
	        			if(!object.isNull(ShareConsts.SHARE_PACKAGE))
		        		{
	        				map.put(ShareConsts.SHARE_PACKAGE, object.getString(ShareConsts.SHARE_PACKAGE));
		        		}
	        			//操作page
	        			if(!object.isNull(ShareConsts.SHARE_ACTIVITY))
		        		{
	        				map.put(ShareConsts.SHARE_ACTIVITY, object.getString(ShareConsts.SHARE_ACTIVITY));
		        		}
	        			//下载地址
	        			if(!object.isNull(ShareConsts.SHARE_DOWNLOAD))
		        		{
	        				map.put(ShareConsts.SHARE_DOWNLOAD, "");
	        				if(object.getString(ShareConsts.SHARE_DOWNLOAD).indexOf("http://")==0 || object.getString(ShareConsts.SHARE_DOWNLOAD).indexOf("https://")==0)
		        			{
	        					map.put(ShareConsts.SHARE_DOWNLOAD, object.getString(ShareConsts.SHARE_DOWNLOAD));
		        			}
		        		}
	        			//自定义参数
	        			if(!object.isNull(ShareConsts.SHARE_PARAMETER))
		        		{
	        				map.put(ShareConsts.SHARE_PARAMETER, object.getString(ShareConsts.SHARE_PARAMETER));
		        		}
	        			//参数值
	        			if(!object.isNull(ShareConsts.SHARE_PARAMVALUE))
		        		{
	        				map.put(ShareConsts.SHARE_PARAMVALUE, object.getString(ShareConsts.SHARE_PARAMVALUE));
		        		}
						// ios的UrlScheme
	        			if (!object.isNull(ShareConsts.SHARE_IOS_URLSCHEME)) {
	        				map.put(ShareConsts.SHARE_IOS_URLSCHEME, object.getString(ShareConsts.SHARE_IOS_URLSCHEME));
						}
	        			// ios从其他app跳转到app的Url地址
	        			if (!object.isNull(ShareConsts.SHARE_IOS_URL)) {
	        				map.put(ShareConsts.SHARE_IOS_URL, "");
	        				if(object.getString(ShareConsts.SHARE_IOS_URL).indexOf("http://")==0
	        						|| object.getString(ShareConsts.SHARE_IOS_URL).indexOf("https://")==0) {
	        					map.put(ShareConsts.SHARE_IOS_URL, object.getString(ShareConsts.SHARE_IOS_URL));
	        				}
	        			}
        			}
        			else
        			{
        				//没有类型时按文本处理
        				map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_TEXT);
        				// Valid JSON that has no type is shared as text, unchanged.
        				map.put(ShareConsts.SHARE_MESSAGE, strSharedText);
        			}
				} catch (JSONException e) {
					map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_TEXT);
					// Applies the same quote replacement as the from field, so the text can sit
					// inside the hand-built JSON.
					map.put(ShareConsts.SHARE_MESSAGE, strSharedText.replace("\"", "\u201c"));
				}
        	}
        	else if (strType != null && strType.startsWith("image/")) 
        	{
                // Handle sending image
                Uri uriImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uriImage != null) 
                {
                	map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_IMAGE);
                	String strImgPath;
                	// A URI whose string starts with "file" is read directly as a path. Other URIs
                	// are resolved through FileHelper.getRealPathFromURI.
                	if(uriImage.toString().indexOf("file")==0)
                	{
                		strImgPath=uriImage.getPath();
                	}
                	else
                	{
                		strImgPath=FileHelper.getRealPathFromURI(uriImage,sharActivity);
                	}
                	// If the path is private or empty, SHARE_IMAGE stays unset, and the image
                	// check at the end returns null.
                	if(!this.isAppPrivatePath(sharActivity, strImgPath))
                	{
                		map.put(ShareConsts.SHARE_IMAGE, strImgPath);
                	}
                }
        	}
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(strAction) && strType != null)
        {
            if (strType.startsWith("image/") || strType.startsWith("*/"))
            {
            	ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            	if (imageUris != null)
            	{
            		String strImagePath="";
            		int intCount=0;
                    for (int i = 0; i < imageUris.size(); i++)
                    {
                    	// The counter grows only for accepted paths, so rejected entries do not
                    	// use up any of the nine slots.
                    	if(intCount<MAX_IMGCOUNT)
                    	{
	                    	String strNewImgPath="";
	                    	if(imageUris.get(i).toString().indexOf("file")==0)
	                    	{
	                    		strNewImgPath=imageUris.get(i).getPath();
	                    	}
	                    	else
	                    	{
	                    		Uri uriImage = Uri.parse(imageUris.get(i).toString());
	                    		if (uriImage != null)
	                    		{
	                    			strNewImgPath=FileHelper.getRealPathFromURI(uriImage,sharActivity);
	                    		}
	                    	}
	                    	if(this.isImageType(strNewImgPath) && !this.isAppPrivatePath(sharActivity, strNewImgPath))
	                    	{
	                    		if(!strImagePath.equals(""))
	                    		{
	                    			strImagePath+=ShareConsts.SHARE_SPLIT;
	                    		}
	                    		strImagePath+=strNewImgPath;
	                    		intCount++;
	                    	}
                    	}
                    }
            	
                    // The type is set even when no path survives; the empty SHARE_IMAGE then makes
                    // getText return null.
                    map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_IMAGE);
                    map.put(ShareConsts.SHARE_IMAGE, strImagePath);
                }
            }
        }
        else if (Intent.ACTION_VIEW.equals(strAction) && strType != null && strType.startsWith("image/")) 
        {
        	String strUrl=intent.getDataString();
        	if(strUrl!=null)
        	{
        		if(strUrl.indexOf("file")==0)
            	{
        			map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_IMAGE);
        			String strFilePath=strUrl.replace("file://", "");
        			if(!this.isAppPrivatePath(sharActivity, strFilePath))
        			{
        				map.put(ShareConsts.SHARE_IMAGE, strFilePath);
        			}
            	}
            	else
            	{
            		Uri uriImage = Uri.parse(strUrl);
                	if (uriImage != null)
                	{
                		map.put(ShareConsts.SHARE_TYPE, ShareConsts.SHARE_TYPE_IMAGE);
                		String strRealPath=FileHelper.getRealPathFromURI(uriImage,sharActivity);
                		if(!this.isAppPrivatePath(sharActivity, strRealPath))
                		{
                			map.put(ShareConsts.SHARE_IMAGE, strRealPath);
                		}
                	}
            	}
        	}
        }
        
        String strJosn=null;
        if(map.containsKey(ShareConsts.SHARE_TYPE))
        {
        	// Image shares without any image path, and link shares without an accepted URL,
        	// produce null instead of JSON.
        	if( map.get(ShareConsts.SHARE_TYPE).equals(ShareConsts.SHARE_TYPE_IMAGE)
        			&& (!map.containsKey(ShareConsts.SHARE_IMAGE) || map.get(ShareConsts.SHARE_IMAGE).equals("")) )
			    {
			    	return null;
			    }
        	if( map.get(ShareConsts.SHARE_TYPE).equals(ShareConsts.SHARE_TYPE_LINK)
        			&& (!map.containsKey(ShareConsts.SHARE_WEBURL) || map.get(ShareConsts.SHARE_WEBURL).equals("")) )
			    {
        		return null;
			   }
        	// From here on every key is written in a fixed order, with an empty string when the
        	// map lacks it. Readers such as getMsglinkurl can therefore rely on all keys being
        	// present.
        	strJosn="{\""+ShareConsts.SHARE_TYPE+"\": \""+map.get(ShareConsts.SHARE_TYPE)+"\"";
        	//message
        	if(map.containsKey(ShareConsts.SHARE_MESSAGE))
        	{
        		String strMsg=map.get(ShareConsts.SHARE_MESSAGE).toString();
        		// Messages are cut to their first 200 characters; a 250-character text keeps
        		// characters 0 to 199.
        		if(strMsg.length()>200)
        		{
        			strMsg=strMsg.substring(0, 200);
        		}
        		strJosn+=",\""+ShareConsts.SHARE_MESSAGE+"\": \""+strMsg+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_MESSAGE+"\": \"\"";
        	}
        	//images
        	if(map.containsKey(ShareConsts.SHARE_IMAGE))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_IMAGE+"\": \""+map.get(ShareConsts.SHARE_IMAGE)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_IMAGE+"\": \"\"";
        	}
        	//weburl
        	if(map.containsKey(ShareConsts.SHARE_WEBURL))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_WEBURL+"\": \""+map.get(ShareConsts.SHARE_WEBURL)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_WEBURL+"\": \"\"";
        	}
        	//from
        	if(map.containsKey(ShareConsts.SHARE_FORM))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_FORM+"\": \""+map.get(ShareConsts.SHARE_FORM)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_FORM+"\": \"\"";
        	}
        	//操作包名
        	if(map.containsKey(ShareConsts.SHARE_PACKAGE))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_PACKAGE+"\": \""+map.get(ShareConsts.SHARE_PACKAGE)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_PACKAGE+"\": \"\"";
        	}
        	
        	//操作activity
        	if(map.containsKey(ShareConsts.SHARE_ACTIVITY))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_ACTIVITY+"\": \""+map.get(ShareConsts.SHARE_ACTIVITY)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_ACTIVITY+"\": \"\"";
        	}
        	//下载地址
        	if(map.containsKey(ShareConsts.SHARE_DOWNLOAD))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_DOWNLOAD+"\": \""+map.get(ShareConsts.SHARE_DOWNLOAD)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_DOWNLOAD+"\": \"\"";
        	}
        	
        	//自定义参数
        	if(map.containsKey(ShareConsts.SHARE_PARAMETER))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_PARAMETER+"\": \""+map.get(ShareConsts.SHARE_PARAMETER)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_PARAMETER+"\": \"\"";
        	}
        	//参数值
        	if(map.containsKey(ShareConsts.SHARE_PARAMVALUE))
        	{
        		strJosn+=",\""+ShareConsts.SHARE_PARAMVALUE+"\": \""+map.get(ShareConsts.SHARE_PARAMVALUE)+"\"";
        	}
        	else
        	{
        		strJosn+=",\""+ShareConsts.SHARE_PARAMVALUE+"\": \"\"";
        	}
        	// ios的UrlScheme
        	if (map.containsKey(ShareConsts.SHARE_IOS_URLSCHEME)) {
        		strJosn += ",\"" + ShareConsts.SHARE_IOS_URLSCHEME + "\": \"" + map.get(ShareConsts.SHARE_IOS_URLSCHEME)+"\"";
			} else {
				strJosn += ",\"" + ShareConsts.SHARE_IOS_URLSCHEME + "\": \"" + "\"";
			}
        	// ios从其他app跳转到app的Url地址
        	if (map.containsKey(ShareConsts.SHARE_IOS_URL)) {
        		strJosn += ",\"" + ShareConsts.SHARE_IOS_URL + "\": \"" + map.get(ShareConsts.SHARE_IOS_URL)+"\"";
			} else {
				strJosn += ",\"" + ShareConsts.SHARE_IOS_URL + "\": \"" + "\"";
			}
        	strJosn += "}";
        }
        // Stays null when no branch set a type, for example for an unsupported action or MIME
        // type.
        return strJosn;
	}

	/**
	 * 获得app链接跳转请求
	 * @param strShareJson
	 * @return
	 */
	public String getMsglinkurl(String strShareJson)
	{
		// Expects JSON from getText and builds
		// {"1":"package;activity;download;parameter;paramvalue;from","2":"from;iosurlscheme;iosurl"}.
		// A null or empty input yields an empty string.
		String strMsglinkurl="";
		if(strShareJson!=null && !strShareJson.equals(""))
    	{
			try {
				JSONObject object=new JSONObject(strShareJson);
				strMsglinkurl="{\""+ShareConsts.SHARE_TYPE_FRIEND+"\":\"";
				strMsglinkurl+=object.getString(ShareConsts.SHARE_PACKAGE)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_ACTIVITY)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_DOWNLOAD)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_PARAMETER)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_PARAMVALUE)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_FORM);
				strMsglinkurl+="\",";
				
				strMsglinkurl+="\""+ShareConsts.SHARE_TYPE_GROUP+"\":\"";
				strMsglinkurl+=object.getString(ShareConsts.SHARE_FORM)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_IOS_URLSCHEME)
						+ShareConsts.SHARE_SPLIT+object.getString(ShareConsts.SHARE_IOS_URL);
				strMsglinkurl+="\"}";
				
			} catch (Exception e) {}
    	}
		return strMsglinkurl;
	}
	
	/**
	 * 获取app名称
	 * @param strMsglinkurl
	 * @return
	 */
	public String getMsgAppName(String strMsglinkurl)
	{
		// Takes the sixth ';'-separated item of key "1", which getMsglinkurl fills with the from
		// field. For example, "p;a;d;x;v;Demo" gives "Demo".
		String strMsgAppName="";
		if(strMsglinkurl!=null && !strMsglinkurl.equals("")){
			try {
				JSONObject object=new JSONObject(strMsglinkurl);
				if(!object.isNull(ShareConsts.SHARE_TYPE_FRIEND))
		        {
		        	String[] strAttParams=object.getString(ShareConsts.SHARE_TYPE_FRIEND).split(ShareConsts.SHARE_SPLIT);
		        	// String.split drops trailing empty items, so an empty from field leaves five
		        	// or fewer items and the name stays empty.
		        	if(strAttParams!=null && strAttParams.length>5)
		        	{
		        		strMsgAppName=strAttParams[5];
		        	}
		        }
			} catch (JSONException e) {}
			// Unparsable JSON or a missing "1" key also gives an empty name.
			return strMsgAppName;
		}
		// Null or empty input is returned as it was, not converted to an empty string.
		return strMsglinkurl;
	}
	/**
	 * 判断路径是否位于本应用的数据目录内
	 * @param activity
	 * @param strPath
	 * @return
	 */
	private boolean isAppPrivatePath(Activity activity, String strPath)
	{
		// A null or empty path counts as not private, so the caller's other checks decide whether
		// it is kept.
		if(strPath==null || strPath.equals(""))
		{
			return false;
		}
		try {
			// Both sides are canonicalized so that symbolic links and ".." segments are resolved
			// before the comparison.
			String strDataDir=new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
			String strFilePath=new File(strPath).getCanonicalPath();
			// The separator check stops prefix matches on sibling names. With data dir /d/app,
			// /d/app/files/a.jpg is private but /d/apple.jpg is not.
			return strFilePath.equals(strDataDir) || strFilePath.startsWith(strDataDir+File.separator);
		} catch (IOException e) {
			// If canonicalization fails, the path is treated as private, so the image is left out.
			return true;
		}
	}
	/**
	 * 判断图片格式
	 * @param strImgPath
	 * @return
	 */
	private boolean isImageType(String strImgPath)
	{
		boolean result=false;
		// The extension is the text after the last dot, lower-cased. For example, "IMG_1.JPG"
		// gives "jpg", and ".jpg" is found in the list.
		String[] strImagePath=strImgPath.split("\\.");
		String strImageLimit=strImagePath[0].toLowerCase();
		if(strImagePath.length>0)
		{
			strImageLimit=strImagePath[strImagePath.length-1].toLowerCase();
		}
		if(this.strImageType.indexOf("."+strImageLimit)!=-1)
		{
			result=true;
		}
		return result;
	}
}
