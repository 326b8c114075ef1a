/*
 * Shows a PDF bundled as an asset and lets the user replace it with one picked from storage or
 * passed in by a VIEW intent, while banner, interstitial and rewarded ads run around the reading.
 * onCreate builds the UI, starts the asset load and requests the first interstitial; the viewer's
 * load callback (loadComplete, then printBookmarksTree) wires the picker button and checks the
 * launching intent, so both wait for the first document to finish loading. onStart and onStop own
 * a scheduler that periodically shows and replaces the interstitial held in mInterstitialAd. The
 * rewarded ad is requested once SDK initialization completes and again after each dismissal, and
 * earned rewards are added to the number shown in textView.
 */
package com.dorvotia.book.today.olo_baad_hyn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements the viewer's page-change and load listeners itself, so displayFromAsset can pass this
 * for both callbacks.
 */
public class Book extends Activity implements OnPageChangeListener, OnLoadCompleteListener {
    public static final String SAMPLE_FILE = "book.pdf";
    private static final String TAG = Book.class.getSimpleName();
    /**
     * Replaced by a new instance on every prepareAd call, so the scheduler always checks the most
     * recently requested interstitial.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Null whenever no rewarded ad is ready: set on load success, cleared on load failure and as
     * soon as the ad is shown, so each loaded ad can be shown at most once.
     */
    private RewardedAd mRewardedAd;
    /**
     * Shared by the subscribe popup, ShowPopup and other; each sets its own content view before
     * showing, so the last caller's layout is what appears.
     */
    Dialog myDialog;
    String pdfFileName;
    PDFView pdfView;
    /**
     * Time of the previous back press in milliseconds; it starts at 0, so the first press only
     * shows the toast.
     */
    private long backpressedTime;
    private Button btn;
    private ScheduledExecutorService scheduler;
    private Button selectpdf;
    private TextView textView;

