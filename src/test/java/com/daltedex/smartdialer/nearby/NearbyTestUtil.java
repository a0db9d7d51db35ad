package com.daltedex.smartdialer.nearby;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the nearby and profile tests. */
public class NearbyTestUtil {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** My profile on the device: complete (nickname, avatar, gender, hometown) or a new account's. */
    public static UserMetaInfo setProfile(String userId, boolean complete) {
        UserMetaInfo info = new UserMetaInfo();
        info.userId = userId;
        info.userNickname = complete ? "小明" : "睡眠达人1001";
        info.userAvatarPath = complete ? "http://127.0.0.1/media/me.png" : null;
        info.userGender = complete ? "male" : null;
        info.hometownAllSee = complete ? "杭州" : null;
        UserMetaInfoManager.getInst().saveUserMetaInfo(info);
        return info;
    }

    /** The device is at latitude/longitude, with the location permission granted. */
    public static void locate(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Lets background work run and time pass on the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            pass(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the main looper (animations, frames, the fast-click guard). */
    public static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A click after the fast-click window. */
    public static void click(View view) {
        pass(700);
        view.performClick();
        pass(50);
    }

    public static Fragment page(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The list laid out at a phone's size, so its first rows have views. */
    public static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
    }
}
