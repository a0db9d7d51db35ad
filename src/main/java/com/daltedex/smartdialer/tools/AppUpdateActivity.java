/*
 * Shows the stored app-update info as a list of expandable entries and lets the user download one
 * of them. onCreate reads the info string from the "app_updater_info" preference, or from
 * "app_updater_info_manual" when that one is empty. createUpdateView then parses the string as a
 * JSON array and builds one entry per object, and createContentView fills in each entry's item
 * rows. Each entry's progress bar carries its UpdateInfo as a tag, and clicking it starts
 * AppUpdaterNew.download with a callback that updates mCurrentAction and toggles every bar through
 * setDownloadStatus. Usage figures collect in mStatParams and are recorded on a successful
 * download, and again in onDestroy if any are left.
 */
package com.daltedex.smartdialer.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.AnimationUtil;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.LayoutParaUtil;
import com.daltedex.smartdialer.widget.UpdateProgressBar;
import com.daltedex.walkietalkie.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one expandable entry per JSON object in the stored update info (the first two), each with
 * a button that starts the download and shows its progress.
 */
public class AppUpdateActivity extends TPBaseActivity
{
    /**
     * View ids given to the download bars in list order. The click listener recognises a bar by
     * these values, and their count caps how many entries are shown.
     */
    private static final int[] ID_ACTION = new int[] { 0, 1 };

    /**
     * True only when the info came from the "app_updater_info" preference. The value is also
     * stored in the usage figures.
     */
    private boolean mIsPresentated = false;
    private String mUpdateInfo;

    private AppUpdaterNew mAppUpdater;

    private LinearLayout mContainer;
    private ArrayList<UpdateProgressBar> mActionList = new ArrayList<UpdateProgressBar>();
    /**
     * The bar whose download was started last. Every download callback writes its text and
     * progress to this bar.
     */
    private UpdateProgressBar mCurrentAction = null;

    /**
     * Usage figures sent under "path_date". The map is emptied after a successful download, so
     * onDestroy does not send the same figures twice.
     */
    private HashMap<String, Object> mStatParams = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-empty "app_updater_info" is used first. Otherwise the manual info is used and four
        // update flags are set to true.
        if(!TextUtils.isEmpty(PrefUtil.getKeyString("app_updater_info", null))) {
            mUpdateInfo = PrefUtil.getKeyString("app_updater_info", null);
            mIsPresentated = true;
        } else {
            mUpdateInfo = PrefUtil.getKeyString("app_updater_info_manual", null);
            PrefUtil.setKey("app_updater_setting_manual_new", true);
            PrefUtil.setKey("need_update_super_dialer_container", true);
            PrefUtil.setKey("app_updater_menu", true);
            PrefUtil.setKey("app_updater_setting", true);
        }
        mStatParams.put("info_from_presentation", mIsPresentated);
        mAppUpdater = new AppUpdaterNew(this);

        View root = SkinManager.getInst().inflate(this, com.tordabex.matrix_sleep.R.layout.scr_update);
        setContentView(root);

        mContainer = (LinearLayout) root.findViewById(android.support.design.R.id.container);

