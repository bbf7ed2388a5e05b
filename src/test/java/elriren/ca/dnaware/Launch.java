/*
 * Runs MainActivity under Robolectric as a scripted session. It points external storage at the
 * folder in the storage property, grants both storage permissions and launches the activity. It
 * then clicks each view id named in taps, letting the main looper run after each click. At the end
 * it prints the visible texts and list items, the latest toast and whether the activity is
 * finishing, and saves the window as target/screen.png.
 */
package elriren.ca.dnaware;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: does the host's part for MainActivity here. Run as
 * mvn test -Dtest=Launch -Dstorage=DIR -Dtaps=ID,ID
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two seconds covers the stub ad's one-second load, so a loaded ad is in place before any
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (String tap : System.getProperty("taps", "").split(",")) {
			// When taps is unset or empty, split gives one empty string, and that string is
			// skipped here.
			if (tap.isEmpty()) continue;
			int id = activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
			// The view is looked up on the shown dialog if there is one, so the tap reaches the
			// dialog and not the activity behind it.
			screen(activity).findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		print(screen(activity));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("closed: " + activity.isFinishing());
		View view = activity.getWindow().getDecorView();
		// Draws the decor view at its laid-out size; native graphics mode makes the drawing
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The dialog on screen if one shows, else the screen. */
	private static View screen(MainActivity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can still return a dismissed dialog, hence the isShowing check.
		return (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		// AdapterView is tested before ViewGroup because it is one; its adapter items are printed
		// instead of its child views, so rows that are not laid out still appear.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) System.out.println("item: " + list.getItemAtPosition(i));
		} else if (view instanceof TextView) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