    /**
     * Zero-based page index kept current by onPageChanged and used as the starting page of the
     * asset load.
     */
    Integer pageNumber = 0;
    /**
     * Request code that lets onActivityResult tell the picker result started in checkp apart from
     * other results.
     */
    private final int PICK_PDF = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book);
        this.myDialog = new Dialog(this);
        MobileAds.initialize(this, status -> {
        });
        this.btn = findViewById(R.id.id_button);
        this.textView = findViewById(R.id.id_textView);
        // The rewarded ad is first requested from this completion callback, so the request waits
        // until the SDK reports it is initialized.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Book.this.loadRewardedAd();
            }
        });
        this.btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Book.this.showRewardedAd();
            }
        });
        // Shown on every creation; both buttons get null listeners here and the positive one is
        // given its real listener right after show.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("أحلى ما عندنا واصل لعندك! \ud83e\udd29\ud83e\udd29").setMessage("نبذل جهدنا لإخراج محتوى عربي عالي الجودة، شيق، ومفيد، وبناءً عليه يسعدنا أن نقدم لك هذه المحتوي الذي يتضمن اجمل ماتم نشره على Sample Reads، إشترك معنا ليصل أحلى ماعندنا!").setPositiveButton("الاشتراك", null).setNegativeButton("الغاء", null).show();
        // Setting the positive button's listener after show() replaces the default
        // auto-dismiss, so the dialog closes only through the dismiss call below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // setContentView replaces the dialog's views, so the close listener has to be
                // bound again on the new txtclose view each time.
                Book.this.myDialog.setContentView(R.layout.grop);
                Book.this.myDialog.findViewById(R.id.txtclose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Book.this.myDialog.dismiss();
                    }
                });
                Book.this.myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Book.this.myDialog.show();
                // Closes the alert so only the popup stays on screen.
                dialog.dismiss();
            }
        });
        this.myDialog = new Dialog(this);
        MobileAds.initialize(this, status -> {
        });
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.pdfView = findViewById(R.id.pdfView);
        this.selectpdf = findViewById(R.id.selectpdf);
        // pdfView and selectpdf are looked up before the load starts because the asynchronous load
        // callback later uses both.
        displayFromAsset();
        // Gives mInterstitialAd a value before onStart runs, since the scheduled task calls
        // isLoaded on it without a null check.
        prepareAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps one scheduler per start; onStop sets it back to null so the next
        // onStart creates a new one.
        if (this.scheduler == null) {
            // Tries to show an interstitial every 130 seconds and reloads it afterwards
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
            this.scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    Log.i("hello", "world");
                    // The task runs on the executor thread, so showing and reloading the ad are
                    // posted to the UI thread.
                    Book.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (Book.this.mInterstitialAd.isLoaded()) {
                                Book.this.mInterstitialAd.show();
                            } else {
                                Log.d("TAG", " Interstitial not loaded");
                            }
                            // Runs in both branches, so every tick drops the current instance and
                            // starts a fresh request for the next tick.
                            Book.this.prepareAd();
                        }
                    });
                }
            }, 1, 130, TimeUnit.SECONDS);
        }
    }

    /**
     * Requests a rewarded ad for the unit id in the Rewarded string resource; the outcome arrives
     * asynchronously in the callback below.
     */
    private void loadRewardedAd() {
        RewardedAd.load(this, getString(R.string.Rewarded), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(Book.TAG, adError.getMessage());
                // Nothing here retries a failed load, so button clicks only log until a later load
                // succeeds.
                Book.this.mRewardedAd = null;
                Log.d(Book.TAG, "onAdFailedToLoad");
            }

            public void onAdLoaded(RewardedAd rewardedAd) {
                Book.this.mRewardedAd = rewardedAd;
                Log.d(Book.TAG, "Ad is Loaded");
                Book.this.mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdShowedFullScreenContent() {
                        Log.d(Book.TAG, "Ad was shown.");
                        Book.this.mRewardedAd = null;
                    }

                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(Book.TAG, "Ad failed to show.");
                    }

                    public void onAdDismissedFullScreenContent() {
                        Log.d(Book.TAG, "Ad was dismissed.");
                        // A new ad is requested only after dismissal; a failed show leaves the
                        // reference unchanged.
                        Book.this.loadRewardedAd();
                    }
                });
            }
        });
    }

    private void showRewardedAd() {
        if (this.mRewardedAd != null) {
            this.mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(Book.TAG, "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    // Parses the label's trimmed text as an integer and adds the reward, so "5"
                    // with an amount of 10 becomes "15"; the label must hold a plain integer or
                    // parseInt throws NumberFormatException.
                    Book.this.textView.setText(String.valueOf(Integer.parseInt(Book.this.textView.getText().toString().trim()) + rewardAmount));
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Creates a new interstitial for the unit id in the Interstitial string resource and starts
     * its asynchronous load; isLoaded turns true once it completes.
     */
    public void prepareAd() {
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getString(R.string.Interstitial));
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupts any running tick and drops pending ones; a shut-down executor cannot be
        // reused, hence the null reset.
        this.scheduler.shutdownNow();
        this.scheduler = null;
    }

    private void displayFromAsset() {
        this.pdfFileName = SAMPLE_FILE;
        // Builder options apply in call order, so later calls override earlier ones: annotation
        // rendering ends enabled and the scroll handle ends as a DefaultScrollHandle. This load
        // registers this for page changes and for load completion.
        this.pdfView.fromAsset(SAMPLE_FILE).defaultPage(this.pageNumber).enableSwipe(true).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).enableAnnotationRendering(false).password(null).scrollHandle(null).enableAntialiasing(true).spacing(0).swipeHorizontal(false).onPageChange(this).enableAnnotationRendering(true).onLoad(this).scrollHandle(new DefaultScrollHandle(this)).load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        this.pageNumber = page;
        // The page index is zero-based, so the first of 12 pages shows as "book.pdf 1 / 12".
        setTitle(String.format("%s %s / %s", this.pdfFileName, page + 1, pageCount));
    }

    @Override
    public void loadComplete(int nbPages) {
        // Starts the bookmark walk with a single dash as the depth marker.
        printBookmarksTree(this.pdfView.getTableOfContents(), "-");
    }

    /**
     * Logs bookmarks depth-first, adding one dash per level, so a top-level entry gets "-" and its
     * child "--". The statements after the loop run at the end of every call, nested ones
     * included, and an empty list still reaches them.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
        // Rebinding replaces any earlier listener, so repeated calls leave one click handler.
        this.selectpdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Book.this.checkp();
            }
        });
        // loadPDF registers no load listener, so opening the intent's file does not re-enter
        // loadComplete.
        onIntentView();
    }

    private void checkp() {
        // The picker opens only when READ_EXTERNAL_STORAGE is granted.
        Dexter.withContext(this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            public void onPermissionGranted(PermissionGrantedResponse response) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                Book.this.startActivityForResult(intent, PICK_PDF);
            }

            // A denial does nothing, so the picker simply does not appear.
            public void onPermissionDenied(PermissionDeniedResponse response) {
            }

            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // When a rationale would be shown, the request is cancelled instead, so no picker
                // opens.
                token.cancelPermissionRequest();
            }
        }).check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and null data leave the current document in
        // place.
        if (requestCode == PICK_PDF && resultCode == RESULT_OK && data != null) {
            loadPDF(data.getData());
        }
    }

    private void loadPDF(Uri uri) {
        // Opens at the first page with 10 spacing and no page-change listener, so the title and
        // pageNumber keep the asset's values.
        this.pdfView.fromUri(uri).defaultPage(0).enableAnnotationRendering(true).scrollHandle(new DefaultScrollHandle(this)).spacing(10).load();
    }

    private void onIntentView() {
        Intent intent = getIntent();
        // getType returns null for an intent without a MIME type, which the null check below
        // covers before startsWith.
        String type = intent.getType();
        // A VIEW intent carries its file in getData, and any type beginning with application/pdf
        // qualifies.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && type != null && type.startsWith("application/pdf")) {
            loadPDF(intent.getData());
        }
    }

    public void Electronic_library(View view) {
        startActivity(new Intent(this, Electronic_library.class));
    }

    /**
     * Opens the store listing built from this app's own package name.
     */
    public void Rate_the_app(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Like the handlers after it, builds an ACTION_VIEW intent for a fixed address; startActivity
     * throws ActivityNotFoundException if no installed app can handle it.
     */
    public void book_today(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Reads"));
        startActivity(intent);
    }

    public void facebook(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/example.user"));
        startActivity(intent);
    }

    public void facebookg(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://bit.ly/samplereads"));
        startActivity(intent);
    }

    public void me(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://m.me/example.user"));
        startActivity(intent);
    }

    public void we(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://wa.me/0000000000000"));
        startActivity(intent);
    }

    public void te(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://t.me/sample_reads"));
        startActivity(intent);
    }

    public void Share(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared text joins a fixed sentence, the app_name and text strings, and the store
        // link for this package.
        share.putExtra(Intent.EXTRA_TEXT, " في كل كتاب قصه وفي كل قصه حياه جديدة هيا نجرب معا حياه جديده في \n" + getString(R.string.app_name) + "  ل" + getString(R.string.text) + "\n" + "http://play.google.com/store/apps/details?id=" + getPackageName());
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The chooser lets the user pick the target app and uses the app name as its title.
        startActivity(Intent.createChooser(share, getString(R.string.app_name)));
    }

    public void ShowPopup(View v) {
        this.myDialog.setContentView(R.layout.ali);
        this.myDialog.findViewById(R.id.txtclose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Book.this.myDialog.dismiss();
            }
        });
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        this.myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.myDialog.show();
    }

    public void other(View v) {
        // Same flow as ShowPopup, with the booktoday layout in the shared dialog.
        this.myDialog.setContentView(R.layout.booktoday);
        this.myDialog.findViewById(R.id.txtclose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Book.this.myDialog.dismiss();
            }
        });
        this.myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.myDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits: presses at 10000 and 11500 give 12000 > 11500, so
        // the activity finishes.
        if (this.backpressedTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
        }
        // Updated on every press, including the one that exits.
        this.backpressedTime = System.currentTimeMillis();
    }
}
