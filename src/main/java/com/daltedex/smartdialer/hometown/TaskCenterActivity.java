/*
 * Shows the task list for a logged-in user, swapping Loading, Error and Normal fragments in one
 * container while mPageState tracks which is showing. onResume starts the first fetch, or offers a
 * login dialog once and closes the page if the user returns still logged out. fetchTasksData loads
 * the tasks on an io thread and delivers them on the main thread, either rebinding the existing
 * list or putting in a new fragment. Task-completion callbacks from VideoTaskManager and the error
 * page's retry both fetch again. Time on screen is measured from onResume to onPause and sent as a
 * stat.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.smartdialer.hometown.fragments.TaskCenterFragment;
import com.daltedex.smartdialer.hometown.handler.TaskCenterManage;
import com.daltedex.smartdialer.hometown.handler.VideoTaskManager;
import com.daltedex.smartdialer.hometown.handler.WatchTimeStatHandler;
import com.daltedex.smartdialer.hometown.interfaces.IVideoTaskListener;
import com.daltedex.smartdialer.pages.FragmentUtil;
import com.daltedex.smartdialer.pages.PageState;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownReceiveRewardBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TaskCenterAllTasksBean;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.voiceavtor.util.VoiceActorAdManager;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TaskCenterActivity extends TPBaseAppCompatActivity implements View.OnClickListener, IVideoTaskListener, RetryListener {
    private static final String TAG = "TaskCenterActivity";

    private TaskCenterFragment mTaskCenterFragment;
    private View mViewTaskAwardHint;

    /**
     * Set when the user taps login in the dialog; if onResume then finds the user still logged
     * out, the page finishes instead of asking again.
     */
    private boolean isShowedLogin = false;

    /**
     * Holds every fetch subscription so that onDestroy can unsubscribe them before a late result
     * touches the destroyed page.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Null until the first changeToPage call; onResume uses it to decide whether a full fetch is
     * needed.
     */
    private PageState mPageState;
    /**
     * Holds a System.currentTimeMillis() value taken in onResume.
     */
    private long mStartMillis = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        if (!(context instanceof Activity || context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);

        ImageView back = findViewById(R.id.task_center_back);
        back.setOnClickListener(this);
        mViewTaskAwardHint = findViewById(R.id.view_task_award_hint);
        View mineWallet = findViewById(R.id.task_center_wallet);
        mineWallet.setOnClickListener(this);

        // Registration is paired with unRegisterVideoTaskListener in onDestroy; while registered,
        // onTaskCompleted triggers a refresh.
        VideoTaskManager.getInstance().registerVideoTaskListener(this);

        // The award hint is shown briefly until the wallet has been clicked once
        if (PrefUtil.getKeyBoolean("task_center_wallet_hint_click", true)) {
            // Hides the hint after 3000 ms.
            mViewTaskAwardHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewTaskAwardHint.setVisibility(View.GONE);
                }
            }, 3000);
            mViewTaskAwardHint.setOnClickListener(this);
        } else {
            mViewTaskAwardHint.setVisibility(View.GONE);
        }

        VoiceActorAdManager.getInstance().RequestBanner(null);
    }

    /**
     * 获取任务中心列表数据
     */
    private void fetchTasksData(final boolean isFirstFetch) {
        // With isFirstFetch the loading page replaces the current page, on this (main) thread,
        // before the request is subscribed. A refresh with false keeps the current list on screen.
        if (isFirstFetch) {
            changeToPage(PageState.Loading, LoadingFragment.newInstance(PersonalTweetActivity.class.getSimpleName()));
        }
        // defer makes the network call only at subscription time, so it runs on the io scheduler
        // chosen below.
        Subscription subscription = Observable.defer(new Func0<Observable<TaskCenterAllTasksBean>>() {
            @Override
            public Observable<TaskCenterAllTasksBean> call() {
                return NetHandler.getInst().fetchTaskCenterAllTasks();
            }
        }).map(new Func1<TaskCenterAllTasksBean, TaskCenterAllTasksBean>() {
            @Override
            public TaskCenterAllTasksBean call(TaskCenterAllTasksBean taskCenterAllTasksBean) {
                // Rewrites each task title on the io thread before delivery; a null allTasks list
                // or title would throw here, and RxJava routes that to onError, showing the error
                // page.
                for (TaskBean task : taskCenterAllTasksBean.allTasks) {
                    task.title = task.title.replace("小视频", "圈子");
                }
                return taskCenterAllTasksBean;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskCenterAllTasksBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        TLog.i(TAG, "fetchTasksData onError = [%s]", e);
                        // The error fragment gets this activity as its RetryListener, so its retry
                        // leads back to retry() and a full fetch.
                        changeToPage(PageState.Error, ErrorFragment.newInstance(PersonalTweetActivity.class.getSimpleName(), TaskCenterActivity.this));
                    }

                    @Override
                    public void onNext(TaskCenterAllTasksBean taskCenterAllTasksBean) {

                        TLog.i(TAG, "fetchTasksData taskCenterAllTasksBean = [%s]", taskCenterAllTasksBean);
                        // Rebinds in place only when the list fragment exists, is attached and is
                        // the page showing; otherwise, for example after the loading page replaced
                        // it, a new fragment is built.
                        if (mTaskCenterFragment != null && mPageState == PageState.Normal && mTaskCenterFragment.isAdded()) {
                            mTaskCenterFragment.bindData(taskCenterAllTasksBean);
                        } else {
                            mTaskCenterFragment = TaskCenterFragment.newInstance(taskCenterAllTasksBean);
                            changeToPage(PageState.Normal, mTaskCenterFragment);
                        }

                        // Stores the firstComment flag from each successful fetch, including the
                        // refreshes from onTaskCompleted.
                        TaskCenterManage.getInstance().setHasReceivedFirstCommentReward(taskCenterAllTasksBean.firstComment);
                    }

                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();

        WatchTimeStatHandler.getInst().startStat(this);

        if (LoginUtil.isLogged()) {
            TLog.i(TAG, "onResume : mPageState=[%s]", mPageState);
            // Fetches only before the first load or from the error page (or LocateHint); when
            // Normal or Loading is showing, resuming does not fetch again.
            if (mPageState == null || mPageState == PageState.LocateHint || mPageState == PageState.Error) {
                TLog.i(TAG, "onResume : first load");
                fetchTasksData(true);
            }
        } else {
            if (isShowedLogin) {
                finish();
            } else {
                showLogin();
            }
        }

        // Set at the end of onResume; onPause subtracts it. For example, resumed at 10,000 ms and
        // paused at 25,400 ms gives (15,400)/1000 = 15 seconds, with integer division dropping the
        // remainder.
        mStartMillis = System.currentTimeMillis();
    }

    private void showLogin() {
        final TDialog dialog = TDialog.getDefaultDialog(this,
                1,
                getString(R.string.bibi_bibi_hint),
                getString(R.string.video_task_center_need_login));
        View view = dialog.getContainer();
        TextView textView = view.findViewById(com.daltedex.feedsnews.R.id.msg);
        textView.setGravity(Gravity.CENTER);

        dialog.setPositiveBtnText(R.string.free_call_guide_login_hint_button_content);
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowedLogin = true;
                dialog.dismiss();
                AccountUtil.login(TaskCenterActivity.this, TAG);
            }
        });
        // Not cancelable, so the dialog goes away only through its login button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void changeToPage(PageState pageState, BaseFragment baseFragment) {
        // The state is recorded before the fragment replacement, so onNext and onResume see the
        // new page state right away.
        mPageState = pageState;
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.task_center_fragment_container, baseFragment);
    }

    @Override
    protected void onPause() {
        super.onPause();

        WatchTimeStatHandler.getInst().pauseStat();

        // Uses the mStartMillis set in the latest onResume, so each resume-to-pause span is
        // reported on its own.
        int deltaSeconds = (int) ((System.currentTimeMillis() - mStartMillis)/1000);
        HashMap<String,Object> map = new HashMap<>();
        map.put("second", deltaSeconds);
        map.put("page_name", TaskCenterActivity.class.getSimpleName());
        TLog.i(TAG, "finish " + map.toString());
        StatRecorder.record("path_hometown", map);
        // Asks StatRecorder to send the recorded stats right away.
        StatRecorder.realTimeSend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VideoTaskManager.getInstance().unRegisterVideoTaskListener(this);
        TaskCenterManage.getInstance().unRegisterVideoTaskListener(null);

        // clear() unsubscribes any fetch still running, so its onNext or onError cannot call
        // changeToPage after destruction.
        mCompositeSubscription.clear();
    }

    /** for RetryListener */
    @Override
    public void retry() {
        // Always a full reload with the loading page, since it comes from the error page.
        fetchTasksData(true);
    }

    /** for OnClickListener */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_center_back:
                finish();
                break;
            case R.id.task_center_wallet:
                // Stores the flag read in onCreate, so the award hint is no longer shown from the
                // next time this page is created.
                PrefUtil.setKey("task_center_wallet_hint_click", false);
                AssetCenter.start(this, "cash");
                mViewTaskAwardHint.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskCompleted(HometownReceiveRewardBean hometownReceiveRewardBean) {
        TLog.i(TAG, "onTaskCompleted hometownReceiveRewardBean = [%s]", hometownReceiveRewardBean);
        // Refreshes with false, so the current list stays on screen and is rebound when the new
        // data arrives.
        fetchTasksData(false);
    }
}
