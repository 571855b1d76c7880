/*
 * Each test drives the app's request classes synchronously through executeSync and casts the
 * result to the matching response type, so a wrong cast fails the test as surely as a wrong field.
 * The user a request acts for is shared state: the tests treat ParamsCache's uid as the acting
 * user, signup() sets it to each new account, and tests call setUid to act as another. Helpers
 * chain ids from step to step: signup gives a uid, publish a trade id and upload a photo id. SMS
 * codes come from the server object through getSmsCode, so no message is ever read.
 */
package com.valvovo.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valvovo.android.Backend;
import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.pojo.MsgInfo;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.pojo.UserInfo;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The app's request classes against the stand-in backend, one test per group of endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    /**
     * A static counter shared by every test in the run, so each mobile number and nickname is new
     * whatever accounts the server keeps between tests.
     */
    private static int sNext;

    private StubServer mServer;

    @Before
    public void setUp() {
        // The server object is used only to read back the SMS codes it issued.
        mServer = Backend.server();
        // ParamsCache needs a context before any request runs, so each test gets a freshly built
        // activity.
        ParamsCache.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void signupWithSmsCodeThenSignin() throws IOException {
        // Signed out, so the number check and sign-up run without a uid left over from another
        // test.
        ParamsCache.setUid(null);
        String mobile = mobile();
        // Status 0 means the number is still free; once the account exists, the same check returns
        // USED.
        assertEquals(0, ((CheckMobileResponse) new CheckMobileRequest(mobile).executeSync()).status);
        assertEquals(0, ((SmsResponse) new SmsRequest(mobile, SmsRequest.SIGNUP).executeSync()).status);
        String code = mServer.getSmsCode(mobile);
        // A code with a digit appended can never equal the issued one and is refused; the correct
        // code still works afterwards, so a failed attempt does not use the code up.
        assertNotEquals(0, ((VerifySmsResponse) new VerifySmsRequest(mobile, code + "1").executeSync()).status);
        assertEquals(0, ((VerifySmsResponse) new VerifySmsRequest(mobile, code).executeSync()).status);
        SignupResponse up = (SignupResponse) new SignupRequest(mobile, "secret1", "Ann" + sNext, UserInfo.Gender.FEMALE)
                .setCity("Lyon").setPortrait(picture()).executeSync();
        assertEquals(0, up.status);
        // Sign-up reports the starting gold as a string, while sign-in leaves gold null.
        assertEquals(String.valueOf(StubServer.START_GOLD), up.gold);
        assertEquals(CheckMobileResponse.USED, ((CheckMobileResponse) new CheckMobileRequest(mobile).executeSync()).status);

        assertNotEquals(0, ((SigninResponse) new SigninRequest(mobile, "wrong1").executeSync()).status);
        SigninResponse in = (SigninResponse) new SigninRequest(mobile, "secret1").executeSync();
        assertEquals(up.uid, in.uid);
        assertNull(in.gold);

        ParamsCache.setUid(in.uid);
        UserInfo user = user(in.uid);
        assertEquals("Lyon", user.city);
        assertEquals(UserInfo.Gender.FEMALE, user.gender);
        // The portrait URL must serve a decodable image, namely the picture sent at sign-up.
        assertNotNull(ImageIO.read(new URL(user.portrait)));
        // Only the city is set, and the change applies to the uid set just above.
        ModifyUserRequest modify = new ModifyUserRequest();
        modify.setCity("Nice");
        assertEquals(0, ((ModifyUserResponse) modify.executeSync()).status);
        assertEquals("Nice", user(in.uid).city);

        // A FORGET code is a new one and is read after the request; ForgetRequest then sets
        // secret2 and returns the same uid that the new password signs in to.
        new SmsRequest(mobile, SmsRequest.FORGET).executeSync();
        ForgetResponse forget = (ForgetResponse) new ForgetRequest(mobile, "secret2", mServer.getSmsCode(mobile))
                .executeSync();
        assertEquals(in.uid, forget.uid);
        assertEquals(in.uid, ((SigninResponse) new SigninRequest(mobile, "secret2").executeSync()).uid);
    }

    @Test
    public void uploadedPhotoListsUnderItsTradeAndDownloads() throws IOException {
        // The first account owns the trade and the second, current from here on, is the one
        // uploading.
        signup();
        String tid = publish("Street at night");
        String taker = signup();
        // showAccept is true for a user other than the owner; the owner sees false in the
        // finishing test.
        assertTrue(trade(tid).showAccept);
        assertEquals(0, ((UploadResponse) new UploadRequest(tid, picture()).executeSync()).status);

        List<PhotoInfo> photos = ((TradePhotosResponse) new TradePhotosRequest(tid).executeSync()).photos;
        assertEquals(1, photos.size());
        PhotoInfo photo = photos.get(0);
        assertEquals(taker, photo.uid);
        assertEquals(PhotoInfo.Status.INDETERMINATE, photo.status);
        // picture() writes a 64-pixel-wide JPEG, so the large URL must serve it at that width.
        assertEquals(64, ImageIO.read(new URL(photo.largeUrl)).getWidth());
        assertEquals(photo.pid, ((UserPhotosResponse) new UserPhotosRequest(taker).executeSync()).photos.get(0).pid);
        // The square's newest list must put this latest upload at its head.
        assertEquals(photo.pid,
                ((PhotoSquareResponse) new PhotoSquareRequest(Urls.SQUARE_NEW).executeSync()).photos.get(0).pid);
        assertTrue(trade(tid).involved);
    }

    @Test
    public void likeAndCommentShowInDetailAndOwnersMessages() throws IOException {
        signup();
        String tid = publish("Red door");
        String owner = signup();
        // The photo belongs to the second account, not to the trade's publisher.
        String pid = upload(tid);
        String fan = signup();
        assertEquals(0, ((LikeResponse) new LikeRequest(pid).executeSync()).status);
        // A second like from the same user is refused, which is why likeCnt stays 1.
        assertNotEquals(0, ((LikeResponse) new LikeRequest(pid).executeSync()).status);
        CommentInfo first = ((CommentResponse) new CommentRequest(pid, "Nice light").executeSync()).comment;
        // The reply is sent as the photo's owner; setReply makes the fan, author of the first
        // comment, its replyUid.
        ParamsCache.setUid(owner);
        CommentRequest reply = new CommentRequest(pid, "Thanks");
        reply.setReply(first.cid);
        assertEquals(fan, ((CommentResponse) reply.executeSync()).comment.replyUid);

        PhotoInfo detail = ((PhotoDetailResponse) new PhotoDetailRequest(pid).executeSync()).photoInfo;
        assertEquals(1, detail.likeCnt);
        assertEquals(2, detail.commentCnt);
        assertEquals(fan, ((LikeListResponse) new LikeListRequest(pid).executeSync()).likes.get(0).uid);
        List<CommentInfo> comments = ((CommentListResponse) new CommentListRequest(pid, 0, true).executeSync()).comments;
        assertEquals("Nice light", comments.get(0).content);
        assertTrue(comments.get(1).isReply);

        // Count 2 covers the fan's comment and like; the owner's own reply adds nothing to the
        // owner's messages.
        assertEquals(2, ((MsgCountResponse) new MsgCountRequest().executeSync()).count);
        List<MsgInfo> msgs = ((MsgResponse) new MsgRequest().executeSync()).msgs;
        // The newest message comes first: the comment was sent after the like.
        assertEquals(MsgInfo.MsgType.COMMENT, msgs.get(0).type);
        assertEquals(MsgInfo.MsgType.LIKE, msgs.get(1).type);
        assertEquals(pid, msgs.get(1).pageId);
        // Reading the messages uses them up, so a second read right after returns none.
        assertTrue(((MsgResponse) new MsgRequest().executeSync()).msgs.isEmpty());
        ParamsCache.setUid(fan);
        assertEquals(MsgInfo.MsgType.COMMENT_REPLY, ((MsgResponse) new MsgRequest().executeSync()).msgs.get(0).type);
    }

    @Test
    public void tradePublishedCommentedAndFinished() throws IOException {
        String owner = signup();
        String tid = publish("Blue hour");
        // Publishing 2 photos at 10 coins takes 20 coins up front.
        assertEquals(StubServer.START_GOLD - 20, user(owner).coin);
        TradeInfo trade = trade(tid);
        assertEquals(TradeInfo.Status.COLLECTING, trade.status);
        assertFalse(trade.showAccept);
        assertTrue(((TradeListResponse) new TradeListRequest(Urls.TRADE_LIST).executeSync()).trades.contains(trade));

        String taker = signup();
        String pid = upload(tid);
        assertNotNull(((TradeCommentResponse) new TradeCommentRequest(tid, "Is dusk fine?").executeSync()).comment);
        ParamsCache.setUid(owner);
        assertEquals(0, ((CheckPhotoResponse) new CheckPhotoRequest(pid).executeSync()).status);
        // Accepting the photo pays its 10 coins to the uploader.
        assertEquals(StubServer.START_GOLD + 10, user(taker).coin);
        assertEquals("Is dusk fine?", ((TradeCommentListResponse) new TradeCommentListRequest(tid, 0, true)
                .executeSync()).comments.get(0).content);
        assertEquals(1, trade(tid).countComment);
        assertEquals(0, ((ModifyDemandResponse) new ModifyDemandRequest(tid, "Blue hour, city").executeSync()).status);

        assertEquals(0, ((FinishTradeResponse) new FinishTradeRequest(tid).executeSync()).status);
        assertEquals(TradeInfo.Status.OVER, trade(tid).status);
        assertEquals("Blue hour, city", trade(tid).content);
        assertTrue(((TradeListResponse) new TradeListRequest(Urls.TRADE_FINISH).executeSync()).trades.contains(trade));
        // Finishing with one of the two photos accepted gives back the unused 10, so START_GOLD -
        // 20 + 10.
        assertEquals(StubServer.START_GOLD - 10, user(owner).coin);
        RemoveWatermarkResponse clean = (RemoveWatermarkResponse) new RemoveWatermarkRequest(tid).executeSync();
        // The watermark removal price is charged on top, and the new balance comes back in the
        // response.
        assertEquals(StubServer.START_GOLD - 10 - StubServer.WATERMARK_PRICE, clean.coin);
        assertNotNull(ImageIO.read(new URL(clean.urls.get(0))));
        ParamsCache.setUid(taker);
        // Only the owner can remove watermarks; the taker's attempt is refused through error, not
        // status.
        assertTrue(((RemoveWatermarkResponse) new RemoveWatermarkRequest(tid).executeSync()).error != 0);
    }

    @Test
    public void decorationWithTooFewCoinsIsRefused() {
        String uid = signup();
        List<DecorInfo> decors = ((DecorListResponse) new DecorListRequest(DecorInfo.Type.PORTRAIT_FRAME)
                .executeSync()).decors;
        // The test depends on the list order: the entry at index 1 must be affordable and the one
        // at index 2 must cost more than the starting gold.
        DecorInfo cheap = decors.get(1), dear = decors.get(2);
        assertTrue(dear.price > StubServer.START_GOLD);
        // A refused purchase gives a non-zero status and a reason text.
        DecorBuyResponse refused = (DecorBuyResponse) new DecorBuyRequest(dear.did).executeSync();
        assertNotEquals(0, refused.status);
        assertNotNull(refused.reason);
        assertEquals(0, ((DecorBuyResponse) new DecorBuyRequest(cheap.did).executeSync()).status);
        assertEquals(0, ((DecorSetResponse) new DecorSetRequest(cheap.did).executeSync()).status);
        UserInfo user = user(uid);
        assertEquals(StubServer.START_GOLD - cheap.price, user.coin);
        // Setting a frame makes the user's portrait decoration its largeUrl.
        assertEquals(cheap.largeUrl, user.decorUrlPortrait);
        DecorListResponse list = (DecorListResponse) new DecorListRequest(DecorInfo.Type.PORTRAIT_FRAME).executeSync();
        assertEquals(cheap.did, list.didInUse);
        assertTrue(list.decors.get(1).own);
        assertFalse(list.decors.get(2).own);
    }

    @Test
    public void begReachesTheAskedUserOnce() {
        String asked = signup();
        String asker = signup();
        assertEquals(0, ((CheckBegResponse) new CheckBegRequest(asked).executeSync()).status);
        // Naming the asked user first makes this a request aimed at that user; CheckBeg passes
        // before it and fails after it.
        assertEquals(0, ((PublishResponse) new PublishRequest(asked, "Your cat", "1", "30", "2").executeSync()).status);
        assertNotEquals(0, ((CheckBegResponse) new CheckBegRequest(asked).executeSync()).status);
        TradeInfo beg = ((BegListResponse) new BegListRequest(asked).executeSync()).trades.get(0);
        assertEquals(asker, beg.uid);
        assertEquals(asked, trade(beg.tid).uidB);
        assertEquals(1, user(asked).cntBeg);
        ParamsCache.setUid(asked);
        // The asked user, not the asker, sees the accept option.
        assertTrue(trade(beg.tid).showAccept);
        assertEquals(MsgInfo.MsgType.BEG, ((MsgResponse) new MsgRequest().executeSync()).msgs.get(0).type);
    }

    @Test
    public void configAndRankingComeFromTheServer() throws Exception {
        ConfigResponse config = (ConfigResponse) new ConfigRequest().executeSync();
        assertEquals(StubServer.WATERMARK_PRICE, config.removeWateramrkPrice);
        String web = config.banner.getJSONObject("bannerParams").getString("webUrl");
        assertEquals(200, ((HttpURLConnection) new URL(web).openConnection()).getResponseCode());
        // A user is signed up first so the ranking has at least one entry.
        signup();
        UserSquareResponse ranking = (UserSquareResponse) new UserSquareRequest().executeSync();
        assertTrue(ranking.rank > 0);
        assertFalse(ranking.users.isEmpty());
    }

    private static String mobile() {
        // Pre-increment, so the first call gives 13900000001 and sNext then matches the name
        // suffix used with it.
        return String.valueOf(13900000000L + ++sNext);
    }

    /** A new user through the SMS, check and sign-up requests; the requests after it are its own. */
    private String signup() {
        // Signed out, so the new account is not created on behalf of the previous user.
        ParamsCache.setUid(null);
        String mobile = mobile();
        new SmsRequest(mobile, SmsRequest.SIGNUP).executeSync();
        new VerifySmsRequest(mobile, mServer.getSmsCode(mobile)).executeSync();
        String uid = ((SignupResponse) new SignupRequest(mobile, "secret1", "User" + sNext, UserInfo.Gender.MALE)
                .executeSync()).uid;
        ParamsCache.setUid(uid);
        return uid;
    }

    /** Publishes a trade of 2 photos at 10 coins and returns its id, the newest of the user's trades. */
    private String publish(String demand) {
        assertEquals(0, ((PublishResponse) new PublishRequest(demand, "2", "10", "1").executeSync()).status);
        // The user's trade list must return the newest trade first for this id to be the one just
        // published.
        return ((UserTradeResponse) new UserTradeRequest(ParamsCache.getUid()).executeSync()).trades.get(0).tid;
    }

    private String upload(String tid) throws IOException {
        assertEquals(0, ((UploadResponse) new UploadRequest(tid, picture()).executeSync()).status);
        // Taking the first photo is correct only when the trade had no photos before, as in each
        // caller.
        return ((TradePhotosResponse) new TradePhotosRequest(tid).executeSync()).photos.get(0).pid;
    }

    /**
     * Trade details depend on who asks, for example showAccept and involved, so the current uid
     * matters.
     */
    private static TradeInfo trade(String tid) {
        return ((TradeDetailResponse) new TradeDetailRequest(tid).executeSync()).trade;
    }

    private static UserInfo user(String uid) {
        return ((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user;
    }

    private static File picture() throws IOException {
        File f = File.createTempFile("picture", ".jpg");
        // Each call writes a new 64-pixel orange JPEG to its own temp file.
        Files.write(f.toPath(), StubServer.jpeg(Color.ORANGE, 64));
        return f;
    }
}
