/*
 * Builds a multipart upload for a new post and sends it through HometownService. The two public
 * entry points collect the file parts: a picture, or a video plus an optional cover. publish then
 * adds three text fields: the circle id, the trimmed content and a numeric type, 1 for picture and
 * 2 for video. It subscribes on the io scheduler and takes results on the main thread. Success
 * logs the reply, tells the view and notifies TweetManager; failure logs, shows a toast and tells
 * the view with code -1.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.contract.TweetPublishContract;
import com.daltedex.smartdialer.hometown.handler.TweetManager;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/** Uploads a new post (text with one picture, or with one video and its cover) to a circle. */
public class TweetPublishPresenter implements TweetPublishContract.ITweetPublishPresenter {
    private static final String TAG = "TweetPublishPresenter";
    private final TweetPublishContract.ITweetPublishView mView;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public TweetPublishPresenter(TweetPublishContract.ITweetPublishView view) {
        mView = view;
    }

    @Override
    public void publishImageTweet(String circleId, String content, String imagePath) {
        List<MultipartBody.Part> files = new ArrayList<>();
        files.add(part("picture", imagePath, "image/*"));
        publish(circleId, content, 1, files);
    }

    @Override
    public void publishVideoTweet(String circleId, String content, MediaParam mediaParam) {
        List<MultipartBody.Part> files = new ArrayList<>();
        files.add(part("video", mediaParam.filePath, "video/*"));
        // The cover is attached only when a path is set and it names an existing regular file;
        // otherwise the video is posted alone.
        if (mediaParam.fileDefaultPic != null && new File(mediaParam.fileDefaultPic).isFile()) {
            files.add(part("cover", mediaParam.fileDefaultPic, "image/*"));
        }
        publish(circleId, content, 2, files);
    }

    /**
     * The file name sent is the last path segment. The file is read when the request body is
     * written, not here.
     */
    private static MultipartBody.Part part(String name, String path, String type) {
        File file = new File(path);
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(MediaType.parse(type), file));
    }

    private void publish(String circleId, String content, int type, List<MultipartBody.Part> files) {
        Map<String, RequestBody> fields = new HashMap<>();
        MediaType text = MediaType.parse("text/plain");
        // A null circle id is sent as an empty field rather than left out.
        fields.put("circle_id", RequestBody.create(text, circleId == null ? "" : circleId));
        // content must not be null, since trim is called on it.
        fields.put("content", RequestBody.create(text, content.trim()));
        fields.put("type", RequestBody.create(text, String.valueOf(type)));
        // subscribeOn io keeps the upload off the main thread, and observeOn puts both callbacks
        // on it, where the view is touched.
        mSubscriptions.add(HometownService.Holder.unwrap(HometownService.Holder.get()
                .publishTweet(AccountUtil.getAuthToken(), fields, files))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject result) {
                        TLog.i(TAG, "published [%s]", result);
                        mView.showPublishTweetSuccessView();
                        // Runs after the view callback; other parts of the app learn of the new
                        // post through TweetManager.
                        TweetManager.getInstance().notifyNewTweetPublish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e(TAG, "publish failed: " + throwable);
                        ToastUtil.showMessage(TPApplication.getAppContext(), "发布失败，请重试");
                        // -1 is the only code passed on failure; the throwable itself goes only to
                        // the log.
                        mView.showPublishTweetFailView(-1);
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        // Clearing unsubscribes an upload that is still running, so neither of its callbacks runs
        // afterwards.
        mSubscriptions.clear();
    }
}
