/*
 * Drives the feedback flow end to end: from the home tab to the feedback screen, a post to the
 * server, then the contact screen that asks for a way to reach the user. Checks read the server's
 * stored record by the feedback_id the contact screen was started with. The tests therefore
 * confirm what the app sent, not only what it shows.
 */
package com.ralratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ralratix.android.ui.ContactActivit;
import com.ralratix.android.ui.TellmeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {

    /** 意见反馈 on the home tab, then 提交 with this text: the contact screen it opens. */
    static ContactActivit feedback(Activity main, String text) {
        HomeTest.home(main).findViewById(R.id.ll_tellme).performClick();
        TellmeActivity tellme = next(main, TellmeActivity.class);
        View submit = tellme.findViewById(R.id.bt_submit);
        // Submit starts unclickable and becomes clickable once the text field has text.
        assertFalse(submit.isClickable());
        ((EditText) tellme.findViewById(R.id.et_con)).setText(text);
        assertTrue(submit.isClickable());
        submit.performClick();
        // The feedback screen finishes once the post succeeds. Waiting for that makes its next
        // started activity available to next().
        waitFor(tellme::isFinishing);
        return next(tellme, ContactActivit.class);
    }

    @Test
    public void feedbackIsPostedAndOpensContact() {
        ContactActivit contact = feedback(startApp(), "照片恢复后顺序乱了");
        // The contact screen's feedback_id extra must name the record holding exactly the
        // submitted text.
        assertEquals("照片恢复后顺序乱了", server.feedbackContent(contact.getIntent().getStringExtra("feedback_id")));
    }

    @Test
    public void errorStatusKeepsTheFeedbackScreen() {
        Activity main = startApp();
        HomeTest.home(main).findViewById(R.id.ll_tellme).performClick();
        TellmeActivity tellme = next(main, TellmeActivity.class);
        ((EditText) tellme.findViewById(R.id.et_con)).setText("a");
        // With the add-feedback path answering 500, the screen must stay open. settle is used
        // because nothing visible changes that could be waited for.
        failing("/apph5/feedback/add-feedback", 500, () -> {
            tellme.findViewById(R.id.bt_submit).performClick();
            settle();
        });
        assertFalse(tellme.isFinishing());
    }

    @Test
    public void contactIsPostedButNotWhenEmpty() {
        ContactActivit contact = feedback(startApp(), "无法登录");
        String id = contact.getIntent().getStringExtra("feedback_id");
        contact.findViewById(R.id.rl_ok).performClick();
        EditText field = contact.findViewById(R.id.et_contact);
        assertEquals(View.VISIBLE, field.getVisibility());
        View submit = contact.findViewById(R.id.bt_submit);
        submit.performClick();
        // Waits 300 ms so that a submit with an empty contact would have had time to toast. No
        // toast shows it was not sent.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowToast.getTextOfLatestToast());
        field.setText("QQ 10001");
        submit.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("如有需要，我们会尽快联系您哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("QQ 10001", server.feedbackContact(id));
        // After a saved contact the screen stays open. Only declining or going back closes it.
        assertFalse(contact.isFinishing());
    }

    @Test
    public void declineOrBackClosesContact() {
        Activity main = startApp();
        ContactActivit contact = feedback(main, "a");
        // Declining hides the contact field, and submit then closes the screen without storing a
        // contact.
        contact.findViewById(R.id.rl_no).performClick();
        assertEquals(View.GONE, contact.findViewById(R.id.et_contact).getVisibility());
        contact.findViewById(R.id.bt_submit).performClick();
        assertTrue(contact.isFinishing());
        assertNull(server.feedbackContact(contact.getIntent().getStringExtra("feedback_id")));
        contact = feedback(main, "b");
        contact.findViewById(R.id.ll_back).performClick();
        assertTrue(contact.isFinishing());
    }
}
