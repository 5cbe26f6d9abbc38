/*
 * Checks the terms gate and the legal links. On a first start the splash hands over to
 * AcknowledgeActivity. Accepting there is recorded through AcceptedTosStore, and every later start
 * goes straight to HandsetActivity. The link tests find the ClickableSpans in the legal text and
 * fire them. Each link starts a VIEW intent, or, when no activity can take that intent, opens a
 * dialog naming the page. The grid's info dialog and its title tap are covered too.
 */
package com.elbenia.crnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.elbenia.crnews.legal.AcceptedTosStore;
import com.elbenia.crnews.legal.LegalInfoDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LegalTest extends AppTestCase {

    @Test
    public void firstStartAsksForTheTermsOnce() throws Exception {
        Intent next = startApp();
        // No terms are accepted yet, so the splash hands over to the terms screen.
        assertEquals(AcknowledgeActivity.class.getName(), next.getComponent().getClassName());
        AcknowledgeActivity terms = start(AcknowledgeActivity.class, next);
        TextView legalText = terms.findViewById(R.id.legal_text);
        assertEquals(context.getString(R.string.legal_text), legalText.getText().toString());
        // Spans are taken in text order, so index 0 is the first link in the text.
        assertEquals("Terms of Service", linkText(legalText, 0));
        assertEquals("Privacy Policy", linkText(legalText, 1));

        terms.findViewById(R.id.acknowledge_button).performClick();
        // A store newly created from the context reads the acceptance back, which shows it was
        // saved.
        assertTrue(AcceptedTosStore.Companion.create(context).hasAcceptedAnyTos());
        assertEquals(HandsetActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());

        // A second start skips the terms screen.
        assertEquals(HandsetActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void legalLinksOpenTheirPageOrTellItsAddress() throws Exception {
        AcknowledgeActivity terms = start(AcknowledgeActivity.class, new Intent(context, AcknowledgeActivity.class));
        TextView legalText = terms.findViewById(R.id.legal_text);
        span(legalText, 0).onClick(legalText);
        Intent view = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.elbenia.com/terms"), view.getData());

        // no browser: a dialog names the page and its short address
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, nothing resolves the VIEW intent, so the second link falls
        // back to the dialog with the short address.
        span(legalText, 1).onClick(legalText);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("To read the Privacy Policy, visit elbenia.com/privacy",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void infoIconShowsVersionAndLinksUntilClosed() throws Exception {
        acceptTerms();
        HandsetActivity grid = start(HandsetActivity.class, startApp());
        grid.findViewById(R.id.icon_info).performClick();
        // Gives the main looper time to show the dialog opened by the tap.
        run(20);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof LegalInfoDialog);
        assertTrue(info.isShowing());
        assertEquals("Version 2.3.0 (19)", ((TextView) info.findViewById(R.id.text_version)).getText().toString());

        info.findViewById(R.id.text_privacy).performClick();
        // Each link starts a VIEW intent from the grid activity, and the dialog stays open until
        // its close button is pressed.
        assertEquals(Uri.parse("https://www.elbenia.com/privacy"), shadowOf(grid).getNextStartedActivity().getData());
        info.findViewById(R.id.text_tos).performClick();
        assertEquals(Uri.parse("https://www.elbenia.com/terms"), shadowOf(grid).getNextStartedActivity().getData());

        info.findViewById(R.id.button_close).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void titleTapScrollsTheGridToTop() throws Exception {
        acceptTerms();
        HandsetActivity grid = start(HandsetActivity.class, startApp());
        GridView list = grid.findViewById(R.id.news_list);
        list.setSelection(2);
        // setSelection only takes effect after layout, so the test waits until the first visible
        // position moves.
        runUntil(() -> list.getFirstVisiblePosition() > 0);
        grid.findViewById(R.id.crunchyroll_title).performClick();
        runUntil(() -> list.getFirstVisiblePosition() == 0);
    }

    private static ClickableSpan span(TextView view, int index) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise any order, so the spans are sorted by start offset; an index
        // then means position in the text.
        java.util.Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return spans[index];
    }

    private static String linkText(TextView view, int index) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan span = span(view, index);
        // A link's visible text is the stretch of text its span covers.
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
