/*
 * Drives SettingsActivity for a single ringtone asset. It covers setting the asset as ringtone,
 * notification, alarm or contact ringtone, the write-settings and contacts permission dialogs, the
 * share, more-apps and privacy links, and where and when ads appear. Two in-memory content
 * providers are registered under the real media and contacts authorities before each test, so
 * assertions read back exactly the rows and values the activity wrote. Ad answers from the stub
 * SDK arrive on the main looper a second after each request, so the tests move the looper clock
 * with idle before checking ad state.
 */
package com.dalridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The file name, extension included, is passed as the intent extra. The toasts and media rows
     * expect the title without the extension, "Morning Bell".
     */
    private static final String TONE = "Morning Bell.mp3";
    private MediaProvider media;
    private ContactsProvider contacts;

    /** The phone's media store: rows in memory, each row's file in the cache folder. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are keyed by the id handed out on insert, starting at 1.
         */
        final Map<Long, ContentValues> rows = new HashMap<>();
        /**
         * When set, inserts return null, which is how the test reaches the activity's error toast.
         */
        boolean refuseRows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (refuseRows)
                return null;
            // The new id is the current row count plus one, so the first row is 1. Copying the
            // values keeps the caller's later changes out of the stored row.
            rows.put(rows.size() + 1L, new ContentValues(values));
            // After the put, the size equals the new id, so the returned Uri's id matches the key
            // just stored.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        File file(Uri uri) {
            // Each row's bytes live in the cache folder as "media" plus the id, for example
            // media1.
            return new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string is parsed as given, so a write mode such as "w" creates the file if
            // it is missing.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Merges the new values into the stored row, which is how a later change such as
            // clearing IS_PENDING reaches the assertions.
            rows.get(ContentUris.parseId(uri)).putAll(values);
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The phone's contacts: one contact, id 7. */
    public static class ContactsProvider extends MediaProvider {
        /**
         * Holds the last CUSTOM_RINGTONE value written to contact 7.
         */
        String customRingtone;

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Any id other than 7 updates no rows. For id 8, that zero count is what the contact
            // test expects to end in the error toast.
            if (!"7".equals(uri.getLastPathSegment()))
                return 0;
            customRingtone = values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
            return 1;
        }
    }

    @Before
    public void setUp() {
        // Registering under the real authorities routes the activity's ContentResolver calls to
        // these in-memory providers.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Write-settings access defaults to allowed; only the first test turns it off.
        allowWriteSettings(true);
    }

    private static void allowWriteSettings(boolean allowed) {
        // Sets the write-settings app-op for this app's uid and package to allowed or errored.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given time. The stub SDK answers after 1000
        // ms, so 1500 ms always covers one round of answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static SettingsActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("ringtoneNameWithExtension", TONE);
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
    private static void agree(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling with zero delay runs the click handler the dialog posted, without moving the
        // clock.
        idle(0);
    }

    @Test
    public void withoutWriteSettingsTheDialogOffersTheSystemPage() {
        allowWriteSettings(false);
        SettingsActivity activity = start();
        // Without the permission, this tap raises the explanation dialog instead of writing
        // anything.
        activity.findViewById(R.id.rlSetAsRingtone).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.r_permission_writesettings_ringtone_settings), message(dialog));
        agree(dialog);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.intent.getAction());
        // The settings page is opened for this package's own entry.
        assertEquals("package:com.dalridex", page.intent.getDataString());
        // Nothing was inserted, so the refusal happened before any copy.
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void ringtoneNotificationAndAlarmAreSetFromTheCopiedAsset() throws Exception {
        SettingsActivity activity = start();
        long assetLength;
        // The asset's length is read once so every copy can be compared to it.
        try (android.content.res.AssetFileDescriptor afd = activity.getAssets().openFd("ringtones/" + TONE)) {
            assetLength = afd.getLength();
        }
        // Each row holds a button, the RingtoneManager type read back afterwards, and the expected
        // success string.
        int[][] cases = {{R.id.rlSetAsRingtone, RingtoneManager.TYPE_RINGTONE, R.string.successfully_set_ringtone},
                {R.id.rlSetAsNotification, RingtoneManager.TYPE_NOTIFICATION, R.string.successfully_set_notification},
                {R.id.rlSetAsAlarm, RingtoneManager.TYPE_ALARM, R.string.successfully_set_alarm}};
        for (int[] c : cases) {
            activity.findViewById(c[0]).performClick();
            // The toast quotes the title without its ".mp3" extension.
            assertEquals("'Morning Bell' " + activity.getString(c[2]), ShadowToast.getTextOfLatestToast());
            // The system default for this type must point at the row the activity inserted; that
            // row's id keys into media.rows.
            Uri row = RingtoneManager.getActualDefaultRingtoneUri(activity, c[1]);
            ContentValues values = media.rows.get(ContentUris.parseId(row));
            assertEquals("Morning Bell", values.getAsString(MediaStore.Audio.Media.TITLE));
            assertEquals(activity.getString(R.string.app_name), values.getAsString(MediaStore.Audio.Media.ARTIST));
            // IS_PENDING must be back to 0 once the copy has finished.
            assertEquals(0, (int) values.getAsInteger(MediaStore.Audio.Media.IS_PENDING));
            // The bytes written through the provider's file match the asset length exactly.
            assertEquals(assetLength, media.file(row).length());
        }
        // A copy also lands in the app's own external Ringtones folder.
        assertEquals(assetLength, new File(activity.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), TONE).length());

        // With inserts refused, the same button must end in the error toast.
        media.refuseRows = true;
        activity.findViewById(R.id.rlSetAsRingtone).performClick();
        assertEquals(activity.getString(R.string.error_setting_ringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactsRingtoneIsSetAfterThePermissionAndThePicker() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.rlSetAsContact).performClick();
        // The first tap asks for WRITE_CONTACTS instead of opening the picker.
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is recorded in the shadow and the result delivered by hand, because
        // Robolectric does not answer permission requests itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        activity.onRequestPermissionsResult(SettingsActivity.REQUEST_WRITE_CONTACTS_CODE,
                new String[]{Manifest.permission.WRITE_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, picker.intent.getType());
        assertEquals(MyApplication.CONTACT_CHOOSER_ACTIVITY_CODE, picker.requestCode);

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Returns contact 7, the only id the contacts provider accepts.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("Morning Bell " + activity.getString(R.string.successfully_set_ringtone), ShadowToast.getTextOfLatestToast());
        // The contact's ringtone value is a media Uri whose id names a row the activity inserted.
        assertNotNull(media.rows.get(ContentUris.parseId(Uri.parse(contacts.customRingtone))));

        Uri noSuchContact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8");
        // Contact 8 updates no rows, which must end in the contact error toast.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(noSuchContact));
        assertEquals(activity.getString(R.string.error_setting_ringtone_to_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aContactsDenialAsksAgainOrPointsToTheSettingsPage() {
        SettingsActivity activity = start();
        String[] permission = {Manifest.permission.WRITE_CONTACTS};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.findViewById(R.id.rlSetAsContact).performClick();

        // While a rationale is still allowed, a denial leads to the ask-again dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        activity.onRequestPermissionsResult(SettingsActivity.REQUEST_WRITE_CONTACTS_CODE, permission, denied);
        AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.r_permission_write_contacts), message(askAgain));
        agree(askAgain);
        // Agreeing asks for the permission again with the same request code.
        assertEquals(SettingsActivity.REQUEST_WRITE_CONTACTS_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once no rationale is allowed, the same denial leads to the dialog pointing at the app's
        // settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], false);
        activity.onRequestPermissionsResult(SettingsActivity.REQUEST_WRITE_CONTACTS_CODE, permission, denied);
        AlertDialog toSettings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.r_permission_write_contacts_settings), message(toSettings));
        agree(toSettings);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Earlier started intents are skipped until the app details page is reached.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(page.getAction()))
            page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.dalridex", page.getDataString());
    }

    @Test
    public void shareMoreAppsAndPrivacyOpenTheirLinks() {
        SettingsActivity activity = start();
        activity.findViewById(R.id.rlShareApp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is this package's store page link.
        assertEquals("https://play.google.com/store/apps/details?id=com.dalridex", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.txtPrivacyPolicy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.privacyPolicyUrl), privacy.getDataString());

        // With nothing to take the market or the web link, the toast; then the web link; then the market.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rlMoreApps).performClick();
        assertEquals(activity.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
        // The web link is registered first, and tapping opens it because the market link still
        // resolves nowhere. Once the market link is also registered, tapping opens the market
        // link, so the market link is preferred when both resolve.
        for (String link : new String[]{"http://play.google.com/store/search?q=pub:Dalridex", "market://search?q=pub:Dalridex"}) {
            // A minimal resolver entry, enough for the package manager to report that something
            // takes the link.
            ResolveInfo taker = new ResolveInfo();
            taker.activityInfo = new ActivityInfo();
            taker.activityInfo.packageName = "store";
            taker.activityInfo.name = "Store";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), taker);
            activity.findViewById(R.id.rlMoreApps).performClick();
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void backShowsTheInterstitialAtItsFrequencyOrClosesAtOnce() {
        // Before any interstitial has loaded, back finishes the activity straight away.
        SettingsActivity beforeTheAdLoads = start();
        beforeTheAdLoads.findViewById(R.id.backI).performClick();
        assertTrue(beforeTheAdLoads.isFinishing());

        boolean showed = false, closedAtOnce = false;
        // Whether back shows the ad varies between launches, so up to 60 fresh activities are
        // tried until both outcomes have been seen.
        for (int i = 0; i < 60 && !(showed && closedAtOnce); i++) {
            SettingsActivity activity = start();
            // 1500 ms passes the stub's 1000 ms delay, so the interstitial has loaded by the
            // assertion below.
            idle(1500);
            assertNotNull(activity.interstitialAd);
            activity.findViewById(R.id.backI).performClick();
            if (activity.isFinishing()) {
                closedAtOnce = true;
            } else {
                // Showing clears the field, so the same ad cannot show twice.
                assertNull(activity.interstitialAd);
                // The stub dismisses the ad a second after showing it, and the dismissal is what
                // finishes the activity.
                idle(1500);
                assertTrue(activity.isFinishing());
                showed = true;
            }
        }
        assertTrue(showed && closedAtOnce);
    }

    @Test
    public void theBannerTheNativeInTheMiddleAndAnInterstitialAfterASet() {
        SettingsActivity activity = start();
        LinearLayout content = activity.findViewById(R.id.llContent);
        // The option rows are counted before any native row is added.
        int options = content.getChildCount();
        idle(1000);
        View nativeRow = content.findViewWithTag("first_native_tag");
        // The native row sits at the middle option index; with 8 options it goes at index 4.
        assertEquals(options / 2, content.indexOfChild(nativeRow));
        // After the first second, the row is in place with its spinner, but the native ad itself
        // has not arrived.
        assertEquals(View.VISIBLE, nativeRow.findViewById(R.id.progressBarP).getVisibility());
        assertEquals(View.INVISIBLE, nativeRow.findViewById(R.id.nativeContainer).getVisibility());
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildAt(0) instanceof AdView);

        idle(1000);
        assertEquals(View.GONE, nativeRow.findViewById(R.id.progressBarP).getVisibility());
        assertEquals(View.VISIBLE, nativeRow.findViewById(R.id.nativeContainer).getVisibility());
        // "Test ad 1" is the title of the first ad the stub loader delivers.
        assertEquals("Test ad 1", ((TextView) nativeRow.findViewById(R.id.nativeTitle)).getText().toString());

        boolean showed = false;
        // Each round waits for a fresh interstitial and then sets the ringtone. The ad counts as
        // shown once the field is cleared.
        for (int i = 0; i < 60 && !showed; i++) {
            idle(1500);
            assertNotNull(activity.interstitialAd);
            activity.findViewById(R.id.rlSetAsRingtone).performClick();
            showed = activity.interstitialAd == null;
        }
        assertTrue(showed);
        // An interstitial shown after a set action leaves the activity open, unlike the one shown
        // on back.
        assertFalse(activity.isFinishing());
    }
}
