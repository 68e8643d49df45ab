/*
 * Robolectric tests of aProjectManager, the file browser that opens on external storage: listing
 * order and icons, moving between folders, creating, renaming and deleting entries through
 * dialogs, opening files by extension, the storage permission flow and the settings switch. setUp
 * puts two folders and two files in the root before each test. start launches the activity and
 * clears its started intents, so later checks see only the intents the test causes. The helpers
 * find rows by their visible label and drive whichever AlertDialog was shown last.
 */
package com.mivenor.anide.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {
	private File root;
	private aProjectManager activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// The expected lists show folders first and files after, each group in name order.
		root = Environment.getExternalStorageDirectory();
		new File(root, "b").mkdir();
		new File(root, "A").mkdir();
		new File(root, "z.js").createNewFile();
		new File(root, "c.txt").createNewFile();
	}

	private void start() {
		activity = Robolectric.setupActivity(aProjectManager.class);
		list = (ListView) activity.findViewById(R.id.FileList);
		idle();
		// The permission request is started as an activity too.
		shadowOf(activity).clearNextStartedActivities();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> rows() {
		// Idles first so a reload posted after a change has reached the list; each row's label is
		// read by building its view.
		idle();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.raw_text)).getText().toString());
		return rows;
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.titleManager)).getText().toString();
	}

	private void tap(String name) {
		// The row index comes from the label, and no row view is passed.
		list.performItemClick(null, rows().indexOf(name), 0);
		idle();
	}

	/** Long-presses the row and picks an entry of its context menu. */
	private void longPress(String name, int menuEntry) {
		int position = rows().indexOf(name);
		// getChildAt counts from the first visible row, so the list position is shifted by it.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		// Entry 0 renames and entry 1 deletes, as the tests below use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuEntry);
		idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Answers the name prompt with name and OK. */
	private static void name(String name) {
		((EditText) shadowOf(dialog()).getView()).setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private int iconOf(int position) {
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.row_icon);
		// The drawable's resource id tells which icon the row shows.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startListsFoldersThenFilesAtExternalStorage() {
		start();
		assertEquals(root.getAbsolutePath(), title());
		assertEquals(Arrays.asList("A", "b", "c.txt", "z.js"), rows());
		// Row 1 is folder b and row 2 is file c.txt, so each icon kind is checked once.
		assertEquals(R.drawable.folder, iconOf(1));
		assertEquals(R.drawable.file_text, iconOf(2));
	}

	/**
	 * Empty folder A lists only "..", which leads back up. Back in a subfolder goes up without
	 * finishing, and back at the root finishes.
	 */
	@Test
	public void browseOpensFoldersAndGoesUp() {
		start();
		tap("A");
		assertEquals(new File(root, "A").getAbsolutePath(), title());
		assertEquals(Arrays.asList(".."), rows());
		tap("..");
		assertEquals(root.getAbsolutePath(), title());
		tap("b");
		activity.onBackPressed();
		assertEquals(root.getAbsolutePath(), title());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void createMakesFileOrFolderAndRefusesTakenName() {
		start();
		activity.findViewById(R.id.btnNew).performClick();
		// In the new-entry dialog, positive makes a file and neutral a folder; the name prompt
		// follows.
		press(AlertDialog.BUTTON_POSITIVE);
		name("new.js");
		assertTrue(new File(root, "new.js").isFile());
		assertTrue(rows().contains("new.js"));

		activity.findViewById(R.id.btnNew).performClick();
		press(AlertDialog.BUTTON_NEUTRAL);
		// A folder cannot take the name of the existing file: the error toast shows and the file
		// stays.
		name("new.js");
		assertEquals(activity.getString(R.string.error_create_folder), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "new.js").isFile());

		activity.findViewById(R.id.btnNew).performClick();
		press(AlertDialog.BUTTON_NEUTRAL);
		name("dir");
		assertTrue(new File(root, "dir").isDirectory());
		// dir sorts among the folders and new.js among the files.
		assertEquals(Arrays.asList("A", "b", "dir", "c.txt", "new.js", "z.js"), rows());

		// The open folder was removed by another app: the create fails, and the list is left empty.
		tap("b");
		new File(root, "b").delete();
		activity.findViewById(R.id.btnNew).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		name("lost.js");
		assertEquals(Arrays.asList(".."), rows());
	}

	@Test
	public void renameIsPrefilledAndRenamesOnDisk() {
		start();
		// The rename prompt starts with the current name, and the new name replaces it on disk and
		// in the list.
		longPress("c.txt", 0);
		assertEquals("c.txt", ((EditText) shadowOf(dialog()).getView()).getText().toString());
		name("d.txt");
		assertFalse(new File(root, "c.txt").exists());
		assertTrue(new File(root, "d.txt").exists());
		assertEquals(Arrays.asList("A", "b", "d.txt", "z.js"), rows());
	}

	@Test
	public void deleteRemovesEntryButNotFullFolder() throws Exception {
		// The file inside A makes A non-empty, so deleting A is refused below.
		new File(root, "A/inside.js").createNewFile();
		start();
		longPress("z.js", 1);
		// Delete asks for confirmation first; positive removes z.js and its row.
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(root, "z.js").exists());
		assertEquals(Arrays.asList("A", "b", "c.txt"), rows());

		longPress("A", 1);
		press(AlertDialog.BUTTON_POSITIVE);
		// The refusal toast names the folder, and the folder stays on disk.
		assertEquals(activity.getString(R.string.error_delete, "A"), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(root, "A").isDirectory());
	}

	@Test
	public void openStartsEditorByExtension() throws Exception {
		// Each extension takes its own path: c.txt opens the code editor with its path as
		// filename, pic.png gives the unsupported toast and starts nothing, and my.nproj becomes
		// the project title with positive or starts an activity with its path with neutral.
		new File(root, "pic.png").createNewFile();
		new File(root, "my.nproj").createNewFile();
		start();
		ShadowActivity shadow = shadowOf(activity);

		tap("c.txt");
		// Tapping a file shows a dialog whose positive button opens it.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadow.getNextStartedActivity();
		assertEquals(aCodeEditor.class.getName(), started.getComponent().getClassName());
		assertEquals(new File(root, "c.txt").getAbsolutePath(), started.getStringExtra("filename"));

		tap("pic.png");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.unsupported_file), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadow.getNextStartedActivity());

		tap("my.nproj");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("my.nproj", ((TextView) activity.findViewById(R.id.projectTitle)).getText().toString());
		tap("my.nproj");
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(new File(root, "my.nproj").getAbsolutePath(), shadow.getNextStartedActivity().getStringExtra("filename"));
	}

	private void clickSnackbarAction() {
		idle();
		// The snackbar's action button comes from the design support library's layout.
		activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
		idle();
	}

	@Test
	public void grantedPermissionReloadsAndDeniedLeadsToAppSettings() throws Exception {
		start();
		// The request is made on start, with code 1, for write access to external storage.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// What access now shows is listed once the permission is granted.
		new File(root, "seen.js").createNewFile();
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		assertTrue(rows().contains("seen.js"));

		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
		// After a denial, the snackbar action opens this app's details page in system settings.
		clickSnackbarAction();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
	}

	@Test
	public void rationaleSnackbarAsksAgain() {
		// When a rationale should be shown, start makes no request until the snackbar action is
		// clicked.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		start();
		assertEquals(null, shadowOf(activity).getLastRequestedPermission());
		clickSnackbarAction();
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void settingsSwitchSetsCoreEngine() {
		start();
		// The settings button starts an intent, which is then used to build SettingsActivity; row
		// 0 is the switch, and each click flips ProgramData.coreEngine, off at first.
		activity.findViewById(R.id.btnSettings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListView preferences = settings.getListView();
		preferences.performItemClick(preferences.getChildAt(0), 0, 0);
		assertTrue(ProgramData.coreEngine(settings));
		preferences.performItemClick(preferences.getChildAt(0), 0, 0);
		assertFalse(ProgramData.coreEngine(settings));
	}
}
