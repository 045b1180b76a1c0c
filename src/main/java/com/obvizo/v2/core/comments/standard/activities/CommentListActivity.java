/*
 * Shows an item's comments in a list over a text field and a send button, all built in code.
 * Network work runs on one background thread: load fetches and parses the comments and hands the
 * finished strings to the main thread, and post sends the field's text and, on a 2xx reply, clears
 * the field and queues load again. Because the executor has one thread, a reload queued by post
 * starts only after the post task returns. onDestroy stops the executor.
 */
package com.obvizo.v2.core.comments.standard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The comments of an item: read from its comments URL (a JSON array of {"author", "text"}, or an
 * object with such a "comments" array), and a field to post one (JSON {"item_id", "text"} to its
 * post URL), after which the list is read again.
 */
public class CommentListActivity extends GBNavbarActivity {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Brings results back to the main thread, the only one that may touch the adapter and the
     * field.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;

    public static void startActivity(Activity activity, String sectionId, String commentsUrl, String commentsPostUrl, String itemId, String title) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("commentsUrl", commentsUrl);
        intent.putExtra("commentsPostUrl", commentsPostUrl);
        intent.putExtra("itemId", itemId);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), v -> finish());
        mNavBar.setTitle(getIntent().getStringExtra("title"), true);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        // Starts empty; each successful load replaces its whole content.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Height 0 with weight 1 makes the list take all the height the field and button leave.
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        EditText field = new EditText(this);
        column.addView(field);
        Button send = new Button(this);
        send.setText("OK");
        send.setOnClickListener(v -> post(field.getText().toString(), field));
        column.addView(send);
        mContent.addView(column);
        load();
    }

    private void load() {
        String url = getIntent().getStringExtra("commentsUrl");
        // Without a comments URL nothing is fetched and the list stays empty.
        if (url == null) {
            return;
        }
        executor.execute(() -> {
            List<String> comments = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String body;
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // A body starting with "[" after trimming is read as the array itself; anything
                // else must be an object, whose "comments" entry is used. For example
                // {"comments":[{"author":"a","text":"hi"}]} gives the line "a: hi".
                Object json = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body).optJSONArray("comments");
                // An object with no "comments" array yields an empty list, which then clears the
                // comments shown.
                JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject comment = array.getJSONObject(i);
                    // A missing author or text becomes an empty string, so {"text":"hi"} shows as
                    // ": hi".
                    comments.add(comment.optString("author") + ": " + comment.optString("text"));
                }
            } catch (Exception e) {
                // Any network or parse failure leaves the list as it was, since nothing is posted
                // back.
                return;
            }
            mainHandler.post(() -> {
                // Runs on the main thread, and the list is replaced whole rather than merged.
                adapter.clear();
                adapter.addAll(comments);
            });
        });
    }

    private void post(String text, EditText field) {
        String url = getIntent().getStringExtra("commentsPostUrl");
        // A missing post URL, or text that is empty or only whitespace, sends nothing.
        if (url == null || text.trim().isEmpty()) {
            return;
        }
        // Read on the main thread before the task starts, like the URL and text the lambda
        // captures.
        String itemId = getIntent().getStringExtra("itemId");
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                byte[] body = new JSONObject().put("item_id", itemId).put("text", text).toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Any 2xx code counts as success: 201 / 100 is 2, while 302 / 100 is 3 and leaves
                // the field as it is.
                if (connection.getResponseCode() / 100 == 2) {
                    mainHandler.post(() -> field.setText(""));
                    // Called from the background thread, this only queues another task, which runs
                    // after this one ends.
                    load();
                }
            } catch (Exception ignored) {
                // the comment stays in the field, to be sent again
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tasks already queued still run after shutdown, but no new one is accepted.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}
