/*
 * Exercises the comment list of TradeDetailActivity: paging comments in, sending and replying from
 * the edit box, and the comment screen's life across a saved-state restore and a late failed load.
 * Accounts and trades come from TradeDetailTest's helpers, whose counter sNext suffixes each new
 * account's name. waitForRows counts only the adapter wrapped inside the list's
 * HeaderViewListAdapter, so header and footer rows are left out.
 */
package com.valvovo.android;

import static com.valvovo.android.TradeDetailTest.sNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.TradeCommentRequest;
import com.valvovo.android.pojo.CommentInfo;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The comments of a trade, opened from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TradeCommentTest {
    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * The comment screen counts as loaded once comment_edit exists and the wrapped adapter holds
     * exactly n comments.
     */
    private static void waitForRows(final Activity a, final int n) throws Exception {
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) a.findViewById(R.id.list);
                return a.findViewById(R.id.comment_edit) != null && list.getAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
            }
        });
    }

    @Test
    public void pagesSendsAndRepliesButSendsNoEmptyComment() throws Exception {
        TradeDetailTest.user("Own");
        String tid = TradeDetailTest.publish(null, "Talk", 2, 10);
        TradeDetailTest.user("Lens");
        // Captured right after user("Lens"), because the next user() call increments sNext.
        String lens = "Lens" + sNext;
        // 21 comments are one more than the 20 of a first page, so the 21st arrives only through
        // the footer.
        for (int i = 1; i <= 21; i++) {
            new TradeCommentRequest(tid, "Note " + i).executeSync();
        }
        TradeDetailTest.user("Third");
        TradeDetailActivity a = TradeDetailTest.open(tid);
        assertEquals("(21)", TradeDetailTest.text(a, R.id.text_count_note));
        a.findViewById(R.id.btn_note).performClick();
        waitForRows(a, 20);
        ListView list = (ListView) a.findViewById(R.id.list);
        ((View) list.findViewById(R.id.footer_text).getParent()).performClick();
        waitForRows(a, 21);

        a.findViewById(R.id.btn_send).performClick();
        assertEquals("refused before any request", a.getString(R.string.error_comment_empty),
                ShadowToast.getTextOfLatestToast());
        EditText edit = (EditText) a.findViewById(R.id.comment_edit);
        edit.setText("First word");
        a.findViewById(R.id.btn_send).performClick();
        waitForRows(a, 22);
        assertEquals("Comment sent", ShadowToast.getTextOfLatestToast());

        // The row at position 0 is expected to target Lens's comment. The next send then becomes a
        // reply to Lens, which the hint shows and the reply's fields confirm.
        list.performItemClick(null, 0, 0);
        assertEquals(a.getString(R.string.reply_sb, lens), edit.getHint().toString());
        edit.setText("Thanks");
        a.findViewById(R.id.btn_send).performClick();
        waitForRows(a, 23);
        CommentInfo reply = (CommentInfo) list.getAdapter().getItem(22);
        assertEquals("Thanks", reply.content);
        assertTrue(reply.isReply);
        assertEquals(lens, reply.replyName);
    }

    @Test
    public void openedAtTheCommentsTheyComeBackOnceAndALateFailedLoadFindsTheScreenGone() throws Exception {
        TradeDetailTest.user("Own");
        String tid = TradeDetailTest.publish(null, "Talk", 2, 10);
        new TradeCommentRequest(tid, "Where?").executeSync();
        // A count extra of 0 alongside the tid is expected to open the detail screen straight on
        // its comments.
        Intent at = new Intent().putExtra("tid", tid).putExtra("count", 0);
        TradeDetailActivity a = Robolectric.buildActivity(TradeDetailActivity.class, at).setup().get();
        waitForRows(a, 1);
        // After a restore the comments load again and the back stack still holds one entry, so the
        // comment screen was not pushed a second time.
        TradeDetailActivity again = Ui.restore(a);
        waitForRows(again, 1);
        assertEquals("made anew from its saved state, one comment screen over the detail", 1,
                again.getSupportFragmentManager().getBackStackEntryCount());

        // The screen is built and destroyed inside a block synchronized on Backend.server(), which
        // puts the destroy ahead of any load answer that needs that lock. The toast and settle
        // then show that a late failure still toasts after the screen is gone.
        at.putExtra("tid", "gone");
        synchronized (Backend.server()) {
            Ui.destroy(Robolectric.buildActivity(TradeDetailActivity.class, at).setup().get());
        }
        Ui.toast("No such trade");
        Ui.settle();
    }
}
