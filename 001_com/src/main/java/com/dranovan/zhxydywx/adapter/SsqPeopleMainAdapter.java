/*
 * Backs a list that shows one person's messages under a header row, with each day's date shown
 * only on that day's first message. Every data change goes through chulidate, called from the
 * constructor and setdate. It puts a shared header object (send type "-1") at index 0 and records
 * which positions start a new day. getView reads those records and picks the row layout by send
 * type: "-1" for the header, "0" text, "1" images, "2" video, "3"/"4" shared web links. It stores
 * ids and types in view tags, and the two click listeners read them back to start the detail
 * activities.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.ssqActivity.ImagePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMsgInfoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqVideoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebPageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SsqPeopleMainAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference and changes it in place: chulidate inserts the header
	 * at index 0, so row positions are one more than the caller's own indexes.
	 */
	private List<SSQ_MessageDomain> msglist = null;
	private Context context;
	/**
	 * One header instance is kept for the adapter's life, so chulidate can tell whether it is
	 * already in the list by checking index 0's send type for "-1".
	 */
	private SSQ_MessageDomain topmsg;
	private String name;
	private String head;
	private int user;
	/**
	 * The list view that handler searches by tag for the ImageView to update.
	 */
	private View lv;
	private DisplayImageOptions options;
	private SimpleDateFormat sdf;
	/**
	 * Dates already given a label during the last chulidate pass; rebuilt from scratch on every
	 * pass.
	 */
	private List<String> timelist;
	/**
	 * Keys of the form "position-date" for rows that show a date label; getView uses the same
	 * format to decide whether a row shows its date.
	 */
	private List<String> timeandpositionlist;
	private Bitmap bitmap;
	private Handler handler;
	private ImagesBll imgbll;
	private String backurl="";

	public SsqPeopleMainAdapter(Context context, List<SSQ_MessageDomain> mmsglist, View lv, String name, String head, int user, String backurl) {
		this.context = context;
		this.name = name;
		this.head = head;
		this.user = user;
		this.lv = lv;
		this.backurl = backurl;
		// Every image load in getView uses this one options object, so a change here affects the
		// avatar, background, photo and web-link images alike.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.delayBeforeLoading(1000)// 下载前的延迟时间
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true)
				.handler(new Handler())
				.build();// 构建完成

		// Used both to normalise createTime in chulidate and to parse it again in getView, so the
		// two must stay on the same pattern. Lenient parsing reads only the day part of a longer
		// value, and formatting it back drops anything after the day.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		imgbll = new ImagesBll(context);
		timeandpositionlist = new ArrayList<String>();
		topmsg = new SSQ_MessageDomain();
		topmsg.setSendType("-1");
		msglist = mmsglist;
		// Must run before the adapter is attached so that getCount already includes the header
		// row.
		chulidate();
		// Finds the ImageView whose tag matches the message's "tag" string inside lv and shows the
		// bitmap field on it; does nothing if the field is null or no view has that tag.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (bitmap != null) {
					String tag = msg.getData().getString("tag");
					ImageView iv = (ImageView) lv.findViewWithTag(tag);
					if (iv != null) {
						iv.setImageBitmap(bitmap);
					}
				}
			}
		};
	}
	/**
	 * Only stores the URL; the header row picks it up the next time getView runs. It must not be
	 * null, because getView calls equals on it, and an empty string skips the background load.
	 */
	public void setbackurl(String backurl){
		this.backurl = backurl;
	}
	/**
	 * Replaces the data and rebuilds the header and date records; the given list is modified the
	 * same way the constructor's list was.
	 */
	public void setdate(List<SSQ_MessageDomain> list) {
		this.msglist = list;
		chulidate();
	}

	/**
	 * Each message must have a non-null send type, since both the header check and the loop call
	 * equals on it.
	 */
	private void chulidate() {
		if (msglist == null) {
			msglist = new ArrayList<SSQ_MessageDomain>();
		}
		if (msglist.size() > 0) {
			// Skips the insert when the header is already first, so calling this again on the same
			// list never adds a second header row.
			if (!msglist.get(0).getSendType().equals("-1")) {
				msglist.add(0, topmsg);
			}
		} else {
			msglist.add(0, topmsg);
		}
		timelist = new ArrayList<String>();
		timeandpositionlist = new ArrayList<String>();
		for (int i = 0; i < msglist.size(); i++) {
			SSQ_MessageDomain item = msglist.get(i);
			// A null entry ends the scan, so no message after it gets a date label.
			if (item == null) {
				break;
			}
			if (!item.getSendType().equals("-1")) {
				String turndate;
				String date = item.getCreateTime();
				// On success the item's createTime is overwritten with the normalised day string;
				// on a parse failure the original string is kept and used as the key.
				if (date != null && !date.equals("")) {
					try {
						Date d = sdf.parse(date);
						turndate = sdf.format(d);
						date = turndate;
						item.setCreatetime(turndate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Records a label only for the first message of each date. Example: messages at
				// positions 1, 2 and 3 dated A, A, B give keys "1-A" and "3-B", so rows 1 and 3
				// show a date and row 2 does not.
				if (timelist.indexOf(date) < 0
						|| (timelist.indexOf(date) >= 0 && timeandpositionlist
								.indexOf(i + "-" + date) >= 0)) {
					timelist.add(date);
					timeandpositionlist.add(i + "-" + date);
				}
			}

		}
	}

	@Override
	public int getCount() {
		// Includes the header, so after chulidate this is at least 1.
		return msglist.size();
	}

	@Override
	public Object getItem(int position) {
		return msglist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// ViewCache is stored as the row's tag so recycled rows skip repeated findViewById calls.
		ViewCache viewCache;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(
					R.layout.item_friendcircle_people_main, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		final SSQ_MessageDomain item = msglist.get(position);
		final TextView tv_date = viewCache.getTextViewDate();
		final TextView tv_month = viewCache.getTextViewMonth();
		final TextView tv_content = viewCache.getTextViewContent();
		final TextView tv_imgnum = viewCache.getTextViewImgNum();
		final LinearLayout ll_fenxiang = viewCache.getLinearLayoutFenXiang();
		final LinearLayout ll_neirong =viewCache.getLinearLayoutNeiRong();
		final LinearLayout ll_webmind = viewCache.getLinearLayoutWebMind();
		final RelativeLayout rl_rightlayout = viewCache.getRelativeLayoutRightLayout();
		final FrameLayout fl_head =viewCache.getFrameLayoutHead();
		final ImageView iv = viewCache.getImageView();
		// Recycled rows may still hold another type's state, so the header, content and web-note
		// blocks are hidden first and only the one this item needs is shown again.
		fl_head.setVisibility(View.GONE);
		ll_neirong.setVisibility(View.GONE);
		ll_webmind.setVisibility(View.GONE);
		if (item.getSendType().equals("-1")) {
			fl_head.setVisibility(View.VISIBLE);
			ImageView my_head = viewCache.getImageViewMyHead();
			TextView tv_myname = viewCache.getTextViewMyName();
			ImageView iv_backimg = viewCache.getImageViewBgImg();
			// Uses loadImage with a callback rather than displayImage. The placeholder is set when
			// loading starts, and a failed or cancelled load leaves that placeholder in place.
			ImageLoader.getInstance().loadImage(head, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							my_head.setImageResource(R.drawable.lt_head);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								my_head.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			iv_backimg.setTag(user);
			tv_myname.setText(name);
			// An empty backurl means no background image is requested for the header.
			if(!backurl.equals("")){
				ImageLoader.getInstance().loadImage(backurl, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									iv_backimg.setImageBitmap(loadedImage);
								}
							}
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
			
		} else {
			ll_neirong.setVisibility(View.VISIBLE);
			String date = item.getCreateTime();
			if (date != null && !date.equals("")) {
				// The position passed here is the same index chulidate used when it built the
				// keys, so only the first row of each day passes this test.
				if (timelist.contains(date)
						&& timeandpositionlist.contains(position + "-" + date)) {
					Date datetime = null;
					try {
						datetime = sdf.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					tv_date.setVisibility(View.VISIBLE);
					Date nowtime = new Date(System.currentTimeMillis());
					// Builds today's date at local midnight, so it compares on the same footing as
					// a parsed day string, which also falls at midnight.
					Date today = new Date(nowtime.getYear(), nowtime.getMonth(), nowtime.getDate());
					if (datetime != null) {
						// Rounding the millisecond difference to whole days absorbs 23- or 25-hour
						// days around clock changes. Example: a post from three days back gives 3
						// and falls through to the day-and-month display; a future date gives a
						// negative value and does the same.
						long daysago = Math.round((today.getTime() - datetime.getTime()) / 86400000.0);
						if (daysago == 0) {
							tv_date.setText("今天");
							tv_month.setVisibility(View.GONE);
						} else {
							if (daysago == 1) {
								tv_date.setText("昨天");
								tv_month.setVisibility(View.GONE);
							} else {
								if (daysago == 2) {
									tv_date.setText("前天");
									tv_month.setVisibility(View.GONE);
								} else {
									tv_month.setVisibility(View.VISIBLE);
									// Pads single-digit days to two characters, so day 7 shows as
									// "07".
									if (datetime.getDate() < 10) {
										tv_date.setText("0"
												+ datetime.getDate());
									} else {
										tv_date.setText(datetime.getDate()
												+ "");
									}
									if (datetime.getMonth() == 12) {
										tv_month.setText("1月");
									} else {
										// Date.getMonth is zero-based, so 0 becomes "1月".
										tv_month.setText((datetime.getMonth() + 1) + "月");
									}
								}
							}
						}
					} else {
						tv_date.setText("");
						tv_month.setText("");
						tv_date.setVisibility(View.GONE);
						tv_month.setVisibility(View.GONE);
					}
				} else {
					// Later rows of the same day hide both labels so the date appears once per
					// group.
					tv_date.setText("");
					tv_month.setText("");
					tv_date.setVisibility(View.GONE);
					tv_month.setVisibility(View.GONE);
				}
			}
			iv.setVisibility(View.GONE);
			// Stops any pending load aimed at this recycled ImageView so an earlier row's photo
			// cannot arrive after the view is reused.
			ImageLoader.getInstance().cancelDisplayTask(iv);
			tv_imgnum.setVisibility(View.GONE);
			ll_fenxiang.setVisibility(View.GONE);
			rl_rightlayout.setVisibility(View.VISIBLE);
			if (item.getSendType() != null && !item.getSendType().equals("")) {
				if (item.getSendType().equals("0")) {
					// Text posts show at most 30 characters; a 45-character post shows its first
					// 30 followed by "...".
					if (item.getContent().length() > 30) {
						tv_content.setText(item.getContent().substring(0, 30)
								+ "...");
					} else {
						tv_content.setText(item.getContent());
					}
				} else {
					if (item.getSendType().equals("1")) {
						iv.setVisibility(View.VISIBLE);
						tv_imgnum.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.tp);
						if (item.getDataUrl() != null
								&& !item.getDataUrl().equals("")) {
							// dataUrl holds image URLs joined by "<>". Only the first is shown,
							// and the count comes from the split: "a<>b<>c" gives "共3张".
							String[] imgs = item.getDataUrl().split("<>");
							String img = imgs[0];
							ImageLoader.getInstance().displayImage(img, iv,
									options);
							tv_imgnum.setText("共" + imgs.length + "张");
						}
						if (item.getContent().length() > 30) {
							tv_content.setText(item.getContent().substring(0,
									30) + "...");
						} else {
							tv_content.setText(item.getContent());
						}
					} else {
						if (item.getSendType().equals("2")) {
							final String videopath = item.getDataUrl();
							final String tag = "video" + position;
							iv.setImageResource(R.drawable.sp);
							iv.setTag(tag);
							// The stored image bytes for this video path are read as a local file
							// path, and a thumbnail is made only if that file exists.
							ImagesDomain img = imgbll
									.getImageByDB(videopath);
							if (img != null && img.getImgdata() != null
									&& img.getImgdata().length > 0) {
								if (new File(new String(img.getImgdata()))
										.exists()) {
									final String filename = new String(
											img.getImgdata());
									if (filename.lastIndexOf(".") != -1
											&& filename.lastIndexOf(".") != filename
													.length()) {
										// The extension is the text after the last dot,
										// lowercased, so "clip.MP4" gives "mp4"; a name ending in
										// a dot gives an empty string, which matches none of the
										// three.
										String houzhui = filename.substring(
												filename.lastIndexOf(".") + 1,
												filename.length())
												.toLowerCase();
										if (houzhui.equals("3gp")
												|| houzhui.equals("mp4")
												|| houzhui.equals("flv")) {
											// Kind 1 is MediaStore's MINI_KIND thumbnail. If no
											// frame can be read, the call returns null and the
											// video placeholder stays.
											Bitmap bitmap = ThumbnailUtils
													.createVideoThumbnail(
															filename, 1);
											if (bitmap != null) {
												iv.setImageBitmap(bitmap);
											}
										}
									}
								}
							}
							iv.setVisibility(View.VISIBLE);
							// Video captions are cut at 20 characters, not 30.
							if (item.getContent().length() > 20) {
								tv_content.setText(item.getContent().substring(
										0, 20)
										+ "...");
							} else {
								tv_content.setText(item.getContent());
							}
						} else {
							if (item.getSendType().equals("3")
									|| item.getSendType().equals("4")) {
								ll_fenxiang.setVisibility(View.VISIBLE);
								// Share rows hide the right-hand block and use the share layout
								// instead, so only webocl opens them.
								rl_rightlayout.setVisibility(View.GONE);
								tv_content.setText("");
								final ImageView iv_web = viewCache.getImageViewWeb();
								TextView tv_web = viewCache.getTextViewWeb();
								tv_web.setText(item.getContent());
								
								final String mymind = item.getMymind();
								if(mymind!=null&&!mymind.equals("")){
									ll_webmind.setVisibility(View.VISIBLE);
									TextView tv_webmind = viewCache.getTextViewWebMind();
									if(mymind.length()>30){
										tv_webmind.setText(mymind.substring(0,30)+"...");
									}else{
										tv_webmind.setText(mymind);
									}
								}else{
									ll_webmind.setVisibility(View.GONE);
								}
								iv_web.setImageResource(R.drawable.weblj);
								// The URL is kept as the tag so the callback below can drop a
								// bitmap that arrives after this view has been reused for a
								// different link.
								iv_web.setTag(item.getWebimg());
								ImageLoader.getInstance().loadImage(
										item.getWebimg(), options,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
												iv_web.setImageResource(R.drawable.weblj);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
											}

											@Override
											public void onLoadingComplete(
													String imageUri,
													View view, Bitmap loadedImage) {
												if (loadedImage != null && imageUri != null
														&& imageUri.equals(iv_web.getTag())) {
													iv_web.setImageBitmap(loadedImage);
												}
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {
											}
										});
								ll_fenxiang.setTag(item.getId());
								ll_fenxiang.setOnClickListener(webocl);
							}
						}
					}
				}
			}
			// Encodes "id<>sendType", which ocl splits back into its two parts, so neither value
			// may contain "<>".
			rl_rightlayout.setTag(item.getId() + "<>" + item.getSendType());
			rl_rightlayout.setOnClickListener(ocl);
		}

		return rowView;
	}

	/**
	 * Opens the web page screen for the message id stored as the share block's tag.
	 */
	private View.OnClickListener webocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String msgid = v.getTag().toString();
			Intent in = new Intent(context,
					SsqWebPageActivity.class);
			in.putExtra("id", msgid);
			context.startActivity(in);
		}
	};

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Send types 0, 1 and 2 open the text, image pager and video screens with type "3";
			// type 3 opens the web page screen; any other type does nothing.
			String[] strs = v.getTag().toString().split("<>");
			String id = strs[0];
			String type = strs[1];
			if (type.equals("0")) {
				Intent in = new Intent(context,
						SsqPeopleMsgInfoActivity.class);
				in.putExtra("id", id);
				in.putExtra("type", "3");
				context.startActivity(in);
			} else if (type.equals("1")) {
				Intent in = new Intent(context, ImagePagerActivity.class);
				in.putExtra("id", id);
				in.putExtra("image_index", 0);
				in.putExtra("type", "3");
				context.startActivity(in);
			} else if (type.equals("2")) {
				Intent videoin = new Intent(context, SsqVideoActivity.class);
				videoin.putExtra("id", id);
				videoin.putExtra("type", "3");
				context.startActivity(videoin);
			} else if (type.equals("3")) {// 转发
				Intent in = new Intent(context,
						SsqWebPageActivity.class);
				in.putExtra("id", id);
				context.startActivity(in);
			}
		}
	};

	/**
	 * Caches each child view of one row after its first lookup, so each findViewById runs at most
	 * once per row view.
	 */
	public final class ViewCache {
		private View baseView;
		private TextView tv_date;
		private TextView tv_month;
		private TextView tv_content;
		private TextView tv_imgnum;
		private TextView tv_webmind;
		private ImageView iv_myhead;
		private ImageView iv_backimg;
		private TextView tv_myname;
		private TextView tv_web;
		private ImageView iv;
		private ImageView iv_web;
		private LinearLayout ll_fenxiang;
		private LinearLayout ll_neirong;
		private LinearLayout ll_webmind;
		private FrameLayout fl_head;
		private RelativeLayout rl_rightlayout;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public FrameLayout getFrameLayoutHead() {
			if (fl_head == null) {
				fl_head = (FrameLayout) baseView.findViewById(R.id.friendcircle_main_head_layout);
			}
			return fl_head;
		}

		public ImageView getImageViewMyHead() {
			if (iv_myhead == null) {
				iv_myhead = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_head_myhead);
			}
			return iv_myhead;
		}

		public ImageView getImageViewBgImg() {
			if (iv_backimg == null) {
				iv_backimg = (ImageView) baseView.findViewById(R.id.friendcircle_main_head_mybackimg);
			}
			return iv_backimg;
		}

		public ImageView getImageView() {
			if (iv == null) {
				iv = (ImageView) baseView.findViewById(R.id.item_friendcircle_people_main_iv);
			}
			return iv;
		}
		public ImageView getImageViewWeb() {
			if (iv_web == null) {
				iv_web = (ImageView) baseView.findViewById(R.id.item_friendcircle_people_main_web_iv);
			}
			return iv_web;
		}

		public TextView getTextViewDate() {
			if (tv_date == null) {
				tv_date = (TextView) baseView.findViewById(R.id.item_friendcircle_people_main_tv_date);
			}
			return tv_date;
		}

		public TextView getTextViewImgNum() {
			if (tv_imgnum == null) {
				tv_imgnum = (TextView) baseView.findViewById(R.id.item_friendcircle_people_main_tv_imgnum);
			}
			return tv_imgnum;
		}

		public TextView getTextViewMonth() {
			if (tv_month == null) {
				tv_month = (TextView) baseView.findViewById(R.id.item_friendcircle_people_main_tv_month);
			}
			return tv_month;
		}

		public TextView getTextViewContent() {
			if (tv_content == null) {
				tv_content = (TextView) baseView.findViewById(R.id.item_friendcircle_people_main_tv_content);
			}
			return tv_content;
		}
		public TextView getTextViewWebMind() {
			if (tv_webmind == null) {
				tv_webmind = (TextView) baseView.findViewById(R.id.item_friendcircle_people_main_web_mind);
			}
			return tv_webmind;
		}

		public TextView getTextViewWeb() {
			if (tv_web == null) {
				tv_web = (TextView) baseView.findViewById(R.id.item_friendcircle_people_main_web_tv);
			}
			return tv_web;
		}

		public TextView getTextViewMyName() {
			if (tv_myname == null) {
				tv_myname = (TextView) baseView
						.findViewById(R.id.friendcircle_main_head_myname);
			}
			return tv_myname;
		}

		public LinearLayout getLinearLayoutFenXiang() {
			if (ll_fenxiang == null) {
				ll_fenxiang = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_people_main_weblayout);
			}
			return ll_fenxiang;
		}
		public LinearLayout getLinearLayoutWebMind() {
			if (ll_webmind == null) {
				ll_webmind = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_people_main_webmindlayout);
			}
			return ll_webmind;
		}
		public RelativeLayout getRelativeLayoutRightLayout() {
			if (rl_rightlayout == null) {
				rl_rightlayout = (RelativeLayout) baseView.findViewById(R.id.item_friendcircle_people_main_rightlayout);
			}
			return rl_rightlayout;
		}
		public LinearLayout getLinearLayoutNeiRong() {
			if (ll_neirong == null) {
				ll_neirong = (LinearLayout) baseView.findViewById(R.id.friendcircle_main_neirong_layout);
			}
			return ll_neirong;
		}
	}

}
