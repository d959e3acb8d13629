/*
 * Sets up the main screen: a toolbar, a two-tab ViewPager fed by SectionsPagerAdapter, and a
 * floating button that opens the app's own store listing. onCreate publishes this instance through
 * the static activity field and SectionsPagerAdapter.context before the pager adapter is built, so
 * the fragments it creates can reach the activity. The storage scan and the startup and cleanup
 * threads each run only while their AppConfig flag is still false. A scan also waits for both
 * storage permissions, and onRequestPermissionsResult starts it once the request is granted. Ads
 * are set up last, and the pause, resume and destroy callbacks pass this activity to the ad object
 * whenever it exists.
 */
package fts.word2pdf.demo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d.a_2;
import com.google.android.gms.ads.d.c;
import com.google.android.gms.ads.i;

import fts.word2pdf.demo.adapter.SectionsPagerAdapter;
import fts.word2pdf.demo.common.MessageCallback;
import fts.word2pdf.demo.dialog.SuccessDialog;
import fts.word2pdf.demo.tasks.BillingTask;
import fts.word2pdf.demo.tasks.CleanupThread;
import fts.word2pdf.demo.tasks.ScanTask;
import fts.word2pdf.demo.tasks.StartupThread;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.ConversionPermission;
import fts.word2pdf.demo.util.ConvertUtils;

import java.io.File;

public class MainActivity extends AppCompatActivity implements MessageCallback {
    /**
     * Set in onCreate and read through getActivity(); it holds the most recently created instance.
     */
    private static Activity activity;
    /**
     * Shared with other code; showAd dismisses it, when it is non-null, just before calling
     * interstitialAd.a().
     */
    public static ProgressDialog progressDialog;
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Assigned in initAds; because it is static, the lifecycle methods check it for null before
     * passing this activity to it.
     */
    public static com.google.android.gms.ads.d.b interstitialAd;
    /**
     * Cleared by adListener's no-argument a() callback.
     */
    public static boolean interstitialShown = false;

    TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    /**
     * Attached to interstitialAd in initAds. Only two callbacks act: a() clears interstitialShown,
     * and a(a_2) calls ConversionPermission.allowConversion() and then shows a SuccessDialog; the
     * rest are empty.
     */
    c adListener = new c() {
        @Override
        public void a() {
            interstitialShown = false;
        }

        @Override
        public void b() {

        }

        @Override
        public void a(int errorCode) {

        }

        @Override
        public void c() {

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {

        }

        @Override
        public void a(a_2 ad) {
            // Granted before the dialog is shown; DocAdapter's convert listener checks
            // isConversionAllowed() whenever the user has no purchases.
            ConversionPermission.allowConversion();
            SuccessDialog successDialog = new SuccessDialog();
            successDialog.show();
        }
    };

    /**
     * Static access to the latest MainActivity; null until the first onCreate has run.
     */
    public static Activity getActivity() {
        return activity;
    }

    /**
     * MessageCallback implementation; here it reports failures to launch the startup and cleanup
     * threads as long toasts.
     */
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Calls i.a with the app id string, stores the object returned by i.a(this) in interstitialAd,
     * attaches adListener and then calls requestAd(). requestAd dereferences interstitialAd, so
     * this order has to be kept.
     */
    public void initAds() {
        i.a(this, "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = i.a(this);
        interstitialAd.a(adListener);
        requestAd();
    }

    /**
     * Calls interstitialAd.a with the unit id and a freshly built c_2, and only when
     * interstitialAd.b() returns false. It assumes initAds has already assigned interstitialAd.
     */
    public void requestAd() {
        if( ! interstitialAd.b()) {
            interstitialAd.a("ca-app-pub-0000000000000000/0000000000", new c_2.a().a());
        }
    }

    /**
     * When interstitialAd exists and b() returns true, dismisses any open progressDialog before
     * calling a(). Otherwise it falls back to requestAd().
     */
    public void showAd() {
        if(interstitialAd != null && interstitialAd.b()) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            interstitialAd.a();
        } else {
            requestAd();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK with AppConfig.requestCode is acted on, and it goes to BillingTask's
        // billing helper. Cancelled results and other request codes are ignored.
        switch(resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // result of the billing purchase flow
                    case AppConfig.requestCode:
                        BillingTask.getBillingHelper().handleActivityResult(requestCode, resultCode, intent);
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // without an action bar, which lets the Toolbar be installed as the support action bar.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both statics are set before the pager adapter is created, because
        // SectionsPagerAdapter.getItem hands SectionsPagerAdapter.context to every fragment it
        // builds.
        SectionsPagerAdapter.context = this;
        activity = this;
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                MainActivity.this.startActivity(intent);
            }
        });

        // mkdir creates only the last path element, so the parent of AppConfig.appDirectory must
        // already exist.
        File appHome = new File(AppConfig.appDirectory);
        if (!appHome.exists()) {
            appHome.mkdir();
        }

        // Skipped once AppConfig.storageScanned is true. If both read and write access are already
        // granted, the ScanTask starts now. Otherwise the request is made under
        // AppConfig.permissionRequestCode, and onRequestPermissionsResult starts the scan.
        if (!AppConfig.storageScanned) {
            int readPermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ((readPermissionStatus == PackageManager.PERMISSION_GRANTED) && (writePermissionStatus == PackageManager.PERMISSION_GRANTED)) {
                ScanTask scanTask = new ScanTask(this);
                scanTask.execute();
            } else {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permissions, AppConfig.permissionRequestCode);
            }
        }

        // ConvertUtils is initialized with this activity before the background threads below are
        // created.
        ConvertUtils.init(this);

        // The startup and cleanup threads each launch only while their AppConfig flag is false. If
        // creating or starting one throws, its message is shown as a toast and onCreate carries
        // on.
        if (!AppConfig.startupStarted) {
            try {
                StartupThread startupThread = new StartupThread(this);
                startupThread.start();
            } catch (Exception ex) {
                this.showToast(ex.getMessage());
            }
        }

        if (!AppConfig.cleanupStarted) {
            try {
                CleanupThread cleanupThread = new CleanupThread(this);
                cleanupThread.start();
            } catch (Exception ex) {
                this.showToast(ex.getMessage());
            }
        }

        // At this point SectionsPagerAdapter.context holds this activity, so ConversionPermission
        // receives the same context.
        ConversionPermission.setContext(SectionsPagerAdapter.context);
        // Ads are set up last, after the UI, the scan and the background threads.
        this.initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // interstitialAd is static and may outlive this activity, so each lifecycle hook passes
        // the current activity to it only when it exists.
        if (interstitialAd != null) {
            interstitialAd.c(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (interstitialAd != null) {
            interstitialAd.a(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked; given the order of the request above, that is the
        // write-storage result. An empty result array, as when the request is interrupted, skips
        // the scan.
        if (requestCode == AppConfig.permissionRequestCode
            && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            ScanTask scanTask = new ScanTask(this);
            scanTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd != null) {
            interstitialAd.b(this);
        }
        if (BillingTask.handler == null) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (BillingTask.handler == null) {
        }
    }
}
