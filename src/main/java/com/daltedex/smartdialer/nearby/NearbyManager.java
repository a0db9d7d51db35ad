/*
 * Holds the nearby feature's device-side state and server calls in one eagerly created singleton.
 * Pref keys store the new-entry mark and the count of praises received. Server actions
 * (visibility, greeting, praise) go through send, which runs them on the io scheduler and only
 * logs the reply. excludeContacts drops people in server responses whose phone matches a number in
 * the device contacts, comparing both sides after normalize, and edits the response's lists in
 * place.
 */
package com.daltedex.smartdialer.nearby;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.retrofit.NearbyService;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.sincere.SincereManager;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.daltedex.smartdialer.websearch.WebSearchLocateManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** The nearby people's state on this device and its calls to the server. */
public class NearbyManager {
    private static final String TAG = "NearbyManager";
    /**
     * Created when the class loads, so getInst never returns null.
     */
    private static final NearbyManager sInst = new NearbyManager();

    public static NearbyManager getInst() {
        return sInst;
    }

    /** The "new" mark of the nearby entry is shown until the page is first opened. */
    public void cancelNearbyItemNewGuide() {
        PrefUtil.setKey("nearby_item_new_guide_show", false);
    }

    public void refreshLocate() {
        WebSearchLocateManager.getInst().locate();
    }

    /** Shows me to (true) or hides me from the others' nearby lists. */
    public void switchVisibleStatus(boolean visible) {
        // The server receives 1 for visible and 0 for hidden.
        send(NearbyService.Holder.get().switchVisible(NearbyService.Holder.token(), visible ? 1 : 0), "switchVisibleStatus");
    }

    /** My profile has what the nearby people see: nickname, avatar, gender and a hometown. */
    public boolean isNearbyComplete() {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(ContactManager.getInst().getHostUserId());
        // A hometown counts when either the self-only or the public one is set; missing meta info
        // counts as incomplete.
        return info != null && !TextUtils.isEmpty(info.userNickname)
                && !TextUtils.isEmpty(info.userAvatarPath) && !TextUtils.isEmpty(info.userGender)
                && !(TextUtils.isEmpty(info.hometownSelfSee) && TextUtils.isEmpty(info.hometownAllSee));
    }

    /** The count of praises I received, shown with the nearby entry. */
    public void updateLikeCount(int count) {
        PrefUtil.setKey("nearby_like_count", count);
    }

    public NearbyMutipleResponse excludeContacts(NearbyMutipleResponse response) {
        // The contacts are read once per response and reused for every module.
        Set<String> contacts = contactNumbers();
        for (NearbyModule module : response.result.moduleList) {
            exclude(module.userList, contacts);
        }
        // The same response object is returned, its lists already filtered.
        return response;
    }

    public NearbyModuleRefreshResponse excludeContacts(NearbyModuleRefreshResponse response) {
        exclude(response.result.userList, contactNumbers());
        return response;
    }

    /** Keeps the person for the chat that a greeting opens. */
    public void saveUserMultiple(NearbyPerson person) {
        if (person != null) {
            ChatUtil.saveUserMetaInfo(person.userId, person.gender, person.avatar, person.ageGroup, person.nickName);
        }
    }

    /** Notes today's greeting of kind "send_hi" or "send_sincere" here and at the server. */
    public void recordOccurrence(String userId, String kind) {
        // The local record keeps the day formatted in the default locale's date style.
        new SincereManager().saveOccurrence(userId, kind, DateFormat.getDateInstance().format(new Date()));
        send(NearbyService.Holder.get().greet(NearbyService.Holder.token(), userId, kind), "recordOccurrence");
    }

    /** The date (DateFormat.getDateInstance()) I last greeted the user, or null. */
    public String getOccurrence(String userId) {
        return new SincereManager().getLastOccurrence(userId);
    }

    public void praise(String userId) {
        send(NearbyService.Holder.get().praise(NearbyService.Holder.token(), userId), "praise " + userId);
    }

    /**
     * Fire-and-forget: the callbacks run on the io thread and only log, so neither a reply nor a
     * failure changes any state here.
     */
    private static void send(Observable<? extends BaseResponse<?>> call, final String what) {
        call.subscribeOn(Schedulers.io()).subscribe(new Action1<BaseResponse<?>>() {
            @Override
            public void call(BaseResponse<?> response) {
                TLog.i(TAG, what + ": " + response);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                TLog.e(TAG, what + " failed: " + throwable);
            }
        });
    }

    private static void exclude(List<NearbyPerson> persons, Set<String> contacts) {
        // With no contacts there is nothing to match, for example when the contacts permission is
        // denied.
        if (persons == null || contacts.isEmpty()) {
            return;
        }
        // Removal goes through the iterator so the walk stays valid while people are dropped.
        for (Iterator<NearbyPerson> it = persons.iterator(); it.hasNext(); ) {
            String phone = it.next().phone;
            // People without a phone are always kept.
            if (phone != null && contacts.contains(normalize(phone))) {
                it.remove();
            }
        }
    }

    /** The phone numbers of my contacts; none without the contacts permission. */
    private static Set<String> contactNumbers() {
        Set<String> numbers = new HashSet<>();
        Context context = TPApplication.getAppContext();
        // Without READ_CONTACTS the set stays empty, and exclude then keeps everyone.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return numbers;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Contact numbers are normalized the same way as the nearby phones, so the two
                // sides compare equal.
                numbers.add(normalize(cursor.getString(0)));
            }
            cursor.close();
        }
        return numbers;
    }

    /** The last 11 digits, so "+86 138-0013-8000" and "13800138000" are one number. */
    private static String normalize(String phone) {
        // Every non-digit is stripped, and a number of 11 digits or fewer stays whole: 10086 stays
        // 10086.
        String digits = phone.replaceAll("\\D", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }
}
