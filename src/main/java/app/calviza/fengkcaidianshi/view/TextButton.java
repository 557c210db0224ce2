package app.calviza.fengkcaidianshi.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.Button;

import app.telrilin.fkcaidianshi.R;

public class TextButton extends Button {
	
	/**
	 * Static fields, so each new instance overwrites the widths for all of them.
	 */
	private static int answer_width = 0;
	private static int text_width = 0;

	public TextButton(Context context, String text, int ttype) {
		super(context);
		
		// The bitmaps are decoded only to read their pixel widths, and buttons are made square at
		// that size.
		answer_width = BitmapFactory.decodeResource(getResources(), R.drawable.content_answer_bg).getWidth();
		text_width = BitmapFactory.decodeResource(getResources(), R.drawable.content_text_bg).getWidth();

		setText(text);
		setTypeface(null, Typeface.BOLD);
		
		// Type 1 is a letter tile and 2 is an answer slot. Any other value keeps the default
		// background and size.
		switch (ttype) {
		case 1:
			setBackgroundResource(R.drawable.content_text_bg);
			setWidth(text_width);
			setHeight(text_width);
			break;

		case 2:
			setBackgroundResource(R.drawable.content_answer_bg);
			setWidth(answer_width);
			setHeight(answer_width);
			break;
		}
		
	}
	
	/**
	 * Blanks the label to two spaces and restores the slot background. It returns the blank text,
	 * not the earlier one.
	 */
	public CharSequence Selected(){
		setText("  ");
		setBackgroundResource(R.drawable.content_answer_bg);
		return  getText();
	}
	
}
