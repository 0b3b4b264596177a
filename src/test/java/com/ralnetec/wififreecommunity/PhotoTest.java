/*
 * Covers photo sharing from the community page and the photo viewer it opens. community signs a
 * user in both on the server and locally, plants a file in the cache folder, opens grid item 3 and
 * waits for that file to vanish; then it returns the page's WebView. pick stores an image in
 * MediaStore, shows the page a photo-view URL, sends the pick back through GalleryActivity and
 * cycles MainActivity back to resumed; it returns the path PhotoShareService then holds, which
 * send shares. view shows the page an image URL so the viewer dialog opens. Tests wait on
 * notifications, toasts and dialogs found by fragment tag.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetec.wififreecommunity.dialogs.DialogPhotoViewer;
import com.ralnetec.wififreecommunity.services.PhotoShareService;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.gallery.GalleryActivity;
import com.torbetia.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends AppTestBase {
	private Application app;
	/**
	 * Kept as a controller, not an activity, so pick can take MainActivity through pause, stop,
	 * restart and resume.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts with external storage mounted; the no-storage test changes it only
		// after its viewer is open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Signed-in user on the community page, after its sign-in check has emptied the photo cache. */
	private WebView community() throws Exception {
		// Wrapped in a HashMap so the entry is mutable, which a Map.of map is not.
		server.users.put("ann", new HashMap<>(Map.of("userAccount", "ann", "userPassword", "pw1")));
		// Uses the same account and password as the server entry. The cover and avatar URLs point
		// under StubServer.PHOTOS.
		UserSigned.vSaveUserInfo(app, "1", "ann", "pw1", "Ann Lee", StubServer.PHOTOS + "/c.png", StubServer.PHOTOS + "/a.png",
				"", "ann@mail.org", "1", "1", "1", "1990", "EN", "Hanoi");
		// The planted file gives the wait below something to watch; mkdirs creates the cache
		// folder, which may not exist yet in a fresh test.
		File old = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderCache, "old.jpg");
		old.getParentFile().mkdirs();
		old.createNewFile();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		((GridView) main.get().findViewById(R.id.gv)).performItemClick(null, 3, 3);
		waitFor(() -> !old.exists());
		return (WebView) dialog("DialogMain").getDialog().findViewById(R.id.wv);
	}

	private DialogFragment dialog(String tag) {
		// Idling the main looper first commits any pending fragment transactions, so a dialog
		// shown just before is found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static byte[] image(Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40x30 bitmap; the viewer test later checks for the width of 40.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		return out.toByteArray();
	}

	private String pick(String name) throws Exception {
		return pick(name, image(Bitmap.CompressFormat.JPEG));
	}

	/** The photo link of the page, the system picker returning the file (null: gone from the store by then), then back on the page: the path to share. */
	private String pick(String name, byte[] content) throws Exception {
		WebView wv = community();
		ContentValues values = new ContentValues();
		// Only the display name is given. The store fills the DATA column, and the picked bytes
		// are written at that path after its folders are made.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor c = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			new File(c.getString(0)).getParentFile().mkdirs();
			Files.write(Paths.get(c.getString(0)), content == null ? new byte[0] : content);
		}
		// With null content, an empty file is written and the store row removed, so the picker
		// hands back a URI with no entry behind it.
		if (content == null) {
			app.getContentResolver().delete(uri, null, null);
		}
		// The photo-view URL is fed to the page's client the way page navigation would be, and the
		// app is expected to start GalleryActivity in response.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://peerhub.example/index.php?view=photo", null);
		Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// The gallery starts its own picker. Its result, carrying the stored URI, is delivered as
		// RESULT_OK.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		// MainActivity is taken through a stop and restart, as when the user comes back from the
		// gallery; only then is the path read.
		main.pause().stop().restart().start().resume();
		return PhotoShareService.getPhotoPath(app);
	}

	/** Types the comment, sends, and runs the started service as the system would. */
	private void send(String comment) {
		DialogFragment share = dialog("DialogPhotoShare");
		((EditText) share.getDialog().findViewById(R.id.etPhotoComment)).setText(comment);
		share.getDialog().findViewById(R.id.ibHeaderRight).performClick();
		// The service the dialog started is rebuilt from the recorded intent and run with no flags
		// and start id 1.
		Robolectric.buildIntentService(PhotoShareService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private void awaitNotification(int text) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// String.valueOf turns a missing ticker into "null", which never equals the expected text,
		// so the poll keeps waiting.
		waitFor(() -> shadowOf(nm).size() == 1 && app.getString(text).equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText)));
	}

	private String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
	}

	@Test
	public void sharePhotoUploadsAndRecordsIt() throws Exception {
		// A .jpg name must lead to the plain share dialog, not the GIF one.
		String path = pick("a.jpg");
		assertNull(dialog("DialogPhotoShareGif"));
		send("Sunset");
		awaitNotification(R.string.notificationSharePhotoSuccess);
		String name = new File(path).getName();
		// The uploaded bytes, stored under /upload/user_share/ plus the file name, must match the
		// file on disk. The share record holds the comment and the photo's URL.
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.uploads.get("/upload/user_share/" + name));
		assertEquals("Sunset", server.shares.get(0).get("shareText"));
		assertEquals(StubServer.PHOTOS + "/upload/user_share/" + name, server.shares.get(0).get("sharePhoto"));
	}

	@Test
	public void gifOpensGifShareDialog() throws Exception {
		// The content is still JPEG bytes; only the display name differs from the .jpg case.
		pick("b.gif");
		assertNotNull(dialog("DialogPhotoShareGif"));
		assertNull(dialog("DialogPhotoShare"));
	}

	@Test
	public void uploadFailureNotifies() throws Exception {
		pick("c.jpg");
		// The server is stopped only after the pick, so just the upload fails; it is restarted in
		// finally.
		server.stop();
		try {
			send("Lost");
			awaitNotification(R.string.notificationSharePhotoFailed);
		} finally {
			server = StubServer.start();
		}
	}

	@Test // the server answers the upload with an error status
	public void uploadErrorStatusNotifies() throws Exception {
		pick("e.jpg");
		// Port 0 takes any free port. This server drains each request body and answers 500 with no
		// body (length -1).
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.start();
		// The proxy port property gets this server's port, so the send below is expected to meet
		// the 500 and end in the failure notification.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		try {
			send("Refused");
			awaitNotification(R.string.notificationSharePhotoFailed);
		} finally {
			failing.stop(0);
		}
	}

	@Test // a pick that is no photo, or gone from the store, opens no share and leaves no file
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unreadablePickSharesNothing() throws Exception {
		// Bytes that are not an image make pick return an empty path, with no share dialog and
		// nothing left in the cache folder.
		assertEquals("", pick("broken.jpg", "not a photo".getBytes()));
		assertNull(dialog("DialogPhotoShare"));
		assertEquals(0, new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderCache).list().length);
		// A URI whose store row is gone gives the same empty path and no dialog.
		assertEquals("", pick("gone.jpg", null));
		assertNull(dialog("DialogPhotoShare"));
		new File("null").delete(); // the host's native decoder opens the path it is handed read-write, so it made this one
	}

	@Test
	public void missingPhotoNotifies() throws Exception {
		// The picked file is deleted before sending, so the service must report failure and upload
		// nothing.
		new File(pick("d.jpg")).delete();
		send("Gone");
		awaitNotification(R.string.notificationSharePhotoFailed);
		assertTrue(server.uploads.isEmpty());
	}

	/** The page's link to an image (p.png is on the server) opens the viewer; waits for the image or the placeholder. */
	private Dialog view(String name) throws Exception {
		// Only p.png is put on the server; other names, such as none.png, are not there.
		server.uploads.put("/upload/user_share/p.png", image(Bitmap.CompressFormat.PNG));
		WebView wv = community();
		shadowOf(wv).getWebViewClient().onPageStarted(wv, StubServer.PHOTOS + "/upload/user_share/" + name, null);
		Dialog viewer = dialog("DialogPhotoViewer").getDialog();
		ImageView iv = viewer.findViewById(R.id.ivTouch);
		// Returns once the view shows either the loaded image or a placeholder, so a failed load
		// ends the wait as well.
		waitFor(() -> iv.getVisibility() == View.VISIBLE && iv.getDrawable() != null);
		return viewer;
	}

	@Test
	public void viewerShowsAndRotatesPhoto() throws Exception {
		Dialog viewer = view("p.png");
		ImageView iv = viewer.findViewById(R.id.ivTouch);
		// A width of 40 matches the served 40x30 image, which shows that the bitmap itself was
		// loaded.
		assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		viewer.findViewById(R.id.ibPhotoOptionRotate).performClick();
		ListView options = dialog("DialogListOptions").getDialog().findViewById(R.id.lvOptions);
		// The rotate button opens a list of five options; the first is rotate right.
		assertEquals(5, options.getAdapter().getCount());
		assertEquals(app.getString(R.string.photoRotateRight), options.getAdapter().getItem(0));
		options.performItemClick(null, 0, 0);
		float[] m = new float[9];
		iv.getImageMatrix().getValues(m);
		// For a rotation by t, MSCALE_X is cos t and MSKEW_Y is sin t, so atan2 gives t. After
		// rotating right, sin is -1 and cos is 0, which gives -90 degrees.
		assertEquals(-90, Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]))));
	}

	@Test
	public void viewerSavesAndSharesPhoto() throws Exception {
		Dialog viewer = view("p.png");
		viewer.findViewById(R.id.ibPhotoOptionSave).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The path is taken from the toast's first '/' onward. Formatting the saved-photo string
		// with it must rebuild the whole message, and the file must be in the saved-photos folder
		// and not empty.
		String saved = toast().substring(toast().indexOf('/'));
		assertEquals(app.getString(R.string.toastPhotoSaved, saved), toast());
		assertTrue(saved.startsWith(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderSavePhotos + "/"));
		assertTrue(new File(saved).length() > 0);
		viewer.findViewById(R.id.ibPhotoOptionShare).performClick();
		// The share starts its activity later. The started intent wraps an image ACTION_SEND whose
		// stream URI must point at an existing file.
		waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent send = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void photoSetAsCoverOpensProfileEdit() throws Exception {
		view("p.png");
		// With the static setAs set to 1, calling vSetAs must open the profile edit dialog with a
		// cover. The wallFilePath preference must then name a non-empty file in the cache folder.
		DialogPhotoViewer.setAs = 1;
		DialogPhotoViewer.vSetAs();
		waitFor(() -> dialog("DialogProfileEdit") != null);
		ImageView cover = dialog("DialogProfileEdit").getDialog().findViewById(R.id.ivProfileCover);
		assertTrue(((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > 0);
		String path = app.getSharedPreferences("wallFilePath", Context.MODE_PRIVATE).getString("wallFilePath", "");
		assertTrue(path.startsWith(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderCache + "/"));
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void viewerWithoutStorageShowsSdCardToast() throws Exception {
		Dialog viewer = view("p.png");
		// Storage is removed only after the viewer has loaded, so the save button alone meets it;
		// the toast is checked without waiting.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		viewer.findViewById(R.id.ibPhotoOptionSave).performClick();
		assertEquals(app.getString(R.string.toastErrorSDCard), toast());
	}

	@Test
	public void viewerShowsCorruptPlaceholderForBrokenUrl() throws Exception {
		// none.png is not on the server, so the viewer must show the ic_photo_corrupt placeholder.
		ImageView iv = view("none.png").findViewById(R.id.ivTouch);
		assertEquals(R.drawable.ic_photo_corrupt, shadowOf(iv.getDrawable()).getCreatedFromResId());
	}
}
