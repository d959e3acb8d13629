/*
 * Shows conversion jobs, one row per ConversionJob, with either the output file's details or the
 * job's progress, plus Open, Share and Delete actions. The job list and the open option bar are
 * static, so every PdfAdapter instance shows and edits the same list. The constructor and setItems
 * refill that list in place rather than replacing it. Rows with a negative id become native ad
 * rows. Each action button carries its job under convertTag, and the listeners read it back to
 * reach the PDF at the job's output path.
 */
package fts.word2pdf.demo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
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
import fts.word2pdf.demo.dialog.ConfirmationDialog;
import fts.word2pdf.demo.fragment.ConversionStatusFragment;
import fts.word2pdf.demo.model.ConversionJob;
import fts.word2pdf.demo.util.ConvertUtils;
import fts.word2pdf.demo.util.RelativeTime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PdfAdapter extends BaseAdapter {
    /**
     * Once created, this list object is kept and only refilled, so rows follow the iteration order
     * of the most recent set.
     */
    private static List<ConversionJob> items;
    /**
     * The option bar most recently opened, shared across all PdfAdapter instances.
     */
    private static LinearLayout openOptions;
    private Context context;
    private LayoutInflater inflater;
    private static Drawable fileIcon;

    /**
     * Works like the document list's toggle: opening a bar hides the last opened one, and
     * INVISIBLE or GONE both count as closed.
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
     * Opens the PDF at the job's output path with NO_HISTORY; any exception, such as having no app
     * that handles the intent, is shown in a Snackbar.
     */
    View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConversionJob conversionJob;
            try {
                conversionJob = (ConversionJob) view.getTag(R.id.convertTag);
                File file = new File(conversionJob.getOutputPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar.make(view, "" + ex.getMessage(), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        }
    };

    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConversionJob conversionJob = (ConversionJob) view.getTag(R.id.convertTag);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(conversionJob.getOutputPath());
            if (file.exists()) {
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + conversionJob.getOutputPath()));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                context.startActivity(Intent.createChooser(shareIntent, "Share File"));
            }
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog receives the source and output paths joined by ';', together with a new
            // ConversionStatusFragment.
            ConversionJob conversionJob = (ConversionJob) view.getTag(R.id.convertTag);
            try {
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(
                        context, conversionJob.getSourcePath() + ";" + conversionJob.getOutputPath(), ConversionStatusFragment.newInstance());
                confirmationDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar.make(view, "" + ex.getMessage(), Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        }
    };

    /**
     * Keeps any existing static list, clearing and refilling it from jobs, so earlier adapters see
     * the new jobs too; the icon is reloaded each time.
     */
    public PdfAdapter(Context context, Set<ConversionJob> jobs) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        if (items == null) {
            items = new ArrayList<>(jobs);
        } else {
            items.clear();
            items.addAll(jobs);
        }

        fileIcon = this.context.getResources().getDrawable(R.drawable.pdf_32);
    }

    /**
     * Refreshes the rows in place; the ListView redraws only after notifyDataSetChanged is called
     * on this adapter.
     */
    public void setItems(Set<ConversionJob> jobs) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(jobs);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a fresh row on each call. A COMPLETE job shows how long ago the PDF changed, how
     * long the conversion took and the file size. An ERROR job shows only its status in red. A job
     * with both progress and total shows a percentage, and any other job is shown as ERROR.
     */
    public View getView(int pos, View convertView, ViewGroup parent) {
        convertView = this.inflater.inflate(R.layout.tab2_list1_row1_new, null);
        if (pos % 2 == 0) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.even_row_background));
        } else {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.odd_row_background));
        }

        ConversionJob job = items.get(pos);

        // negative ids mark ad placeholder rows
        if (job.getId() < 0) {
            // The ad layout replaces the row inflated above, dropping its alternating background.
            convertView = this.inflater.inflate(R.layout.native_ad_01, null);
            NativeExpressAdView nativeAdView = convertView.findViewById(R.id.adView);
            c_2 adRequest = new c_2.a().a();
            nativeAdView.a(adRequest);
        } else {
            ImageView imageView = convertView.findViewById(R.id.file_icon);
            imageView.setImageDrawable(fileIcon);


            LinearLayout rowContainer = convertView.findViewById(R.id.main_container);
            rowContainer.setOnClickListener(optionsToggleListener);
            convertView.setTag(job.getSourcePath());
            TextView firstRowOfColumn1 = convertView.findViewById(R.id.tab2_list1_row1_linear1_text1);
            firstRowOfColumn1.setText(job.getName());


            TextView secondRowOfColumn1 = convertView.findViewById(R.id.tab2_list1_row1_linear1_text2);
            TextView firstRowOfColumn2 = convertView.findViewById(R.id.tab2_list1_row1_linear2_text1);
            TextView secondRowOfColumn2 = convertView.findViewById(R.id.tab2_list1_row1_linear2_text2);

            if (job.getStatus() == ConversionStatus.COMPLETE) {
                File docFile = new File(job.getOutputPath());
                String fileDetails = "";
                // When the PDF is gone only the notice is shown; File.length() returns 0 for a
                // missing file, so the size column then shows a formatted zero.
                if (!docFile.exists()) {
                    fileDetails = "File has been deleted or moved";
                } else {
                    // Joins RelativeTime's age text and ConvertUtils' formatted duration as "age,
                    // took duration".
                    fileDetails = RelativeTime.timeAgo(docFile.lastModified()) + ", " + "took " + ConvertUtils.formatDuration(job.getTimeToConvert());
                }
                secondRowOfColumn1.setText(fileDetails);
                firstRowOfColumn2.setText(ConvertUtils.formatSize(docFile.length()));
                secondRowOfColumn2.setText(job.getStatus().toString());
                secondRowOfColumn2.setTextColor(context.getResources().getColor(R.color.conversion_success_msg_background));
                secondRowOfColumn2.setVisibility(View.VISIBLE);
                firstRowOfColumn2.setVisibility(View.VISIBLE);
            } else if (job.getStatus() == ConversionStatus.ERROR) {
                secondRowOfColumn2.setText(job.getStatus().toString());
                secondRowOfColumn2.setTextColor(context.getResources().getColor(R.color.error_text_medium_red));
                secondRowOfColumn2.setVisibility(View.VISIBLE);
                firstRowOfColumn2.setVisibility(View.GONE);
            } else if (job != null && job.getProgress() != null && job.getTotal() != null) {
                // Integer division after multiplying by 100 rounds down; for example, 37 of 120
                // gives 3700 / 120 = 30 %.
                Long progress = 100 * job.getProgress() / job.getTotal();
                firstRowOfColumn2.setText(progress + " %");
                secondRowOfColumn2.setVisibility(View.GONE);
                firstRowOfColumn2.setVisibility(View.VISIBLE);
                secondRowOfColumn1.setText("Conversion in progress!");
            } else {
                // A job that is neither COMPLETE nor ERROR and lacks its progress or total counts
                // is reported as an error.
                secondRowOfColumn2.setText(ConversionStatus.ERROR.toString());
                secondRowOfColumn2.setTextColor(context.getResources().getColor(R.color.error_text_medium_red));
                secondRowOfColumn2.setVisibility(View.VISIBLE);
                firstRowOfColumn2.setVisibility(View.GONE);
            }

            TextView openButton = convertView.findViewById(R.id.tab2_list1_row1_open);
            // Each button gets the job under convertTag, which is the tag all three listeners
            // read.
            openButton.setTag(R.id.convertTag, job);
            openButton.setOnClickListener(openListener);

            TextView shareButton = convertView.findViewById(R.id.tab2_list1_row1_share);
            shareButton.setTag(R.id.convertTag, job);
            shareButton.setOnClickListener(shareListener);

            TextView deleteButton = convertView.findViewById(R.id.tab2_list1_row1_delete);
            deleteButton.setTag(R.id.convertTag, job);
            deleteButton.setOnClickListener(deleteListener);
        }

        return convertView;
    }
}
