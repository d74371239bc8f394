/*
 * Shows a TextInputView as the dialog's content. It starts with empty text and dismisses itself
 * when the view reports that input is done. getText and setText pass straight through to that
 * view.
 */
package com.garlalix.framework.app;

import android.content.Context;
import android.content.DialogInterface;

import com.garlalix.framework.widget.TextInputView;

public class TextInputDialog extends Dialog {
	private TextInputView mTextInputView;
	
    public TextInputDialog(Context context) {
    	super(context);
    	
    	// Both constructors end in init, so the view always exists before getText or setText can
    	// be called.
    	init(context);
    }

    public TextInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        
        init(context);
    }
    
    private void init(Context context) {
    	mTextInputView = new TextInputView(context);
    	mTextInputView.setText("");
    	mTextInputView.setOnInputDoneListener(new TextInputView.OnInputDoneListener() {
			@Override
			public void onInputDone(String text) {
				// The text argument is not used here. Callers read the entered text back through
				// getText.
				dismiss();
			}
    	});
    	setContentView(mTextInputView);
    }
    
    public String getText() {
    	return mTextInputView.getText();
    }
    
    public void setText(String text) {
    	mTextInputView.setText(text);
    }
}
