/*
 * Offers three subscription plans and starts a billing purchase for the one the user picks.
 * onCreate binds the views and reads active in-app items from InAppItemDao to fill the three plan
 * rows, the plan status ("Demo" or "Pro") and an expiry text, then wires the clicks. onClick keeps
 * one of the three radio buttons checked. On pay it maps the checked button to a period code and
 * runs a BillingTask with AppConfig.billingConfig.
 */
package fts.word2pdf.demo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import fts.word2pdf.demo.R;
import fts.word2pdf.demo.db.InAppItemDao;
import fts.word2pdf.demo.model.Purchase;
import fts.word2pdf.demo.tasks.BillingTask;
import fts.word2pdf.demo.util.AppConfig;

import java.util.List;

public class PaymentDialog extends Dialog implements android.view.View.OnClickListener {
	public int selectedIndex = -1;
	public Activity owner;
	private Button payButton, cancelButton;
	TextView appStatusView, expiryDateView;
	private RadioButton oneYearRadio, threeYearRadio, fiveYearRadio;
	TextView titleView1, titleView2, titleView3;
	TextView priceView1, priceView2, priceView3;
	TextView descriptionView1, descriptionView2, descriptionView3;

	/**
	 * Shown as the plan status when the DAO read fails before this is set.
	 */
	private String planType = "Demo";
	/**
	 * "NA" is shown unless an item's date is picked up below.
	 */
	private String expiryText = "NA";

	public PaymentDialog(Activity owner) {
		super(owner);
		this.owner = owner;
	}

	public void showToast(String msg) {

		Toast.makeText(owner.getApplicationContext(), "" + msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each radio case checks its own button and clears the other two, so after any radio click
		// only one is checked.
		case R.id.rb1:
			oneYearRadio.setChecked(true);
			threeYearRadio.setChecked(false);
			fiveYearRadio.setChecked(false);
			break;
		case R.id.rb2:
			oneYearRadio.setChecked(false);
			threeYearRadio.setChecked(true);
			fiveYearRadio.setChecked(false);
			break;
		case R.id.rb3:
			oneYearRadio.setChecked(false);
			threeYearRadio.setChecked(false);
			fiveYearRadio.setChecked(true);
			break;
		case R.id.gw_button:
			dismiss();
			// With no radio checked, the empty period is passed to the billing task as it is.
			String period = "";
			if (oneYearRadio.isChecked()) 
				period = "1_year";
			else if (threeYearRadio.isChecked()) 
				period = "3_year";
			else if (fiveYearRadio.isChecked()) 
				period = "5_year";
			// The period codes "1_year", "3_year" and "5_year" match the keys SubscriptionDialog
			// turns into labels.
			BillingTask.createForPurchase(owner.getApplicationContext(), period, AppConfig.billingConfig).execute();
			break;
		case R.id.btn_no:
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_info_dialog);
		cancelButton = findViewById(R.id.btn_no);

		payButton = findViewById(R.id.gw_button);
		appStatusView = findViewById(R.id.app_status);
		expiryDateView = findViewById(R.id.expiry_date);

		oneYearRadio = findViewById(R.id.rb1);
		threeYearRadio = findViewById(R.id.rb2);
		fiveYearRadio = findViewById(R.id.rb3);

		titleView1 = findViewById(R.id.title1);
		titleView2 = findViewById(R.id.title2);
		titleView3 = findViewById(R.id.title3);

		priceView1 = findViewById(R.id.price1);
		priceView2 = findViewById(R.id.price2);
		priceView3 = findViewById(R.id.price3);

		descriptionView1 = findViewById(R.id.desc1);
		descriptionView2 = findViewById(R.id.desc2);
		descriptionView3 = findViewById(R.id.desc3);

		// Any failure lands in the catch, including the ParseException that isUnexpired can throw.
		// Rows filled so far stay, the rest keep their layout text, and the listeners below are
		// still set.
		try {
			InAppItemDao inAppItemDao = InAppItemDao
					.getInstance(owner.getApplicationContext());
			List<Purchase> items = inAppItemDao
					.getActiveItems();
			planType = inAppItemDao.hasNoPurchases() ? "Demo":"Pro";
			// The rows are filled only when at least three items come back; with fewer, all three
			// rows keep their layout text and the expiry stays "NA".
			if (items.size() > 2) {
				Purchase item1 = items.get(0);
				this.titleView1.setText(item1.getName());
				priceView1.setText(item1.getPrice());
				descriptionView1.setText(item1.getDescription());
				
				// An item whose date has passed overwrites expiryText, so when several have
				// passed, the last of the three wins.
				if (!item1.isUnexpired())
				  expiryText = item1.getExpiryDate();
		
				Purchase item2 = items.get(1);
				titleView2.setText(item2.getName());
				priceView2.setText(item2.getPrice());
				descriptionView2.setText(item2.getDescription());
				
				if (!item2.isUnexpired())
					expiryText = item2.getExpiryDate();

				Purchase item3 = items.get(2);
				titleView3.setText(item3.getName());
				priceView3.setText(item3.getPrice());
				descriptionView3.setText(item3.getDescription());
				
				if (!item3.isUnexpired())
					expiryText = item3.getExpiryDate();
				
				// Keeps the text before the first space, so a date followed by a time shows only
				// the date; "NA" is unchanged.
				expiryText = expiryText.split(" ")[0];
			}
		} catch (Exception e) {
			showToast(e.getMessage());
		}
		
		cancelButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		oneYearRadio.setOnClickListener(this);
		threeYearRadio.setOnClickListener(this);
		fiveYearRadio.setOnClickListener(this);
		
		appStatusView.setText(planType);
		expiryDateView.setText(expiryText);
	}

}
