/*
 * Fetches the badge for one key from the server and turns the response into a Badge by downloading
 * its image before switching to the main thread, where the view's render is called. A response
 * without code 2000, a result or an image gives an empty Badge, so render gets a null drawable and
 * duration 0, meaning no badge. Only an error thrown outside the image download reaches the
 * failure log, and then render is not called.
 */
package com.daltedex.smartdialer.commercial.money;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.daltedex.andes.utils.BitmapUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BadgeInfo;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** Fetches the badge the server sets on a discovery tab ("money", "living") and hands it to its view. */
public class BadgePresenter {
    private static final String TAG = "BadgePresenter";
    private final Context mContext;
    private final String mKey;
    private final IView mView;

    public interface IView {
        /** A null drawable: no badge. */
        void render(Drawable drawable, int duration);
    }

    public BadgePresenter(Context context, String key, IView view) {
        mContext = context;
        mKey = key;
        mView = view;
    }

    public void fetch() {
        NetHandler.getInst().fetchBadge(mKey).subscribeOn(Schedulers.io())
                .map(new Func1<BaseResponse<BadgeInfo>, Badge>() {
                    @Override
                    public Badge call(BaseResponse<BadgeInfo> response) {
                        Badge badge = new Badge();
                        if (response.resultCode == 2000 && response.result != null && response.result.image != null) {
                            try {
                                Bitmap bitmap = BitmapUtil.getBitmapFromOnlineUrl(response.result.image);
                                // A null bitmap gives no drawable, yet the server's duration is
                                // still kept in the badge.
                                badge.drawable = bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
                                badge.duration = response.result.duration;
                            } catch (IOException e) {
                                TLog.e(TAG, "badge image failed: " + e);
                            }
                        }
                        return badge;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Badge>() {
                    @Override
                    public void call(Badge badge) {
                        mView.render(badge.drawable, badge.duration);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TLog.e(TAG, "badge " + mKey + " failed: " + throwable);
                    }
                });
    }

    private static class Badge {
        Drawable drawable;
        int duration;
    }
}
