/*
 * Robolectric tests for MainActivity's consent dialog: launching loads the web app and shows a
 * dialog that back cannot dismiss, agreeing is kept so later launches skip it, disagreeing
 * finishes the activity and asks again, and its two links open the terms pages. The helpers all
 * act on whichever dialog ShadowDialog saw last, so each launch replaces what dialog() and tap()
 * reach.
 */
package cn.dalsatia.shipper;

import static android.content.DialogInterface.*;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Registers a WebView package with a version before setup, giving the activity a current
     * WebView package to query.
     */
    static MainActivity launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.android.webview";
        webView.versionName = "120.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper runs posted work, such as dismissal or finishing, before the caller
     * asserts.
     */
    static void tap(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchLoadsTheWebAppAndAsksUntilAnswered() {
        assertEquals("https://localhost", shadowOf(launch().getBridge().getWebView()).getLastLoadedUrl());
        // The dialog is still showing after back, so it cannot be cancelled that way.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void agreeIsRemembered() {
        launch();
        tap(BUTTON_POSITIVE);
        launch();
        // A count of 1 means the second launch showed no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void disagreeExitsAndAsksAgain() {
        MainActivity activity = launch();
        tap(BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        launch();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void linksOpenTheTerms() {
        MainActivity activity = launch();
        // The message TextView is the first child of the dialog's custom view container.
        TextView content = (TextView) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        Spannable text = (Spannable) content.getText();
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        String[] pages = {"agreement", "privacy"};
        for (int i = 0; i < 2; i++) {
            // Selecting a span's range and pressing Enter clicks that span, which must start an
            // activity for its URL.
            Selection.setSelection(text, text.getSpanStart(links[i]), text.getSpanEnd(links[i]));
            content.onKeyDown(KEYCODE_ENTER, new KeyEvent(0, KEYCODE_ENTER));
            assertEquals("https://shipper-portal.example/" + pages[i],
                shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
