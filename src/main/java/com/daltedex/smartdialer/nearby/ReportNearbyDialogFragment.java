/*
 * Shows a dialog titled with the person's nickname and one tappable row for each reason in a
 * string-array resource. A tap sends that row's text as the reason, together with the service
 * token and the person's user id, on an IO thread. The result comes back as a toast on the main
 * thread, and the dialog closes right away without waiting for the answer.
 */
package com.daltedex.smartdialer.nearby;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.NearbyService;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.tordabex.matrix_sleep.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Reports a nearby person for one of the listed reasons; the server then keeps them out of my lists. */
public class ReportNearbyDialogFragment extends DialogFragment implements View.OnClickListener {
    private NearbyPerson mPerson;

    public static ReportNearbyDialogFragment newInstance(NearbyPerson person) {
        ReportNearbyDialogFragment fragment = new ReportNearbyDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it comes first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The person is kept in a field because onClick needs its user id after the view is built.
        mPerson = getArguments().getParcelable("person");
        View view = inflater.inflate(R.layout.frag_report_nearby, container, false);
        ((TextView) view.findViewById(R.id.frag_report_nearby_title)).setText(getString(R.string.nearby_report_title, mPerson.nickName));
        LinearLayout reasons = (LinearLayout) view.findViewById(R.id.frag_report_nearby_reasons);
        // Every row shares this fragment as its click listener, and a row's label is also the
        // reason text sent to the server.
        for (String reason : getResources().getStringArray(R.array.nearby_report_reasons)) {
            TextView item = (TextView) inflater.inflate(R.layout.item_report_reason, reasons, false);
            item.setText(reason);
            item.setOnClickListener(this);
            reasons.addView(item);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast holds because only reason rows register this listener.
        String reason = ((TextView) v).getText().toString();
        NearbyService.Holder.get().report(NearbyService.Holder.token(), mPerson.userId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse<Object>>() {
                    @Override
                    public void call(BaseResponse<Object> response) {
                        // A resultCode of 2000 counts as success, and any other code shows the
                        // failure message. The application context is used because the dialog is
                        // already dismissed when the answer arrives.
                        ToastUtil.showMessage(TPApplication.getAppContext(), TPApplication.getAppContext().getString(
                                response.resultCode == 2000 ? R.string.nearby_report_done : R.string.nearby_report_failed));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e("ReportNearbyDialogFragment", "report failed: " + throwable);
                        ToastUtil.showMessage(TPApplication.getAppContext(), TPApplication.getAppContext().getString(R.string.nearby_report_failed));
                    }
                });
        // Allowing state loss lets the dialog close even after its state is saved. The
        // subscription is not tied to the fragment, so the request still completes.
        dismissAllowingStateLoss();
    }
}
