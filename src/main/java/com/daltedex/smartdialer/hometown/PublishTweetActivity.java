/*
 * Builds and publishes a post with one image or one short video for a circle. The launch intent
 * supplies either a MediaParam or a bare image path, and parseIntent turns both into mMediaParam,
 * which the preview, delete, picker and publish paths all read and replace. The submit button is
 * enabled only while the text is non-blank and a file path is set, re-checked after each edit,
 * delete or picker result. Publishing goes through the presenter under a blocking progress dialog,
 * and the presenter answers through showPublishTweetSuccessView or showPublishTweetFailView.
 */
package com.daltedex.smartdialer.hometown;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.newchat.imgmsg.compress.event.MainAppTransision;
import com.daltedex.andes.photopickernew.data.MediaParam;
import com.daltedex.andes.photopickernew.ui.PhotoPickerInUIActivity;
import com.daltedex.andes.utils.TextUtils;
import com.daltedex.andes.videorecord.RecordActivity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.contract.TweetPublishContract;
import com.daltedex.smartdialer.hometown.fragments.SheetDialogFragment;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ISheetItemClickListener;
import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.daltedex.smartdialer.hometown.presenter.TweetPublishPresenter;
import com.daltedex.smartdialer.hometown.utils.AppSelectImageMethodInterface;
import com.daltedex.smartdialer.hometown.views.RoundCornerImageView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.FastClickUtils;
import com.daltedex.smartdialer.voiceavtor.entrance.index.VideoPlayerActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class PublishTweetActivity extends TPBaseAppCompatActivity implements View.OnClickListener,
        TweetPublishContract.ITweetPublishView, ISheetItemClickListener {

    private static final String TAG = "PublishTweetActivity";

    private static final String EXTRA_CIRCLE_ID = "extra_circle_id";
    private static final String EXTRA_IMAGE_PATH = "extra_image_path";
    private static final String EXTRA_VIDEO_PARAM = "extra_video_param";


    /**
     * Values of MediaParam.filesType; any other value makes loadImageOrVideo, the publish click
     * and the preview click do nothing type-specific.
     */
    public static final int FILE_TYPE_IMAGE = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    private String mCircleId;

    private View btnSubmit;

    private EditText mEditText;
    private MediaParam mMediaParam; //image path || video path;
    private View mImageAddView;

    private View mImageDeleteView;
    private RoundCornerImageView mImageView;
    private View mVideoHintView;

    private KProgressHUD mSavingDialog;

    private TweetPublishContract.ITweetPublishPresenter mTweetPublishPresenter;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the context is neither an Activity nor a Service,
     * because starting an activity from other contexts needs a task to run in.
     */
    public static void start(Context context, String circleId, String imagePath) {
        Intent intent = new Intent(context, PublishTweetActivity.class);
        if (!(context instanceof Activity || context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        context.startActivity(intent);
    }

    /**
     * Passes a full MediaParam instead of a path and starts with request code 10001, so the caller
     * gets RESULT_OK from showPublishTweetSuccessView.
     */
    public static void startForResult(Activity activity,String circleId,MediaParam param){
        Intent intent = new Intent(activity, PublishTweetActivity.class);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_VIDEO_PARAM, param);
        activity.startActivityForResult(intent, 10001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tweet);

        // Must run before initView, which reads mMediaParam to fill the preview.
        parseIntent(getIntent());
        initView();

        // Created after initView, so the view is fully set up before the presenter can call back
        // into it.
        mTweetPublishPresenter = new TweetPublishPresenter(this);
        StatRecorder.record("path_hometown", "tweet_edit_page", "show");

    }

    private void parseIntent(Intent intent) {
        mCircleId = intent.getStringExtra(EXTRA_CIRCLE_ID);
        mMediaParam=intent.getParcelableExtra(EXTRA_VIDEO_PARAM);
        if (mMediaParam == null) {
            // start() hands over an image path (or none) instead of a MediaParam.
            mMediaParam = new MediaParam();
            mMediaParam.filesType = FILE_TYPE_IMAGE;
            mMediaParam.filePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
        }
        TLog.i(TAG, "parseIntent mCircleId=[%s],mMediaParam=[%s]", mCircleId,mMediaParam);
    }

    private void initView() {
        View btnBack = findViewById(R.id.btn_back);
        btnSubmit = findViewById(R.id.btn_publish);
        mImageView = findViewById(R.id.img_tweet);
        mEditText = findViewById(R.id.et_content);
        mImageDeleteView = findViewById(R.id.btn_delete_img);
        mImageAddView = findViewById(R.id.btn_add_img);

        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        mImageView.setOnClickListener(this);

        mImageAddView.setOnClickListener(this);
        mImageDeleteView.setOnClickListener(this);
        mEditText.addTextChangedListener(mTextWatcher);

        mVideoHintView = findViewById(R.id.publish_tweet_video_hint);

        loadImageOrVideo(mMediaParam);
    }

    private void loadImageOrVideo(MediaParam param){
        // For a video the preview shows fileDefaultPic, the cover image, rather than the video
        // file itself.
        if(param.filesType==FILE_TYPE_IMAGE){
            mImageView.setImage(param.filePath);
            mVideoHintView.setVisibility(View.GONE);
        }else if(param.filesType==FILE_TYPE_VIDEO){
            mVideoHintView.setVisibility(View.VISIBLE);
            mImageView.setImage(param.fileDefaultPic);
        }
        // Runs after the hint is set so that an empty filePath hides the hint again along with the
        // image.
        showImageView(param.filePath);

    }

    private TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            TLog.i(TAG,"afterTextChanged s=[%s]",s);
            // The submit button's state is recomputed only here, in doDeleteImage and after a
            // picker result; nothing sets it when the page first opens.
            doChangePublishStatus();
        }
    };

    private void doChangePublishStatus() {
        String content = mEditText.getText().toString();
        boolean isPublishEnable = isSubmitEnable(content);
        btnSubmit.setEnabled(isPublishEnable);
    }

    /**
     * Requires text that is not blank after trimming and a non-empty filePath. For example, "   "
     * with an image returns false because the trimmed text is empty, and "hi" after the image was
     * deleted returns false because filePath is "".
     */
    private boolean isSubmitEnable(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(content.trim())) {
            return false;
        }
        if (TextUtils.isEmpty(mMediaParam.filePath)) {
            return false;
        }
        return true;
    }


    private void publishTweet() {
        // On a fast double click this returns before the dialog is shown, so no second publish
        // request is sent.
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        showProgressDialog();
        // The image path sends only filePath, while publishShortVideo sends the whole MediaParam.
        mTweetPublishPresenter.publishImageTweet(mCircleId, mEditText.getText().toString(), mMediaParam.filePath);
        StatRecorder.record("path_hometown", "tweet_edit_page", "click");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_publish:
                // The same button publishes either way; filesType chooses between the image and
                // the video call.
                if(mMediaParam.filesType==FILE_TYPE_IMAGE){
                    publishTweet();
                }else if(mMediaParam.filesType==FILE_TYPE_VIDEO){
                    publishShortVideo();
                }
                break;
            case R.id.img_tweet:
                showImagePreView();
                break;
            case R.id.btn_delete_img:
                doDeleteImage();
                break;

            case R.id.btn_add_img:
                showImagePopWindow();
                break;
            default:
                break;
        }
    }

    private void showImagePreView(){
        if(mMediaParam.filesType==FILE_TYPE_IMAGE){
            HometownTweetManager.getInst().doPreviewImage(this, mMediaParam.filePath, 5);
        }else if(mMediaParam.filesType==FILE_TYPE_VIDEO){
            // For a video, the player opens only once Glide has delivered the cover as a bitmap;
            // if the cover never loads, nothing opens.
            Glide.with(this).load(mMediaParam.fileDefaultPic).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    VideoPlayerActivity.start(PublishTweetActivity.this, mMediaParam.filePath, 5, mMediaParam.fileDefaultPic);
                }
            });

        }
    }

    /**
     * The chosen item is handled in onSheetItemClick.
     */
    private void showImagePopWindow(){
        ArrayList<SheetItem> list = new ArrayList<>();
        list.add(new SheetItem(1, "从相册中选择"));
        // Ids 1 and 2 are the values onSheetItemClick switches on, so they must stay in step with
        // it.
        list.add(new SheetItem(2, "拍摄", "照片或小视频"));
        SheetDialogFragment frag=SheetDialogFragment.newInstance(list);
        frag.show(getSupportFragmentManager(),"sheet");

    }

    private void doDeleteImage() {
        // Clears the path to "" rather than null and leaves filesType as it was, so showImageView
        // falls back to the add button and isSubmitEnable fails.
        mMediaParam.filePath="";
        showImageView(mMediaParam.filePath);
        doChangePublishStatus();
    }

    /**
     * An empty path hides the image, the delete button and the video hint and shows the add
     * button; a non-empty path does the opposite but leaves the hint as loadImageOrVideo set it.
     */
    private void showImageView(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            mImageView.setVisibility(View.GONE);
            mImageDeleteView.setVisibility(View.GONE);
            mImageAddView.setVisibility(View.VISIBLE);
            mVideoHintView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageDeleteView.setVisibility(View.VISIBLE);
            mImageAddView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.gc();

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 233 is the request code used for both the photo picker and the camera recorder,
                // so one branch handles results from either.
                case 233:
                    if (data != null) {
                        ArrayList<MediaParam> mediaParams = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                        if (mediaParams != null && mediaParams.size() > 0) {
                            // Only the first selected item is used, and it replaces mMediaParam
                            // whole, so a video result can turn an image post into a video post.
                            MediaParam mediaItem = mediaParams.get(0);
                            TLog.i(TAG, "image selected mediaItem=[%s]", mediaItem);
                            mMediaParam=mediaItem;
                            loadImageOrVideo(mediaItem);
                        }
                        // Runs even when the result list is empty, so the button still reflects
                        // the current text and path.
                        doChangePublishStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSheetItemClick(SheetItem item) {
        final int id = item.id;
        if (id == 1) {
            // Album choice needs storage read permission; denial finishes this page and then shows
            // a toast through the application context.
            PermissionUtil.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    MainAppTransision.getInst().setMainAppMethodInterface(new AppSelectImageMethodInterface());
                    // The picker's result arrives in onActivityResult under code 233, after
                    // MainAppTransision has been given the image-selection interface.
                    startActivityForResult(PhotoPickerInUIActivity.getStartIntent(ContactManager.getInst().getHostUserId(), 1), 233);
                }

                @Override
                public void onPermissionDenied(String permission) {
                    finish();
                    ToastUtil.showMessage(TPApplication.getAppContext(), "没有读取权限！");
                }

                @Override
                public void onRequestComplete(List<String> permissionsGranted, List<String> permissionsDenied) {

                }
            });
        } else if (id == 2) {
            PermissionUtil.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                @Override
                public void onPermissionGranted(String permission) {
                    TLog.i(TAG, permission + " : granted.");
                }

                @Override
                public void onRequestComplete(List<String> permissionsGranted, List<String> permissionsDenied) {
                    // Recording starts only when at least two permissions came back granted, which
                    // with the two requested means camera and microphone both.
                    if (permissionsGranted != null && permissionsGranted.size() >= 2) {
                        Intent intent = new Intent(PublishTweetActivity.this, RecordActivity.class);
                        startActivityForResult(intent, 233);
                    } else {
                        ToastUtil.showMessage(TPApplication.getAppContext(), "请授予相应权限");
                    }
                }

                @Override
                public void onPermissionDenied(String permission) {

                }
            });
        }

    }

    private void showProgressDialog() {
        // Not cancellable, so the page stays blocked until the presenter calls a success or fail
        // view method; each call builds a new HUD and overwrites mSavingDialog.
        mSavingDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在发布, 请稍后")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        mSavingDialog.show();
    }

    private void hideProgressDialog(){
        if(mSavingDialog!=null){
            mSavingDialog.dismiss();
        }
    }

    private void publishShortVideo(){
        if (FastClickUtils.getInstance().isFastDoubleClick()) {
            return;
        }
        showProgressDialog();
        mTweetPublishPresenter.publishVideoTweet(mCircleId,mEditText.getText().toString(),mMediaParam);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null-checked because the presenter is created only after initView in onCreate.
        if (mTweetPublishPresenter != null) {
            mTweetPublishPresenter.unSubscribe();
        }
    }

    @Override
    public void finish(){
        super.finish();
    }


    @Override
    public void showPublishTweetSuccessView() {
        hideProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showPublishTweetFailView(int errorCode) {
        hideProgressDialog();
    }
}
