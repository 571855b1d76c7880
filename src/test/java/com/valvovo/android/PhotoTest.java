/*
 * Tests the photo detail screen against one shared data set that data() builds through the app's
 * requests and keeps in static fields for every test of the class. Each test opens PhotoActivity
 * on a chosen photo with open(), waits until the list has an adapter, then drives the header
 * buttons, the comment list with its load-more footer, the like list, the save/share sheet and the
 * owner's pass and reject dialogs. Footer, row and loadAll build views straight from the adapter,
 * which lets rows be read and clicked without laying the list out. Some tests change that shared
 * data (photo 5 gains a like, photo 4 gains comments, photos 1 to 3 change status), so each test
 * uses a different photo.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvovo.android.network.CheckPhotoRequest;
import com.valvovo.android.network.CommentRequest;
import com.valvovo.android.network.DecorBuyRequest;
import com.valvovo.android.network.DecorListRequest;
import com.valvovo.android.network.DecorListResponse;
import com.valvovo.android.network.DecorSetRequest;
import com.valvovo.android.network.LikeRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PhotoDetailRequest;
import com.valvovo.android.network.PhotoDetailResponse;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.TradePhotosRequest;
import com.valvovo.android.network.TradePhotosResponse;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.pojo.LikeInfo;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.widgets.FramePhoto;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Photo detail: the photo with its comments, liking, commenting, the like list, save/share, audit, owner and trade. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Made once through the app's requests: a trade of sOwner with 21 photos of sLens (sPids, in upload
     * order), who bought and uses a photo and a portrait frame; photos 0 and 5 passed; photo 0 liked and
     * commented by 21 fans (the server pages by 20); photo 4 commented by sLens.
     */
    static String sOwner, sLens, sTid;
    /**
     * Pids of the 21 uploaded photos, index 0 being the first upload.
     */
    static List<String> sPids = new ArrayList<String>();

    /**
     * Synchronized and guarded by sTid, so the data is built once however many tests call it; sTid
     * is set only as the last step, so it means the whole build completed.
     */
    static synchronized void data() throws Exception {
        Backend.server();
        if (sTid != null) {
            return;
        }
        sOwner = Ui.newUser("13600000001", "SqOwner");
        sLens = Ui.newUser("13600000002", "SqLens");
        // Requests act as whichever uid ParamsCache holds, so each setUid below picks who
        // publishes, uploads, checks, likes or comments.
        ParamsCache.setUid(sOwner);
        new PublishRequest("Street at dusk", "25", "1", "3").executeSync();
        // The owner has only this trade, so the first trade listed is it.
        String tid = ((UserTradeResponse) new UserTradeRequest(sOwner).executeSync()).trades.get(0).tid;
        ParamsCache.setUid(sLens);
        for (int i = 0; i < 21; i++) {
            new UploadRequest(tid, Ui.jpeg()).executeSync();
        }
        for (PhotoInfo p : ((TradePhotosResponse) new TradePhotosRequest(tid).executeSync()).photos) {
            // Putting each pid at the front turns the server's list order around, which leaves
            // sPids in upload order.
            sPids.add(0, p.pid);
        }
        // For each decor type, sLens buys and then applies the first decor the server lists.
        for (DecorInfo.Type type : DecorInfo.Type.values()) {
            String did = ((DecorListResponse) new DecorListRequest(type).executeSync()).decors.get(0).did;
            new DecorBuyRequest(did).executeSync();
            new DecorSetRequest(did).executeSync();
        }
        // Photo 4 gets a comment from sLens, the row the reply test answers.
        new CommentRequest(sPids.get(4), "Lovely light").executeSync();
        ParamsCache.setUid(sOwner);
        // Only photos 0 and 5 are checked; photos 1 to 4 stay awaiting check for the pass and
        // reject tests.
        new CheckPhotoRequest(sPids.get(0)).executeSync();
        new CheckPhotoRequest(sPids.get(5)).executeSync();
        for (int i = 1; i <= 21; i++) {
            // Each fan is a new user with a numbered phone number, i = 1 giving 13600000101 and i
            // = 21 giving 13600000121, so 21 likes and 21 comments go to photo 0.
            ParamsCache.setUid(Ui.newUser(String.format("136000001%02d", i), "SqFan" + i));
            new LikeRequest(sPids.get(0)).executeSync();
            new CommentRequest(sPids.get(0), "Fan comment " + i).executeSync();
        }
        sTid = tid;
    }


    @Before
    public void setUp() throws Exception {
        data();
        // Tests act as the trade's owner unless they switch uid themselves.
        ParamsCache.setUid(sOwner);
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    /** PhotoActivity as the square or a photo grid starts it, once its photo and comments are shown. */
    private static PhotoActivity open(String pid) throws Exception {
        // Only pid is set; the screen loads the rest of the photo itself.
        PhotoInfo photo = new PhotoInfo();
        photo.pid = pid;
        return shown(Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("photo", photo)).setup().get(),
                R.id.list);
    }

    static <T extends Activity> T shown(final T a, final int listId) throws Exception {
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list gets its adapter once the screen has its data, so a non-null adapter is
                // taken as loaded.
                return ((ListView) a.findViewById(listId)).getAdapter() != null;
            }
        });
        return a;
    }


    /** The list's load-more footer (shown while the server has more); a click asks for the next page. */
    static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        // The footer is the last adapter item; a fresh view is built for it with no convertView,
        // and its first child is the view that is shown or hidden.
        return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    /** Clicks the footer until the server has no more. */
    static void loadAll(final ListView list) throws Exception {
        final View footer = footer(list);
        // Starts at page 2 since the first page is already shown, and fails with "no end" if seven
        // more clicks have not emptied the server.
        for (int page = 2; footer.getVisibility() == View.VISIBLE; page++) {
            assertTrue("no end", page < 9);
            footer.performClick();
            Ui.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A page has answered once the footer's progress bar is gone again.
                    return footer.findViewById(R.id.footer_pbar).getVisibility() == View.GONE;
                }
            });
        }
    }

    static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row, so rows off screen can be
        // read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits for the toast, then forgets the toasts shown so far. */
    static void toast(final String text) throws Exception {
        Ui.toast(text);
        // Resetting the shadow's toast record keeps a later call with the same text from passing
        // on this toast.
        ShadowToast.reset();
    }

    @Test
    public void showsOwnerPhotoLikesAndCommentsPageByPage() throws Exception {
        PhotoActivity a = open(sPids.get(0));
        assertEquals("SqLens", Ui.text(a, R.id.name));
        // The upload is recent, so the time reads "just now" or a count of minutes.
        assertTrue(Ui.text(a, R.id.time).matches("just now|\\d+ minutes ago"));
        // Photo 0 was passed, so no status line is shown.
        assertEquals(View.GONE, a.findViewById(R.id.text_status).getVisibility());
        assertEquals("21", Ui.text(a, R.id.text_like_cnt));
        ListView list = (ListView) a.findViewById(R.id.list);
        // Photo 0 has 21 comments and the server gives 20 per page, so the first load shows 20 of
        // them.
        assertEquals(22, list.getAdapter().getCount()); // header, 20 comments, footer
        loadAll(list);
        assertEquals(View.GONE, footer(list).getVisibility());
        // After the second page, row 21 holds the 21st comment, which shows that comments run
        // oldest first and numbered by floor.
        View last = row(list, 21);
        assertEquals("21 floor", ((TextView) last.findViewById(R.id.floor)).getText().toString());
        assertEquals("Fan comment 21", ((TextView) last.findViewById(R.id.content)).getText().toString());
        final FramePhoto photo = (FramePhoto) a.findViewById(R.id.photo);
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The frame background comes from the decor sLens applied, so both the photo and
                // that frame image must have loaded.
                return photo.getPhotoView().getDrawable() != null
                        && ((ImageView) photo.findViewById(R.id.frame_photo_bg)).getDrawable() != null;
            }
        });
        // Ui.restore rebuilds the activity from its saved state, and the screen must not add a
        // second photo fragment then.
        assertEquals("made anew from its saved state, one photo screen", 1,
                Ui.restore(a).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void likesAPhotoOnce() throws Exception {
        final PhotoActivity a = open(sPids.get(5));
        assertEquals("0", Ui.text(a, R.id.text_like_cnt));
        View like = a.findViewById(R.id.btn_like);
        like.performClick();
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Main-looper time is advanced inside the check so the like animation can finish
                // and the count update.
                shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(400)); // the like animation ends
                return "1".equals(Ui.text(a, R.id.text_like_cnt));
            }
        });
        assertFalse(like.isEnabled());
        // A fresh screen also shows the button disabled, so the like is kept by the server and not
        // only by this screen.
        assertFalse(open(sPids.get(5)).findViewById(R.id.btn_like).isEnabled());
    }

    @Test
    public void commentsRepliesAndRefusesAnEmptyComment() throws Exception {
        PhotoActivity a = open(sPids.get(4));
        final ListView list = (ListView) a.findViewById(R.id.list);
        EditText edit = (EditText) a.findViewById(R.id.comment_edit);
        // The comment button reveals the input layout; sending with an empty field gives a toast.
        a.findViewById(R.id.btn_comment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
        a.findViewById(R.id.btn_send).performClick();
        toast("Write something first");
        edit.setText("Nice one");
        a.findViewById(R.id.btn_send).performClick();
        toast("Comment sent");
        // Row 1 is the comment of sLens; tapping it turns the next comment into a reply to that
        // user.
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals("Reply to SqLens: ", edit.getHint().toString());
        edit.setText("Thanks");
        a.findViewById(R.id.btn_send).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Photo 4's list is now the header, three comments (sLens's, "Nice one", the
                // reply) and the footer, 5 items.
                return list.getAdapter().getCount() == 5;
            }
        });
        assertEquals("Nice one", ((CommentInfo) list.getItemAtPosition(2)).content);
        assertEquals("Reply to SqLens: Thanks", ((TextView) row(list, 3).findViewById(R.id.content)).getText().toString());
        // A new screen on the same photo shows the same 5 items, so both comments reached the
        // server.
        assertEquals(5, ((ListView) open(sPids.get(4)).findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void listsTheLikersPageByPageAndOpensTheirPages() throws Exception {
        PhotoActivity a = open(sPids.get(0));
        // Tapping the like count starts LikeActivity; its Intent is built into an activity here.
        a.findViewById(R.id.text_like_cnt).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        LikeActivity likes = shown(Robolectric.buildActivity(LikeActivity.class, intent).setup().get(), R.id.like_list);
        ListView list = (ListView) likes.findViewById(R.id.like_list);
        // The first page holds 20 likers newest first in rows of 3, so position 7 holds the last 2
        // after six full rows.
        assertEquals(2, ((List<?>) list.getItemAtPosition(7)).size()); // 20 likers newest first, in rows of 3
        loadAll(list);
        // The 21st liker, the oldest, SqFan1, fills the third slot of row 7 once all is loaded: 21
        // = 7 rows of 3.
        View fan = ((ViewGroup) row(list, 7)).getChildAt(2);
        assertEquals("SqFan1", ((TextView) fan.findViewById(R.id.name)).getText().toString());
        fan.performClick();
        intent = shadowOf(likes).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping a liker opens UserActivity for that liker's uid.
        assertEquals(((LikeInfo) ((List<?>) list.getItemAtPosition(7)).get(2)).uid, intent.getStringExtra("uid"));
    }

    /** Opens the action sheet on the loaded photo and picks save (0) or share (1). */
    private static void sheet(final PhotoActivity a, int action) throws Exception {
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = ((FramePhoto) a.findViewById(R.id.photo)).getPhotoView().getDrawable();
                // Waits until the photo view holds a drawable other than the ic_photo_default
                // placeholder, so save and share have the real image.
                return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.ic_photo_default;
            }
        });
        a.findViewById(R.id.photo).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet)).getChildAt(action).performClick();
    }

    @Test
    public void savesAndSharesThePhoto() throws Exception {
        // Saving needs mounted external storage, which Robolectric lets the test choose.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhotoActivity a = open(sPids.get(0));
        sheet(a, 0);
        toast("Saved");
        // Saving alone starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        sheet(a, 1);
        // Sharing saves the photo first and so shows the same "Saved" toast.
        toast("Saved");
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aFailedSaveShowsItsMessageAndSharesNothing() throws Exception {
        PhotoActivity a = open(sPids.get(0));
        // Storage is removed after the screen opens, so only the save fails, with its own message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        sheet(a, 1);
        toast("Storage is full");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static DialogFragment dialog(PhotoActivity a, String tag) throws Exception {
        // Pending work is settled first so the dialog fragment has been added before it is looked
        // up by tag.
        Ui.settle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static PhotoInfo detail(String pid) {
        return ((PhotoDetailResponse) new PhotoDetailRequest(pid).executeSync()).photoInfo;
    }

    @Test
    public void theTradesOwnerPassesAPhotoAfterConfirming() throws Exception {
        ParamsCache.setUid(sLens);
        // The uploader sees no pass button; only the trade's owner may pass.
        assertEquals(View.GONE, open(sPids.get(1)).findViewById(R.id.btn_pass).getVisibility());
        ParamsCache.setUid(sOwner);
        final PhotoActivity a = open(sPids.get(1));
        assertEquals("Awaiting check", Ui.text(a, R.id.text_status));
        a.findViewById(R.id.btn_pass).performClick();
        dialog(a, "pass").getDialog().findViewById(R.id.btn_ok).performClick();
        toast("Photo passed");
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once passed, the screen swaps the pass control for the like button.
                return a.findViewById(R.id.btn_like).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.btn_pass).getVisibility());
        // The server must hold the photo as VALID, checked through a fresh detail request.
        assertEquals(PhotoInfo.Status.VALID, detail(sPids.get(1)).status);
    }

    @Test
    public void theTradesOwnerRejectsWithATypedOrAPresetReason() throws Exception {
        PhotoActivity a = open(sPids.get(2));
        a.findViewById(R.id.btn_delete).performClick();
        DialogFragment reject = dialog(a, "delete");
        reject.getDialog().findViewById(R.id.btn_ok).performClick();
        // With no reason, the reject is refused and the dialog stays open for typing.
        toast("Give a reason for rejecting");
        ((EditText) reject.getDialog().findViewById(R.id.edit_reason)).setText("Too dark");
        reject.getDialog().findViewById(R.id.btn_ok).performClick();
        toast("Photo rejected");
        // A rejected photo closes its screen.
        assertTrue(a.isFinishing());
        a = open(sPids.get(2));
        assertEquals("Rejected", Ui.text(a, R.id.text_status));
        assertEquals("Too dark", Ui.text(a, R.id.text_reminder));

        a = open(sPids.get(3));
        a.findViewById(R.id.btn_delete).performClick();
        reject = dialog(a, "delete");
        ((EditText) reject.getDialog().findViewById(R.id.edit_reason)).setText("T");
        ListView presets = (ListView) reject.getDialog().findViewById(R.id.reject_list);
        // Picking preset 1 after typing "T" stores the preset text, as the last assertion shows,
        // so the chosen preset wins over the typed text.
        presets.performItemClick(row(presets, 1), 1, 1);
        reject.getDialog().findViewById(R.id.btn_ok).performClick();
        toast("Photo rejected");
        assertEquals("The photo is blurred or too dark", detail(sPids.get(3)).rejectReason);
    }

    @Test
    public void opensTheOwnersPageAndThePhotosTrade() throws Exception {
        PhotoActivity a = open(sPids.get(0));
        // The portrait opens the uploader's page, not the page of the owner who is signed in.
        a.findViewById(R.id.portrait).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sLens, intent.getStringExtra("uid"));
        a.findViewById(R.id.btn_trade_detail).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sTid, intent.getStringExtra("tid"));
    }
}
