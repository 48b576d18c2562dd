/*
 * Each test starts MainActivity under Robolectric against an in-process HttpServer that records
 * every request in requests and answers each path from answers, or with a bodiless 404 when there
 * is none. The app's requests run on real threads, so the tests poll with waitFor, which keeps
 * idling the main looper until the posted responses have reached the views. story and page build
 * the JSON answers, and the request strings check the method, path, query and form body together.
 * ANDROID_ID is fixed, so every request carries device_id=device-1.
 */
package com.rs.kahani.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against a story server that the test plays on base_url's port. */
@RunWith(RobolectricTestRunner.class)
public class KahaniAppTest {

    private HttpServer server;
    /** Each request as "METHOD /path?query body". */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** The response body for each path. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Set only by start, so it is null until a test calls it.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            // Read before answering; it is empty for a GET, so that record gets no trailing space.
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes("UTF-8");
            // With no answer, -1 means no body follows; otherwise the length is exactly that of
            // the answer.
            exchange.sendResponseHeaders(answer.length > 0 ? 200 : 404, answer.length > 0 ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set before any activity starts, because the app reads the id for its first request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The default first page: two stories and one page in all; tests replace it before or
        // after start as they need.
        answers.put("/content/get_all", page(1, story(1, "Two Friends"), story(2, "The Crow")));
    }

    @After
    public void stopServer() {
        // A delay of 0 frees the port at once for the next test.
        server.stop(0);
    }

    @Test
    public void startPostsForTheFirstPageAndListsEveryStory() {
        start();
        assertEquals(List.of("Two Friends: short 1", "The Crow: short 2"), shown(rows(2)));
        // Exactly one request, with its form fields in this order.
        assertEquals(List.of("POST /content/get_all device_id=device-1&page_no=1"), requests);
    }