        FuncBarSecondaryView funcBar = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);
        funcBar.findViewById(R.id.funcbar_back).setOnClickListener(mClickListener);
        createUpdateView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing is recorded when the map is empty, which is the case after a finished download
        // cleared it and no new download was started.
        if (mStatParams.size() > 0) {
            Set<String> keys = mStatParams.keySet();
            for (String key : keys){
                TLog.i("chao", key + "|||" + mStatParams.get(key));
            }
            StatRecorder.record("path_date", mStatParams);
        }
    }

    /**
     * Each field is read from one array element with the opt getters, so a missing key gives 0 or
     * an empty string instead of an exception.
     */
    class UpdateInfo
    {
        public int version;
        public String type;
        public String title;
        public String date;
        public String url;
        public String content;

        public UpdateInfo(JSONObject json)
        {
            version = json.optInt("version");
            type = json.optString("type");
            title = json.optString("title");
            date = json.optString("date");
            url = json.optString("url");
            content = json.optString("content");
        }
    };

    private void createUpdateView()
    {
        try
        {
            // A JSONException while parsing ends the method silently and keeps the entries built
            // so far. A NullPointerException records an event, shows an error toast and closes the
            // activity.
            JSONArray jsonArray = new JSONArray(mUpdateInfo);

            // Only as many entries as there are button ids are listed.
            for(int i = 0; i < jsonArray.length() && i < ID_ACTION.length; i ++)
            {
                JSONObject json = jsonArray.optJSONObject(i);
                final UpdateInfo info = new UpdateInfo(json);

                View infoView = SkinManager.getInst().inflate(this, com.tordabex.matrix_sleep.R.layout.comp_update);
                UpdateProgressBar progressBar = (UpdateProgressBar) infoView.findViewById(com.daltedex.feedsnews.R.id.action);
                // Overwrites the layout id so that mClickListener can match the bar against
                // ID_ACTION.
                progressBar.setId(ID_ACTION[i]);
                progressBar.setTag(info);
                progressBar.setOnClickListener(mClickListener);
                mActionList.add(progressBar);
                progressBar.setProgressDrawable(SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.progress_airship));
                progressBar.setSecondDrawable(SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.progress_cloud));
                TextView dateTextView = (TextView) infoView.findViewById(com.tordabex.matrix_sleep.R.id.date);
                final LinearLayout content = (LinearLayout) infoView.findViewById(R.id.content);
                View title = infoView.findViewById(com.tordabex.matrix_sleep.R.id.layout_title);
                final ImageView arrow = (ImageView) infoView.findViewById(R.id.arrow);

                // Beta entries get a green button background and extra vertical padding. Other
                // types keep the layout's default look.
                if("beta".equals(info.type))
                {
                    int padding = DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.dlg_standard_one_half_padding);
                    progressBar.setBackgroundDrawable(SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.green_button_bg));
                    progressBar.setPadding(0, padding, 0, padding);
                }

                progressBar.setText(info.title);
                dateTextView.setText(info.date);

                createContentView(content, info.content, info.type);

                title.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Toggles the details. Expanding passes 200 to createExpandAnimation
                            // and swaps the arrow to the active image, while collapsing hides the
                            // details at once.
                            if(content.getVisibility() == View.GONE)
                            {
                                content.setVisibility(View.VISIBLE);
                                content.startAnimation(AnimationUtil.createExpandAnimation(content, 200));
                                arrow.setImageDrawable(SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.history_version_detail_active));

                            } else
                            {
                                arrow.setImageDrawable(SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.history_version_detail_normal));
                                content.setVisibility(View.GONE);
                            }
                        }
                    }
                );

                // When there is only one update, its details start expanded by simulating a click
                // on the title.
                if(jsonArray.length() == 1)
                {
                    title.performClick();
                }

                mContainer.addView(infoView, LayoutParaUtil.wrapPara());
            }

        } catch (JSONException e)
        {

        }catch (NullPointerException e){
            StatRecorder.recordCustomEvent("app_update_info_is_null_exception");
            ToastUtil.showMessage(this, getResources().getString(com.tordabex.matrix_sleep.R.string.app_update_error_hint),Toast.LENGTH_LONG);
            finish();
        }
    }

    // Each key starts with its 1-based display position; a trailing '*' marks a highlighted line.
    @SuppressLint("UseSparseArrays")
    private void createContentView(LinearLayout container, String contentInfo, String type)
    {
        try
        {
            // This colour is used only for highlighted lines. Other lines keep the default colour
            // set in getContentTextView.
            int color = 0;
            if("beta".equals(type)) {
                color = SkinManager.getInst().getColor(com.daltedex.feedsnews.R.color.green_500);
            } else {
                color = SkinManager.getInst().getColor(com.daltedex.feedsnews.R.color.light_blue_600);
            }

            JSONObject jsonObject = new JSONObject(contentInfo);
            Iterator<String> iter = jsonObject.keys();
            HashMap<Integer, TextView> map = new HashMap<Integer, TextView>();

            while(iter.hasNext())
            {
                TextView tv = getContentTextView(color);
                String key = iter.next();
                String value = jsonObject.optString(key);

                String content;

                // For key "2*" and value "Faster" the row reads "2  Faster" in the highlight
                // colour. For key "1" and value "Fixes" the row reads "1  Fixes" in the default
                // colour.
                if (key.endsWith("*")) {
                    tv.setTextColor(color);
                    content = String.format("%s  %s", key.substring(0, key.length() - 1), value);
                }else {
                    content = String.format("%s  %s", key, value);
                }

                // Only the first character is parsed, so keys must begin with a single digit from
                // 1 to 9, and "1" gives slot 0. Two keys with the same first digit share a slot,
                // and the later one replaces the earlier.
                int keyIndex = Integer.valueOf(key.substring(0, 1)) - 1;

                tv.setText(content);
                map.put(keyIndex, tv);
            }

            // Rows are added by slot number rather than in the JSONObject's key order, so they
            // appear in their numbered order.
            for(int i = 0; i < map.size(); i ++)
            {
                container.addView(map.get(i), LayoutParaUtil.wrapVertical());
            }

        } catch (JSONException e)
        {
            TLog.printStackTrace(e);
        }
    }

    private TextView getContentTextView(int color)
    {
        TextView tv = new TextView(this);
        tv.setLayoutParams(LayoutParaUtil.wrapVertical());
        tv.setSingleLine(false);
        tv.setTextColor(getResources().getColor(com.tordabex.matrix_sleep.R.color.dialog_alt_one_color));
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.basic_text_size_6));
        tv.setPadding(0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.dlg_container_text_padding), 0, 0);

        return tv;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if(id == R.id.funcbar_back)
            {
                finish();
            }
            else if(id == ID_ACTION[0] || id == ID_ACTION[1])
            {
                final UpdateInfo info = (UpdateInfo) v.getTag();
                // Stored in a field because the callbacks below read the field, not the view from
                // this click.
                mCurrentAction = (UpdateProgressBar) v;

                AppUpdaterNew.UpdateCallback callback = new AppUpdaterNew.UpdateCallback()
                {
                    @Override
                    public void onDownloadSuccess()
                    {
                        // The plain title is restored at once, but the bars are re-enabled only
                        // after the delay of 1000 passed to UiThreadExecutor.
                        mCurrentAction.setText(info.title);
                        UiThreadExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setDownloadStatus(true);
                            }
                        }, 1000);
                        mStatParams.put("download_finish", info.version);
                        // A copy is recorded, so clearing mStatParams right afterwards leaves the
                        // map handed to StatRecorder unchanged.
                        HashMap<String, Object> dataMap = new HashMap<String, Object>(mStatParams);
                        Set<String> keys = dataMap.keySet();
                        for (String key : keys){
                            TLog.i("chao", key + "|||" + dataMap.get(key));
                        }
                        StatRecorder.record("path_date",dataMap);
                        mStatParams.clear();
                    }

                    @Override
                    public void onDownloadStart()
                    {
                        String text = mCurrentAction.getText().toString();
                        // The in-progress prefix is added only once, so a repeated start does not
                        // stack it.
                        if(!text.startsWith(getString(com.tordabex.matrix_sleep.R.string.presentation_ing))) {
                            mCurrentAction.setText(String.format("%s%s", getString(com.tordabex.matrix_sleep.R.string.presentation_ing), text));
                        }

                        // Resets this bar and disables every bar, so no second download can be
                        // started from this screen until this one ends.
                        mCurrentAction.setProgress(0);
                        setDownloadStatus(false);
                    }

                    @Override
                    public void onDownloadProgress(int progress)
                    {
                        mCurrentAction.setProgress(progress);
                    }

                    @Override
                    public void onDownloadFailed()
                    {
                        mCurrentAction.setText(info.title);
                        // Uses the same delayed re-enable as on success, but records no usage
                        // figures.
                        UiThreadExecutor.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setDownloadStatus(true);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onDownloadCanceled()
                    {
                        // Unlike success and failure, a cancel re-enables the bars without delay.
                        mCurrentAction.setText(info.title);
                        setDownloadStatus(true);
                    }
                };

                // The "download_start" version and the source flag are added only after download
                // has been called.
                mAppUpdater.download(info.url, false, callback);
                mStatParams.put("download_start", info.version);
                mStatParams.put("info_from_presentation", mIsPresentated);
            }
        }
    };

    private void setDownloadStatus(boolean bEnable)
    {
        for(UpdateProgressBar bar : mActionList)
        {
            // An alpha of 0x4D is 77 of 255, about 30%, which dims the disabled bars. 0xFF
            // restores full opacity.
            bar.getBackground().setAlpha(bEnable ? 0xFF : 0x4D);
            bar.setEnabled(bEnable);
        }
    }
}
