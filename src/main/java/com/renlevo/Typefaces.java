/*
 * An activity whose only content is a custom view that paints a sample string on a white canvas,
 * using a font loaded from the app's assets.
 */
package com.renlevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

public class Typefaces extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new SampleView(this));
	}

//字体
	private static class SampleView extends View {
		private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Typeface mFace;

		public SampleView(Context context) {
			super(context);
			// load a font from our assets
			mFace = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/Giogio.ttf");
			mPaint.setTextSize(35);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);

			mPaint.setTypeface(mFace);
			// Drawn at x 10 with the text baseline at y 200, using the 35-pixel size set in the
			// constructor.
			canvas.drawText("Custom:abcdefg", 10, 200, mPaint);
		}
	}
}
