package com.garlalix.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Shows the confirmed text followed by the previewed character, which is drawn in another colour.
 */
public class LookAheadTextView extends TextView {

	private static final int PREVIEW_COLOR = Color.GRAY;

	private String mConfirmedText = "";
	private String mPreviewText = "";

	public LookAheadTextView(Context context) {
		super(context);
		setSingleLine(true);
	}

	public void setConfirmedText(String text) {
		mConfirmedText = text;
		show();
	}

	public void appendConfirmedText(char c) {
		setConfirmedText(mConfirmedText + c);
	}

	public void setPreviewText(char c) {
		mPreviewText = String.valueOf(c);
		show();
	}

	/**
	 * @return the confirmed text, without the preview
	 */
	@Override
	public String getText() {
		return mConfirmedText;
	}

	private void show() {
		SpannableStringBuilder text = new SpannableStringBuilder(mConfirmedText);
		text.append(mPreviewText, new ForegroundColorSpan(PREVIEW_COLOR), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		setText(text);
	}
}
