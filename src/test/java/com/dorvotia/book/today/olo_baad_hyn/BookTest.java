/*
 * Drives the Book activity under Robolectric to check what a user meets: the bundled three-page
 * PDF with its logged outline and title, the dialogs, the reward counter, the interstitial timer,
 * picking or receiving a PDF, the link, rate and share intents, and leaving by a double back
 * press. Each test builds the activity through start(), which also drains the main looper. It then
 * clicks views found by their text and reads results through Robolectric's shadows, the viewer's
 * page count, the window title and logs under fixed tags. Every test must assign controller,
 * because the teardown pauses and stops it.
 */
package com.dorvotia.book.today.olo_baad_hyn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * The permission checked before picking; granting it through the shadow application skips
     * Dexter's request, and leaving it ungranted sends the tap through Dexter.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private ActivityController<Book> controller;
    private Book book;

    @Before
    public void setUp() throws Exception {
        // Dexter keeps a static instance, and clearing it by reflection gives each test a fresh
        // one, so a request left pending by an earlier test in this JVM does not carry over.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // AsyncTask work then runs at once on the thread that submits it, so whatever the activity
        // or the viewer hands to AsyncTask has finished before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopScheduler() {
        // This also runs for tests that never call start(), so each one must set controller;
        // stopping ends the started state before the next test builds a new activity.
        controller.pause().stop();
    }

    private Book start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // what those steps posted, such as the load completions the ad stubs post.
        controller = Robolectric.buildActivity(Book.class, intent).setup();
        idle();
        return book = controller.get();
    }

    private Book start() {
        // A launcher intent carries no data, so only the bundled book is loaded.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void idle() {
        // With the main looper paused, posted work runs only here, and only tasks due at the
        // current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // For TextViews, matching is a case-insensitive substring test, so a label that also
        // occurs inside a longer label in the same root matches twice and fails the count check
        // below.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The label is the failure message, so a miss names the text that matched zero or several
        // views.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    private void tap(String text) {
        tap(book.getWindow().getDecorView(), text);
    }

    private int pageCount() {
        return ((PDFView) book.findViewById(R.id.pdfView)).getPageCount();
    }

    private static Uri pdf(int pages) throws Exception {
        File file = File.createTempFile("sent", ".pdf");
        try (PDDocument document = new PDDocument()) {
            // The pages are blank: pdf(2) gives a two-page file, which a page count tells apart
            // from the three-page bundled book.
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(file);
        }
        return Uri.fromFile(file);
    }

    private String nextViewedAddress() {
        // Consumes one started intent; if none was started this returns null and the next line
        // throws.
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startShowsBundledBookWithOutlineDialogAndBanner() {
        start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(logged("Ads").contains("Banner ad requested"));
        assertEquals(3, pageCount());
        // The title is the file name, then the current page counted from 1 and the page count:
        // index 0 of 3 shows as 1 / 3.
        assertEquals("book.pdf 1 / 3", book.getTitle().toString());
        List<String> outline = logged("Book");
        // Keeps only outline lines: one dash per depth and a zero-based page, so Section 1.1 sits
        // under Chapter 1 and points at the second page.
        outline.removeIf(message -> !message.startsWith("-"));
        assertEquals(List.of("- Chapter 1, p 0", "-- Section 1.1, p 1", "- Chapter 2, p 2"), outline);
    }

    @Test
    public void subscribeOpensGroupDialogThatCloses() {
        start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog group = ShadowDialog.getLatestDialog();
        // The positive button hides the alert itself, and getLatestDialog now returns the group
        // dialog it opened.
        assertFalse(alert.isShowing());
        assertTrue(group.isShowing());
        group.findViewById(R.id.txtclose).performClick();
        assertFalse(group.isShowing());
    }

    @Test
    public void cancelClosesSubscriptionDialog() {
        start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog's button handling posts the dismissal to the main looper, so it only takes
        // effect after idle().
        idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void rewardIsAddedOnlyWhenAnAdIsLoaded() {
        start();
        TextView shown = book.findViewById(R.id.id_textView);
        View button = book.findViewById(R.id.id_button);
        // The idle() in start() delivered the stubbed load, so this click shows the ad and its
        // fixed reward of 10 is added.
        button.performClick();
        assertEquals("10", shown.getText().toString());
        button.performClick();
        // No new ad is loaded until the looper runs again, so the second click adds nothing.
        assertEquals("10", shown.getText().toString());
        idle();
        button.performClick();
        // After idle() another ad is loaded: 10 + 10 = 20.
        assertEquals("20", shown.getText().toString());
    }

    @Test
    public void interstitialShowsOnFirstTickOnlyWhileStarted() throws Exception {
        // Started and stopped at once, so the real-time wait below passes entirely while the
        // activity is stopped.
        controller = Robolectric.buildActivity(Book.class).create().start().stop();
        Thread.sleep(1500);
        idle();
        // Nothing under the hello tag means no tick took effect while stopped.
        assertTrue(logged("hello").isEmpty());
        controller.start();
        // Polls up to 30 times at 100 ms, about three seconds of real time, idling each round so
        // posted work runs; the assertion below then fails if nothing was shown.
        for (int i = 0; i < 30 && logged("Ads").stream().noneMatch(m -> m.startsWith("Interstitial shown")); i++) {
            Thread.sleep(100);
            idle();
        }
        // The message carries the ad unit id Book set, so this also checks which unit was shown.
        assertTrue(logged("Ads").contains("Interstitial shown: interstitial-ad-unit"));
    }

    @Test
    public void pageChangeUpdatesTitle() {
        start();
        ((PDFView) book.findViewById(R.id.pdfView)).jumpTo(2);
        idle();
        assertEquals("book.pdf 3 / 3", book.getTitle().toString());
    }

    @Test
    public void pickedPdfLoadsOncePermissionGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start();
        book.findViewById(R.id.selectpdf).performClick();
        Intent pick = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        // Answers the picker intent with a two-page file; two pages afterwards means it replaced
        // the bundled book.
        shadowOf(book).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pdf(2)));
        idle();
        assertEquals(2, pageCount());
    }

    @Test
    public void cancelledEmptyOrForeignResultsKeepTheBook() throws Exception {
        start();
        // Each call misses one condition: a cancelled result, an OK result with no data, an OK
        // result under another request code; the three bundled pages stay.
        book.onActivityResult(100, Activity.RESULT_CANCELED, new Intent().setData(pdf(2)));
        book.onActivityResult(100, Activity.RESULT_OK, null);
        book.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(pdf(2)));
        idle();
        assertEquals(3, pageCount());
    }

    private DexterActivity askForStorage() {
        book.findViewById(R.id.selectpdf).performClick();
        Intent request = shadowOf(book).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        // Nothing launches a started activity by itself under Robolectric, so Dexter's activity is
        // built from the intent to let it run its request.
        return Robolectric.buildActivity(DexterActivity.class, request).setup().get();
    }

    private void assertNoPicker() {
        // Drains every started intent, so later reads see only activities started afterwards.
        for (Intent started; (started = shadowOf(book).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_GET_CONTENT.equals(started.getAction()));
        }
    }

    @Test
    public void deniedPermissionOrRationaleOpensNoPicker() {
        start();
        DexterActivity dexter = askForStorage();
        dexter.onRequestPermissionsResult(42, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNoPicker();

        // With a rationale due, Dexter's activity must finish without asking, and again no picker
        // may start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        dexter = askForStorage();
        assertTrue(dexter.isFinishing());
        assertNoPicker();
    }

    @Test
    public void viewIntentLoadsSentPdfAfterTheBook() throws Exception {
        // Two pages show that the sent file, not the bundled book, ends up displayed.
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf(2), "application/pdf"));
        assertEquals(2, pageCount());
    }

    @Test
    public void viewIntentOfAnotherTypeIsIgnored() throws Exception {
        // The same file under a non-PDF type leaves the bundled book.
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf(2), "text/plain"));
        assertEquals(3, pageCount());
    }

    @Test
    public void libraryButtonOpensElectronicLibrary() {
        start();
        tap("المكتبة");
        Intent intent = shadowOf(book).getNextStartedActivity();
        assertEquals(Electronic_library.class.getName(), intent.getComponent().getClassName());
        // The check is that the library window has exactly one view with this label and that
        // clicking it does not throw.
        Activity library = Robolectric.buildActivity(Electronic_library.class, intent).setup().get();
        tap(library.getWindow().getDecorView(), "المكتبة الإلكترونية");
    }

    @Test
    public void rateOpensStorePage() {
        start();
        tap("تقييم");
        assertEquals("http://play.google.com/store/apps/details?id=com.dorvotia.book.today.olo_baad_hyn", nextViewedAddress());
    }

    @Test
    public void linksOpenTheirAddresses() {
        start();
        tap("من نحن");
        // Searching only the dialog's window keeps labels in Book's own layout out of the count.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "فيسبوك");
        assertEquals("https://www.facebook.com/example.user", nextViewedAddress());
        tap("كتب أخرى");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "كتب الناشر");
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Reads", nextViewedAddress());
        // Reaches the group dialog the same way subscribeOpensGroupDialogThatCloses does, through
        // the positive button of the latest AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View group = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String[][] links = {{"مجموعة فيسبوك", "https://bit.ly/samplereads"}, {"ماسنجر", "https://m.me/example.user"},
                {"واتساب", "http://wa.me/0000000000000"}, {"تيليجرام", "https://t.me/sample_reads"}};
        // Each label is tapped and its intent read straight away, so only one intent is queued at
        // a time.
        for (String[] link : links) {
            tap(group, link[0]);
            assertEquals(link[1], nextViewedAddress());
        }
    }

    @Test
    public void shareOffersBookTitleAuthorAndStoreAddress() {
        start();
        tap("مشاركة");
        Intent chooser = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(book.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent itself as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must contain the app name, two spaces, the letter ل and the text string, in
        // that order.
        assertTrue(text, text.contains(book.getString(R.string.app_name) + "  ل" + book.getString(R.string.text)));
        assertTrue(text, text.endsWith("http://play.google.com/store/apps/details?id=com.dorvotia.book.today.olo_baad_hyn"));
    }

    @Test
    public void popupsOpenAndClose() {
        start();
        for (String button : new String[]{"من نحن", "كتب أخرى"}) {
            tap(button);
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            popup.findViewById(R.id.txtclose).performClick();
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void secondBackPressWithinTwoSecondsLeaves() {
        start();
        book.onBackPressed();
        // The first press only shows the exit toast.
        assertEquals(book.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());
        book.onBackPressed();
        assertTrue(book.isFinishing());
    }

    @Test
    public void backPressAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        start();
        book.onBackPressed();
        // A real-time wait just past two seconds, so the second press warns again: two toasts, no
        // exit.
        Thread.sleep(2100);
        book.onBackPressed();
        assertFalse(book.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
