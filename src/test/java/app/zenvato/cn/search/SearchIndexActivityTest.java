/*
 * Drives SearchIndexActivity under Robolectric through its four tabs, with fake installed
 * packages, granted or missing storage permissions and a temporary directory standing as external
 * storage. Each test builds its own activity through launch and then acts through type, tap, back
 * and restart. Each of these idles the main looper, so posted work finishes before the assertions
 * read any views. The names, icons and tap helpers read only the RecyclerView's attached children,
 * in screen order, so every test keeps its lists short. Files are made in the shared root, which
 * setUp empties before each test.
 */
package app.zenvato.cn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.zenvato.cn.R;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchIndexActivityTest {
    /** The file tab reads the storage root once per class load, so every test shares this one. */
    private static File root;
    private ActivityController<SearchIndexActivity> controller;
    private SearchIndexActivity activity;

    @Before
    public void setUp() throws IOException {
        if (root == null) {
            root = Files.createTempDirectory("storage").toFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Emptying rather than recreating the root keeps the same path for every test; delete
        // removes nested folders depth-first.
        for (File file : root.listFiles()) {
            delete(file);
        }
    }

    /** The start of the README: prints what the screen shows. */
    @Test
    public void start() {
        launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("应用", "文件", "视频", "音乐"), titles);
        assertTrue(activity.findViewById(R.id.search_text).isShown());
        List<String> screen = new ArrayList<>();
        shownTexts(activity.getWindow().getDecorView(), screen);
        // Only prints; the texts are left unchecked, so a layout change shows in the output
        // without failing.
        System.out.println(String.join("\n", screen));
    }

    @Test
    public void appTabListsUserAppsAndSearchFindsSystemAppsToo() {
        // Notes gets a launcher activity and Calculator is a system package without one (see
        // install).
        install("com.example.notes", "Notes", false);
        install("com.example.calc", "Calculator", true);
        launch();
        List<String> apps = names(R.id.recycler_view_app, R.id.app_name);
        assertTrue(apps.contains("Notes"));
        // The unfiltered app tab is expected to hold user apps only.
        assertFalse(apps.contains("Calculator"));

        // Upper-case "CALC" still finds "Calculator", so the search ignores case and also covers
        // system apps.
        type("CALC");
        assertEquals(Collections.singletonList("Calculator"), names(R.id.recycler_view_app, R.id.app_name));
        type("");
        // Clearing the box must bring back exactly the first list, in the same order.
        assertEquals(apps, names(R.id.recycler_view_app, R.id.app_name));
    }

    @Test
    public void tappingAnAppStartsItInTheListAndInASearchResult() {
        install("com.example.notes", "Notes", false);
        install("com.example.clock", "Clock", true);
        grantStorage();
        launch();
        tap(R.id.recycler_view_app, R.id.app_name, "Notes");
        // getNextStartedActivity takes the queued start off the queue, so each later check sees
        // only what the next tap started.
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        type("note");
        tap(R.id.recycler_view_app, R.id.app_name, "Notes");
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        type("clock");
        tap(R.id.recycler_view_app, R.id.app_name, "Clock");
        // Clock was installed as a system package with no launcher activity, so tapping it is
        // expected to start nothing at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchBoxFeedsOnlyTheStartedTabs() {
        launchFileTab();
        EditText search = activity.findViewById(R.id.search_text);
        // Counts the watchers while the app and file tabs are started, then expects a
        // leave-and-return to add none.
        int watchers = shadowOf(search).getWatchers().size();
        restart();
        assertEquals(watchers, shadowOf(search).getWatchers().size());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        idle();
        type("a");
        assertEquals(watchers - 2, shadowOf(search).getWatchers().size());
    }

    @Test
    public void fileTabWithoutPermissionAsksAndLoadsNothing() {
        launch();
        // No grantStorage here, so launching is expected to ask for both read and write storage
        // permissions.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // A null adapter shows that the file list was never filled.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view_file)).getAdapter());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // A file tab that never loaded is expected to leave the back press to the activity, which
        // finishes.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileTabShowsTheTipForAnEmptyRoot() {
        launchFileTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_text).getVisibility());
    }

    @Test
    public void fileTabBrowsesStorageAndOpensFolders() throws IOException {
        // Date counts years from 1900 and months from zero, so these fields differ from the
        // formatted string checked below.
        write(new File(root, "a.txt"), 1536).setLastModified(new java.util.Date(124, 2, 5, 12, 0).getTime());
        write(new File(root, "b.zip"), 10);
        // A name starting with a dot is expected to be left out of the listing.
        write(new File(root, ".hidden"), 1);
        File music = new File(root, "Music");
        music.mkdir();
        write(new File(music, "song.mp3"), 1);
        launchFileTab();

        // Names sort ignoring case: "Music" comes after "b.zip" because m follows b. A
        // case-sensitive sort would put it first, since upper-case letters precede lower-case
        // ones.
        assertEquals(Arrays.asList("a.txt", "b.zip", "Music"), names(R.id.recycler_view_file, R.id.file_name));
        // Sizes are floored in steps of 1024, so 1536 bytes is 1.5 KB and shows as "1KB", while 10
        // bytes stays "10B".
        assertEquals(Arrays.asList("1KB", "10B", "文件夹"), names(R.id.recycler_view_file, R.id.file_size));
        assertEquals("2024/3/5", names(R.id.recycler_view_file, R.id.file_time).get(0));
        // Icons follow the file type: txt is a document, zip is compression, and a folder gets the
        // directory icon whatever its name.
        assertEquals(Arrays.asList(R.drawable.icon_document, R.drawable.icon_compression, R.drawable.icon_directory),
                icons());
        assertEquals(View.GONE, activity.findViewById(R.id.tip_text).getVisibility());

        tap(R.id.recycler_view_file, R.id.file_name, "Music");
        assertEquals(Collections.singletonList("song.mp3"), names(R.id.recycler_view_file, R.id.file_name));
        assertEquals(R.drawable.icon_music, (int) icons().get(0));
    }

    @Test
    public void tappingAFileViewsItThroughTheFileProviderOrTellsItsTypeIsUnknown() throws IOException {
        write(new File(root, "a.txt"), 1);
        write(new File(root, "notes.zzz"), 1);
        launchFileTab();

        // A known type is expected to open through ACTION_VIEW with a content URI from the app's
        // FileProvider and a MIME type taken from the extension.
        tap(R.id.recycler_view_file, R.id.file_name, "a.txt");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("app.zenvato.cn.fileprovider", intent.getData().getAuthority());
        assertEquals("text/plain", intent.getType());

        // An unknown extension is expected to start nothing and to show a toast instead.
        tap(R.id.recycler_view_file, R.id.file_name, "notes.zzz");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您的系统中没有打开此文件相应的App", ShadowToast.getTextOfLatestToast());

        // Resetting first makes the next toast check prove that a new toast appeared.
        ShadowToast.reset();
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, so even a.txt now takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.recycler_view_file, R.id.file_name, "a.txt");
        assertEquals("您的系统中没有打开此文件相应的App", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileSearchFindsNamesAnywhereUnderTheRoot() throws IOException {
        File music = new File(root, "Music");
        music.mkdir();
        write(new File(music, "Song.mp3"), 1);
        write(new File(root, "a.txt"), 1);
        launchFileTab();

        // "SONG" matches "Song.mp3" one folder down, so the search ignores case and walks the
        // whole tree under the root.
        type("SONG");
        assertEquals(Collections.singletonList("Song.mp3"), names(R.id.recycler_view_file, R.id.file_name));
        assertEquals(View.GONE, activity.findViewById(R.id.tip_text).getVisibility());
        // An empty result is expected to show the tip text in place of the list.
        type("nothing");
        assertTrue(names(R.id.recycler_view_file, R.id.file_name).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_text).getVisibility());
    }

    @Test
    public void backGoesUpAFolderThenClosesAtTheRoot() throws IOException {
        File music = new File(root, "Music");
        music.mkdir();
        write(new File(music, "song.mp3"), 1);
        launchFileTab();
        tap(R.id.recycler_view_file, R.id.file_name, "Music");
        // Tapping the song starts a viewer, and restart stands in for coming back from it; the
        // folder must still be open afterwards.
        tap(R.id.recycler_view_file, R.id.file_name, "song.mp3");
        restart();
        assertEquals(Collections.singletonList("song.mp3"), names(R.id.recycler_view_file, R.id.file_name));

        // The first back goes up one folder and is taken by the file tab, so the activity stays
        // open.
        back();
        assertEquals(Collections.singletonList("Music"), names(R.id.recycler_view_file, R.id.file_name));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheAppTabClosesAndLeavesTheFileTabAlone() throws IOException {
        File music = new File(root, "Music");
        music.mkdir();
        write(new File(music, "song.mp3"), 1);
        launchFileTab();
        tap(R.id.recycler_view_file, R.id.file_name, "Music");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        idle();

        back();
        // Back is expected to reach the activity without going through the off-screen file tab,
        // whose folder stays unchanged.
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("song.mp3"), names(R.id.recycler_view_file, R.id.file_name));
    }

    private void launch() {
        // setup() takes the activity through create, start and resume and makes it visible; idle
        // then runs whatever those steps posted.
        controller = Robolectric.buildActivity(SearchIndexActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Leaves the app and comes back, as after viewing a file in another app. */
    private void restart() {
        // Runs the full stop-and-return lifecycle in order, as the system would after another app
        // had covered this one.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    private void launchFileTab() {
        grantStorage();
        launch();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
    }

    /** Lets the 文件 tab load, so it starts no permission request either. */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM alone marks the package as a system app; nonLocalizedLabel gives it a label
        // without any resources.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // A system package here has no launcher activity, as many on a device have none.
        if (system) {
            return;
        }
        // The launcher filter on a made-up Main activity is what makes the package startable, and
        // appear as a user app.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, filter);
    }

    private void back() {
        // Calls onBackPressed directly, so nothing goes through key event dispatch.
        activity.onBackPressed();
        idle();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        idle();
    }

    private void idle() {
        // Runs all tasks posted to the main looper that are due, including adapter updates and
        // text watcher work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names(int list, int text) {
        List<String> names = new ArrayList<>();
        RecyclerView recyclerView = activity.findViewById(list);
        // getChildCount counts only attached rows, so a list longer than the screen would be cut
        // short.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((TextView) recyclerView.getChildAt(i).findViewById(text)).getText().toString());
        }
        return names;
    }

    private List<Integer> icons() {
        List<Integer> icons = new ArrayList<>();
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view_file);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            ImageView icon = recyclerView.getChildAt(i).findViewById(R.id.icon_file);
            // The Robolectric shadow records which resource each drawable came from, so the icon
            // can be compared with an R.drawable id.
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private void tap(int list, int text, String name) {
        RecyclerView recyclerView = activity.findViewById(list);
        // An absent name gives index -1, getChildAt returns null, and the click fails with a
        // NullPointerException rather than passing quietly.
        recyclerView.getChildAt(names(list, text).indexOf(name)).performClick();
        idle();
    }

    private static void shownTexts(View view, List<String> texts) {
        // Skips views that are hidden or have no visible area on screen, such as off-screen pager
        // pages, along with their whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // An EditText is a TextView too, so typed search text is collected as well; empty texts
        // are dropped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static File write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes; only the length matters to the tests. The file is returned
            // so a caller can chain setLastModified.
            out.write(new byte[size]);
        }
        return file;
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are already removed by this point, since File.delete fails on a directory that
        // is not empty.
        file.delete();
    }
}
