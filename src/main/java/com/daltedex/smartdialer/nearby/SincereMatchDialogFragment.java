/*
 * Shows a matching dialog that polls the server for a partner while counting elapsed seconds, then
 * either announces the match or times out. One status field drives everything. onActivityCreated
 * starts the first poll and a 60-tick elapsed-time counter, and each poll result either schedules
 * another poll or calls matchSuccess. The inner timer's tick and finish callbacks read the status
 * to decide what to show and whether to time out, open chat or close. After a match or a timeout
 * the same timer runs a 4-tick countdown that ends the dialog by itself, and the button does that
 * same final step at once.
 */
package com.daltedex.smartdialer.nearby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchOtherInfo;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResponse;
import com.daltedex.smartdialer.retrofit.model.sincere.SincereMatchResult;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener, but only the match button is registered with it, in
 * onCreateView.
 */
public class SincereMatchDialogFragment extends DialogFragment implements View.OnClickListener {

    private final String TAG = SincereMatchDialogFragment.class.getSimpleName();
    /**
     * Distance in dp that the ball and the partner avatar each slide apart, in opposite
     * directions, when a match is shown.
     */
    private final float ANIMATOR_OFFSET_DP = 38.7f;
    /**
     * Duration in ms of that slide, applied to both animators through one AnimatorSet.
     */
    private final int ANIMATOR_DURATION = 400;
    /**
     * Ticks in the countdown after a match or timeout. With 1000 ms spacing and a first tick at 0
     * ms, the ticks show 3, 2, 1, 0, and the final action fires about 3 s after the countdown
     * starts.
     */
    private final int AUTO_INVOKE_COUNT = 4;
    /**
     * Serves both as the timer's tick spacing and as the delay before each repeat poll.
     */
    private final int AUTO_INVOKE_INTERVAL = 1000;
    /**
     * Ticks in the matching phase. Ticks come at 0 to 59 s and show 1 to 60, so the timeout fires
     * about 59 s after the dialog opens.
     */
    private final int COUNTDOWN_INVOKE_COUNT = 60;
    private ScrollTrackerBall mRollBall;
    private ContactPhotoView mAvatarMe;
    private ContactPhotoView mAvatarOther;
    private TextView mMatchingText;
    private ImageView mMatchSuccessForeground;
    private AppCompatButton mMatchBtn;
    /**
     * Starts at MATCHING and is changed only by matchSuccess and the timer's onFinish. Once it
     * leaves MATCHING, no new poll is scheduled and later match results are ignored.
     */
    private Status mStatus = Status.MATCHING;
    /**
     * Written by the map step on the io thread and read on the main thread when chat is entered.
     * It stays null if the match carried no otherInfo, and then enterSincereGame's filter drops
     * the call.
     */
    private String mMatchUserId;
    private Subscription mSubscriptionLoadHeadImg;
    /**
     * Created once in onActivityCreated and reused for both the elapsed count and the final
     * countdown.
     */
    private AutoInvokeTimer mAutoTimer;
    /**
     * Replaced on every poll, so it always holds the newest pending poll, which is the one
     * onDestroyView must cancel.
     */
    private Subscription mSubscriptionFetchMatch;
    /**
     * matchSuccess records the difference from this time as the time taken to find a match.
     */
    private long mStartTime;

    public SincereMatchDialogFragment() {

    }

