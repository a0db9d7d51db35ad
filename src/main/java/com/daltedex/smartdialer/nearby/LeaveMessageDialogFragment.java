/*
 * Shows a centered dialog for greeting a nearby person. It reads the person from its arguments and
 * fills in the avatar, the nickname and a hint chosen by gender, then starts a greeting GIF from
 * assets. Pressing send opens the chat panel for that person. It then records a "send_hi"
 * occurrence through NearbyManager on an io thread and dismisses the dialog back on the main
 * thread, whether that step succeeds or fails. Cancel dismisses at once. The fragment's own
 * dismissals all go through the overridden dismissAllowingStateLoss, which also stops the GIF.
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
import android.widget.EditText;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.touchlife.util.AppUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LeaveMessageDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "LeaveMessageDialogFragment";

    /**
     * Stores the person under the "person" argument key, and onCreate reads it back by the same
     * key, so the two keys must match. The person type must be Parcelable because it goes through
     * Bundle.putParcelable.
     */
    public static LeaveMessageDialogFragment newInstance(NearbyPerson person) {
        LeaveMessageDialogFragment fragment = new LeaveMessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("person", person);
        fragment.setArguments(bundle);
        return fragment;
    }

    private EditText mEdit;
    private ContactPhotoView mAvatar;
    private GifImageView mHello;
    private TextView mNickName;

    /**
     * Read from the arguments in onCreate and may be null, so onActivityCreated and the send click
     * both check it before use.
     */
    private NearbyPerson mPerson;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be built through newInstance, because getArguments() is
        // otherwise null.
        mPerson = getArguments().getParcelable("person");
        NearbyManager.getInst().saveUserMultiple(mPerson);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is styled before the view is built. Android requires requestFeature to run
        // before any content is added to the window. The transparent background lets the layout
        // draw its own shape. The width matches the parent and the height wraps the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        View view = inflater.inflate(R.layout.frag_leave_message, container, false);
        mEdit = (EditText) view.findViewById(R.id.frag_leave_message_edit);
        mAvatar = (ContactPhotoView) view.findViewById(R.id.frag_leave_message_avatar);
        mHello = (GifImageView) view.findViewById(R.id.frag_leave_message_hello);
        mNickName = (TextView) view.findViewById(R.id.frag_leave_message_nickname);

        view.findViewById(R.id.frag_leave_message_send).setOnClickListener(this);
        view.findViewById(R.id.frag_leave_message_cancel).setOnClickListener(this);
        mEdit.setOnClickListener(this);
        // The cursor stays hidden until the edit field is clicked, and onClick then turns it on.
        mEdit.setCursorVisible(false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPerson != null) {
            if (TextUtils.isEmpty(mPerson.avatar)) {
                mAvatar.setDefaultAvatar();
            } else {
                mAvatar.setImage(mPerson.avatar);
            }
            mNickName.setText(mPerson.nickName);
            // Any gender value other than exactly "male", including null, gets the female hint.
            mEdit.setHint(getString(TextUtils.equals(mPerson.gender, "male") ?
                    R.string.nearby_leave_message_male : R.string.nearby_leave_message_female));
        }
        // Runs even when mPerson is null, so the GIF plays whether or not a person could be read.
        startGifAnimation();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which AppUtils.isNotFastClick() returns false are dropped before any
        // handling, including the stat records.
        if (!AppUtils.isNotFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.frag_leave_message_edit:
                mEdit.setCursorVisible(true);
                break;
            case R.id.frag_leave_message_send:
                // The send stat is recorded even when no person is available and nothing is sent.
                if (mPerson != null) {
                    sendMessage(mPerson);
                }
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_leave_msg_send");
                break;
            case R.id.frag_leave_message_cancel:
                dismissAllowingStateLoss();
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_leave_msg_cancel");
                break;
        }
    }

    private void sendMessage(final NearbyPerson person) {
        // The chat panel opens before the stream starts, so it does not wait for the occurrence
        // record below.
        ChatUtil.enterChatPanel(person.userId, 8);
        Observable.just(person)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<NearbyPerson, NearbyPerson>() {
                    @Override
                    public NearbyPerson call(NearbyPerson person) {
                        String helloMessage = mEdit.getText().toString().trim();
                        return person;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<NearbyPerson, NearbyPerson>() {
                    @Override
                    public NearbyPerson call(NearbyPerson person) {
                        // Runs on an io thread because observeOn(Schedulers.io()) comes before
                        // this map. It records a "send_hi" occurrence keyed by the person's
                        // userId.
                        NearbyManager.getInst().recordOccurrence(person.userId, "send_hi");
                        return person;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyPerson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both the error and the success path dismiss the dialog, so it closes
                        // whether or not the record step fails.
                        TLog.e(TAG, "sendMessage : onError e=[%s]", e);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNext(NearbyPerson person) {
                        TLog.i(TAG, "sendMessage : person=[%s]", person);
                        dismissAllowingStateLoss();
                    }
                });
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Overridden so the GIF stops on each dismissal routed through here, right after the
        // dialog itself is dismissed.
        super.dismissAllowingStateLoss();
        stopGifAnimation();
    }

    private void stopGifAnimation() {
        // Acts only when the drawable is a running GifDrawable. It stops the GIF and rewinds it to
        // frame 0, so a later start begins from the first frame.
        if (mHello.getDrawable() instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) mHello.getDrawable();
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
                gifDrawable.seekToFrame(0);
            }
        }
    }

    private void startGifAnimation() {
        try {
            // Loads panda_hello.gif from the activity's assets on each call. A missing or
            // unreadable asset raises IOException, which is only logged, and the image view is
            // left without the animation.
            GifDrawable gifDrawable = new GifDrawable(getActivity().getAssets(), "panda_hello.gif");
            mHello.setImageDrawable(gifDrawable);
            if (mHello.getDrawable() instanceof GifDrawable) {
                ((GifDrawable) mHello.getDrawable()).start();
            }
        } catch (IOException ex) {
            TLog.printStackTrace(ex);
        }
    }
}
