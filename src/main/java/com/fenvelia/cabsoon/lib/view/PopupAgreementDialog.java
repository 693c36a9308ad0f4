package com.fenvelia.cabsoon.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvelia.cabsoon.lib.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Untitled dialog that shows a raw text resource, such as the terms or the privacy policy, in a
 * scrolling text view with a close button.
 */
public class PopupAgreementDialog extends Dialog {

	public PopupAgreementDialog(Context context, int rawResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_agreement);

		TextView text = (TextView) findViewById(R.id.popup_agreement_text);
		text.setText(readRawText(context, rawResId));

		Button buttonClose = (Button) findViewById(R.id.popup_agreement_buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Reads the resource as UTF-8; a read failure is only logged and gives an empty text.
	 */
	private static String readRawText(Context context, int rawResId) {
		InputStream in = context.getResources().openRawResource(rawResId);
		try {
			return IOUtils.toString(in, "UTF-8");
		} catch (IOException e) {
			Log.e("PopupAgreementDialog", "unable to read raw resource", e);
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Log.e("PopupAgreementDialog", "unable to close raw resource", e);
			}
		}
	}

}