    @Test
    public void eachMenuListPostsToItsEndpoint() {
        start();
        // Waits for the first list, so its request is at index 0 and list i's request is at index
        // i + 1.
        rows(2);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Each menu title with the endpoint that its list should post to.
        String[][] lists = {{"Featured", "get_likes"}, {"Favourites", "get_favourite"}, {"Latest", "get_latest"}};
        for (int i = 0; i < lists.length; i++) {
            // Story id i + 3 keeps each list's row apart from the two stories of the first page.
            answers.put("/content/" + lists[i][1], page(1, story(i + 3, lists[i][0])));
            // Finds the item by its title, since MainActivity uses that title as the SortType.
            for (int item = 0; item < menu.size(); item++) {
                if (menu.getItem(item).getTitle().equals(lists[i][0])) {
                    activity.onOptionsItemSelected(menu.getItem(item));
                }
            }
            idle();
            // rows(1) waits until the new fragment holds only its single story.
            assertEquals(List.of(lists[i][0] + ": short " + (i + 3)), shown(rows(1)));
            assertEquals("POST /content/" + lists[i][1] + " device_id=device-1&page_no=1", requests.get(i + 1));
        }
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough that the last row shows, so the list pulls rather than scrolls
    public void pullUpAppendsTheNextPageUntilTheLast() throws Exception {
        // total_page 2 allows exactly one more page to load.
        answers.put("/content/get_all", page(2, story(1, "Two Friends"), story(2, "The Crow")));
        start();
        rows(2);
        // The server ignores page_no, so this answer plays page 2 and the request check proves
        // that page_no=2 was sent.
        answers.put("/content/get_all", page(2, story(3, "The Fox")));
        // A negative distance drags upward, pulling at the bottom end.
        pull(-300);
        assertEquals(List.of("Two Friends: short 1", "The Crow: short 2", "The Fox: short 3"), shown(rows(3)));
        assertEquals("POST /content/get_all device_id=device-1&page_no=2", requests.get(1));
        pull(-300);
        // A request that should not come can't be waited for, so the test sleeps before counting.
        Thread.sleep(500);
        assertEquals(2, requests.size());
    }

    @Test
    public void pullDownReloadsTheFirstPage() throws Exception {
        start();
        rows(2);
        answers.put("/content/get_all", page(1, story(3, "The Fox")));
        pull(300, 0); // back short of the threshold before letting go: no reload
        pull(300, 0, 300); // past the threshold twice before letting go: one reload
        // The reload replaces the rows rather than adding to them.
        assertEquals(List.of("The Fox: short 3"), shown(rows(1)));
        assertEquals("POST /content/get_all device_id=device-1&page_no=1", requests.get(1));
        Thread.sleep(500);
        // Two crossings of the threshold in one drag still made only one request.
        assertEquals(2, requests.size());
    }

    @Test
    public void rowShareSendsTheDescription() {
        start();
        // The second row's share must carry story 2's description.
        rows(2).get(1).findViewById(R.id.share).performClick();
        assertShared("told 2");
    }

    @Test
    public void readMoreShowsTheStoryAndBackReturnsToTheList() throws Exception {
        openDetails();
        assertEquals("Two Friends", text(R.id.title));
        assertEquals("told 1", text(R.id.description));
        // story gives every story likes "4", is_liked "0" and is_favorite "1", hence these three
        // checks.
        assertEquals("4 Likes", text(R.id.likes_count_tv));
        assertFalse(checkBox(R.id.likes_cb).isChecked());
        assertTrue(checkBox(R.id.fav_cb).isChecked());
        activity.onBackPressed();
        idle();
        assertEquals(List.of("Two Friends: short 1", "The Crow: short 2"), shown(rows(2)));
        Thread.sleep(500);
        // Coming back must not fetch the list again.
        assertEquals(1, requests.size());
    }

    @Test
    public void likeCountsAndSendsTheChange() {
        openDetails();
        // Answered only now, after the details are open; each answer's message comes back as the
        // toast.
        answers.put("/content/like", "{\"message\":\"Liked\"}");
        answers.put("/content/unlike", "{\"message\":\"Unliked\"}");
        checkBox(R.id.likes_cb).performClick();
        // Checking raises the count from 4 to 5 and unchecking brings it back to 4; both changes
        // are GETs with a query.
        assertEquals("5 Likes", text(R.id.likes_count_tv));
        assertToast("Liked", "GET /content/like?content_id=1&device_id=device-1");
        checkBox(R.id.likes_cb).performClick();
        assertEquals("4 Likes", text(R.id.likes_count_tv));
        assertToast("Unliked", "GET /content/unlike?content_id=1&device_id=device-1");
    }

    @Test
    public void favouriteSendsTheChange() {
        openDetails();
        answers.put("/content/favourite", "{\"message\":\"Saved\"}");
        answers.put("/content/unfavourite", "{\"message\":\"Removed\"}");
        checkBox(R.id.fav_cb).performClick();
        // Story 1 starts as a favourite, so the first click unfavourites it.
        assertToast("Removed", "GET /content/unfavourite?content_id=1&device_id=device-1");
        checkBox(R.id.fav_cb).performClick();
        assertToast("Saved", "GET /content/favourite?content_id=1&device_id=device-1");
    }

    @Test
    public void detailsShareSendsTheDescription() {
        openDetails();
        activity.findViewById(R.id.share).performClick();
        assertShared("told 1");
    }

    @Test
    public void searchSendsTheEncodedQueryAndShowsResults() {
        answers.put("/content/search", page(1, story(2, "The Crow")));
        start();
        search("old crow");
        // The results sit in a plain ListView with no loading rows, so the count is the number of
        // stories.
        assertEquals(List.of("The Crow: short 2"), shown(rows(activity.findViewById(R.id.contentListView), 1)));
        // The space reaches the server as "+", and the query is recorded as the app sent it,
        // double "&" included.
        assertEquals("GET /content/search?q=old+crow&&device_id=device-1&&page_no=1", requests.get(1));
        // No stories gives "data":[], which the app answers with a toast.
        answers.put("/content/search", page(1));
        search("nothing");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Search Result Found", ShadowToast.getTextOfLatestToast());
    }

    static String story(int id, String title) {
        // For (2, "The Crow") the row shows as "The Crow: short 2" and the details show "told 2".
        return "{\"content_id\":\"" + id + "\",\"title\":\"" + title + "\",\"s_description\":\"short " + id
                + "\",\"description\":\"told " + id + "\",\"likes\":\"4\",\"is_liked\":\"0\",\"is_favorite\":\"1\"}";
    }

    static String page(int totalPage, String... stories) {
        // page(1) with no stories gives {"total_page":1,"data":[]}.
        return "{\"total_page\":" + totalPage + ",\"data\":[" + String.join(",", stories) + "]}";
    }

    private void start() {
        // Drives the activity through create, start and resume, so its menu exists and its first
        // request is on its way.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private void openDetails() {
        start();
        // The first row's read-more opens story 1.
        rows(2).get(0).findViewById(R.id.readmore).performClick();
        idle();
    }

    private void search(String query) {
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
        // setQuery with submit true fires onQueryTextSubmit; idling runs the fragment swap.
        idle();
    }

    /** Drags across the story list through each distance in turn, down for a positive one and up for a negative one, then lets go. */
    private void pull(int... distances) {
        View view = activity.findViewById(R.id.quotesListView);
        // Every drag starts from the centre of the list.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        int time = 0;
        float from = y;
        for (int distance : distances) {
            // Each leg is 20 moves from where the last one ended to y + distance, so pull(300, 0)
            // goes 300 down and then back to the start.
            for (int step = 1; step <= 20; step++) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, ++time, MotionEvent.ACTION_MOVE, x, from + (y + distance - from) * step / 20f, 0));
            }
            from = y + distance;
        }
        // Lets go where the last leg ended.
        view.dispatchTouchEvent(MotionEvent.obtain(0, ++time, MotionEvent.ACTION_UP, x, from, 0));
        idle();
    }

    private List<View> rows(int count) {
        // The pull-to-refresh list holds a loading header and footer beside the stories.
        return rows(((PullToRefreshListView) activity.findViewById(R.id.quotesListView)).getRefreshableView(), count + 2);
    }

    /** Waits until the list holds count items, then returns the story rows that it shows. */
    private List<View> rows(ListView list, int count) {
        // getCount also counts items that aren't laid out, but only the laid-out children with a
        // read-more button are returned, which leaves out the header and the footer.
        waitFor(() -> list.getCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.readmore) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Each row as "title: short description". */
    private static List<String> shown(List<View> rows) {
        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            // The view named kahani_short_description holds the title, and description holds the
            // short description.
            shown.add(((TextView) row.findViewById(R.id.kahani_short_description)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.description)).getText());
        }
        return shown;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CheckBox checkBox(int id) {
        return activity.findViewById(id);
    }

    private void assertShared(String text) {
        // Takes the next started intent, which must be a plain-text send.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void assertToast(String message, String request) {
        // Waits for this toast, then requires the most recent request to be the one that caused
        // it.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(request, requests.get(requests.size() - 1));
    }

    static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" after 5 seconds; each turn runs the main looper, so responses
        // posted from the request threads reach the views.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    static void idle() {
        // Runs the tasks queued on the main looper, including the responses that AsyncHttpClient
        // posts there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