    public static SincereMatchDialogFragment newInstance() {
        return new SincereMatchDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made transparent and title-less here, before the dialog's content is set,
        // because requestFeature must be called before content is added.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(params);
        }
        View v = inflater.inflate(R.layout.frag_dialog_sincere_match, container, false);
        mRollBall = (ScrollTrackerBall) v.findViewById(R.id.frag_sincere_match_roller);
        mAvatarMe = (ContactPhotoView) v.findViewById(R.id.frag_sincere_match_me_headview);
        mAvatarOther = (ContactPhotoView) v.findViewById(R.id.frag_sincere_match_other_headview);
        mMatchingText = (TextView) v.findViewById(R.id.frag_sincere_matching_text);
        mMatchBtn = (AppCompatButton) v.findViewById(R.id.frag_sincere_match_button);
        mMatchSuccessForeground = (ImageView) v.findViewById(R.id.frag_sincere_match_success_headview_foreground);
        mMatchBtn.setOnClickListener(this);
        return v;
    }

    /**
     * Runs once the views exist, so the ball, the timer-driven text and the avatar can all be
     * touched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRollBall.startRoll();
        mAutoTimer = new AutoInvokeTimer(COUNTDOWN_INVOKE_COUNT, AUTO_INVOKE_INTERVAL);
        // Seconds start at 0 because the first tick fires immediately and increments the count, so
        // the text first shows 1.
        mAutoTimer.setSeconds(0);
        mAutoTimer.start();
        mStartTime = System.currentTimeMillis();
        bindAvatar();
        // The first poll waits 2000 ms; every later poll waits AUTO_INVOKE_INTERVAL.
        sincereMatch(2000);

        StatRecorder.record("path_sincere", "sincere_behaviour", "show_sincere_match_dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the width set in onCreateView with the full width minus 40 dp per side. For
        // example, if dp2px(40) is 120 px on a 1080 px wide screen, the dialog is 840 px wide.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = DimentionUtil.getFullWidth() - DimentionUtil.dp2px(40) * 2;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Reads the signed-in user id from preferences, or an empty string if none is stored, and
     * looks up its meta info on the io thread. A null result or any error shows the default
     * avatar.
     */
    private void bindAvatar() {
        mSubscriptionLoadHeadImg = Observable
                .defer(new Func0<Observable<UserMetaInfo>>() {
                    @Override
                    public Observable<UserMetaInfo> call() {
                        String userId = PrefEssentialUtil.getKeyString("account_user_id", "");
                        TLog.i(TAG, "bindAvatar : userId=[%s]", userId);
                        return Observable.just(UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMetaInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        mAvatarMe.setDefaultAvatar();
                    }

                    @Override
                    public void onNext(UserMetaInfo userMetaInfo) {
                        TLog.i(TAG, "bindAvatar : subscribe onNext userMetaInfo=[%s]", userMetaInfo);
                        if (userMetaInfo == null) {
                            mAvatarMe.setDefaultAvatar();
                        } else {
                            mAvatarMe.setImage(userMetaInfo.userAvatarPath);
                        }
                    }
                });

    }

    /**
     * Performs one poll. delaySubscription postpones the whole chain, so the request is only sent
     * after delay ms. The filter and map steps run on the io thread, and the result is handled on
     * the main thread.
     */
    private void sincereMatch(long delay) {
        mSubscriptionFetchMatch = Observable
                .defer(new Func0<Observable<SincereMatchResponse>>() {
                    @Override
                    public Observable<SincereMatchResponse> call() {
                        return NetHandler.getInst().fetchSincereMatch();
                    }
                })
                .subscribeOn(Schedulers.io())
                .filter(new Func1<SincereMatchResponse, Boolean>() {
                    @Override
                    public Boolean call(SincereMatchResponse matchResponse) {
                        TLog.i(TAG, "sincereMatch : filter matchResponse=[%s]", matchResponse);
                        // Only a response with code 2000 and a non-null result passes. Anything
                        // else never reaches onNext, and the empty onCompleted schedules nothing,
                        // so that chain ends and the timer is left to reach the timeout.
                        return matchResponse != null
                                && matchResponse.resultCode == 2000
                                && matchResponse.result != null;
                    }
                })
                .map(new Func1<SincereMatchResponse, SincereMatchResponse>() {
                    @Override
                    public SincereMatchResponse call(SincereMatchResponse matchResponse) {
                        SincereMatchResult matchResult = matchResponse.result;
                        TLog.i(TAG, "sincereMatch : map match result.success=[%d], result.otherInfo=[%s]", matchResult.success, matchResult.otherInfo);
                        // A success value of 0 means keep polling; any other value counts as a
                        // match.
                        if (matchResult.success == 0) {
                            // 0: "need match go on"
                            TLog.i(TAG, "sincereMatch : map need match go on !!!");
                        } else {
                            if (matchResult.otherInfo != null) {
                                SincereMatchOtherInfo otherUserInfo = matchResult.otherInfo;
                                mMatchUserId = otherUserInfo.userId;
                                TLog.i(TAG, "sincereMatch : map match otherInfo.userId=[%s]", mMatchUserId);
                                // Stores the partner's id, avatar and nickname through ChatUtil on
                                // the io thread, before the main-thread handling of the same
                                // response runs.
                                ChatUtil.saveUserMetaInfo(otherUserInfo.userId, null, otherUserInfo.avatar, null, otherUserInfo.nickName);
                            }
                        }
                        return matchResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<SincereMatchResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        // A failed poll is polled again while still matching.
                        matchAgain();
                    }

                    @Override
                    public void onNext(SincereMatchResponse matchResponse) {
                        // Repeats the map step's test: 0 keeps polling, and anything else is a
                        // match.
                        if (matchResponse.result.success == 0) {
                            matchAgain();
                        } else {
                            matchSuccess(matchResponse);
                        }
                    }
                });
    }

    /**
     * Ends the poll loop once the status has left MATCHING; otherwise it schedules the next poll
     * 1000 ms out.
     */
    private void matchAgain() {
        TLog.i(TAG, "matchAgain : mStatus=[%s]", mStatus);
        if (mStatus == Status.MATCHING) {
            sincereMatch(AUTO_INVOKE_INTERVAL);
        }
    }

    /**
     * Turns a match into ASK or NOT_ASK, updates the UI and records statistics.
     */
    private void matchSuccess(SincereMatchResponse matchResponse) {
        TLog.i(TAG, "matchSuccess : mStatus=[%s], response=[%s]", mStatus, matchResponse);
        // step1 匹配成功 状态处理
        if (mStatus != Status.MATCHING) {
            return;
        }
        // cancel also clears the started flag, and matchSuccessUI's later start() needs that flag
        // cleared or it returns without starting.
        if (mAutoTimer.isStart()) {
            mAutoTimer.cancel();
        }

        // An isAsked value of 1 gives ASK; any other value gives NOT_ASK. The status must be set
        // before the UI step, because the new countdown's ticks read it.
        if (matchResponse.result.isAsked == 1) {
            mStatus = Status.ASK;
        } else {
            mStatus = Status.NOT_ASK;
        }

        // step2 UI 组件处理
        matchSuccessUI(matchResponse);

        // Elapsed milliseconds from the start of matching to this success.
        StatRecorder.record("path_sincere", "sincere_behaviour_stat_match_success", System.currentTimeMillis() - mStartTime);
        StatRecorder.record("path_sincere", "sincere_behaviour", "sincere_match_success");
    }

    /**
     * Switches the dialog to its matched look and starts the 4-tick countdown.
     */
    private void matchSuccessUI(SincereMatchResponse matchResponse) {
        TLog.i(TAG, "matchSuccessUI : mStatus=[%s], response=[%s]", mStatus, matchResponse);
        mMatchingText.setText(getString(R.string.sincere_match_success_you_ask));
        mMatchBtn.setBackgroundResource(R.drawable.button_bg_pink_400_pink_300_selector);
        mMatchBtn.setTextColor(getResources().getColor(R.color.white));
        mRollBall.stopRoll();
        mAvatarOther.setVisibility(View.VISIBLE);
        // A match without otherInfo shows the default avatar, as the map step allows that case.
        mAvatarOther.setImage(matchResponse.result.otherInfo == null ? null : matchResponse.result.otherInfo.avatar);
        animatorTranslate();
        // The count and interval must be set before start(), because start reads them when it
        // builds the interval stream. Seconds set to 4 make the ticks show 3, 2, 1, 0.
        mAutoTimer.setInvokeCount(AUTO_INVOKE_COUNT);
        mAutoTimer.setInvokeInterval(AUTO_INVOKE_INTERVAL);
        mAutoTimer.setSeconds(AUTO_INVOKE_COUNT);
        mAutoTimer.start();
    }

    /**
     * Slides the ball left and the partner avatar right, each by 38.7 dp, together over 400 ms at
     * constant speed, starting from their untranslated positions.
     */
    private void animatorTranslate() {
        TLog.i(TAG, "animatorTranslate : mStatus=[%s]", mStatus);
        // Icon 从共有中心点撞开，
        ObjectAnimator rollBallAnimator = ObjectAnimator.ofFloat(mRollBall, "translationX",
                0, DimentionUtil.dp2px(-ANIMATOR_OFFSET_DP));
        ObjectAnimator otherAvatarAnimator = ObjectAnimator.ofFloat(mAvatarOther, "translationX",
                0, DimentionUtil.dp2px(ANIMATOR_OFFSET_DP));

        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIMATOR_DURATION);
        set.setInterpolator(new LinearInterpolator());

        set.playTogether(rollBallAnimator, otherAvatarAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 撞开之后，中间会显示白色爱心
                mMatchSuccessForeground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Clicks for which AppUtils.isFastClick(600) returns true are ignored, so repeated taps do not
     * fire the status action twice.
     */
    @Override
    public void onClick(View v) {
        if (AppUtils.isFastClick(600)) {
            return;
        }
        if (v.getId() == R.id.frag_sincere_match_button) {
            clickEvent();
        }
    }

    /**
     * Each status records its own statistic. MATCHING and TIME_OUT just close the dialog. ASK and
     * NOT_ASK open chat with the stored partner and then close, which is the same end state the
     * countdown's onFinish reaches, so a click skips the remaining countdown.
     */
    private void clickEvent() {
        switch (mStatus) {
            case MATCHING:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_cancel_sincere_match");
                dismiss();
                break;
            case TIME_OUT:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_timeout_sincere_match");
                dismiss();
                break;
            case ASK:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_start_to_ask_question_sincere_match");
                enterSincereGame(mMatchUserId, true);
                dismiss();
                break;
            case NOT_ASK:
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_to_start_to_play_game_sincere_match");
                enterSincereGame(mMatchUserId, false);
                dismiss();
                break;
        }
    }

    /**
     * Opens the chat panel for userId unless it is null or empty. The subscription is not stored,
     * so onDestroyView does not cancel it, and the panel still opens after the dismiss that
     * follows every call.
     */
    private void enterSincereGame(String userId, final boolean isSendMessage) {
        TLog.i(TAG, "enterSincereGame : userId=[%s], isSendMessage=[%b]", userId, isSendMessage);
        Observable
                .just(userId)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(String userId) {
                        TLog.i(TAG, "enterSincereGame : subscribe onNext userId=[%s],isSendMessage=[%b]", userId, isSendMessage);
                        ChatUtil.enterChatPanel(userId, 8);
                    }
                });
    }

    /**
     * Called from onFinish after the status has become TIME_OUT. The timer's cancel has already
     * run by then, so start() here begins a fresh 4-tick countdown, and its onFinish dismisses the
     * dialog.
     */
    private void timeoutCountDown() {
        TLog.i(TAG, "timeoutCountDown : mStatus=[%s]", mStatus);
        mMatchingText.setText(getResources().getString(R.string.sincere_match_time_out));
        mRollBall.stopRoll();
        mAutoTimer.setInvokeCount(AUTO_INVOKE_COUNT);
        mAutoTimer.setInvokeInterval(AUTO_INVOKE_INTERVAL);
        mAutoTimer.setSeconds(AUTO_INVOKE_COUNT);
        mAutoTimer.start();
    }

    /**
     * Writes the timer's number into the UI. MATCHING puts the elapsed seconds into the text, ASK
     * and NOT_ASK put the remaining seconds into the button label, and TIME_OUT sets a fixed label
     * with no number.
     */
    private void updateUI(Status status) {
        TLog.i(TAG, "updateUI : status=[%s]", status);
        switch (status) {
            case MATCHING:
                mMatchingText.setText(getString(R.string.sincere_matching, mAutoTimer.getSeconds()));
                break;
            case TIME_OUT:
                mMatchBtn.setText(getString(R.string.sincere_match_retry));
                break;
            case ASK:
                mMatchBtn.setText(getString(R.string.sincere_match_to_ask, mAutoTimer.getSeconds()));
                break;
            case NOT_ASK:
                mMatchBtn.setText(getString(R.string.sincere_match_to_play_game, mAutoTimer.getSeconds()));
                break;
        }
    }


    /**
     * The dialog closes whenever its host pauses. Together with onDestroyView, this stops the
     * timer and any pending poll.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    /**
     * Cancelling here keeps timer ticks and poll callbacks from touching views after they are
     * gone. The null checks cover a view torn down before onActivityCreated created the timer and
     * subscriptions.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAutoTimer != null) {
            mAutoTimer.cancel();
        }
        if (mSubscriptionFetchMatch != null && !mSubscriptionFetchMatch.isUnsubscribed()) {
            mSubscriptionFetchMatch.unsubscribe();
        }
        if (mSubscriptionLoadHeadImg != null && !mSubscriptionLoadHeadImg.isUnsubscribed()) {
            mSubscriptionLoadHeadImg.unsubscribe();
        }
    }

    /**
     * Counts seconds up while matching and down otherwise, then calls onFinish. Count and interval
     * are read only when start() runs, and mIsStart makes start() do nothing until cancel runs.
     */
    private class AutoInvokeTimer {

        private int mInvokeCount;
        private int mInvokeInterval;
        /**
         * Defaults to 1, but every start in this class is preceded by setSeconds.
         */
        private int mSeconds = 1;
        private boolean mIsStart = false;
        Subscription mAutoInvokeSubscription;

        private AutoInvokeTimer(int count, int interval) {
            this.mInvokeCount = count;
            this.mInvokeInterval = interval;
        }

        private void setSeconds(int seconds) {
            mSeconds = seconds;
        }

        private boolean isStart() {
            return mIsStart;
        }

        private void setInvokeCount(int invokeCount) {
            mInvokeCount = invokeCount;
        }

        private void setInvokeInterval(int invokeInterval) {
            mInvokeInterval = invokeInterval;
        }

        /**
         * interval(0, ...) emits its first value at once, and take(count) completes right after
         * the count-th value. For example, count 4 with 1000 ms gives ticks at 0, 1, 2 and 3 s,
         * then onFinish.
         */
        private void start() {
            if (mIsStart) {
                return;
            }
            mIsStart = true;
            mAutoInvokeSubscription = Observable
                    .interval(0, mInvokeInterval, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .take(mInvokeCount)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {
                            // cancel must come before onFinish, because it clears mIsStart;
                            // otherwise timeoutCountDown's start() inside onFinish would return
                            // without starting.
                            AutoInvokeTimer.this.cancel();
                            AutoInvokeTimer.this.onFinish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error only stops the timer; onFinish is not called, so no status
                            // change follows.
                            AutoInvokeTimer.this.cancel();
                        }

                        @Override
                        public void onNext(Long tick) {
                            AutoInvokeTimer.this.onTick();
                        }
                    });
        }

        /**
         * Clears the flag even when there is no subscription, and nulls the subscription so a
         * later start() builds a new one.
         */
        private void cancel() {
            mIsStart = false;
            if (mAutoInvokeSubscription != null && !mAutoInvokeSubscription.isUnsubscribed()) {
                mAutoInvokeSubscription.unsubscribe();
                mAutoInvokeSubscription = null;
            }
        }

        /**
         * Returned as a string because the formatted resources take it as an argument.
         */
        private String getSeconds() {
            return "" + mSeconds;
        }

        /**
         * Ticks arrive on the main thread. For example, matching from 0 shows 1, 2, 3, and so on,
         * while a countdown from 4 shows 3, 2, 1, 0.
         */
        private void onTick() {
            // 根据当前状态 printUI
            if (mStatus == Status.MATCHING) {
                mSeconds++;
                updateUI(Status.MATCHING);
                return;
            }

            mSeconds--;

            switch (mStatus) {
                case TIME_OUT:
                    updateUI(Status.TIME_OUT);
                    break;
                case ASK:
                    updateUI(Status.ASK);
                    break;
                case NOT_ASK:
                    updateUI(Status.NOT_ASK);
                    break;
            }
        }

        /**
         * Runs once the tick count is used up. MATCHING becomes TIME_OUT with a new countdown,
         * TIME_OUT closes the dialog, and ASK and NOT_ASK open chat with the partner and then
         * close.
         */
        private void onFinish() {
            // 根据当前状态 dismiss dialog
            TLog.i(TAG, "AutoInvokeTimer  onFinish : mStatus=[%s]", mStatus);
            if (mStatus == Status.MATCHING) {
                mStatus = Status.TIME_OUT;
                StatRecorder.record("path_sincere", "sincere_behaviour", "sincere_match_timeout");
                timeoutCountDown();
                return;
            }
            if (mStatus == Status.TIME_OUT) {
                dismiss();
                return;
            }
            if (mStatus == Status.ASK) {
                enterSincereGame(mMatchUserId, true);
                dismiss();
                return;
            }
            if (mStatus == Status.NOT_ASK) {
                enterSincereGame(mMatchUserId, false);
                dismiss();
            }
        }
    }

    /**
     * MATCHING is the starting status. TIME_OUT, ASK and NOT_ASK are reached only from MATCHING
     * and never lead back to it.
     */
    private enum Status {
        TIME_OUT,
        ASK,
        NOT_ASK,
        MATCHING
    }
}
