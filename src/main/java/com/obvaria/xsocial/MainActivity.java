/*
 * Drives a single screen that stores Facebook and X posting credentials on a remote service and
 * publishes a text post, with an optional link, to either or both. Each button handler reads and
 * checks its inputs on the UI thread, then starts a worker thread that sends JSON through
 * requestJson and hands results back with runOnUiThread. The facebookConnected and xConnected
 * flags are the shared state: the status request and a successful save set them, and publishPost
 * refuses to send to a platform whose flag is false. setBusy disables every action button while a
 * request runs, and showError re-enables them after any failure.
 */
package com.obvaria.xsocial;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * All four endpoints are built from this base, so changing it moves every request.
     */
    private static final String BASE_URL = "https://app.postdesk.example";
    private static final String STATUS_URL = BASE_URL + "/api/status";
    private static final String FACEBOOK_SETTINGS_URL = BASE_URL + "/api/settings/facebook";
    private static final String X_SETTINGS_URL = BASE_URL + "/api/settings/x";
    private static final String POSTS_URL = BASE_URL + "/api/posts";

    private TextView facebookStatusText;
    private TextView xStatusText;
    private TextView logText;
    private ProgressBar progressBar;

    private EditText facebookPageIdInput;
    private EditText facebookAccessTokenInput;
    private EditText xApiKeyInput;
    private EditText xApiKeySecretInput;
    private EditText xAccessTokenInput;
    private EditText xAccessTokenSecretInput;
    private EditText xUserIdInput;
    private EditText postContentInput;
    private EditText postLinkInput;

    private CheckBox facebookCheckbox;
    private CheckBox xCheckbox;

    /**
     * Cached connection flags that gate publishPost; refreshStatus sets them from the server's
     * reply, and each successful save sets its own flag to true without asking the server again.
     */
    private boolean facebookConnected;
    private boolean xConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // bindViews must run before bindActions and refreshStatus, because both use the view
        // fields it fills; refreshStatus then loads the saved state as soon as the screen opens.
        bindViews();
        bindActions();
        refreshStatus();
    }

    private void bindViews() {
        facebookStatusText = findViewById(R.id.facebookStatusText);
        xStatusText = findViewById(R.id.xStatusText);
        logText = findViewById(R.id.logText);
        progressBar = findViewById(R.id.progressBar);

        facebookPageIdInput = findViewById(R.id.facebookPageIdInput);
        facebookAccessTokenInput = findViewById(R.id.facebookAccessTokenInput);
        xApiKeyInput = findViewById(R.id.xApiKeyInput);
        xApiKeySecretInput = findViewById(R.id.xApiKeySecretInput);
        xAccessTokenInput = findViewById(R.id.xAccessTokenInput);
        xAccessTokenSecretInput = findViewById(R.id.xAccessTokenSecretInput);
        xUserIdInput = findViewById(R.id.xUserIdInput);
        postContentInput = findViewById(R.id.postContentInput);
        postLinkInput = findViewById(R.id.postLinkInput);

        facebookCheckbox = findViewById(R.id.facebookCheckbox);
        xCheckbox = findViewById(R.id.xCheckbox);

        // Both platforms start selected, so a post goes to both unless the user clears one.
        facebookCheckbox.setChecked(true);
        xCheckbox.setChecked(true);
    }

    private void bindActions() {
        Button refreshButton = findViewById(R.id.refreshButton);
        Button saveFacebookButton = findViewById(R.id.saveFacebookButton);
        Button saveXButton = findViewById(R.id.saveXButton);
        Button publishButton = findViewById(R.id.publishButton);

        refreshButton.setOnClickListener(v -> refreshStatus());
        saveFacebookButton.setOnClickListener(v -> saveFacebookLogin());
        saveXButton.setOnClickListener(v -> saveXLogin());
        publishButton.setOnClickListener(v -> publishPost());
    }

    private void refreshStatus() {
        setBusy(true);
        setLog("Refreshing connection status...");

        // The request runs on a plain thread because Android forbids network calls on the main
        // thread; every view update goes back through runOnUiThread.
        new Thread(() -> {
            try {
                JSONObject data = requestJson("GET", STATUS_URL, null);
                // getJSONObject throws if the reply lacks a facebook or x object, which lands in
                // showError with the flags and status labels still holding their previous values.
                JSONObject fb = data.getJSONObject("facebook");
                JSONObject x = data.getJSONObject("x");

                facebookConnected = fb.optBoolean("connected", false);
                xConnected = x.optBoolean("connected", false);
                String pageId = fb.optString("pageId", "");
                String userId = x.optString("userId", "");

                runOnUiThread(() -> {
                    updatePlatformStatus(facebookStatusText, facebookConnected, facebookConnected ? "Facebook connected" : "Facebook not connected");
                    updatePlatformStatus(xStatusText, xConnected, xConnected ? "X connected" : "X not connected");
                    // Saved IDs overwrite the inputs only when the server returns a non-empty
                    // value, so text the user typed survives a reply with blank IDs.
                    if (!TextUtils.isEmpty(pageId)) facebookPageIdInput.setText(pageId);
                    if (!TextUtils.isEmpty(userId)) xUserIdInput.setText(userId);
                    setLog("Ready to post.");
                    setBusy(false);
                });
            } catch (Exception e) {
                showError(e);
            }
        }).start();
    }

    private void saveFacebookLogin() {
        String pageId = facebookPageIdInput.getText().toString().trim();
        String token = facebookAccessTokenInput.getText().toString().trim();

        // Values are trimmed first, so input of only spaces counts as empty and no request is
        // made.
        if (pageId.isEmpty() || token.isEmpty()) {
            toast("Enter Facebook Page ID and access token.");
            return;
        }

        setBusy(true);
        setLog("Saving Facebook login...");

        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("pageId", pageId);
                body.put("accessToken", token);
                requestJson("POST", FACEBOOK_SETTINGS_URL, body);

                runOnUiThread(() -> {
                    toast("Facebook login saved.");
                    // The flag follows the save succeeding, not a fresh status check, so a later
                    // publish relies on this save alone.
                    facebookConnected = true;
                    updatePlatformStatus(facebookStatusText, true, "Facebook connected");
                    setLog("Facebook login saved.");
                    setBusy(false);
                });
            } catch (Exception e) {
                showError(e);
            }
        }).start();
    }

    private void saveXLogin() {
        String apiKey = xApiKeyInput.getText().toString().trim();
        String apiKeySecret = xApiKeySecretInput.getText().toString().trim();
        String accessToken = xAccessTokenInput.getText().toString().trim();
        String accessTokenSecret = xAccessTokenSecretInput.getText().toString().trim();
        String userId = xUserIdInput.getText().toString().trim();

        // Only the four credentials are required; the user ID may be empty and is then sent as an
        // empty string.
        if (apiKey.isEmpty() || apiKeySecret.isEmpty() || accessToken.isEmpty() || accessTokenSecret.isEmpty()) {
            toast("Enter the X API key, secret, access token, and access token secret.");
            return;
        }

        setBusy(true);
        setLog("Saving X login...");

        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("apiKey", apiKey);
                body.put("apiKeySecret", apiKeySecret);
                body.put("accessToken", accessToken);
                body.put("accessTokenSecret", accessTokenSecret);
                body.put("userId", userId);
                requestJson("POST", X_SETTINGS_URL, body);

                runOnUiThread(() -> {
                    toast("X login saved.");
                    xConnected = true;
                    updatePlatformStatus(xStatusText, true, "X connected");
                    setLog("X login saved.");
                    setBusy(false);
                });
            } catch (Exception e) {
                showError(e);
            }
        }).start();
    }

    private void publishPost() {
        String content = postContentInput.getText().toString().trim();
        String linkUrl = postLinkInput.getText().toString().trim();
        boolean postFacebook = facebookCheckbox.isChecked();
        boolean postX = xCheckbox.isChecked();

        // Checks run in this order and stop at the first failure: empty text, no platform chosen,
        // then a chosen platform whose login has not been saved.
        if (content.isEmpty()) {
            toast("Write a post first.");
            return;
        }

        if (!postFacebook && !postX) {
            toast("Select Facebook or X.");
            return;
        }

        if (postFacebook && !facebookConnected) {
            toast("Save Facebook login first.");
            return;
        }

        if (postX && !xConnected) {
            toast("Save X login first.");
            return;
        }

        setBusy(true);
        setLog("Publishing post...");

        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                // Platforms are added in a fixed order, so both boxes checked gives
                // ["facebook","x"] and only X checked gives ["x"].
                JSONArray platforms = new JSONArray();
                if (postFacebook) platforms.put("facebook");
                if (postX) platforms.put("x");
                body.put("content", content);
                // An empty link is still sent as an empty string rather than left out.
                body.put("linkUrl", linkUrl);
                body.put("platforms", platforms);
                body.put("publishNow", true);

                JSONObject data = requestJson("POST", POSTS_URL, body);
                JSONObject results = data.optJSONObject("platformResults");
                StringBuilder message = new StringBuilder("Post sent.");

                // A reply without platformResults still counts as success and logs only "Post
                // sent.". With facebook success true and x success false with error "limit", the
                // log reads "Post sent.", "Facebook: sent", "X: limit" on three lines; a failed
                // entry with no error field shows "failed".
                if (results != null) {
                    if (results.has("facebook")) {
                        JSONObject fb = results.getJSONObject("facebook");
                        message.append("\nFacebook: ").append(fb.optBoolean("success") ? "sent" : fb.optString("error", "failed"));
                    }
                    if (results.has("x")) {
                        JSONObject x = results.getJSONObject("x");
                        message.append("\nX: ").append(x.optBoolean("success") ? "sent" : x.optString("error", "failed"));
                    }
                }

                runOnUiThread(() -> {
                    toast("Post request completed.");
                    // Inputs are cleared after any 2xx reply, even when a platform result reports
                    // failure; a thrown error leaves the text for another try.
                    postContentInput.setText("");
                    postLinkInput.setText("");
                    setLog(message.toString());
                    setBusy(false);
                });
            } catch (Exception e) {
                showError(e);
            }
        }).start();
    }

    /**
     * Sends one request and returns the parsed body for 2xx codes; any other code becomes an
     * Exception carrying the server's error field, or "Request failed." when there is none. For
     * example, a 401 reply of {"error":"Invalid token"} throws with message "Invalid token". A
     * body that is not JSON throws a parsing exception instead. Callers run it off the main
     * thread.
     */
    private JSONObject requestJson(String method, String endpoint, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        connection.setRequestMethod(method);
        // Connecting and reading each time out after 15 seconds, and the resulting exception
        // reaches the caller's showError.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        // Only calls with a body write output; GET passes null and sends nothing, though it still
        // carries the JSON Content-Type header.
        if (body != null) {
            connection.setDoOutput(true);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(bytes);
            }
        }

        int code = connection.getResponseCode();
        // Non-2xx replies are read from the error stream, which can be null; readStream turns that
        // into an empty string.
        InputStream stream = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
        String text = readStream(stream);
        // An empty body is parsed as {}, so a bodiless reply still yields an object and an error
        // code falls back to the default message.
        JSONObject json = new JSONObject(TextUtils.isEmpty(text) ? "{}" : text);
        if (code < 200 || code >= 300) {
            throw new Exception(json.optString("error", "Request failed."));
        }
        return json;
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; lines are joined without separators, so line
     * breaks between JSON tokens simply disappear.
     */
    private String readStream(InputStream stream) throws Exception {
        if (stream == null) return "";
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        return builder.toString();
    }

    private void updatePlatformStatus(TextView textView, boolean connected, String text) {
        textView.setText(text);
        // Text color and background both follow connected, so the label and its badge always
        // agree.
        textView.setTextColor(Color.parseColor(connected ? "#B8FFD4" : "#FFD0D0"));
        textView.setBackgroundResource(connected ? R.drawable.status_connected_bg : R.drawable.status_disconnected_bg);
    }

    /**
     * Posts to the UI thread so worker threads can call it; disabling all four buttons stops the
     * user from starting another request until setBusy(false) runs.
     */
    private void setBusy(boolean busy) {
        runOnUiThread(() -> {
            progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
            // Buttons are looked up by id here because bindActions keeps them only as locals.
            findViewById(R.id.refreshButton).setEnabled(!busy);
            findViewById(R.id.saveFacebookButton).setEnabled(!busy);
            findViewById(R.id.saveXButton).setEnabled(!busy);
            findViewById(R.id.publishButton).setEnabled(!busy);
        });
    }

    /**
     * Wrapped in runOnUiThread so callers on either thread can update the log.
     */
    private void setLog(String message) {
        runOnUiThread(() -> logText.setText(message));
    }

    /**
     * Every worker catch block calls this, so the exception message reaches the log and a toast
     * and the busy state clears after any failure.
     */
    private void showError(Exception e) {
        runOnUiThread(() -> {
            setBusy(false);
            setLog(e.getMessage());
            toast(e.getMessage());
        });
    }

    /**
     * Toasts must be shown from the UI thread; every caller is a click handler or a runOnUiThread
     * block.
     */
    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
