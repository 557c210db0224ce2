package app.calviza.fengkcaidianshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.telrilin.fkcaidianshi.R;

public class ImageTextButton extends LinearLayout {

	private ImageView imageViewbutton;
	private TextView textView;

	/**
	 * The XML attributes are passed to both children as well as to the container. The whole row
	 * acts as one clickable, focusable button with a shared background.
	 */
	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		imageViewbutton = new ImageView(context, attrs);

		imageViewbutton.setPadding( 0 , 0 , 0 , 0);

		textView = new TextView(context, attrs);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding( 0 , 0 , 0 , 0);

		setClickable( true );  
		setFocusable( true ); 
		setBackgroundResource(R.drawable.content_button);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		addView( imageViewbutton );
		addView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}

}
