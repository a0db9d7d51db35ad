/*
 * Shows a titleless dialog that asks the user to complete their profile, with a message chosen by
 * kind and the other person's avatar. newInstance stores the kind and the avatar in the arguments,
 * and onCreateView reads them back. The confirm button opens CompleteProfileActivity and records
 * which kind led there. Either button closes the dialog.
 */
package com.daltedex.smartdialer.nearby;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.profile.CompleteProfileActivity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.tordabex.matrix_sleep.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Asks to complete my profile before an action on a nearby person, whose avatar it shows. */
public class CompleteProfileHintDialogFragment extends DialogFragment implements View.OnClickListener {
    /** 1 first entry, 2 view a profile, 3 say hi, 4 praise, 5 sincere chat. */
    @IntDef({1, 2, 3, 4, 5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CompleteProfileHintKindSpec {
    }

    /**
     * Indexed by kind minus one in the kinds' order, so kind 3 picks the third entry, the hi
     * message.
     */
    private static final int[] MESSAGES = {R.string.nearby_complete_profile_first, R.string.nearby_complete_profile_look,
            R.string.nearby_complete_profile_hi, R.string.nearby_complete_profile_praise, R.string.nearby_complete_profile_sincere};

    /**
     * The values go through the arguments bundle so they survive the fragment being recreated.
     */
    public static CompleteProfileHintDialogFragment newInstance(@CompleteProfileHintKindSpec int kind, String avatar) {
        CompleteProfileHintDialogFragment fragment = new CompleteProfileHintDialogFragment();
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putString("avatar", avatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before the dialog's content is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.frag_complete_profile_hint, container, false);
        // A kind outside 1 to 5 would index past MESSAGES and throw.
        int kind = getArguments().getInt("kind");
        ((TextView) view.findViewById(R.id.frag_complete_profile_hint_text)).setText(MESSAGES[kind - 1]);
        ((ContactPhotoView) view.findViewById(R.id.frag_complete_profile_hint_avatar)).setImage(getArguments().getString("avatar"));
        view.findViewById(R.id.frag_complete_profile_hint_ensure).setOnClickListener(this);
        view.findViewById(R.id.frag_complete_profile_hint_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frag_complete_profile_hint_ensure) {
            startActivity(CompleteProfileActivity.getStartIntent());
            // The event name ends in the kind: for example, click_complete_profile_2 comes from
            // viewing a profile.
            StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_complete_profile_" + getArguments().getInt("kind"));
        }
        // This dismiss tolerates state loss, so a click after the state is saved does not throw.
        dismissAllowingStateLoss();
    }
}
