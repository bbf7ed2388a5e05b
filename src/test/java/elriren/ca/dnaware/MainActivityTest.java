/*
 * Checks MainActivity under Robolectric with the ad stubs: the storage request, the warning
 * dialog, the image list, the guide pictures, and generating and copying the list. Tests build
 * state through launch(), which creates empty image files and can pre-store the warning flag.
 * idle() then lets the stub ad load, play and reload. Results are read from views, toasts and the
 * preferences named data.
 */
package elriren.ca.dnaware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Empty files made here stand for images; their names, in File.list order, are what the screen
	 * is expected to show.
	 */
	private final File dataDir = new File(Environment.getExternalStorageDirectory(), ".sketchware/collection/image/data");
	/**
	 * These are the preferences the activity uses: acceptwarning skips the warning, and list holds
	 * the generated lines.
	 */
	private final SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);

	/** Makes the images, grants the storage permissions and launches the screen with its ad not loaded yet. */
	private MainActivity launch(boolean warningAccepted, String... images) throws Exception {
		dataDir.mkdirs();
		for (String image : images) new File(dataDir, image).createNewFile();
		if (warningAccepted) data.edit().putString("acceptwarning", "true").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Lets the main looper run long enough for the ad to load, or to play, close and load again. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static boolean shown(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startAsksForStorageAndSetsUpAfterDenial() {
		// No permission is granted here, so the activity asks for both with code 1000 and shows no
		// dialog until the answer comes.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.style.AppTheme, (int) shadowOf(activity).callGetThemeResId());
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(ShadowDialog.getLatestDialog());
		// Even with both permissions denied, setup goes on and the warning dialog shows.
		activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void warningClosesOnlyByTapAndIsRemembered() throws Exception {
		launch(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The back key must not close the warning; only the tap on linear1 below does.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		dialog.findViewById(R.id.linear1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("true", data.getString("acceptwarning", ""));
		launch(false);
		// The second launch finds acceptwarning stored and shows no new dialog, so only the first
		// one is counted.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void imageListShowsFileNamesOnceTheAdHasLoaded() throws Exception {
		MainActivity activity = launch(true, "a.png", "b.png");
		assertTrue(shown(activity, R.id.progressbar1));
		// Until the stub ad loads a second later, only the progress bar shows.
		assertFalse(shown(activity, R.id.listview1) || shown(activity, R.id.auto_generate_list));
		idle();
		assertFalse(shown(activity, R.id.progressbar1));
		assertTrue(shown(activity, R.id.listview1) && shown(activity, R.id.auto_generate_list));
		ListView list = activity.findViewById(R.id.listview1);
		List<String> names = Arrays.asList(dataDir.list());
		assertEquals(2, list.getCount());
		// Items are compared position by position, so the list must keep the folder's File.list
		// order.
		for (int i = 0; i < 2; i++) assertEquals(names.get(i), list.getItemAtPosition(i));
	}

	@Test
	public void guideShowsWithoutImagesAndCyclesFourPictures() throws Exception {
		MainActivity activity = launch(true);
		idle();
		assertTrue(shown(activity, R.id.noimagestxt) && shown(activity, R.id.textview1) && shown(activity, R.id.addimgsguide_img));
		assertFalse(shown(activity, R.id.listview1) || shown(activity, R.id.auto_generate_list) || shown(activity, R.id.progressbar1));
		ImageView guide = activity.findViewById(R.id.addimgsguide_img);
		// After four pictures the cycle wraps, so the fifth and sixth taps show the first and
		// second pictures again.
		int[] expected = {R.drawable.picsart1109075758jpg, R.drawable.picsart1109075849jpg, R.drawable.picsart1109075921jpg, R.drawable.picsart1109080009jpg, R.drawable.picsart1109075758jpg, R.drawable.picsart1109075849jpg};
		for (int picture : expected) {
			assertEquals(picture, shadowOf(guide.getDrawable()).getCreatedFromResId());
			guide.performClick();
		}
	}

	@Test
	public void generateWaitsForTheAdThenStoresJsonLinesLastFileFirst() throws Exception {
		// These names mix case, underscore, hyphen, percent, space and at sign: My_Pic-1.png must
		// become mypic1 and b% @C.jpg must become bc, so the extension is dropped and only
		// lowercased letters and digits stay.
		MainActivity activity = launch(true, "My_Pic-1.png", "b% @C.jpg");
		activity.findViewById(R.id.auto_generate_list).performClick();
		// A tap before the ad has loaded only shows a toast, and nothing is stored for it even
		// after the ad loads.
		assertEquals("Ad not loaded yet", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals("", data.getString("list", ""));
		activity.findViewById(R.id.auto_generate_list).performClick();
		idle();
		String[] lines = data.getString("list", "").split("\n");
		List<String> names = Arrays.asList(dataDir.list());
		assertEquals(2, lines.length);
		for (int i = 0; i < 2; i++) {
			// lines[1 - i] pairs the first file with the last line: with files a then b, list
			// holds b's line first.
			JsonObject line = JsonParser.parseString(lines[1 - i]).getAsJsonObject();
			assertEquals(names.get(i), line.get("data").getAsString());
			assertEquals(names.get(i).startsWith("My") ? "mypic1" : "bc", line.get("name").getAsString());
		}
		assertTrue(shown(activity, R.id.copy_list) && shown(activity, R.id.textview2));
		assertFalse(shown(activity, R.id.auto_generate_list) || shown(activity, R.id.listview1));
		assertEquals("List file generated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copyWritesTheStoredListAndCloses() throws Exception {
		MainActivity activity = launch(true, "a.png");
		idle();
		activity.findViewById(R.id.auto_generate_list).performClick();
		idle();
		activity.findViewById(R.id.copy_list).performClick();
		// The first tap starts the ad and shows no toast, so the latest toast is still the one
		// from generating.
		assertEquals("List file generated", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.copy_list).performClick();
		// The stub clears its loaded flag in show(), so an immediate second tap finds no ad.
		assertEquals("Ad not loaded yet", ShadowToast.getTextOfLatestToast());
		idle();
		File listFile = new File(Environment.getExternalStorageDirectory(), ".sketchware/collection/image/list");
		// The default x makes a missing list key fail the compare instead of matching an empty
		// file.
		assertEquals(data.getString("list", "x"), new String(Files.readAllBytes(listFile.toPath())));
		assertEquals("File copied to list successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
