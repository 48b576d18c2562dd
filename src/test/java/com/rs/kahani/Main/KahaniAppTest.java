package com.rs.kahani.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rs.kahani.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against a story server that the test plays on base_url's port. */
@RunWith(RobolectricTestRunner.class)
public class KahaniAppTest {

    private HttpServer server;
    /** Each request as "METHOD /path?query body". */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The response body for each path. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes("UTF-8");
            exchange.sendResponseHeaders(answer.length > 0 ? 200 : 404, answer.length > 0 ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void startPostsForTheFirstPageAndListsEveryStory() {
        answers.put("/content/get_all", page(1, story(1, "Two Friends"), story(2, "The Crow")));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(List.of("Two Friends: short 1", "The Crow: short 2"), rows(activity));
        assertEquals(List.of("POST /content/get_all device_id=device-1&page_no=1"), requests);
    }

    static String story(int id, String title) {
        return "{\"content_id\":\"" + id + "\",\"title\":\"" + title + "\",\"s_description\":\"short " + id
                + "\",\"description\":\"told " + id + "\",\"likes\":\"4\",\"is_liked\":\"0\",\"is_favorite\":\"1\"}";
    }

    static String page(int totalPage, String... stories) {
        return "{\"total_page\":" + totalPage + ",\"data\":[" + String.join(",", stories) + "]}";
    }

    /** Waits for the requests to be answered, then reads "title: short description" off each row shown. */
    private List<String> rows(MainActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.quotesListView)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.kahani_short_description);
            if (title != null) {
                rows.add(title.getText() + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.description)).getText());
            }
        }
        return rows;
    }

    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
