/*
 * Shows the Word documents found on storage, one row per Receipt, and handles the row buttons;
 * rows with a negative id become native ad rows instead. Tapping a row's main area toggles its
 * option bar, and the static openOptions field closes the previously opened bar so only one row
 * shows its options. Convert checks connectivity and refuses a document whose status in
 * AppConfig.conversionStatuses is IN_PROGRESS. It then applies a demo gate built from purchases, a
 * marker file and ConversionPermission, starts a ConvertTask and switches to the second tab.
 * Delete hands the path to a ConfirmationDialog, and Open sends the file to a viewer.
 */
package fts.word2pdf.demo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.c_2;

import fts.word2pdf.demo.R;
import fts.word2pdf.demo.common.ConversionStatus;
import fts.word2pdf.demo.db.InAppItemDao;
import fts.word2pdf.demo.dialog.ConfirmationDialog;
import fts.word2pdf.demo.dialog.DemoDialog;
import fts.word2pdf.demo.fragment.DocListFragment;
import fts.word2pdf.demo.model.Receipt;
import fts.word2pdf.demo.tasks.ConvertTask;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConversionPermission;
import fts.word2pdf.demo.util.ConvertUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DocAdapter extends BaseAdapter {
    /**
     * Static, so the list is shared by every DocAdapter; each constructor replaces it with a copy
     * of the given set, and that set's iteration order fixes the row order.
     */
    private static List<Receipt> docs;
    /**
     * The option bar most recently made visible, shared across all DocAdapter instances.
     */
    private static LinearLayout openOptions;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Static icon, reloaded by each constructor and reused for every document row.
     */
    private static Drawable docIcon;

    /**
     * Attached to each row's main container, so the view received is that container and the option
     * bar is searched for inside it. It hides the last opened bar when a different one is tapped,
     * then toggles this one between VISIBLE and GONE; INVISIBLE counts as closed.
     */
    View.OnClickListener optionsToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LinearLayout optionsContainer = view.findViewById(R.id.option_container);

            if (openOptions != null && optionsContainer != openOptions) {
                openOptions.setVisibility(View.GONE);
            }

            if (optionsContainer.getVisibility() == View.INVISIBLE || optionsContainer.getVisibility() == View.GONE) {
                optionsContainer.setVisibility(View.VISIBLE);
                openOptions = optionsContainer;
            } else {
                optionsContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on the Convert button, whose tags carry the row's Receipt and option bar as set in
     * getView.
     */
    View.OnClickListener convertListener = new View.OnClickListener() {

        public void onClick(View view) {
            if( ! ConvertUtils.isOnline(context)) {
                Snackbar.make(view, "Your internet connection is not working, turn it on and try again!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            } else {
                Receipt info = (Receipt) view.getTag(R.id.docTag);
                LinearLayout optionsContainer = (LinearLayout) view.getTag(R.id.optionContainerTag);
                // The option bar closes before any other check, so it stays closed even when the
                // demo dialog appears.
                optionsContainer.setVisibility(View.GONE);
                String key = info.getPath();
                // Statuses are keyed by document path. A missing status, or any status other than
                // IN_PROGRESS (compared ignoring case), allows a new conversion, so a completed or
                // failed document can be converted again.
                String status = AppConfig.conversionStatuses.get(key);
                if ((status == null) || (!ConversionStatus.IN_PROGRESS.toString().equalsIgnoreCase(status))) {
                    // without purchases, a conversion needs the demo permission
                    try {
                        boolean hasPurchases = InAppItemDao.getInstance(context).hasPurchases();
                        // The marker file sits at the root of external storage; if it is absent
                        // and there are no purchases, this counts as the first run.
                        File memFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mem.sys");
                        // first run: record the start time and let this conversion through
                        if ( ! memFile.exists() && ! hasPurchases) {
                            // Records the current epoch milliseconds as decimal text and lets this
                            // one conversion through.
                            writeTimestamp(memFile, (new Date()).getTime());
                            hasPurchases = true;
                        }

                        // Blocks only when there are no purchases and ConversionPermission has not
                        // allowed a conversion; the demo dialog is shown and no task starts.
                        if((hasPurchases == false) && (ConversionPermission.isConversionAllowed() == false)) {
                            DemoDialog demoDialog = new DemoDialog(context);
                            demoDialog.show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // executeParallel lets several conversions run at once instead of queueing on
                    // the serial executor.
                    ConvertTask convertTask = new ConvertTask(context, info);
                    AsyncTaskCompat.executeParallel(convertTask, new String[0]);
                    // The context must be an Activity for this cast; tab 1 is the conversion
                    // status page in SectionsPagerAdapter, so progress becomes visible right away.
                    Activity activity = (Activity) context;
                    TabLayout tabLayout = activity.findViewById(R.id.tabs);
                    tabLayout.getTabAt(1).select();
                } else {
                        Snackbar.make(view, "Conversion for this doc is already in progress", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                }
            }
        }

    };

    View.OnClickListener deleteListener = new View.OnClickListener() {

        public void onClick(View view) {
            try {
                Receipt receipt = (Receipt) view.getTag(R.id.docTag);
                // The dialog receives the document path twice, joined by ';', along with a new
                // DocListFragment.
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                        context, receipt.getPath() + ";" + receipt.getPath(), DocListFragment.newInstance());
                confirmationDialog.show();
            } catch (Exception ex) {
                // Prefixing an empty string keeps a null message from failing; the Snackbar then
                // shows the text null.
                Snackbar.make(view, "" + ex.getMessage(), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        }
    };
    View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Receipt info;
            try {
                info = (Receipt) view.getTag(R.id.docTag);
                File file = new File(info.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Every document row is offered to viewers under the application/msword type;
                // NO_HISTORY keeps the viewer off the back stack.
                intent.setDataAndType(Uri.fromFile(file), "application/msword");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar.make(view, "" + ex.getMessage(), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        }
    };

    /**
     * Replaces the shared static list and icon, so creating a new adapter also changes what any
     * older DocAdapter shows.
     */
    public DocAdapter(Context context, Set<Receipt> infoSet) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        docIcon = this.context.getResources().getDrawable(R.drawable.doc_32);
        docs = new ArrayList<>(infoSet);
    }

    /**
     * Writes the timestamp as decimal text and replaces any previous contents; any exception is
     * ignored, so the caller cannot tell whether the marker was written.
     */
    private static void writeTimestamp(File file, Long timestamp) {
        try {
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write("" + timestamp);
            bufferedWriter.close();
            fileWriter.close();
        } catch (Exception ex) {
        }
    }

    public int getCount() {
        return docs.size();
    }

    public Object getItem(int i) {
        return null;
    }

    /**
     * The position doubles as the id, so an id stays tied to a document only while the list is
     * unchanged.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, so no tags, listeners or
     * visibility carry over from another row. Even positions such as 0 and 2 get the even
     * background, and odd positions get the odd one.
     */
    public View getView(int pos, View convertView, ViewGroup parent) {
        convertView = this.inflater.inflate(R.layout.tab1_list1_row1_new, null);
        if (pos % 2 == 0) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.even_row_background));
        } else {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.odd_row_background));
        }

        Receipt info = docs.get(pos);

        // negative ids mark ad placeholder rows
        if (info.getId() < 0) {
            // The ad layout replaces the row inflated above, so the alternating background does
            // not apply to ad rows.
            convertView = this.inflater.inflate(R.layout.native_ad_01, null);
            NativeExpressAdView nativeAdView = convertView.findViewById(R.id.adView);
            c_2 adRequest = new c_2.a().a();
            nativeAdView.a(adRequest);

        } else {
            convertView.setTag(info.getPath());

            ImageView imageView = convertView.findViewById(R.id.file_icon);
            imageView.setImageDrawable(docIcon);

            LinearLayout mainContainer = convertView.findViewById(R.id.main_container);
            mainContainer.setOnClickListener(optionsToggleListener);

            ((TextView) convertView.findViewById(R.id.tab1_list1_row1_linear1_text1)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.tab1_list1_row1_linear1_text2)).setText(info.getModified());
            ((TextView) convertView.findViewById(R.id.tab1_list1_row1_linear2_text1)).setText(info.getSize());

            TextView convertButton = convertView.findViewById(R.id.tab1_list1_row1_convert);
            // Each button carries the Receipt under docTag; Convert also carries its row's option
            // bar so the listener can close it.
            convertButton.setTag(R.id.docTag, info);
            convertButton.setTag(R.id.optionContainerTag, convertView.findViewById(R.id.option_container));
            convertButton.setOnClickListener(convertListener);

            TextView deleteButton = convertView.findViewById(R.id.tab1_list1_row1_delete);
            deleteButton.setTag(R.id.docTag, info);
            deleteButton.setOnClickListener(deleteListener);

            TextView openButton = convertView.findViewById(R.id.tab1_list1_row1_open);
            openButton.setTag(R.id.docTag, info);
            openButton.setOnClickListener(openListener);
        }

        return convertView;
    }
}
