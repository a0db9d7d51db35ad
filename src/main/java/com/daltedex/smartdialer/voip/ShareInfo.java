/*
 * Builds invite payloads for the VoIP service and sends them through weixin friend or timeline, QQ
 * or Qzone, and SMS. Share texts come from JSON arrays stored in preferences, and one entry is
 * picked per share with a persisted cursor; string resources and fixed defaults fill in when the
 * preference is empty. voipShare and doShare dispatch on a SHARE_* or WEIXIN_* code. The weixin
 * paths build a ShareInfo instance, while the QQ, Qzone and SMS paths fill a ShareParams, append
 * tracking parameters in composeLongUrl, and wait for getShortUrl to return a short link before
 * sending. Short links are cached in preferences, keyed by the long URL.
 */
package com.daltedex.smartdialer.voip;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlParam;
import com.daltedex.smartdialer.retrofit.model.shorturl.GenShortUrlResponse;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkLocalImageUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PhoneNumberUtil;
import com.daltedex.smartdialer.voip.c2c.QQShareManager;
import com.daltedex.smartdialer.voip.c2c.VoipConstant;
import com.daltedex.smartdialer.wechat.WXApiHelpler;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareInfo {

    private static final String SHARE_INFO_ID = "id";
    private static final String SHARE_INFO_CONTENT = "content";
    private static final String SHARE_INFO_TITLE = "title";
    private static final String SHARE_INFO_URL = "url";
    private static final String SHARE_INFO_HASPHOTO = "hasphoto";

    public static final String SHARE_TAG = "voip_share";

    /**
     * Dispatch codes read by doShare, together with WEIXIN_INVITE and WEIXIN_SHARE; they are a
     * separate set from the TYPE_SHARE_* values the constructor takes, and the two sets reuse
     * numbers such as 3.
     */
    public static final int SHARE_DIALOG = 3;
    public static final int SHARE_SMS = 4;
    public static final int SHARE_COPY = 5;

    public static final int SHARE_QZONE = 7;
    public static final int SHARE_QQ = 6;
    /**
     * Constructor types. On the default path only TYPE_SHARE_TIMELINE gets timeline text, and any
     * other value gets friend text; on the JSON path only TYPE_SHARE_WEIXIN reads the weixin keys,
     * and any other value reads the timeline keys.
     */
    public final static int TYPE_SHARE_WEIXIN    = 0;
    public final static int TYPE_SHARE_TIMELINE  = 1;
    public final static int TYPE_SHARE_SMS       = 2;
    public final static int TYPE_SHARE_CLIPBOARD = 3;

    public final static int WEIXIN_SHARE = 1;
    public final static int WEIXIN_INVITE = 2;

    /**
     * Placeholder that checkInviteCode replaces in JSON-supplied url, title and content;
     * DEFAULT_INVITE_CODE is used when no code is stored.
     */
    private final static String FLAG_SHARE_INFO_INVITE_CODE = "[invite_code]";
    private final static String DEFAULT_INVITE_CODE = "0000";

    private final static String TAG = ShareInfo.class.getSimpleName();

    private static boolean mIsCanceling = false;

    public int type;

    public String url;
    public String title;
    public String content;

    public Bitmap bitmap;
    /**
     * Stat tags of the form timeline_coto_tag_<id> and wechat_coto_tag_<id>, with no suffix on the
     * default path; the weixin senders append the caller tag in parentheses, so id 7 and tag menu
     * give wechat_coto_tag_7(menu).
     */
    public String timeline_tag;
    public String wechat_tag;
    /**
     * True when a link card with url, title and bitmap is shared. False for a JSON entry without
     * hasphoto; then only content is set, and url, title and bitmap stay null.
     */
    public boolean hasPhoto;

    /**
     * Fills the share fields from the JSON array text in info, or from built-in defaults when info
     * is null or empty. The inviteCode argument matters only on the default path, where a non-null
     * value selects the invite-code variant of the VoipConstant URL; JSON entries take their code
     * from checkInviteCode instead. A JSONException is logged and leaves the fields as far as they
     * had been set.
     */
    public ShareInfo(Context context, String info, int type, String inviteCode) {

        // Default path: always a link card with the bundled icon; the timeline type gets empty
        // content.
        if(TextUtils.isEmpty(info)) {
            hasPhoto = true;
            if(type == TYPE_SHARE_TIMELINE) {
                if(inviteCode == null) {
                    url = addUrlParam(VoipConstant.getDefaultShareTimelineUrl(), context, "timeline020", "timeline");
                }else{
                    url = addUrlParam(VoipConstant.getDefaultShareTimelineUrlWithInviteCode(inviteCode), context, "timeline020", "timeline");
                }
                title = context.getString(R.string.voip_c2c_disconnect_share_timesline_title);
                content = "";
            }
            else {
                if(inviteCode == null) {
                    url = addUrlParam(VoipConstant.getDefaultShareUrl(), context, "weixin020", "friends");
                }else{
                    url = addUrlParam(VoipConstant.getDefaultShareUrlWithInviteCode(inviteCode), context, "weixin020", "friends");
                }
                title = context.getString(R.string.voip_c2c_disconnect_share_title);
                content = context.getString(R.string.voip_c2c_disconnect_share_content);
            }
            bitmap = getDefaultBitmap(bitmap);
            timeline_tag = "timeline_coto_tag";
            wechat_tag = "wechat_coto_tag";
        }
        else {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(info);
                int arraySize;
                arraySize = jsonArray.length();

                // Each channel keeps two preference keys: the array size seen last time and the
                // index used last.
                String maxPiecesKey = (type == TYPE_SHARE_WEIXIN) ? "voip_share_max_weixin_pieces" : "voip_share_max_timeline_pieces";
                String curPiecesKey = (type == TYPE_SHARE_WEIXIN) ? "voip_share_cur_weixin_pieces" : "voip_share_cur_timeline_pieces";
                int index;
                // A changed array size, including the first run, stores the new size and starts at
                // a random index; otherwise the stored cursor advances by one and wraps, so size 3
                // with stored index 2 moves to 0. An empty array makes getJSONObject throw, which
                // ends in the catch.
                if (arraySize != PrefUtil.getKeyInt(maxPiecesKey, 0)) {
                    PrefUtil.setKey(maxPiecesKey, arraySize);
                    index = (int) (Math.random() * arraySize);
                } else {
                    index = PrefUtil.getKeyInt(curPiecesKey, 0);
                    index ++;
                    if (index == arraySize) {
                        index = 0;
                    }
                }
                // The index is persisted before the entry is read, so the next share moves on from
                // it even if this entry fails to parse.
                PrefUtil.setKey(curPiecesKey, index);

                JSONObject jsonObject = jsonArray.getJSONObject(index);
                hasPhoto = jsonObject.optBoolean(SHARE_INFO_HASPHOTO);
                if(hasPhoto) {
                    // When a share image name is stored, NetworkLocalImageUtil.readFile loads that
                    // image; otherwise the bundled icon is decoded.
                    String imageName = PrefUtil.getKeyString("voip_share_photo", "");
                    if(TextUtils.isEmpty(imageName)) {
                        bitmap = getDefaultBitmap(bitmap);
                    } else {
                        bitmap = NetworkLocalImageUtil.readFile(imageName);
                    }

                    // The placeholder is replaced before the tracking parameters are appended, and
                    // the entry id becomes tempId.
                    url = checkInviteCode(jsonObject.optString(SHARE_INFO_URL));
                    String share = (type == TYPE_SHARE_TIMELINE) ? "timeline" : "friends";
                    url = addUrlParam(url, context, jsonObject.optString("id"), share);
                    title = checkInviteCode(jsonObject.optString(SHARE_INFO_TITLE));
                }

                content = checkInviteCode(jsonObject.optString(SHARE_INFO_CONTENT));
                timeline_tag = String.format("%s_%s", "timeline_coto_tag", jsonObject.optString(SHARE_INFO_ID));
                wechat_tag = String.format("%s_%s", "wechat_coto_tag", jsonObject.optString(SHARE_INFO_ID));
            } catch (JSONException e) {
                TLog.printStackTrace(e);
            }
        }
    }

    /**
     * Appends versionCode, channel, tempId and share, each with a leading &, so url is expected to
     * hold a query string already. Unlike composeLongUrl, it also appends empty values.
     */
    public String addUrlParam(String url, Context context, String tempId, String share) {
        return new StringBuilder(url).append("&versionCode=").append(TPApplication.getCurVersionCode())
                .append("&channel=").append(ChannelCodeUtils.getChannelCode(context))
                .append("&tempId=").append(tempId)
                .append("&share=").append(share).toString();
    }

    /**
     * Returns srcString unchanged unless it contains [invite_code]; then every occurrence becomes
     * the stored voip_invite_code, or 0000 when that preference is missing or empty. Null or empty
     * input is returned as it came.
     */
    private String checkInviteCode(String srcString) {
        String resultString = srcString;
        if(!TextUtils.isEmpty(srcString) && srcString.contains(FLAG_SHARE_INFO_INVITE_CODE)) {
            String inviteCode = PrefUtil.getKeyString("voip_invite_code", DEFAULT_INVITE_CODE);
            if(TextUtils.isEmpty(inviteCode)) {
                inviteCode = DEFAULT_INVITE_CODE;
            }
            resultString = srcString.replace(FLAG_SHARE_INFO_INVITE_CODE, inviteCode);
        }
        return resultString;
    }

    /**
     * Decodes the bundled icon through the application context, and the value passed in is
     * overwritten. On OutOfMemoryError it decodes another drawable with inSampleSize 4, which
     * divides each side by four: 400x400 becomes 100x100, a sixteenth of the pixels.
     */
    public static Bitmap getDefaultBitmap(Bitmap bitmap) {
        try {
            bitmap = BitmapFactory.decodeResource(ModelManager.getContext().getResources(), R.drawable.icon_weixin);
        } catch (OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(ModelManager.getContext().getResources(), com.daltedex.walkietalkie.R.drawable.icon_dialer, options);
        }
        return bitmap;
    }

    /**
     * Opens the channel picker, but voipShare first requires a stored invite code.
     */
    public static void voipShareDialog(Context context, String tag) {
        voipShare(context, tag, SHARE_DIALOG);
    }

    /**
     * Shows two entries, weixin friend invite and timeline share, each labelled with a reward text
     * built by VoipConstant.getSpannableForString. A click dismisses the dialog before the share
     * starts and passes on the clicked view's context.
     */
    public static void showDialog(final Context context, final String inviteCode, final String tag) {
        final Dialog dialog = new Dialog(context, R.style.dlg_standard_theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View shareView = inflater.inflate(R.layout.voip_share, null);

        //weixin
        shareView.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                weixinInvite(v.getContext(), tag, inviteCode);
            }
        });
        ((TextView)shareView.findViewById(R.id.weixin_friend)).setText(VoipConstant.getSpannableForString(context,
                context.getString(R.string.voip_share_weixin), context.getString(R.string.voip_share_weixin_reward), com.daltedex.feedsnews.R.color.amber_800));

        //timeline
        shareView.findViewById(R.id.timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                weixinShare(v.getContext(), tag, inviteCode);
            }
        });
        ((TextView)shareView.findViewById(R.id.weixin_timeline)).setText(VoipConstant.getSpannableForString(context,
                context.getString(R.string.voip_share_timeline), context.getString(R.string.voip_share_timeline_reward), R.color.voip_color));

        dialog.setContentView(shareView);
        dialog.show();
    }

    /**
     * Without hasPhoto, content goes as plain text through an ACTION_SEND intent aimed directly at
     * the weixin share activity; NEW_TASK lets a non-Activity context start it. With hasPhoto, a
     * link card goes through WXApiHelpler.shareUrl with false as the flag (weixinShare passes
     * true), and the bitmap is then recycled because this instance is not used again.
     */
    public static void weixinInvite(Context context, String tag, String inviteCode) {
        ShareInfo shareInfo = new ShareInfo(context, PrefUtil.getKeyString("voip_share_weixin", null), TYPE_SHARE_WEIXIN, inviteCode);
        if(shareInfo == null) {
            return;
        }
        if(!shareInfo.hasPhoto) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareInfo.content);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            WXApiHelpler weixin = new WXApiHelpler(context);
            weixin.shareUrl(shareInfo.url, shareInfo.title, shareInfo.content, shareInfo.bitmap, false,
                    String.format("%s(%s)", shareInfo.wechat_tag, tag));
            if(shareInfo.bitmap != null && !shareInfo.bitmap.isRecycled()) {
                shareInfo.bitmap.recycle();
            }
            shareInfo.bitmap = null;
        }
    }

    /**
     * Shares the timeline entry as a link card with true as the shareUrl flag. It does not branch
     * on hasPhoto, so url, title and bitmap are passed as they stand.
     */
    public static void weixinShare(Context context, String tag, String inviteCode) {
        WXApiHelpler weixin = new WXApiHelpler(context);
        ShareInfo shareInfo = new ShareInfo(context, PrefUtil.getKeyString("voip_share_timeline", null), TYPE_SHARE_TIMELINE, inviteCode);
        weixin.shareUrl(shareInfo.url, shareInfo.title, shareInfo.content, shareInfo.bitmap, true,
                String.format("%s(%s)", shareInfo.timeline_tag, tag));
    }

    /**
     * Same rotation as in the constructor. A changed array size stores the size and picks a random
     * index; an unchanged one advances the stored cursor by one with wraparound, so size 4 with
     * stored cursor 3 gives 0. Throws JSONException for an empty array or a non-object entry.
     */
    private static JSONObject selectShareContent(JSONArray array, String maxPiecesKey, String curPiecesKey) throws JSONException{
        int arraySize = array.length();
        int index = 0;
        if (arraySize != PrefUtil.getKeyInt(maxPiecesKey, 0)) {
            PrefUtil.setKey(maxPiecesKey, arraySize);
            index = (int) (Math.random() * arraySize);
        } else {
            index = PrefUtil.getKeyInt(curPiecesKey, 0);
            index++;
            if (index == arraySize) {
                index = 0;
            }
        }
        PrefUtil.setKey(curPiecesKey, index);
        return array.getJSONObject(index);
    }

    /**
     * The defaults are tempId sms020 and the fixed landing URL, with null title and content; the
     * voip_share_sms JSON may override them before the link is shortened.
     */
    public static void smsShare(final Context ctx,final String tag,final String inviteCode, final String number) {
        ShareParams shareParams = new ShareParams("sms020","http://static.example/web/external/dec2/index.html",null,null,PrefUtil.getKeyString("voip_share_sms", null),
                "voip_share_max_sms_pieces","voip_share_cur_sms_pieces");

        ShareParams params = parseInfo(shareParams);
        final String longUrl = composeLongUrl(ctx, params.mUrl, "sms", inviteCode, params.mId);
        getShortUrl(longUrl, params.mContent, new ShortUrlCallback() {
            @Override
            public void action(String shortUrl, String content) {
                // JSON content is used as a format string whose %s receives the short URL, with
                // Locale.US so the format is not localised. When the content is empty, the
                // resource text takes the short URL as its argument.
                if (!TextUtils.isEmpty(content)) {
                    content = String.format(Locale.US, content, shortUrl);

                }
                if (TextUtils.isEmpty(content)) {
                    content = ctx.getResources().getString(R.string.voip_c2c_sms_invite_content_text, shortUrl);
                }


                // The recipient is added only if it passes the VoIP cell-number check; otherwise
                // the SMS intent opens with no recipients.
                ArrayList<String> numbers = new ArrayList<>();
                if(PhoneNumberUtil.isVoipCellPhoneNumber(number)) {
                    numbers.add(number);
                }
                IntentUtil.startIntent(IntentUtil.getSMSIntent(ctx,numbers,content), 0);
            }
        });
    }
    /**
     * Appends versionCode, channel, tempId, share and inviteCode in that order and skips each
     * empty one; version code 0 counts as empty. Example: base u without ?, version 120, channel
     * c1, tempId qq020, share qq, code AB gives
     * u?versionCode=120&channel=c1&tempId=qq020&share=qq&inviteCode=AB. If every value is empty,
     * the result ends in a bare ?.
     */
    public static String composeLongUrl(Context context, String url, String share, String inviteCode, String tempId) {
        // url must be non-null, since contains is called on it. A URL that already holds ? gets &
        // before its first added parameter.
        boolean hasOriginParams = url.contains("?");
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (!hasOriginParams) {
            builder.append("?");
        }
        boolean isFirstParam = !hasOriginParams;
        int versionCode = TPApplication.getCurVersionCode();
        String versionCodeStr = (0 == versionCode) ? null : String.valueOf(versionCode);
        if (!TextUtils.isEmpty(versionCodeStr)) {
            if (!isFirstParam) {
                builder.append("&");
            }
            builder.append("versionCode=");
            builder.append(versionCodeStr);
            isFirstParam = false;
        }
        String channel = ChannelCodeUtils.getChannelCode(context);
        if (!TextUtils.isEmpty(channel)) {
            if (!isFirstParam) {
                builder.append("&");
            }
            builder.append("channel=");
            builder.append(channel);
            isFirstParam = false;
        }
        if (!TextUtils.isEmpty(tempId)) {
            if (!isFirstParam) {
                builder.append("&");
            }
            builder.append("tempId=");
            builder.append(tempId);
            isFirstParam = false;
        }
        if (!TextUtils.isEmpty(share)) {
            if (!isFirstParam) {
                builder.append("&");
            }
            builder.append("share=");
            builder.append(share);
            isFirstParam = false;
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            if (!isFirstParam) {
                builder.append("&");
            }
            builder.append("inviteCode=");
            builder.append(inviteCode);
        }
        return builder.toString();
    }



    /**
     * Convenience form with no SMS recipient.
     */
    public static void voipShare(final Context context, final String tag, final int type) {
        voipShare(context, tag, type, null);
    }

    /**
     * Proceeds only when an invite code is stored; with none, nothing happens and no message is
     * shown. The stored code is what reaches the senders as inviteCode.
     */
    public static void voipShare(final Context context, final String tag, final int type, final String number) {
        String userCode = PrefUtil.getKeyString("voip_invite_code", "");
        if(!TextUtils.isEmpty(userCode)) {
            doShare(context, tag, type, userCode, number);
        }
    }

    /**
     * SHARE_QQ and SHARE_QZONE go to one method that branches on type again, while SHARE_COPY and
     * unknown codes do nothing. number is used only for SHARE_SMS.
     */
    public static void doShare(final Context context, final String tag, final int type, String inviteCode, String number) {
        switch (type) {
            case SHARE_QQ:
                shareToQQ(context, tag, inviteCode, type);
                break;
            case SHARE_QZONE:
                shareToQQ(context, tag, inviteCode, type);
                break;
            case SHARE_DIALOG:
                showDialog(context, inviteCode, tag);
                break;
            case WEIXIN_INVITE:
                weixinInvite(context, tag, inviteCode);
                break;
            case WEIXIN_SHARE:
                weixinShare(context, tag, inviteCode);
                break;
            case SHARE_SMS:
                smsShare(context, tag, inviteCode, number);
                break;
            case SHARE_COPY:
            default:
                break;
        }
    }

    /**
     * Changes and returns the same params object. The entry picked by selectShareContent replaces
     * id, url, content and title only where its value is non-empty, so the defaults survive blank
     * fields. Null mInfo leaves everything unchanged; any exception, such as an empty array, is
     * logged and keeps the defaults, although the rotation preferences may already have been
     * written.
     */
    public static ShareParams parseInfo(ShareParams params) {
        if (null != params.mInfo) {
            try {
                JSONArray array = new JSONArray(params.mInfo);
                JSONObject object = selectShareContent(array,params.mMaxKey,params.mCurKey);
                String id = object.optString(SHARE_INFO_ID);
                if (!TextUtils.isEmpty(id)) {
                    params.mId = id;
                }
                String url = object.optString(SHARE_INFO_URL);
                if (!TextUtils.isEmpty(url)) {
                    params.mUrl = url;
                }
                String content = object.optString(SHARE_INFO_CONTENT);
                if (!TextUtils.isEmpty(content)) {
                    params.mContent = content;
                }
                String title = object.optString(SHARE_INFO_TITLE);
                if (!TextUtils.isEmpty(title)) {
                    params.mTitle = title;
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        return params;
    }

    /**
     * share to qq or qzone
     * @param type qq or qzone
     */
    public static void shareToQQ(final Context context, final String tag, final String inviteCode, final int type) {
        ShareParams shareParams = null;
        // Any type other than SHARE_QQ takes the Qzone defaults, which differ in tempId, title
        // resource and preference keys.
        if(SHARE_QQ == type) {
            shareParams = new ShareParams("qq020","http://static.example/web/external/dec2/index.html",
                    ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_title),
                    ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_content),
                    PrefUtil.getKeyString("voip_share_qq",null), "voip_share_max_qq_pieces",
                    "voip_share_cur_qq_pieces");

        }else {
            shareParams = new ShareParams("qzone020","http://static.example/web/external/dec2/index.html",
                    ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_timesline_title),
                    ModelManager.getContext().getString(R.string.voip_c2c_disconnect_share_content),
                    PrefUtil.getKeyString("voip_share_qzone",null), "voip_share_max_qzone_pieces",
                    "voip_share_cur_qzone_pieces");

        }

        final ShareParams params = parseInfo(shareParams);
        // share is qq or qzone to match type, and params.mId, possibly replaced by the JSON id,
        // becomes tempId.
        final String longUrl = composeLongUrl(context, params.mUrl, SHARE_QQ == type ? "qq" : "qzone", inviteCode, params.mId);

        getShortUrl(longUrl, params.mContent, new ShortUrlCallback() {
            @Override
            public void action(String shortUrl, String content) {
                // context must be an Activity because shareByQQ receives it by cast; 0 is passed
                // for SHARE_QQ and 1 for the other type, with a fixed share image URL.
                QQShareManager qqShare = new QQShareManager();

                qqShare.registShare(context, params.mTitle,shortUrl, content,"http://static.example/android/default/voipShare/shareicon_5.jpg");
                if (type == SHARE_QQ) {
                    qqShare.shareByQQ((Activity) context, 0, false);
                } else {
                    qqShare.shareByQQ((Activity) context, 1, false);
                }
            }
        });

    }

    private static void cancelRequiring(Context context) {
    }

    /**
     * Gets the short URL and the content given to getShortUrl, which is passed through unchanged.
     */
    public interface ShortUrlCallback {
        void action(String url, String content);
    }

    /**
     * Returns at once for a null callback. A cached short URL, stored under the long URL as its
     * preference key, is delivered at once on the calling thread. Otherwise the request runs on
     * the io scheduler and its result is delivered on the main thread.
     */
    public static void getShortUrl(final String longUrl, final String content, final ShortUrlCallback shortUrlCallback) {
        if (null == shortUrlCallback) {
            return;
        }

        String shortUrl = PrefUtil.getKeyString(longUrl, null);
        if (!TextUtils.isEmpty(shortUrl)) {
            shortUrlCallback.action(shortUrl, content);
        } else {
            // The offline toast does not stop the request; it is still attempted.
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showMessage(ModelManager.getContext(), R.string.network_not_reachable_message,
                        Toast.LENGTH_LONG);
            }
            Observable.just(longUrl)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<GenShortUrlResponse>>() {
                        @Override
                        public Observable<GenShortUrlResponse> call(String url) {
                            GenShortUrlParam param = new GenShortUrlParam();
                            param.longUrl = url;
                            return NetHandler.getInst().genShortUrl(param);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GenShortUrlResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            TLog.printStackTrace(e);
                        }

                        @Override
                        public void onNext(GenShortUrlResponse genShortUrlResponse) {
                            TLog.i(TAG, "getShortUrl : response=[%s]", genShortUrlResponse);
                            // Only resultCode 2000 with a non-empty short URL counts as success;
                            // that URL is cached for later calls and handed to the callback. On
                            // failure, or in onError, only a stat or log entry is written, so the
                            // callback is not called and the share does not start.
                            if (genShortUrlResponse != null
                                    && genShortUrlResponse.resultCode == 2000
                                    && genShortUrlResponse.result != null
                                    && !TextUtils.isEmpty(genShortUrlResponse.result.shortUrl)) {
                                PrefUtil.setKey(longUrl, genShortUrlResponse.result.shortUrl);
                                shortUrlCallback.action(genShortUrlResponse.result.shortUrl, content);
                                StatRecorder.record("path_share_short_url", "short_url_behaviour", "gen_short_url_success");
                            } else {
                                StatRecorder.record("path_share_short_url", "short_url_behaviour", "gen_short_url_fail");
                            }
                        }
                    });
        }
    }

    /**
     * Mutable bundle for the QQ, Qzone and SMS paths. id, url, title and content start as
     * defaults, and parseInfo may overwrite them from mInfo, the JSON array text, using mMaxKey
     * and mCurKey as the rotation preference keys; mId ends up as the tempId URL parameter.
     */
    public static class ShareParams{
        public String mId;
        public String mUrl;
        public String mTitle;
        public String mContent;
        public String mInfo;
        public String mMaxKey;
        public String mCurKey;

        public ShareParams(String id, String url, String title, String content, String info, String maxKey, String curKey) {
            mId = id;
            mUrl = url;
            mTitle = title;
            mContent = content;
            mInfo = info;
            mMaxKey = maxKey;
            mCurKey = curKey;
        }
    }
}
