/*
 * Robolectric tests drive MainActivity against a local PostDeskServer that is started before each
 * test and stopped after it. Each test types into fields and clicks views, then checks view text,
 * the latest toast, and what the server recorded in its logins and posts maps. Every click is
 * followed by settle(), so assertions run only after the request that the click started has
 * finished. Some tests set up their case by changing the server directly: putting logins, removing
 * one, or stopping the server.
 */
package com.obvaria.xsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import postdesk.PostDeskServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every control the launch test expects to be shown. The progress bar is listed but exempt
     * from that check, because settle() returns only once it is GONE.
     */
    private static final int[] CONTROLS = {R.id.facebookStatusText, R.id.xStatusText, R.id.logText, R.id.progressBar,
            R.id.facebookPageIdInput, R.id.facebookAccessTokenInput, R.id.xApiKeyInput, R.id.xApiKeySecretInput,
            R.id.xAccessTokenInput, R.id.xAccessTokenSecretInput, R.id.xUserIdInput, R.id.postContentInput,
            R.id.postLinkInput, R.id.facebookCheckbox, R.id.xCheckbox, R.id.refreshButton, R.id.saveFacebookButton,
            R.id.saveXButton, R.id.publishButton};

    /**
     * JUnit creates a new test instance for each test method, so every test starts with empty
     * logins and posts maps.
     */
    private final PostDeskServer server = new PostDeskServer();
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The server must be up before the activity is built, because the launch test expects the
        // status to be loaded as soon as the screen opens.
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensTheScreenAndLoadsTheStatus() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent must resolve to MainActivity. The activity is then built
        // from that same intent, as a launcher would start it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        for (int id : CONTROLS) {
            View view = activity.findViewById(id);
            // The view's class name is the failure message, so a failing run shows which kind of
            // control was hidden.
            assertTrue(view.getClass().getSimpleName(), view.isShown() || id == R.id.progressBar);
        }
        assertTrue(((CheckBox) activity.findViewById(R.id.facebookCheckbox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.xCheckbox)).isChecked());
        // The server's logins map is still empty, so status reports connected as false for both
        // platforms.
        assertEquals("Facebook not connected", text(R.id.facebookStatusText));
        assertEquals("X not connected", text(R.id.xStatusText));
        assertEquals("Ready to post.", text(R.id.logText));
    }

    @Test
    public void saveFacebookRefusesAnEmptyTokenThenSavesTheLogin() throws Exception {
        open();
        type(R.id.facebookPageIdInput, "page-1");
        // Only the page ID is filled in. The toast is the app's own wording, not the server's
        // "accessToken is required." error, and logins stays empty, so nothing was stored.
        click(R.id.saveFacebookButton);
        assertEquals("Enter Facebook Page ID and access token.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.logins.isEmpty());

        type(R.id.facebookAccessTokenInput, "fb-token");
        click(R.id.saveFacebookButton);
        // The stored body must hold exactly these two fields, compared through its string form.
        assertEquals("{\"pageId\":\"page-1\",\"accessToken\":\"fb-token\"}", server.logins.get("facebook").toString());
        assertEquals("Facebook connected", text(R.id.facebookStatusText));
    }

    @Test
    public void saveXSendsTheFourKeysWithAnEmptyUserId() throws Exception {
        open();
        type(R.id.xApiKeyInput, "key");
        type(R.id.xApiKeySecretInput, "key-secret");
        type(R.id.xAccessTokenInput, "token");
        type(R.id.xAccessTokenSecretInput, "token-secret");
        click(R.id.saveXButton);
        // userId travels as an empty string even though its field was never filled. The server's
        // save() requires only the four keys, so the login is accepted.
        assertEquals("{\"apiKey\":\"key\",\"apiKeySecret\":\"key-secret\",\"accessToken\":\"token\","
                + "\"accessTokenSecret\":\"token-secret\",\"userId\":\"\"}", server.logins.get("x").toString());
        assertEquals("X connected", text(R.id.xStatusText));
    }

    @Test
    public void refreshShowsSavedLoginsAndFillsTheirIds() throws Exception {
        open();
        // Putting logins straight into the map skips the server's required-field checks. Only the
        // ids are stored, which is all that status reads.
        saveBothLoginsOnServer();
        click(R.id.refreshButton);
        assertEquals("Facebook connected", text(R.id.facebookStatusText));
        assertEquals("X connected", text(R.id.xStatusText));
        assertEquals(Color.parseColor("#B8FFD4"), ((TextView) activity.findViewById(R.id.xStatusText)).getCurrentTextColor());
        // After refresh, the inputs show the pageId and userId that GET /api/status returned, not
        // anything the user typed.
        assertEquals("page-9", text(R.id.facebookPageIdInput));
        assertEquals("user-9", text(R.id.xUserIdInput));
    }

    @Test
    public void publishRefusesInOrderThenPostsToBothPlatforms() throws Exception {
        open();
        // The refusals come in a fixed order: empty content first, then no platform selected, then
        // a missing Facebook login.
        click(R.id.publishButton);
        assertEquals("Write a post first.", ShadowToast.getTextOfLatestToast());
        type(R.id.postContentInput, "Hello");
        // Both checkboxes start checked, so these clicks clear them and the two clicks below tick
        // them again.
        click(R.id.facebookCheckbox);
        click(R.id.xCheckbox);
        click(R.id.publishButton);
        assertEquals("Select Facebook or X.", ShadowToast.getTextOfLatestToast());
        click(R.id.facebookCheckbox);
        click(R.id.xCheckbox);
        click(R.id.publishButton);
        assertEquals("Save Facebook login first.", ShadowToast.getTextOfLatestToast());
        // The status loaded on open said Facebook was not connected. The app refuses before
        // anything reaches the server, so posts stays empty.
        assertTrue(server.posts.isEmpty());

        saveBothLoginsOnServer();
        click(R.id.refreshButton);
        type(R.id.postLinkInput, "https://example.com/a");
        click(R.id.publishButton);
        JSONObject post = server.posts.get("facebook").get(0);
        // The server adds the same body object to each platform's list, so the two entries are
        // equal.
        assertEquals(post, server.posts.get("x").get(0));
        assertEquals("Hello", post.getString("content"));
        assertEquals("https://example.com/a", post.getString("linkUrl"));
        assertEquals("[\"facebook\",\"x\"]", post.getJSONArray("platforms").toString());
        // The log puts each platform's result on its own line, Facebook before X.
        assertEquals("Post sent.\nFacebook: sent\nX: sent", text(R.id.logText));
        assertEquals("", text(R.id.postContentInput));
        assertEquals("", text(R.id.postLinkInput));
    }

    @Test
    public void aFailedRequestShowsItsErrorAndEnablesTheButtons() throws Exception {
        open();
        // With the server down, refresh cannot connect. Its exception message appears in both the
        // log and a toast, and all four buttons must be enabled again afterwards.
        server.stop();
        click(R.id.refreshButton);
        assertEquals("Connection refused", text(R.id.logText));
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.refreshButton, R.id.saveFacebookButton, R.id.saveXButton, R.id.publishButton}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aPlatformWithoutALoginOnTheServerGetsItsErrorUnderPostSent() throws Exception {
        open();
        saveBothLoginsOnServer();
        click(R.id.refreshButton);
        // The login is removed after refresh, so the app still treats X as connected and sends the
        // post. The server answers success false with "No saved login." for x, and the log shows
        // that text after "X: ".
        server.logins.remove("x");
        type(R.id.postContentInput, "Hello");
        click(R.id.publishButton);
        assertEquals("Post sent.\nFacebook: sent\nX: No saved login.", text(R.id.logText));
    }

    private void open() throws Exception {
        // No launch intent is given here, unlike the launcher test; the activity is built
        // directly.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private void saveBothLoginsOnServer() throws Exception {
        server.logins.put("facebook", new JSONObject().put("pageId", "page-9"));
        server.logins.put("x", new JSONObject().put("userId", "user-9"));
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        // settle() waits for the request this click starts; clicks that start none return after
        // one idle pass.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Runs the main looper until the request that a click started has ended (the progress bar is gone). */
    private void settle() throws Exception {
        View progressBar = activity.findViewById(R.id.progressBar);
        // There are at most 500 passes with a 20 ms sleep each, so a request gets roughly 10
        // seconds before the test fails. Each idle runs the tasks posted to the main thread, such
        // as a result handed back from a background request. If the bar is already GONE, the
        // method returns after the first pass.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (progressBar.getVisibility() == View.GONE) return;
            Thread.sleep(20);
        }
        fail("The request did not end.");
    }
}
