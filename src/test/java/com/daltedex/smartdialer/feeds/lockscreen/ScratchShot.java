package com.daltedex.smartdialer.feeds.lockscreen;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AudioDataProvider;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShot extends com.tordabex.matrix_sleep.StartApp {
    @Test
    @Override
    public void start() throws Exception {
        PlayerListBean.MusicsBean bean = new PlayerListBean.MusicsBean();
        bean.setTitle("雨声");
        bean.setBanner_url(SERVER.url() + "/media/rain_banner.png");
        AudioDataProvider.getInstance().setMusicsBean(bean);
        android.os.Environment.getExternalStorageState();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        stub.server.FeedsRoutes.setControl(0, System.getProperty("ctl", "{\"expid\":7,\"data_id\":[{\"ad_platform_id\":100,\"rank\":1,\"style\":\"large\",\"button_style\":\"view_detail_2\",\"width\":690,\"height\":388}]}"));
        com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl.getInst().requestRedpacketAd(null, 0);
        waitFor(() -> com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl.getInst().getAdCount(0) == 1);
        System.setProperty("start", com.daltedex.smartdialer.feeds.RedpacketAdDialogActivity.class.getName());
        super.start();
    }
}
