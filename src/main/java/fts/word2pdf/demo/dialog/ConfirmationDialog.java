/*
 * Shows a yes/no prompt that names a file. On yes it deletes that file and reports the pending ID
 * to the listener, and either button closes the dialog. The constructor splits one "id;path"
 * string into the ID passed back and the File that is shown and deleted. onCreate fills the layout
 * and attaches an ad, then wires both buttons to onClick.
 */
package fts.word2pdf.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import fts.word2pdf.demo.R;
import fts.word2pdf.demo.ads.AdLoader;
import fts.word2pdf.demo.listener.OnConfirmListener;

import java.io.File;

public class ConfirmationDialog extends Dialog implements View.OnClickListener {
	public Context context;
	public Button yesButton, noButton;
	private String pendingId;
	private File file;
	private OnConfirmListener callback;
	public ConfirmationDialog(Context context, String path, OnConfirmListener onConfirmListener) {
		super(context);
		this.context = context;
		// The string must contain a ';', because with none the [1] index below throws; any text
		// after a second ';' is dropped, so "7;/a/b.doc" gives ID "7" and file "/a/b.doc".
		this.pendingId= path.split(";")[0];
		this.callback = onConfirmListener;
		this.file = new File(path.split(";")[1]);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmationDialog_yes:
			// The listener is told even when the file was already gone or delete returned false.
			if (file.exists()) file.delete();
			callback.onConfirm(pendingId);
			dismiss();
			break;
		case R.id.confirmationDialog_no: dismiss(); break;
		default: break;
		}
		// Closes the dialog for any click, including views that fall to the default case.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirmation_dialog);
		AdLoader adloader = new AdLoader(context);
		adloader.attach(getWindow().getDecorView().getRootView());
		TextView msg = findViewById(R.id.confirmationDialog_fileName);
		msg.setText(this.file.getName());
		yesButton = findViewById(R.id.confirmationDialog_yes);
		noButton = findViewById(R.id.confirmationDialog_no);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}
}
