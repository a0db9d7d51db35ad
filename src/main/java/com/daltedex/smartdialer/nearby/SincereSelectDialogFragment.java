/*
 * Shows a centred, title-less dialog for one NearbyPerson, with the person's avatar, nickname and
 * a title chosen by gender. newInstance stores the person in the fragment arguments, and onCreate
 * reads it back, passes it to NearbyManager and records a show event. onCreateView finds and wires
 * the views, onActivityCreated fills them from the person, and onResume sizes the window. Both
 * choice buttons open the chat panel for the person's userId, close the dialog and record a
 * "send_sincere" occurrence off the main thread. The dismiss button only closes the dialog and
 * records a stat.
 */
package com.daltedex.smartdialer.nearby;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SincereSelectDialogFragment extends DialogFragment implements View.OnClickListener {


    private static final String TAG = "SincereSelectDialogFragment";
    /**
     * Read from the arguments in onCreate and then used by onActivityCreated and by every choice
     * click.
     */
    private NearbyPerson mPerson;

    private ContactPhotoView mAvatar;
    private TextView mNickName;
    private TextView mTitle;

    /**
     * The "person" key must match the read in onCreate. Arguments are kept across fragment
     * recreation, so the person comes back after a configuration change.
     */
    public static SincereSelectDialogFragment newInstance(NearbyPerson person) {

        SincereSelectDialogFragment frag = new SincereSelectDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPerson = getArguments().getParcelable("person");
        // Runs each time the fragment is created, including when it is recreated after a
        // configuration change.
        NearbyManager.getInst().saveUserMultiple(mPerson);
        StatRecorder.record("path_sincere", "sincere_behaviour", "show_sincere_select_dialer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window features must be requested before content is set, and DialogFragment sets the
            // view it gets from onCreateView as the dialog's content only after this method
            // returns, so this is early enough.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        View root = inflater.inflate(R.layout.frag_sincere_select, container, false);

        TextView dismiss = (TextView) root.findViewById(R.id.frag_sincere_select_dismiss);
        // The icon typeface makes the dismiss label draw as a glyph.
        dismiss.setTypeface(TouchPalTypeface.ICON1_V6);
        dismiss.setOnClickListener(this);

        mTitle = (TextView) root.findViewById(R.id.frag_sincere_select_title);

        mAvatar = (ContactPhotoView) root.findViewById(R.id.frag_sincere_select_avatar);
        mNickName = (TextView) root.findViewById(R.id.frag_sincere_select_nickname);

        // Both choice buttons and the dismiss label share onClick, which tells them apart by view
        // id.
        root.findViewById(R.id.frag_sincere_select_normal).setOnClickListener(this);
        root.findViewById(R.id.frag_sincere_select_sensitivity).setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window == null)
            return;

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Leaves a 40dp margin on each side. For example, a 1080px-wide screen at density 3 gives
        // 40dp = 120px, so the width is 1080 - 240 = 840px. The window is resized on every resume.
        lp.width = DimentionUtil.getFullWidth() - DimentionUtil.dp2px(40) * 2;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no person, the views keep their contents from the layout.
        if (mPerson == null) return;

        if (TextUtils.isEmpty(mPerson.avatar)) {
            mAvatar.setDefaultAvatar();
        } else {
            mAvatar.setImage(mPerson.avatar);
        }

        mNickName.setText(mPerson.nickName);
        // Only an exact "male" picks the male title. Any other value, including null, picks the
        // female one.
        mTitle.setText(getString(TextUtils.equals(mPerson.gender, "male") ? R.string.sincere_play_with_male : R.string.sincere_play_with_female));
    }

    @Override
    public void onClick(View view) {
        // When AppUtils.isFastClick(500) reports true, the click is dropped before any branch
        // runs.
        if (AppUtils.isFastClick(500)) return;
        switch (view.getId()) {
            case R.id.frag_sincere_select_normal:
                // The two choice branches do the same work and differ only in the stat label. The
                // value 8 is passed through as it stands.
                ChatUtil.enterChatPanel(mPerson.userId, 8);
                // dismissAllowingStateLoss closes the dialog even after the host has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                recordSendSincere(mPerson.userId);
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_sincere_select_dialer_normal");
                break;
            case R.id.frag_sincere_select_sensitivity:
                ChatUtil.enterChatPanel(mPerson.userId, 8);
                dismissAllowingStateLoss();
                recordSendSincere(mPerson.userId);
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_sincere_select_dialer_sensitivity");
                break;
            case R.id.frag_sincere_select_dismiss:
                dismissAllowingStateLoss();
                StatRecorder.record("path_sincere", "sincere_behaviour", "click_sincere_select_dialer_dismiss");
                break;
        }
    }

    /**
     * just() emits on the io scheduler, so recordOccurrence runs there. Success only logs the
     * userId, and any exception it throws arrives in onError and is logged.
     */
    private void recordSendSincere(String userId) {
        Observable
                .just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String userId) {
                        NearbyManager.getInst().recordOccurrence(userId, "send_sincere");
                        return userId;
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "recordSendSincere : onError e=[%s]", e);
                    }

                    @Override
                    public void onNext(String userId) {
                        TLog.i(TAG, "recordSendSincere : userId=[%s]", userId);
                    }
                });

    }
}
