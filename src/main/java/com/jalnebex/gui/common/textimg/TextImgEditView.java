/*
 * Shows bracketed text tokens as images while the user types. Each text change runs transacteText,
 * which finds the tokens, puts an ImageSpan from the TextImgModel over those the model knows,
 * rewrites the text and places the cursor. temp holds the last converted text, so the setText
 * inside the conversion does not convert again. isTransacted turns the conversion on and off.
 */
package com.jalnebex.gui.common.textimg;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 即时显示文本图片EditView 
 * 
 */
public class TextImgEditView extends EditText {
	
	private Pattern pattern = Pattern.compile("\\[[^\\[\\]]{1,6}\\]");
	// 临时变量，记录上一次输入的文本
	private String temp = "";
	// 模式
	private TextImgModel model = new TextImgModel();
	// 是否已经转换
	private boolean isTransacted = true;
	
	/**
	 * The cursor is placed from this position, which is the start of the last change or the
	 * selection at a reset.
	 */
	private int textFocus = 0;

	public TextImgEditView(Context context) {
		super(context);
	}

	public TextImgEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextImgModel getModel() {
		return model;
	}

	public void setModel(TextImgModel model) {
		this.model = model;
	}

	public boolean isTransacted() {
		return isTransacted;
	}

	public void setTransacted(boolean isTransacted) {
		this.isTransacted = isTransacted;
		resetText();
	}

	/**
	 * Keeps the cursor position across the setText call, which would otherwise move it. The record
	 * of the last text is brought up to date first, since typing while conversion was off did not
	 * keep it, and a reset is no typed character.
	 */
	public void resetText() {
		String text = getText().toString();
		textFocus = getSelectionStart();
		temp = text;
		if (isTransacted) {
			transacteText(text);
		} else {
			setText(text);
		}
		setSelection(textFocus);
	}

	private void transacteText(String value) {
		Matcher matcher = pattern.matcher(value);
		SpannableString ss = new SpannableString(value);
		int focusIndex = -1;
		while (matcher.find()) { // 遍历整个文本，找到符合表达式的文本
			String faceName = matcher.group();
			if (model.containsIcon(faceName)) { // 如果提示图片文本模型中包括找到的图片文本，则显示图片
				ImageSpan span = new ImageSpan(model.getIcon(faceName), ImageSpan.ALIGN_BASELINE);
				int strIndex = matcher.start();
				// This case means the cursor is inside the token. For "[ab]" at 0 to 4 with
				// textFocus 2, end minus focus is 2, which is below the length 4, so the cursor
				// moves to 4. When several tokens match, the last one wins.
				if ((matcher.end() - textFocus) > 0 && (matcher.end() - textFocus) < faceName.length()) {
					focusIndex = matcher.end();
				}
				ss.setSpan(span, strIndex, strIndex + faceName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		if (focusIndex == -1) {
			// Otherwise the cursor moves one past the change when the text grew, as after typing
			// one character, and stays put when the text did not grow.
			focusIndex = textFocus + (temp.length() < value.length() ? 1 : 0);
		}
		// temp is set before setText because setText calls onTextChanged again, and that call then
		// sees the same text and does nothing.
		temp = value;
		setText(ss);
		setSelection(focusIndex);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (isTransacted) {
			String value = text.toString();
			// Emptied text resets temp, so the next text typed is converted.
			if (value.equals("")) {
				temp = "";
			} else if (!value.equals(temp)) {
				textFocus = start;
				transacteText(value);
			}
		}
	}

}
