/*
 * Confirms a finished subscription by showing how long unlimited conversions last. The constructor
 * takes a period code and uses MainActivity.getActivity() as owner and context. onCreate puts the
 * code's label from PERIOD_LABELS into the message, attaches an ad and wires the OK button. Any
 * click closes the dialog.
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

import java.util.HashMap;
import java.util.Map;

public class SubscriptionDialog extends Dialog implements View.OnClickListener {
	private String period;
	/**
	 * Keys are the period codes that PaymentDialog builds.
	 */
	private static Map<String,String> PERIOD_LABELS = new HashMap<String,String>();
	static {
		PERIOD_LABELS.put("1_year", "1 yr");
		PERIOD_LABELS.put("3_year", "3 yrs");
		PERIOD_LABELS.put("5_year", "5 yrs");
	}
	
	public Context context;
	public Button okButton;
	private String message = "Congratulations! You can do unlimited conversions for next <SUBSCRIPTION_PERIOD>";
	
	public SubscriptionDialog(String period) {
		super(MainActivity.getActivity());
		this.context = MainActivity.getActivity();
		this.period = period;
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
		TextView msg = findViewById(R.id.successful_purchase_msg);
		// A period not in the map gives null here, and String.replace throws NullPointerException
		// on a null replacement, so building the dialog would fail.
		msg.setText(this.message.replace("<SUBSCRIPTION_PERIOD>", PERIOD_LABELS.get(period)));
		okButton = findViewById(R.id.successDialog_yes);
		okButton.setOnClickListener(this);
	}
}
