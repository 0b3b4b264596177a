/*
 * Tests the community dialog reached from the main grid: signing in against the per-test server,
 * the signed-in web page and user card, sign-in errors, links caught from the web view, and
 * changing the password. Helpers seed a user with avatar and cover images, open dialogs by
 * fragment tag, type into fields and read the custom toast text. server.requests and server.users
 * show what reached the server.
 */
package com.ralnetec.wififreecommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.wififreecommunity.dialogs.DialogChangePassword;
import com.ralnetec.wififreecommunity.dialogs.DialogMain;
import com.ralnetec.wififreecommunity.utils.UserSigned;
import com.torbetia.gallery.GalleryActivity;
import com.torbetia.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTestBase {
	/**
	 * SIGNIN is the signed-in page URL up to the password; the tests append the encoded password
	 * and "&ima=yes".
	 */
	static final String HUB = "http://peerhub.example/", SIGNIN = HUB + "signin.php?account=alice1&password=";

	static void seedUser() {
		// Avatar and cover bytes are served under these paths, which the user's userAvatar and
		// userCover fields point to through StubServer.PHOTOS.
		server.uploads.put("/upload/user_avatar/alice.jpg", jpeg());
		server.uploads.put("/upload/user_cover/alice.jpg", jpeg());
		Map<String, String> u = new HashMap<>();
		String[] kv = {"userId", "1", "userAccount", "alice1", "userPassword", "secret1", "userName", "Alice Liddell",
				"userCover", StubServer.PHOTOS + "/upload/user_cover/alice.jpg", "userAvatar", StubServer.PHOTOS + "/upload/user_avatar/alice.jpg", "userGCMId", "",
				"userEmail", "alice@example.com", "userGender", "2", "userBirthdayDate", "15", "userBirthdayMonth", "6",
				"userBirthdayYear", "2000", "userLanguage", "en", "userAddress", "Hanoi"};
		// kv holds keys and values in turn, so the pairs are read two at a time.
		for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
		server.users.put("alice1", u);
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40×40 bitmap encoded as JPEG at quality 90 gives real image bytes for the avatar
		// and cover downloads.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static Dialog dialog(MainActivity a, Class<?> c) {
		idle();
		// Dialog fragments are found by the class's simple name, and null means the dialog isn't
		// showing; idling first lets pending commits run.
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
		return f == null ? null : f.getDialog();
	}

	/**
	 * Grid position 3 is the community entry.
	 */
	static Dialog openCommunity(MainActivity a) {
		((GridView) a.findViewById(R.id.gv)).performItemClick(null, 3, 3);
		return dialog(a, DialogMain.class);
	}

	static String clickForToast(View v) throws Exception { return toastAfter(v::performClick); }

	static String toastAfter(Runnable r) throws Exception {
		// Counting toasts before the action lets the wait tell a new toast from an earlier one;
		// the text is then read from the app's own toast layout.
		int n = ShadowToast.shownToastCount();
		r.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
	}

	static void type(Dialog d, int id, String text) { ((EditText) d.findViewById(id)).setText(text); }

	static void signIn(Dialog d, String password) {
		type(d, R.id.etSignInAccount, "alice1");
		type(d, R.id.etSignInPassword, password);
		d.findViewById(R.id.btSignIn).performClick();
	}

	static WebView signedIn(MainActivity a) throws Exception {
		seedUser();
		// A file left in the cache folder. Sign-in is expected to delete it, so its absence shows
		// that the sign-in work has finished.
		File old = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderCache, "old.jpg");
		old.getParentFile().mkdirs();
		old.createNewFile();
		signIn(openCommunity(a), "secret1");
		waitFor(() -> UserSigned.isUserLogged(a) && !old.exists());
		return (WebView) dialog(a, DialogMain.class).findViewById(R.id.wv);
	}

	/**
	 * Matches the server's request log format: method, host, then path.
	 */
	static boolean asked(String api) { return server.requests.contains("POST peerhub.example /api/" + api + ".php"); }

	@Test
	public void signInShowsCommunityPageAndUserCard() throws Exception {
		MainActivity a = startMain();
		WebView wv = signedIn(a);
		Dialog d = dialog(a, DialogMain.class);
		assertEquals("Alice Liddell", UserSigned.getUserName(a));
		assertEquals(View.VISIBLE, d.findViewById(R.id.layoutLogged).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.layoutGuest).getVisibility());
		// The web view is expected to load the sign-in page with the password and "&ima=yes".
		assertEquals(SIGNIN + "secret1&ima=yes", shadowOf(wv).getLastLoadedUrl());
		ImageView avatar = (ImageView) a.findViewById(R.id.ivAvatar);
		// The avatar counts as loaded once it is a bitmap not made from the launcher icon
		// resource.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_launcher);
	}

	@Test // a password with characters that a URL reserves reaches the signed-in page whole
	public void signedInPageUrlKeepsPasswordWhole() throws Exception {
		seedUser();
		server.users.get("alice1").put("userPassword", "se&cret#1");
		MainActivity a = startMain();
		signIn(openCommunity(a), "se&cret#1");
		waitFor(() -> UserSigned.isUserLogged(a));
		// Reserved characters are percent-encoded: "&" becomes %26 and "#" becomes %23, giving
		// "se%26cret%231".
		assertEquals(SIGNIN + "se%26cret%231&ima=yes", shadowOf((WebView) dialog(a, DialogMain.class).findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void signInErrorsAndLostPassword() throws Exception {
		seedUser();
		MainActivity a = startMain();
		Dialog d = openCommunity(a);
		View bt = d.findViewById(R.id.btSignIn);
		signIn(d, "");
		// An empty password is expected to animate the field without sending user_signin.
		assertNotNull(d.findViewById(R.id.etSignInPassword).getAnimation());
		assertFalse(asked("user_signin"));
		type(d, R.id.etSignInPassword, "wrong1");
		// Each failure gives its own toast: wrong password, unknown account, then no server.
		assertEquals(a.getString(R.string.toastWrongPassword), clickForToast(bt));
		type(d, R.id.etSignInAccount, "bobby1");
		assertEquals(a.getString(R.string.toastAccountNotFound), clickForToast(bt));
		server.stop();
		try {
			type(d, R.id.etSignInAccount, "alice1");
			type(d, R.id.etSignInPassword, "secret1");
			assertEquals(a.getString(R.string.toastErrorCannotConnectToServer), clickForToast(bt));
		} finally {
			// Restarted in finally so the rest of the test has a server even when the toast check
			// fails.
			server = StubServer.start();
		}
		assertFalse(UserSigned.isUserLogged(a));
		d.findViewById(R.id.tvLostPassword).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(HUB + "index.php?view=lostpass", i.getDataString());
	}

	@Test
	public void signedInWebViewUrlsOpenTheirPages() throws Exception {
		MainActivity a = startMain();
		WebView wv = signedIn(a);
		WebViewClient c = shadowOf(wv).getWebViewClient();
		String[][] pages = {{"accounts/update.php", "DialogProfileEdit"}, {"accounts/setpass.php", "DialogChangePassword"},
				{"upload/user_share/a.jpg", "DialogPhotoViewer"}};
		// Each listed path, when loaded in the web view, is expected to open the dialog fragment
		// with the paired tag.
		for (String[] p : pages) {
			c.onPageStarted(wv, HUB + p[0], null);
			idle();
			assertNotNull(p[1], a.getSupportFragmentManager().findFragmentByTag(p[1]));
		}
		// The photo link needs mounted external storage: with storage mounted it starts
		// GalleryActivity, and with storage removed it shows the SD-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c.onPageStarted(wv, HUB + "index.php?view=photo", null);
		assertEquals(GalleryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(a.getString(R.string.toastErrorSDCard), toastAfter(() -> c.onPageStarted(wv, HUB + "index.php?view=photo", null)));
		// Signing out from the page is expected to clear the login and switch the dialog to the
		// guest layout.
		c.onPageStarted(wv, HUB + "signout.php", null);
		assertFalse(UserSigned.isUserLogged(a));
		assertEquals(View.VISIBLE, dialog(a, DialogMain.class).findViewById(R.id.layoutGuest).getVisibility());
	}

	@Test
	public void changePasswordChecksThenSignsWebViewInAgain() throws Exception {
		MainActivity a = startMain();
		WebView wv = signedIn(a);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, HUB + "accounts/setpass.php", null);
		Dialog d = dialog(a, DialogChangePassword.class);
		View ok = d.findViewById(R.id.ibHeaderRight);
		// Each row holds a new password, its repeat, and the name of the string resource expected
		// as a toast: too short, mismatch, and a space.
		String[][] bad = {{"abc", "abc", "toastTypeAccountPasswordNameShort"}, {"secret2", "secret3", "toastWrongPasswordAgain"},
				{"secret 2", "secret 2", "toastTypeAccountPasswordMatch"}};
		for (String[] b : bad) {
			type(d, R.id.etNewPassword, b[0]);
			type(d, R.id.etNewPasswordAgain, b[1]);
			// Resolves the resource name to its id at run time.
			assertEquals(a.getString(a.getResources().getIdentifier(b[2], "string", a.getPackageName())), clickForToast(ok));
		}
		// None of the rejected inputs may reach the server.
		assertFalse(asked("user_setpass"));
		type(d, R.id.etNewPassword, "secret2");
		type(d, R.id.etNewPasswordAgain, "secret2");
		assertEquals(a.getString(R.string.toastChangePasswordSuccess), clickForToast(ok));
		// A valid change is expected to update the server copy, the stored password and the web
		// view's sign-in URL, and to close the dialog.
		assertEquals("secret2", server.users.get("alice1").get("userPassword"));
		assertEquals("secret2", UserSigned.getUserPassword(a));
		assertEquals(SIGNIN + "secret2&ima=yes", shadowOf(wv).getLastLoadedUrl());
		assertNull(dialog(a, DialogChangePassword.class));
	}
}
