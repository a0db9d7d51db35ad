/*
 * Splits publishing between a view and a presenter. The view shows success, or failure with an
 * error code. The presenter publishes an image or a video post to a circle and can unsubscribe
 * from pending work.
 */
package com.daltedex.smartdialer.hometown.contract;

import com.daltedex.andes.photopickernew.data.MediaParam;

public interface TweetPublishContract {
    interface ITweetPublishView {
        void showPublishTweetSuccessView();

        void showPublishTweetFailView(int errorCode);
    }

    interface ITweetPublishPresenter {
        void publishImageTweet(String circleId, String content, String imagePath);

        void publishVideoTweet(String circleId, String content, MediaParam mediaParam);

        void unSubscribe();
    }
}
