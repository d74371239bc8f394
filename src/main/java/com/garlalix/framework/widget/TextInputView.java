/*
 * Builds a vertical text-entry form: a LookAheadTextView for the text, a CharacterPicker holding
 * letters, punctuation, a space and digits, and a row with backspace and done buttons.
 * Highlighting a character in the picker shows it as preview text, and tapping the picker appends
 * it as confirmed text. Backspace removes the last character. Done passes the current text to the
 * registered OnInputDoneListener.
 */
package com.garlalix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class TextInputView extends LinearLayout implements CharacterPicker.CharacterPickerListener,
		View.OnClickListener {
	
	/************ Types ************/
	
	public interface OnInputDoneListener {
		public void onInputDone(String theText);
	}
	
	/************ State Variables ************/
	
	private OnInputDoneListener doneListener = null;
	/**
	 * The listener may be null; onClick checks for it before calling.
	 */
	public void setOnInputDoneListener(OnInputDoneListener doneListener) {
		this.doneListener = doneListener;
	}
	
	/************ Sub-Views ************/
	
	private LookAheadTextView mTextView = null;
	private CharacterPicker mCharSelector = null;
	private Button mDoneButton = null;
	private Button mBackspaceButton = null;
	
	/************ Initialization and Field Access ************/

	public TextInputView(Context context) {
		super(context);
		init(context);
	}

	public TextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.setGravity(Gravity.CENTER);
		
		// Init sub-views
		this.mTextView = new LookAheadTextView(context);
		this.mCharSelector = new CharacterPicker(context);
		// This alphabet replaces the picker's default digits and includes a space just before the
		// digits.
		mCharSelector.setAlphabet("AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz:;'\",.<>~`[]{}|/?!@#$%^&*()-_=+/\\ 0123456789");
		
		mDoneButton = new Button(context);
		mDoneButton.setTextSize(18);
		mDoneButton.setGravity(Gravity.CENTER);
		mDoneButton.setText(context.getString(17039524));
		
		mBackspaceButton = new Button(context);
		mBackspaceButton.setTextSize(18);
		mBackspaceButton.setGravity(Gravity.CENTER);
		mBackspaceButton.setText(context.getString(17039525));
		
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(HORIZONTAL);
		LinearLayout.LayoutParams buttonParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		buttonLayout.addView(mBackspaceButton, buttonParams);
		buttonLayout.addView(mDoneButton, buttonParams);
		
		// 2 dp in pixels is used for the form's padding, the gap above the button row, and the
		// size of the spacer view.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		
		buttonLayout.setPadding(0, padding, 0, 0);
		this.setPadding(padding, padding, padding, 0);
		
		// Set Orientation
		this.setOrientation(VERTICAL);
		
		// Add sub-views
		this.addView(mTextView);
		// An empty view of padding-by-padding size acts as a spacer between the text and the
		// picker.
		this.addView(new View(context), new LinearLayout.LayoutParams(padding, padding));
		this.addView(mCharSelector, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Set Listeners
		mCharSelector.setCharacterPickerListener(this);
		mBackspaceButton.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);
	}

	/************ Listener Methods ************/
	
	@Override
	public void onCharacterSelect(char c) {
		// When the tap is single, confirm the last-previewed character
		mTextView.appendConfirmedText(c);
	}

	@Override
	public void onCharacterHighlight(char c) {
		mTextView.setPreviewText(c);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBackspaceButton) {
			String str = mTextView.getText();
			// Example: "abc" gives lastIdx 2, so the confirmed text becomes "ab". Empty text gives
			// -1, and nothing changes.
			int lastIdx = str.length() - 1;
			if (lastIdx >= 0) {
				mTextView.setConfirmedText(str.substring(0, lastIdx));
			}
		} else if (v == mDoneButton) {
			if (this.doneListener != null) {
				// Without a listener, Done does nothing, and the text is never cleared here.
				this.doneListener.onInputDone(mTextView.getText());
			}
		}
	}
	
	/************ Accessors ************/
	
	public void setText(String theText) {
		// This replaces the confirmed text in the text view.
		this.mTextView.setConfirmedText(theText);
	}
	
	public String getText() {
		return this.mTextView.getText();
	}

}
