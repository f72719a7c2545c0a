package com.peltevel.apps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * An A–Z index beside a list. Touching a letter shows it in the text view and moves the list to
 * the first row of that letter, found through the list adapter's SectionIndexer (the letter's
 * char code is the section).
 */
public class SideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mListView;
	private TextView mTextView;
	private Paint mPaint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float letterHeight = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(letterHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, letterHeight * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(index, LETTERS.length - 1));
			char letter = LETTERS[index];
			if (mTextView != null) {
				mTextView.setText(String.valueOf(letter));
				mTextView.setVisibility(View.VISIBLE);
			}
			if (mListView != null && mListView.getAdapter() instanceof SectionIndexer) {
				int position = ((SectionIndexer) mListView.getAdapter()).getPositionForSection(letter);
				// -1 means no row has this letter; the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
			break;
		default:
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			break;
		}
		return true;
	}
}
