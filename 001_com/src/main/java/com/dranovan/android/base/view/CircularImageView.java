package com.dranovan.android.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组头像：把最多5个成员头像画成排在一个圆内的小圆；没有头像时只显示背景
 */
public class CircularImageView extends ImageView {

	private static final int MAX = 5;
	private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageBitmaps(List<Bitmap> images) {
		bitmaps.clear();
		if (images != null) {
			for (Bitmap b : images) {
				if (b != null && bitmaps.size() < MAX) {
					bitmaps.add(b);
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = bitmaps.size();
		if (n == 0) {
			super.onDraw(canvas);
			return;
		}
		float w = getWidth();
		float h = getHeight();
		float size = Math.min(w, h);
		float cx = w / 2f;
		float cy = h / 2f;
		// 一个头像占满整圆；多个时小圆沿大圆排开
		float r = n == 1 ? size / 2f : size / (n == 2 ? 4f : 4.6f);
		float orbit = n == 1 ? 0 : size / 2f - r;
		for (int i = 0; i < n; i++) {
			double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
			float x = cx + (float) (orbit * Math.cos(angle));
			float y = cy + (float) (orbit * Math.sin(angle));
			drawCircle(canvas, bitmaps.get(i), x, y, r);
		}
	}

	private void drawCircle(Canvas canvas, Bitmap bitmap, float x, float y, float r) {
		if (bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		float scale = 2 * r / Math.min(bitmap.getWidth(), bitmap.getHeight());
		m.setScale(scale, scale);
		m.postTranslate(x - bitmap.getWidth() * scale / 2f, y - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(x, y, r, paint);
		paint.setShader(null);
	}
}
