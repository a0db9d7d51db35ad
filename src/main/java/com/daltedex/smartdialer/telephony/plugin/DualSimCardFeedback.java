/*
 * Shows a form with a details field and a contact field, marks both labels as required with a
 * colored asterisk, and keeps the submit button disabled until both fields are long enough. Every
 * edit in either field goes through a watcher that re-checks the button. Pressing submit checks
 * the network, swaps the form for a status view, flags the screen as submitted and closes it
 * shortly after. Back navigation reads the launching intent's UPSTREAM extra to decide whether to
 * return to the startup screen first.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;

public class DualSimCardFeedback extends TSkinActivity{

    /**
     * Intent extra key naming the caller; onBackPressed compares its value with
     * DualSimCardSetting's class name.
     */
    public static final String UPSTREAM = "DualSimCardFeedback-Upstream";

    /**
     * Result extra key whose values FEEDBACK_TYPE_ONE and FEEDBACK_TYPE_TWO are matched by
     * DualSimCardSetting.onActivityResult to pick which dialog to reopen.
     */
    public static final String FEEDBACK_TYPE = "feedback_type";
    public static final String FEEDBACK_TYPE_ONE = "feedback_type_one";
    public static final String FEEDBACK_TYPE_TWO = "feedback_type_two";

    private EditText mEtDetails;
    private EditText mEtContact;
    private TextView mBtnSubmit;
    /**
     * Set by doSubmit and read by onBackPressed; once true, pressing back goes through the startup
     * intent.
     */
    private boolean hasSubmitted;

    @SuppressLint("InflateParams")
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.scr_dualsimfeedback, null);
        setContentView(view);
        hasSubmitted = false;

        mEtDetails = (EditText) findViewById(R.id.dual_sim_feedback_content);
        mEtContact = (EditText) findViewById(R.id.dual_sim_feedback_contact);
        mBtnSubmit = (TextView) findViewById(R.id.dual_sim_feedback_submit);
        // Each field gets its own watcher instance, but both call refreshSubmitStatus, so a change
        // in either field re-checks the lengths of both.
        mEtDetails.addTextChangedListener(new EditTextWatcher());
        mEtContact.addTextChangedListener(new EditTextWatcher());

        setAsMandatoryField((TextView) findViewById(R.id.suggestions));
        setAsMandatoryField((TextView) findViewById(R.id.contact_information));

        // submit disabled initially
        mBtnSubmit.setEnabled(false);

        // One listener serves both the submit button and the title-bar back button and dispatches
        // on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == com.daltedex.walkietalkie.R.id.funcbar_back) {
                    onBackPressed();
                } else if (id == R.id.dual_sim_feedback_submit) {
                    doSubmit();
                }
            }
        };

        findViewById(R.id.dual_sim_feedback_submit).setOnClickListener(listener);
        findViewById(com.daltedex.walkietalkie.R.id.funcbar_back).setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        String upstream = getIntent().getStringExtra(UPSTREAM);

        // Returns to the startup screen unless the screen was opened from DualSimCardSetting and
        // nothing was submitted; a missing UPSTREAM extra yields null, which does not equal the
        // class name and so also takes this path.
        if(hasSubmitted
           || !TextUtils.equals(upstream, DualSimCardSetting.class.getName()))
        {
            // go to startup activity
            final Intent intent = IntentUtil.getStartupIntentClearTop(this);
            startActivity(intent);
        }

        // Runs in both cases, so the screen closes either way; when no startup intent is started,
        // the previous activity shows again.
        finish();
    }

    private void setAsMandatoryField(TextView textView) {
        String text = textView.getText().toString();
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(text);
        // only the trailing asterisk is colored
        final int start = span.length();
        span.append("*");
        final int end = span.length();
        // SPAN_EXCLUSIVE_INCLUSIVE also extends the color to any text later inserted right after
        // the asterisk.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(com.daltedex.feedsnews.R.color.red_400)), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(span);
    }

    private class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSubmitStatus();
        }
    }

    private void refreshSubmitStatus()
    {
        // Uses untrimmed lengths: details need at least 6 characters and contact at least 4. For
        // example, "abcde" (5) keeps the button off while "abcdef" (6) turns it on, even if some
        // of those characters are spaces that doSubmit trims.
        final boolean enabled = mEtDetails.getText().length() >5 &&
                mEtContact.getText().length() > 3;

        mBtnSubmit.setEnabled(enabled);
    }

    private void doSubmit()
    {
        final String details = mEtDetails.getText().toString().trim();
        final String contact = mEtContact.getText().toString().trim();

        // Without a network the form stays as it is and the button stays enabled, so the user can
        // retry.
        if(!NetworkUtil.isNetworkAvailable()){
            Toast toast = Toast.makeText(this, R.string.feedback_warning_no_network, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Disabling the button blocks repeat submissions while the delayed finish is pending.
        mBtnSubmit.setEnabled(false);

        findViewById(R.id.feedback_container).setVisibility(View.GONE);
        findViewById(R.id.feedback_submit_status).setVisibility(View.VISIBLE);

        // The timed finish below calls finish directly rather than onBackPressed, so this flag
        // only takes effect if the user presses back during the delay.
        hasSubmitted = true;
        // auto finish after 500ms
        UiThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }
}
