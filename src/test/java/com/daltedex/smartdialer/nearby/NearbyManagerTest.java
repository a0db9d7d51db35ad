/*
 * Tests for NearbyManager. excludeContacts must drop nearby people whose phone matches a device
 * contact, and only once READ_CONTACTS is granted; recordOccurrence and getOccurrence store and
 * return, per user, the day of the last greeting. The nested Contacts provider stands in for the
 * system contacts under ContactsContract.AUTHORITY, with numbers written with country code,
 * spaces, dashes and parentheses. Person a's plain number has to match "+86 139-0000-1001", so
 * matching must ignore those marks and the prefix.
 */
package com.daltedex.smartdialer.nearby;

import static com.daltedex.smartdialer.nearby.NearbyTestUtil.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyMutipleResult;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class NearbyManagerTest extends AppTest {
    /** The phone's contacts: two numbers, written as people write them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The only column is the phone number column.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"+86 139-0000-1001"});
            cursor.addRow(new Object[]{"(010) 6666 8888"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static NearbyPerson person(String userId, String phone) {
        NearbyPerson person = new NearbyPerson();
        person.userId = userId;
        person.phone = phone;
        return person;
    }

    /**
     * Each call builds fresh lists wrapped in ArrayList, since Arrays.asList alone is fixed-size
     * and would throw UnsupportedOperationException if excludeContacts removes from it.
     */
    private static NearbyMutipleResponse response() {
        NearbyModule module = new NearbyModule();
        // a matches a contact, b differs from the first contact only in its last digit, and c has
        // no phone at all.
        module.userList = new ArrayList<>(Arrays.asList(person("a", "13900001001"), person("b", "13900001002"), person("c", null)));
        NearbyMutipleResponse response = new NearbyMutipleResponse();
        response.result = new NearbyMutipleResult();
        response.result.moduleList = new ArrayList<>(Arrays.asList(module));
        return response;
    }

    @Test
    public void leavesOutMyContactsOnlyWithTheContactsPermission() {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        // Without the permission nothing is dropped: all three people stay.
        assertEquals(3, NearbyManager.getInst().excludeContacts(response()).result.moduleList.get(0).userList.size());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        NearbyMutipleResponse response = NearbyManager.getInst().excludeContacts(response());
        // Only a is dropped; b, and c with its null phone, stay in their original order.
        assertEquals(Arrays.asList("b", "c"), Arrays.asList(response.result.moduleList.get(0).userList.get(0).userId,
                response.result.moduleList.get(0).userList.get(1).userId));
        assertEquals(2, response.result.moduleList.get(0).userList.size());
    }

    @Test
    public void remembersTheDayOfTheLastGreeting() {
        // A user with no recorded greeting gives null.
        assertNull(NearbyManager.getInst().getOccurrence("u2002"));
        NearbyManager.getInst().recordOccurrence("u2002", "send_hi");
        // The stored value is today's date in the default DateFormat date style, and recording for
        // u2002 leaves u2003 unset.
        assertEquals(DateFormat.getDateInstance().format(new Date()), NearbyManager.getInst().getOccurrence("u2002"));
        assertNull(NearbyManager.getInst().getOccurrence("u2003"));
    }
}
