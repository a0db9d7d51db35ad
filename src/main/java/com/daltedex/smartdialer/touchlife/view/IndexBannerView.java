/*
 * A ViewFlipper that builds one page per banner from WalletDataManager and skips banners whose
 * local image cannot be loaded. With more than one page it auto-flips every 5 seconds, and
 * horizontal swipes also flip pages. Clicking a page opens the banner link through
 * TouchLifeManager and may send click monitor URLs. Ad ids that have exposure monitor URLs are
 * indexed in a map and tagged on their pages, so sendEdurl can send each set once. Every page
 * change asks the parent IndexBannerFrame, set with setParent, to move its dot highlight; the
 * touch listener also reads that parent.
 */
package com.daltedex.smartdialer.touchlife.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.thread.SendUrlThreadExecutor;
import com.daltedex.smartdialer.touchlife.TouchLifeManager;
import com.daltedex.smartdialer.touchlife.element.IndexItem;
import com.daltedex.smartdialer.touchlife.element.ItemFilter;
import com.daltedex.smartdialer.touchlife.statistic.BrowseBehaviorStat;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.wallet.WalletDataManager;
import com.daltedex.smartdialer.websearch.ScenarioCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndexBannerView extends ViewFlipper {

	private IndexBannerFrame mParent;
	
	/**
	 * Counts the pages actually added. It is reset on every render and backs hasBanner.
	 */
	private int mBannerCount = 0;
	
	/**
	 * Maps each ad id to its exposure monitor URLs. An entry is removed once its URLs are sent.
	 */
	private HashMap<String, ArrayList<String>> mEdMonitorUrlMap;
	
	private static final int BANNER_MAX_WIDTH = 50000;
	private static final int BANNER_CHANGE_INTERVAL = 5000;
	private static final String NO_BANNER_AD_TAG = "1"; //不显示"广告"
	public void setParent(IndexBannerFrame parentFrame){
		mParent = parentFrame;
	}
	
	public IndexBannerFrame getParentView(){
		return mParent;
	}
	
	public IndexBannerView(Context context,AttributeSet attrs){
		super(context,attrs);
	}

	public IndexBannerView(Context context){
		super(context);
	}

	public void render(final Context ctx) {
	    // Resetting first keeps hasBanner false when this render returns early.
	    mBannerCount = 0;
	    
	    List<IndexItem> banners = WalletDataManager.getInst().getBanners();
	    // IndexBannerFrame renders into a new view, so returning here leaves zero children, and
	    // the frame then hides itself.
	    if (banners == null || banners.size() == 0) {
	        setVisibility(View.GONE);
	        return;
	    }
        
        // 对edMonitorUrl做map以加速查找
        mEdMonitorUrlMap = new HashMap<String, ArrayList<String>>();
        for (IndexItem item : banners) {
            // Only non-empty ArrayList values with a non-empty ad id are kept. A later banner with
            // the same ad id replaces the earlier entry.
            if (!TextUtils.isEmpty(item.mAdId) && item.mEdMonitorUrl instanceof ArrayList<?> && item.mEdMonitorUrl.size() > 0)
                mEdMonitorUrlMap.put(item.mAdId, item.mEdMonitorUrl);
        }
        
        LayoutInflater inflater = LayoutInflater.from(ctx);
        removeAllViews();
        for (final IndexItem item : banners) {
			View v = inflater.inflate(R.layout.wallet_banner_single_view, null);
            TextView adTag = (TextView) v.findViewById(R.id.wallet_banner_ad_tag);
            String noAdTag=item.mNoAdTag;
            if(noAdTag!=null && noAdTag.equals(NO_BANNER_AD_TAG)){
				TLog.i("noAdTag:",noAdTag);
                adTag.setVisibility(View.INVISIBLE);
            }
            if(noAdTag!=null){
                TLog.i("noAdTag:",noAdTag);
            }

            final ImageView imageView = (ImageView) v.findViewById(R.id.tl_index_banner_unpressed);
            // On this one device model, the image height is overridden with an extra dimension.
            if (Build.MODEL.equals("NX505J")) {
                LayoutParams layoutParams = ((LayoutParams) imageView.getLayoutParams());
                layoutParams.height = (int) getResources().getDimension(R.dimen.tl_index_banner_height_extra);
                imageView.setLayoutParams(layoutParams);
            }
            String bannerPath = WalletDataManager.getInst().getBannerPath(item.mImageLink);
            final Bitmap localBitmapWithAbsolutePath = ResUtil.getLocalBitmapWithAbsolutePath(bannerPath);

            // A banner with no loaded bitmap is skipped before addView, so it is neither counted
            // nor shown.
            if(localBitmapWithAbsolutePath == null){
                continue;
            }
            mBannerCount++;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The large maximum width, together with adjustViewBounds and FIT_XY, lets the bitmap
            // stretch to the page width.
            imageView.setMaxWidth(BANNER_MAX_WIDTH);
            imageView.setImageBitmap(localBitmapWithAbsolutePath);
            final View pressedView = v.findViewById(R.id.tl_index_banner_pressed);
            pressedView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 用于事件统计
					StatRecorder.record("path_personcentre_versonsixlater","path_personcentre_versonsixlater_bannerclick",1);
                    ScenarioCollector.indexItemClick("banner_" + item.mTitle);
                    if (item.mLink != null && !TextUtils.isEmpty(item.mAdId) && !TextUtils.isEmpty(item.mTu))
                        item.mLink.mShowCloseBtn = true;
                    // Launch path: banners that need an asset reload use request code 5. Ads with
                    // s, ad id and tu set start browse timing and use code 3. All others start
                    // without a result.
                    if (item.mNeedReloadAssetAfterBack) {
                        TouchLifeManager.getInstance().startServiceForResult(ctx, item.mLink, item.mIdentifier, 5);
                    } else if (!TextUtils.isEmpty(item.mS) && !TextUtils.isEmpty(item.mAdId) && !TextUtils.isEmpty(item.mTu)) {
                        // 开始计时
                        BrowseBehaviorStat.getInst().browseBegin(item.mS, item.mAdId, item.mTu);
                        TouchLifeManager.getInstance().startServiceForResult(ctx, item.mLink, item.mIdentifier, 3);
                    } else {
                        TouchLifeManager.getInstance().startService(ctx, item.mLink, item.mIdentifier);
                    }
                    // Click monitor URLs are sent only when the banner's filter passes.
                    if (ItemFilter.validByFilter(item.mFilter)) {
                        SendUrlThreadExecutor.sendUrl(item.mClkMonitorUrl, true);
                    }
                }
            });

            //滑动点击事件
            
            pressedView.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When the parent frame holds one child or fewer, the touch is not consumed
					// and the shared flag is cleared, leaving the press to the click listener.
					if(getParentView().getChildCount() <= 1){
						IndexBannerFrame.BANNER_ON_TOUCH = false;
						return false;
					}
					
					// DOWN records the start x and falls through to return false, so the view's
					// own handling still sees the press and a later click can fire. MOVE is
					// consumed, and UP decides between a swipe and a click.
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.wallet_banner_pressed_press_bg);
						IndexBannerFrame.BANNER_ON_TOUCH = true;
						IndexBannerFrame.BANNER_DOWN_X = event.getX();
						break;
					case MotionEvent.ACTION_MOVE:
							v.setBackgroundResource(R.drawable.wallet_banner_pressed_press_bg);
							IndexBannerFrame.BANNER_ON_TOUCH = true;
							return true;
					case MotionEvent.ACTION_UP:
						v.setBackgroundResource(R.drawable.wallet_banner_pressed_normal_bg);
						IndexBannerFrame.BANNER_ON_TOUCH = false;
						// A move of more than 10 px is a swipe. Example: down at 180 and up at 300
						// gives 120, so the previous page is shown. Down at 300 and up at 180
						// shows the next page.
						if(event.getX() - IndexBannerFrame.BANNER_DOWN_X > 10){
							// Swipe direction decides the animations, so the pages move the way
							// the finger moved.
							setInAnimation(ctx, com.daltedex.feedsnews.R.anim.fav_left_in);
							setOutAnimation(ctx, com.daltedex.feedsnews.R.anim.fav_right_out);
							showPrevious();
							return true;
						}else if(IndexBannerFrame.BANNER_DOWN_X - event.getX() > 10){
							setInAnimation(ctx, com.daltedex.feedsnews.R.anim.fav_right_in);
							setOutAnimation(ctx, com.daltedex.feedsnews.R.anim.fav_left_out);
							showNext();
							return true;
						}else{//位置基本没有移动，是单击事件
							return false;
						}
					default:
						v.setBackgroundResource(R.drawable.wallet_banner_pressed_normal_bg);
						IndexBannerFrame.BANNER_ON_TOUCH = false;
						return false;
					}
					return false;
				}
            });
            // Only pages whose ad has exposure URLs are tagged with the ad id, so a caller can
            // read the tag and pass it to sendEdurl.
            if (!TextUtils.isEmpty(item.mAdId) && mEdMonitorUrlMap.containsKey(item.mAdId))
                v.setTag(item.mAdId);
            addView(v);
		}
        
        if (mBannerCount == 0) {
            setVisibility(View.GONE);
            return;
        }
		// Interval and animations are set only for multiple pages. startFlipping is still called
		// for a single page, but showNext returns early when there are fewer than two children.
		if (mBannerCount > 1) {
			setFlipInterval(BANNER_CHANGE_INTERVAL);
			setInAnimation(ctx, com.daltedex.feedsnews.R.anim.fav_right_in);
			setOutAnimation(ctx, com.daltedex.feedsnews.R.anim.fav_left_out);
		}
		startFlipping();
        setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showNext(){
		// With fewer than two pages there is nothing to flip, and the dots stay as they are.
		if(this.getChildCount()<2){
			return;
		}
		super.showNext();
		
		try{
			IndexBannerFrame parent_view = getParentView();
			// More than one child on the parent means the dot layer is present. Any error during
			// the refresh is logged rather than thrown.
			if(parent_view.getChildCount()>1){
				parent_view.refreshPoint(getDisplayedChild(), getChildCount());
			}
		}catch(Exception e){
			TLog.printStackTrace(e);
		}
	}
	
	@Override
	public void showPrevious(){
		if(this.getChildCount()<2){
			return;
		}
		super.showPrevious();
		
		try{
			IndexBannerFrame parent_view = getParentView();
			if(parent_view.getChildCount()>1){
				parent_view.refreshPoint(getDisplayedChild(), getChildCount());
			}
		}catch(Exception e){
			TLog.printStackTrace(e);
		}
	}
    
    public boolean hasBanner() {
        return mBannerCount > 0;
    }

	
	/**
	 * Sends the exposure URLs for an ad id and then drops the entry, so repeated calls for the
	 * same id send nothing more.
	 */
	public void sendEdurl(String adID) {
	    if (!TextUtils.isEmpty(adID) && mEdMonitorUrlMap.containsKey(adID)) {
	        SendUrlThreadExecutor.sendUrl(mEdMonitorUrlMap.get(adID), true);
	        mEdMonitorUrlMap.remove(adID);
	    }
	}
}
