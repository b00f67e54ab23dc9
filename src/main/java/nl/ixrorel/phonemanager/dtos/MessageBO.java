/*
 * Builds a centered message view from message_layout, showing the given text and an icon chosen by
 * the message type.
 */
package nl.ixrorel.phonemanager.dtos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.ixrorel.phonemanager.R;

public class MessageBO extends LinearLayout {
	ImageView icon;
	TextView label;
		
	public MessageBO(Context context, MessageType type, String message) {
		super(context);

		// Inflated without a parent and then added to this layout, so the findViewById calls below
		// find its children; the layout must contain messageLabel and imageLabel.
		View rowView = View.inflate(context, R.layout.message_layout, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		this.setLayoutParams(params);
		rowView.setLayoutParams(params);
		this.addView(rowView);

		label = (TextView) findViewById(R.id.messageLabel);
		label.setText(message);
		
		showIcon(context, type);
	}

	/**
	 * Decodes the info, warning or error drawable into a bitmap and puts it in imageLabel; for
	 * NONE nothing is looked up, and that view keeps what the layout defines.
	 */
	private void showIcon(Context context, MessageType type) {
		Bitmap imageBitmap = null; 
		if (type != MessageType.NONE) {
			switch (type) {
				case INFO:
					imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_information_multicolor);
					break;
				case WARNING:
					imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_exclamation_multicolor);
					break;
				case ERROR:
					imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_error_multicolor);
					break;
				case NONE:
					break;
			}
			icon = (ImageView) findViewById(R.id.imageLabel);
			icon.setImageBitmap(imageBitmap);
		}
	}
	
}
