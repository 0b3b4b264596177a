/*
 * Tests MainActivity's sign-up and profile-edit dialogs against the shared test server, whose
 * users and uploads maps are read directly to see what the app sent. setUp reports storage as
 * mounted and builds a resumed MainActivity. pickPhoto goes through GalleryActivity, writes a JPEG
 * at the path MediaStore assigns, returns its uri, then cycles the main activity back to the
 * foreground. Each test then checks the server records, the UserSigned values kept by the app, and
 * whether the dialog closed.
 */
package com.ralnetec.wififreecommunity;

import static com.ralnetec.wififreecommunity.CommunityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnetec.wififreecommunity.dialogs.DialogProfileEdit;
import com.ralnetec.wififreecommunity.dialogs.DialogSignUp;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.gallery.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpProfileTest extends AppTestBase {
	/**
	 * The controller is kept so pickPhoto can drive the activity's lifecycle after the gallery
	 * returns.
	 */
	private ActivityController<MainActivity> c;
	private MainActivity a;

	@Before
	public void setUp() {
		// Each test starts with external storage reported as mounted; one test switches it to
		// removed partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
	}

	private void pickPhoto(View button) throws Exception {
		button.performClick();
		// The photo button must start GalleryActivity, and that same intent is used to build the
		// gallery.
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg");
		// Inserting a row into the shadow MediaStore gives a content uri, and its DATA column
		// gives the file path that backs it.
		Uri uri = g.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		try (Cursor row = g.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			File f = new File(row.getString(0));
			// Files.write does not create missing directories, so the parent directories are made
			// first.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), jpeg());
		}
		// The gallery has started an activity for result; answering RESULT_OK with the photo's uri
		// makes it finish.
		shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(g.isFinishing());
		// Pausing, stopping, restarting and resuming brings the main activity back to the
		// foreground the way closing the gallery would.
		c.pause().stop().restart().start().resume();
	}

	private Dialog openSignUp(String... fields) {
		openCommunity(a).findViewById(R.id.btSignUp).performClick();
		Dialog d = dialog(a, DialogSignUp.class);
		fill(d, fields);
		return d;
	}

	/**
	 * The arguments are account, password, repeated password, name and email, in the order of ids.
	 * Fewer than five throws ArrayIndexOutOfBoundsException.
	 */
	private static void fill(Dialog d, String... f) {
		int[] ids = {R.id.etAccount, R.id.etPassword, R.id.etRePassword, R.id.etName, R.id.etEmail};
		for (int i = 0; i < ids.length; i++) type(d, ids[i], f[i]);
	}

	private static boolean isUploaded(String url, String dir) {
		// For example, PHOTOS + "/upload/user_cover/x.jpg" passes if the server's uploads map
		// holds "/upload/user_cover/x.jpg", the URL with the PHOTOS prefix removed.
		return url.startsWith(StubServer.PHOTOS + "/upload/" + dir) && server.uploads.containsKey(url.replace(StubServer.PHOTOS, ""));
	}

	@Test
	public void signUpWithPickedPhotosCreatesAccountAndSignsIn() throws Exception {
		Dialog d = openSignUp("carol1", "secret1", "secret1", "Carol Smith", "carol@example.com");
		// The left button supplies the cover photo and the right one the avatar, as the assertions
		// on userCover and userAvatar show.
		pickPhoto(d.findViewById(R.id.btProfileLeft));
		pickPhoto(d.findViewById(R.id.btProfileRight));
		d.findViewById(R.id.ibHeaderRight).performClick();
		// Sign-up finishes in the background, so the test polls until the user counts as logged
		// in.
		waitFor(() -> UserSigned.isUserLogged(a));
		Map<String, String> u = server.users.get("carol1");
		assertEquals("Carol Smith", u.get("userName"));
		assertEquals("secret1", u.get("userPassword"));
		assertTrue(isUploaded(u.get("userCover"), "user_cover/"));
		assertTrue(isUploaded(u.get("userAvatar"), "user_avatar/"));
		assertEquals(u.get("userAvatar"), UserSigned.getUserAvatar(a));
		assertEquals("Carol Smith", UserSigned.getUserName(a));
		assertNull(dialog(a, DialogSignUp.class));
	}

	@Test
	public void signUpChecksFieldsAvatarAndTakenAccount() throws Exception {
		// Seeds an existing account; the test expects alice1 to be reported as taken later.
		seedUser();
		Dialog d = openSignUp("abc", "secret1", "secret1", "Carol Smith", "carol@example.com");
		View ok = d.findViewById(R.id.ibHeaderRight);
		// "abc" is too short for an account, so the first check rejects the form.
		assertEquals(a.getString(R.string.toastTypeAccountPasswordNameShort), clickForToast(ok));
		fill(d, "carol1", "secret1", "secret2", "Carol Smith", "carol@example.com");
		assertEquals(a.getString(R.string.toastWrongPasswordAgain), clickForToast(ok));
		fill(d, "carol-1", "secret1", "secret1", "Carol Smith", "carol@example.com");
		// The hyphen in "carol-1" fails the allowed-characters check even though the passwords
		// match.
		assertEquals(a.getString(R.string.toastTypeAccountPasswordMatch), clickForToast(ok));
		fill(d, "carol1", "secret1", "secret1", "Carol Smith", "carol@example.com");
		// With valid fields but no avatar, the form stops before any user_check request reaches
		// the server.
		assertEquals(a.getString(R.string.toastChooseAvatar), clickForToast(ok));
		assertFalse(asked("user_check"));
		// With storage removed, the next click gets past the avatar check. The server then reports
		// alice1 as existing, and no signup request follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		fill(d, "alice1", "secret1", "secret1", "Carol Smith", "carol@example.com");
		assertEquals(a.getString(R.string.toastAccountExisted, "alice1"), clickForToast(ok));
		assertFalse(asked("user_signup"));
		assertFalse(UserSigned.isUserLogged(a));
	}

	@Test
	public void profileEditSavesChangesOrJustCloses() throws Exception {
		// signedIn returns the community WebView. Starting the update page in it makes the app
		// open the profile dialog instead.
		WebView wv = signedIn(a);
		String edit = HUB + "accounts/update.php";
		shadowOf(wv).getWebViewClient().onPageStarted(wv, edit, null);
		Dialog d = dialog(a, DialogProfileEdit.class);
		assertEquals("Alice Liddell", ((EditText) d.findViewById(R.id.etName)).getText().toString());
		assertEquals("alice@example.com", ((EditText) d.findViewById(R.id.etEmail)).getText().toString());
		// OK with nothing changed closes the dialog without sending user_update.
		d.findViewById(R.id.ibHeaderRight).performClick();
		assertNull(dialog(a, DialogProfileEdit.class));
		assertFalse(asked("user_update"));
		shadowOf(wv).getWebViewClient().onPageStarted(wv, edit, null);
		d = dialog(a, DialogProfileEdit.class);
		type(d, R.id.etName, "Alice Cooper");
		pickPhoto(d.findViewById(R.id.btProfileLeft));
		// Changing the name and the cover photo sends an update; the success toast is read as
		// clickForToast's result.
		assertEquals(a.getString(R.string.toastProfileEditSuccess), clickForToast(d.findViewById(R.id.ibHeaderRight)));
		Map<String, String> u = server.users.get("alice1");
		assertEquals("Alice Cooper", u.get("userName"));
		assertTrue(isUploaded(u.get("userCover"), "user_cover/"));
		assertEquals("Alice Cooper", UserSigned.getUserName(a));
		assertEquals(u.get("userCover"), UserSigned.getUserCover(a));
		assertNull(dialog(a, DialogProfileEdit.class));
	}
}
