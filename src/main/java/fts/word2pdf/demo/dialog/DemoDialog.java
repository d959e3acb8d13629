/*
 * Asks the user to watch an ad or pay before a conversion. Yes closes the dialog and asks
 * MainActivity to show an ad; no closes it and opens PaymentDialog. The context passed in must be
 * a MainActivity, since the yes path casts it. onCreate shows the watch-ad text, attaches an ad
 * view and wires both buttons.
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
import fts.word2pdf.demo.db.Preferences;
import fts.word2pdf.demo.ads.AdLoader;

public class DemoDialog extends Dialog implements View.OnClickListener {
	public Context context;
	public Button yesButton, noButton;
	private String purchaseMessage = "Purchase service or wait <HOUR> for next conversion";
	private String watchAdMessage = "To proceed with conversion watch an Ad or purchase service";
	
	public DemoDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.demoDialog_yes: 
			dismiss();
			// Clearing this flag before showAd lets the activity show the interstitial again.
			MainActivity.interstitialShown = false;
			((MainActivity)context).showAd(); break;
		case R.id.demoDialog_no: 
			dismiss();
			// PaymentDialog gets its owner from MainActivity.getActivity(), not from this dialog's
			// context.
			new PaymentDialog(MainActivity.getActivity()).show(); break;
		default: break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_demo_version);
		AdLoader adloader = new AdLoader(context);
		adloader.attach(getWindow().getDecorView().getRootView());
		
		TextView msg = findViewById(R.id.demo_version_msg);
		Long hrs = Preferences.getHoursUntilNextConvert();
		String hourText = hrs+(hrs > 1l?" hrs":"hr");
		// Only the watch-an-ad message is displayed.
		msg.setText(watchAdMessage);
		
		yesButton = findViewById(R.id.demoDialog_yes);
		noButton = findViewById(R.id.demoDialog_no);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}
}
