/*
 * Turns face tokens in text into inline images and builds the face-picker pages. initStaticFaces
 * lists the asset files, and getPagerCount and viewPagerItem split that list into grid pages.
 * Tapping a face inserts its token, overlaid with an ImageSpan, into an EditText. prase and
 * praseMsg later find the same tokens with FACE_PATTERN and overlay scaled bitmaps. The token text
 * stays in the string, so only the display changes.
 */
package com.dranovan.zhxydywx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：表情图片放在assets的p目录下，消息文字中以"[p/文件名]"表示（如[p/f01.png]），
 * 显示时换成图片
 */
public class ExpressionUtil {
	// assets中表情所在目录
	private static final String FACE_DIR = "p";
	/**
	 * Matches "[p/", then one or more non-bracket characters taken lazily, then ".png" or ".gif"
	 * and "]". "[p/f01.png]" matches and "[p/f01.jpg]" does not. Matching is case-sensitive.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[p/[^\\[\\]]+?\\.(png|gif)\\]");

	/**
	 * assets/p下的表情文件名（按名称排序）；没有时为空列表
	 */
	public static List<String> initStaticFaces(Context context) {
		List<String> faces = new ArrayList<String>();
		try {
			String[] names = context.getAssets().list(FACE_DIR);
			if (names != null) {
				Arrays.sort(names);
				for (String name : names) {
					String lower = name.toLowerCase();
					if (lower.endsWith(".png") || lower.endsWith(".gif")) {
						faces.add(name);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return faces;
	}

	/**
	 * 每页columns x rows个表情时的页数
	 */
	public static int getPagerCount(int count, int columns, int rows) {
		int pagesize = columns * rows;
		// Ceiling division: 45 faces at 7 x 3 gives (45 + 20) / 21 = 3 pages, and 0 faces gives 0.
		// columns and rows must be positive, or this divides by zero.
		return (count + pagesize - 1) / pagesize;
	}

	/**
	 * 第position页的表情格子，点击表情时插入到input的光标处
	 */
	public static View viewPagerItem(final Context context, int position, List<String> faces,
			int columns, int rows, final EditText input) {
		View layout = LayoutInflater.from(context).inflate(R.layout.face_gridview, null);
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		int pagesize = columns * rows;
		// Example: page 2 of 45 faces at 21 per page covers indexes 42 to 44. A position past the
		// last page makes subList throw.
		int end = Math.min(faces.size(), (position + 1) * pagesize);
		final List<String> pageFaces = new ArrayList<String>(faces.subList(position * pagesize, end));
		gridview.setNumColumns(columns);
		gridview.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pageFaces.size();
			}

			@Override
			public Object getItem(int i) {
				return pageFaces.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.face_image, null);
				}
				ImageView iv = (ImageView) view.findViewById(R.id.face_img);
				// Decoded at the asset's own size each time a cell is bound; nothing is cached.
				iv.setImageBitmap(getFaceBitmap(context, FACE_DIR + "/" + pageFaces.get(i)));
				return view;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				String token = "[" + FACE_DIR + "/" + pageFaces.get(i) + "]";
				SpannableString face = new SpannableString(token);
				Bitmap bitmap = getFaceBitmap(context, FACE_DIR + "/" + pageFaces.get(i), faceSize(input));
				if (bitmap != null) {
					// The span covers the whole token, so the EditText holds "[p/f01.png]" but
					// draws the image. An asset that cannot be decoded leaves the token showing as
					// text.
					face.setSpan(new ImageSpan(context, bitmap), 0, token.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				Editable text = input.getText();
				// getSelectionStart is -1 when there is no cursor, so it is clamped to 0 and the
				// face goes at the start. A selected range is not replaced.
				int start = Math.max(input.getSelectionStart(), 0);
				text.insert(start, face);
			}
		});
		return layout;
	}

	/**
	 * 把文字中的表情换成图片，大小与textView的文字相当
	 */
	public static SpannableStringBuilder prase(Context context, TextView textView, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		int size = faceSize(textView);
		Matcher matcher = FACE_PATTERN.matcher(content);
		while (matcher.find()) {
			String token = matcher.group();
			// Stripping the brackets gives the asset path, e.g. "p/f01.png".
			Bitmap bitmap = getFaceBitmap(context, token.substring(1, token.length() - 1), size);
			if (bitmap != null) {
				sb.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	/**
	 * 消息预览：最多显示length个字（一个表情算一个字），超出时加"..."
	 */
	public static SpannableStringBuilder praseMsg(Context context, TextView textView, String content, int length) {
		StringBuilder cut = new StringBuilder();
		int count = 0;
		int index = 0;
		Matcher matcher = FACE_PATTERN.matcher(content);
		while (index < content.length() && count < length) {
			// find(index) searches from index onward. A token counts as one unit only when it
			// starts exactly at index.
			if (matcher.find(index) && matcher.start() == index) {
				cut.append(matcher.group());
				index = matcher.end();
			} else {
				cut.append(content.charAt(index));
				index++;
			}
			count++;
		}
		// Example with length 3: "ab[p/f01.png]cd" keeps "ab[p/f01.png]" and, with 2 characters
		// left over, gets "..." appended.
		if (index < content.length()) {
			cut.append("...");
		}
		return prase(context, textView, cut.toString());
	}

	private static int faceSize(TextView textView) {
		// 1.3 times the text size in pixels, so 40 px text gives 52. The minimum of 1 is there
		// because createScaledBitmap needs positive sizes.
		return Math.max((int) (textView.getTextSize() * 1.3f), 1);
	}

	private static Bitmap getFaceBitmap(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			// A missing asset returns null, and decodeStream may also return null for data it
			// cannot decode.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static Bitmap getFaceBitmap(Context context, String assetPath, int size) {
		Bitmap bitmap = getFaceBitmap(context, assetPath);
		if (bitmap == null) {
			return null;
		}
		// Always a square of size x size with filtering, whatever the source's aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}
}
