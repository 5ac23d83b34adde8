/*
 * Exercises the Recordings screen against a prepared folder and database. setUp stores three
 * recordings that have database rows and writes two more audio files that exist only on disk. Each
 * test opens the screen, finds a tab's fragment and works the rows of its RecyclerView. Row
 * lookups scroll and then idle with a layout pass so view holders exist, and click, text and image
 * read or press views by id inside one row. The player and the note editor are built from the
 * intents the list starts. The recovered tab lists the disk files the database lacks.
 */
package com.daldevo.realtimecallrecorderpro;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevo.realtimecallrecorderpro.Activities.EditNoteActivity;
import com.daldevo.realtimecallrecorderpro.Activities.MainActivity;
import com.daldevo.realtimecallrecorderpro.Activities.RTMusicPlayerActivity;
import com.daldevo.realtimecallrecorderpro.Activities.Recordings;
import com.daldevo.realtimecallrecorderpro.Activities.RecordingsListFragment;
import com.daldevo.realtimecallrecorderpro.Activities.RecoveredRecordingsListFragment;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.Utility.RTSimpleCrypto;
import com.daldevo.realtimecallrecorderpro.Utility.util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Recordings screen, its two lists, the player and the note editor. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    private Application app;
    private SharedPreferences prefs;
    private File folder;
    /**
     * Set by open(); idle() runs a layout pass only once a screen exists.
     */
    private Recordings screen;

    @Before
    public void setUp() throws Exception {
        // Recordings live in My_Calls/RTCallRecorder under the storage root, and
        // RecordingPathValue points the app at that folder.
        folder = new File(Phone.setUp(), "My_Calls/RTCallRecorder");
        folder.mkdirs();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("RecordingPathValue", folder.getPath()).commit();
        Phone.CONTACTS.put("5551234", "Alice");
        Phone.CONTACTS.put("5559876", "Bob");
        // Three recordings with distinct file dates; only Alice's has lock 2, which shows as a
        // favourite, and only hers has a note.
        save("In_5551234_1700000000000.3gp", "1700000000000", "5551234", "Alice", "INCOMING", 2, "Call back");
        save("Out_5559876_1700000100000.3gp", "1700000100000", "5559876", "Bob", "OUTGOING", 1, "");
        save("In_5550000_1700000200000.3gp", "1700000200000", "5550000", "", "INCOMING", 1, "");
        // Two files with no database row, which only the recovered tab should list.
        file("In_5551234_1700000300000.3gp");
        file("Out_5559876_1700000400000.amr");
    }

    private File file(String name) throws Exception {
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        // Each file's content is different, so a decrypted copy can be compared with its original.
        out.write(("audio of " + name).getBytes("UTF-8"));
        out.close();
        return file;
    }

    private RecordedItem save(String fileName, String date, String number, String name, String type, int lock,
                              String note) throws Exception {
        RecordedItem item = new RecordedItem();
        item.setFileDate(date);
        item.setPath(file(fileName).getPath());
        item.setPhoneNumber(number);
        item.setName(name);
        item.setCallType(type);
        // Every saved item lasts 65 seconds, which the list shows as 01:05.
        item.setDuration(65);
        item.setLock(lock);
        item.setDescription(note);
        new RTRecDB(app).saveRecording(app, item);
        return item;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Layout is run on the decor view after idling; without it RecyclerView has no view
        // holders to return.
        if (screen != null) {
            Phone.layout(screen.getWindow().getDecorView());
        }
    }

    private Fragment tab(Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails the test when the tab's fragment is not attached, instead of returning null.
        throw new AssertionError(type + " is not shown");
    }

    private RecyclerView open(Class<?> type) {
        // Each call builds a new Recordings activity and replaces screen, so opening again after a
        // change reloads the list from the database.
        screen = Robolectric.buildActivity(Recordings.class).setup().get();
        idle();
        return (RecyclerView) tab(type).getView().findViewById(R.id.rv);
    }

    private View row(RecyclerView list, int position) {
        // Scrolls and idles so the row is laid out, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Drawables are compared by the resource id they were created from, because an ImageView
        // keeps no id of its own.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent started() {
        // Each call removes the next started activity and returns it, or returns null when there
        // is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private ArrayList<RecordedItem> stored() {
        return new RTRecDB(app).RetrieveAllRecordings(app);
    }

    @Test
    public void listShowsRecordingsNewestFirstAndPullReloads() throws Exception {
        // Marks Alice's recording as encrypted and synced so her row shows those icons.
        new RTRecDB(app).updateEncryptionStatus(app, "1700000000000");
        new RTRecDB(app).updateDropBoxSyncedFile(app, "1700000000000");
        ShadowContentResolver.registerProviderInternal("com.android.contacts", null);
        RecyclerView list = open(RecordingsListFragment.class);
        // Only the three database rows appear here; the disk-only files do not.
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 0 holds the newest file date, 1700000200000; its name is empty, and the number
        // is shown in txtType.
        View newest = row(list, 0);
        assertEquals("5550000", text(newest, R.id.txtType));
        assertEquals("01:05", text(newest, R.id.txtDuration));
        // The header joins date and time with " @ ".
        assertTrue(text(newest, R.id.txtHeader).contains(" @ "));
        assertEquals(R.drawable.ic_incoming_call, image(newest, R.id.imgCallType));
        // Lock 1 shows the disabled star and lock 2 the active one.
        assertEquals(R.drawable.noticon_star_disabled, image(newest, R.id.btn_like));
        assertEquals(View.GONE, newest.findViewById(R.id.btn_note).getVisibility());
        View alice = row(list, 2);
        assertEquals("Alice", text(alice, R.id.txtName));
        assertEquals(R.drawable.noticon_star_active, image(alice, R.id.btn_like));
        assertEquals(View.VISIBLE, alice.findViewById(R.id.btn_note).getVisibility());
        assertEquals(R.drawable.ic_outgoing_call, image(row(list, 1), R.id.imgCallType));
        // One holder is bound first to Alice's row, which shows the note, cloud and encrypted
        // icons, then to the newest row, and all three must be hidden again. This proves binding
        // resets every icon instead of only turning icons on.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 2);
        adapter.bindViewHolder(reused, 0);
        for (int icon : new int[]{R.id.btn_note, R.id.btn_cloud, R.id.btn_encrypted}) {
            assertEquals(View.GONE, reused.itemView.findViewById(icon).getVisibility());
        }

        // A fourth recording added behind the list's back must appear after a refresh.
        save("Out_5551234_1700000500000.3gp", "1700000500000", "5551234", "Alice", "OUTGOING", 1, "");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) tab(RecordingsListFragment.class).getView().findViewById(R.id.ptr_layout);
        // The refresh listener is read from SwipeRefreshLayout's private field and called twice in
        // a row, to check that back-to-back refreshes still give four rows and leave the spinner
        // off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        idle();
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void searchShowsOnlyMatchingNamesAndCloseHidesIt() {
        RecyclerView list = open(RecordingsListFragment.class);
        View page = tab(RecordingsListFragment.class).getView();
        // The fab shows the search bar.
        page.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_layout).getVisibility());
        ((EditText) page.findViewById(R.id.editText)).setText("Ali");
        ((EditText) page.findViewById(R.id.editText)).setText("Alic");
        // Two texts are typed one after the other; only the last filter counts, leaving Alice's
        // single row.
        idle();
        // The list view is looked up again before counting the filtered rows.
        list = (RecyclerView) page.findViewById(R.id.rv);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alice", text(row(list, 0), R.id.txtName));
        // searchButton hides the search bar again.
        page.findViewById(R.id.searchButton).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.search_layout).getVisibility());
    }

    @Test
    public void tappingARowPlaysItAndSoDoesTheHomeCardWithCallTypeAndEncryption() {
        RecyclerView list = open(RecordingsListFragment.class);
        // Position 1 is Bob's outgoing call, the middle of the three dates.
        row(list, 1).performClick();
        Intent play = started();
        assertEquals(new ComponentName(app, RTMusicPlayerActivity.class), play.getComponent());
        assertEquals(new File(folder, "Out_5559876_1700000100000.3gp").getPath(), play.getStringExtra("file_name"));
        RTMusicPlayerActivity player = Robolectric.buildActivity(RTMusicPlayerActivity.class, play).setup().get();
        MediaPlayer media = playerOf(player);
        assertTrue(media.isPlaying());
        assertEquals("5559876", ((TextView) player.findViewById(R.id.txtName)).getText().toString());
        // The player's parent activity is Recordings, which Up navigation goes back to.
        assertEquals(new ComponentName(app, Recordings.class), NavUtils.getParentActivityIntent(player).getComponent());
        // btnPlay toggles playback, here pausing it.
        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(media.isPlaying());

        // Marks the newest recording encrypted before the home screen loads its card list.
        new RTRecDB(app).updateEncryptionStatus(app, "1700000200000");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Phone.layout(home.getWindow().getDecorView());
        RecyclerView card = (RecyclerView) home.findViewById(R.id.rv);
        // The home card also lists newest first: position 0 is the incoming call from 5550000 and
        // position 1 is Bob's outgoing call.
        assertEquals(R.drawable.ic_outgoing_call, image(card.findViewHolderForAdapterPosition(1).itemView, R.id.imgCallType));
        assertEquals(R.drawable.ic_incoming_call, image(card.findViewHolderForAdapterPosition(0).itemView, R.id.imgCallType));
        card.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fromHome = started();
        assertEquals(new ComponentName(app, RTMusicPlayerActivity.class), fromHome.getComponent());
        assertEquals(new File(folder, "In_5550000_1700000200000.3gp").getPath(), fromHome.getStringExtra("file_name"));
        // status 2 is sent for the encrypted recording, the same value the encrypted-playback test
        // passes to the player.
        assertEquals(2, fromHome.getIntExtra("status", 0));
    }

    /**
     * Reads the private mPlayer field; null means the activity never created a player.
     */
    private static MediaPlayer playerOf(RTMusicPlayerActivity player) {
        try {
            Field field = RTMusicPlayerActivity.class.getDeclaredField("mPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(player);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void encryptedRecordingPlaysFromItsDecryptedCopyAndAWrongPasscodeGivesNone() throws Exception {
        // Alice's file is encrypted in place with passcode 1234, and the next check proves its
        // bytes changed.
        File secret = new File(folder, "In_5551234_1700000000000.3gp");
        byte[] audio = Files.readAllBytes(secret.toPath());
        assertTrue(util.EncryptAudio(secret.getPath(), "1234"));
        assertFalse(Arrays.equals(audio, Files.readAllBytes(secret.toPath())));
        // status 2 is the value the home card sends for an encrypted recording.
        Intent play = new Intent(app, RTMusicPlayerActivity.class).putExtra("file_name", secret.getPath()).putExtra("status", 2);

        prefs.edit().putString("PassCodeValue", "1234").commit();
        RTMusicPlayerActivity player = Robolectric.buildActivity(RTMusicPlayerActivity.class, play).setup().get();
        assertTrue(playerOf(player).isPlaying());
        // txtStatus shows the path of the decrypted copy, which sits next to the original and must
        // hold the original audio.
        File copy = new File(((TextView) player.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(folder, copy.getParentFile());
        assertArrayEquals(audio, Files.readAllBytes(copy.toPath()));

        // The copy is removed first so the wrong-code run can show that no new copy gets written.
        copy.delete();
        prefs.edit().putString("PassCodeValue", "9999").commit();
        player = Robolectric.buildActivity(RTMusicPlayerActivity.class, play).setup().get();
        // With the wrong stored passcode no player is created, no copy is made and a toast reports
        // the failure.
        assertNull(playerOf(player));
        assertFalse(copy.exists());
        assertEquals("Cannot play this recording", ShadowToast.getTextOfLatestToast());
        byte[] encrypted = Files.readAllBytes(secret.toPath());
        // All 9999 other four-digit codes must make decrypt throw. fail() throws an
        // AssertionError, which is an Error and not an Exception, so the catch below does not
        // swallow it.
        for (int code = 0; code <= 9999; code++) {
            try {
                if (code != 1234) {
                    RTSimpleCrypto.decrypt(String.format("%04d", code), encrypted);
                    fail("passcode " + code + " decrypted a recording encrypted with 1234");
                }
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void starTogglesFavouriteAndDeleteSparesFavourites() {
        RecyclerView list = open(RecordingsListFragment.class);
        // Starring Bob's unlocked row stores lock 2; Bob is the middle of the three stored rows
        // whatever the order.
        click(list, 1, R.id.btn_like);
        assertEquals(R.drawable.noticon_star_active, image(row(list, 1), R.id.btn_like));
        assertEquals(2, stored().get(1).getLock());

        // Deleting a favourite is refused even after confirming: a toast appears and all three
        // rows stay.
        click(list, 1, R.id.btn_trash);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Recording is marked as Favorite. Unlock before attempting to delete", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored().size());

        File newest = new File(folder, "In_5550000_1700000200000.3gp");
        // Confirming the delete of the unlocked newest row removes its file, its database row and
        // its list row.
        click(list, 0, R.id.btn_trash);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("Do you really want to delete"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newest.exists());
        assertEquals(2, stored().size());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void editStoresTheNoteAndTheListMarksIt() {
        RecyclerView list = open(RecordingsListFragment.class);
        click(list, 1, R.id.btn_edit);
        Intent edit = started();
        assertEquals(new ComponentName(app, EditNoteActivity.class), edit.getComponent());
        // The editor is keyed by the file date, not by the path.
        assertEquals("1700000100000", edit.getStringExtra("datecreated"));
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.media_edit_fragment_title)).setText("Bob's offer");
        ((EditText) editor.findViewById(R.id.media_edit_fragment_description)).setText("Price agreed");
        // Saving stores the description, shows a toast and closes the editor; the title is typed
        // but only the description is checked.
        editor.findViewById(R.id.media_edit_save_button).performClick();
        assertEquals("Note was updated", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals("Price agreed", stored().get(1).getDescription());

        // A new screen reloads from the database, and Bob's row now shows the note icon.
        list = open(RecordingsListFragment.class);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_note).getVisibility());
    }

    @Test
    public void playShareAndTheMoreMenuStartTheirActions() {
        RecyclerView list = open(RecordingsListFragment.class);
        click(list, 1, R.id.btn_view);
        assertEquals(new ComponentName(app, RTMusicPlayerActivity.class), started().getComponent());
        // btn_stats opens a chooser whose inner intent carries the file's URI as EXTRA_STREAM.
        click(list, 1, R.id.btn_stats);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(folder, "Out_5559876_1700000100000.3gp")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The menu reads Play, Call, Message, Open with; Play is checked by the player component
        // and the other items by their actions.
        String[] actions = {null, Intent.ACTION_DIAL, Intent.ACTION_MAIN, Intent.ACTION_VIEW};
        for (int i = 0; i < actions.length; i++) {
            // The popup is opened again for every item and checked to have four entries each time.
            click(list, 1, R.id.btn_more);
            ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
            assertEquals(4, menu.getAdapter().getCount());
            assertEquals(new String[]{"Play", "Call", "Message", "Open with"}[i], menu.getAdapter().getItem(i));
            // A click with a null view; only the position chooses the action.
            menu.performItemClick(null, i, i);
            Intent action = started();
            if (i == 0) {
                assertEquals(new ComponentName(app, RTMusicPlayerActivity.class), action.getComponent());
            } else {
                assertEquals(actions[i], action.getAction());
            }
        }
    }

    @Test
    public void recoveredTabListsFilesTheDatabaseLacks() throws Exception {
        // A row with a date but no path, plus a saved row for a file on disk; neither is among the
        // two disk-only files the recovered tab must list.
        RecordedItem lost = new RecordedItem();
        lost.setFileDate("1600000000000");
        lost.setPhoneNumber("5550000");
        new RTRecDB(app).saveRecording(app, lost);
        save("In_5550000_1600000100000.3gp", "1600000100000", "5550000", "", "INCOMING", 1, "");
        RecyclerView list = open(RecoveredRecordingsListFragment.class);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row order is not fixed, so the text of the whole list is searched and the outgoing
        // row is found by its number.
        String texts = Phone.texts(list);
        assertTrue(texts, texts.contains("5551234") && texts.contains("5559876"));
        assertTrue(texts, texts.contains("Alice") && texts.contains("Bob"));
        int outgoing = "5559876".equals(text(row(list, 0), R.id.txtType)) ? 0 : 1;
        assertEquals(R.drawable.ic_outgoing_call, image(row(list, outgoing), R.id.imgCallType));

        click(list, outgoing, R.id.btn_view);
        // On this tab btn_view shares the file, and the chooser's inner intent streams the amr
        // file.
        Intent share = (Intent) started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(folder, "Out_5559876_1700000400000.amr")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Trash on this tab deletes the file without a dialog and drops its row.
        click(list, outgoing, R.id.btn_trash);
        assertFalse(new File(folder, "Out_5559876_1700000400000.amr").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
