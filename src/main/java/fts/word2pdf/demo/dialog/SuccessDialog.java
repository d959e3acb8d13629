/*
 * Tells the user they may go on with a conversion. It uses the same layout as the purchase
 * confirmation with the title view hidden. It is owned by MainActivity.getActivity(), attaches an
 * ad when built, and closes on any click of its OK button.
 */
package fts.word2pdf.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fts.word2pdf.demo.MainActivity;
import fts.word2pdf.demo.R;
import fts.word2pdf.demo.ads.AdLoader;

public class SuccessDialog extends Dialog implements View.OnClickListener {
	public Context context;
	public Button okButton;
	private String message = "Congratulations! You can proceed with conversion of your file.";
	
	public SuccessDialog() {
		super(MainActivity.getActivity());
		this.context = MainActivity.getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.successDialog_yes: dismiss(); break;
		default: break;
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_successful_purchase);
		AdLoader adloader = new AdLoader(context);
		adloader.attach(getWindow().getDecorView().getRootView());
		
		// Hiding the title leaves only this dialog's message from the shared layout.
		findViewById(R.id.title).setVisibility(View.GONE);
		TextView msg = findViewById(R.id.successful_purchase_msg);
		msg.setText(message);
		okButton = findViewById(R.id.successDialog_yes);
		okButton.setOnClickListener(this);
	}
}
