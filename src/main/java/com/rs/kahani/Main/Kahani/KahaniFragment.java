/*
 * Shows a paged list of items for the sort type in the "SortType" argument. FEATURED, FAVOURITES,
 * LATEST and ALL each map to their own endpoint. Pulling down and releasing reloads page 1 into a
 * new list. Pulling up and releasing appends the next page while the last reply's total_page says
 * more remain. Every reply rebuilds the adapter over the shared list. That list outlives the view,
 * so returning to this fragment re-binds the items it already has without a request.
 */
package com.rs.kahani.Main.Kahani;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rs.kahani.Main.Async.AsyncHttpClient;
import com.rs.kahani.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class KahaniFragment extends Fragment {

    private PullToRefreshListView quotesListView;
    private String sortType;
    private ListView actualListView;
    /**
     * pageNumber is the 1-based page last requested; totalPage is taken from each reply.
     */
    private int pageNumber = 1;
    private KahaniAdapter adapter;
    private int totalPage = 1;
    private ArrayList<KahaniModel> list;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle("Kahani");
        return inflater.inflate(R.layout.fragment_content, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quotesListView = (PullToRefreshListView) view.findViewById(R.id.quotesListView);
        actualListView = quotesListView.getRefreshableView();
        // BOTH enables refresh from the top and loading more from the bottom.
        quotesListView.setMode(PullToRefreshBase.Mode.BOTH);
        sortType = getArguments().getString("SortType");
        quotesListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            // Kept per listener so a RESET can be told apart from a release past the threshold.
            private PullToRefreshBase.State lastState;

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Letting go resets the pull; it was past the threshold if the state before was
                // RELEASE_TO_REFRESH.
                boolean released = state == PullToRefreshBase.State.RESET && lastState == PullToRefreshBase.State.RELEASE_TO_REFRESH;
                lastState = state;
                if (direction.equals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH)) {
                    if (released) {
                        // Reset before the request because the reply appends to whatever list is
                        // current.
                        pageNumber = 1;
                        list = new ArrayList<>();
                        getQuotes(sortType);
                    }

                } else if (direction.equals(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH)) {
                    // For example, with totalPage 3 and pageNumber 3, a pull-up loads nothing.
                    if (totalPage > pageNumber) {
                        if (released) {
                            pageNumber = pageNumber + 1;
                            getQuotes(sortType);
                        }
                    }

                }
            }
        });
        // list is non-null when this fragment instance returns from the back stack with a new
        // view.
        if (list == null) {
            list = new ArrayList<>();
            getQuotes(sortType);
        } else {
            adapter = new KahaniAdapter(getActivity(), list);
            actualListView.setAdapter(adapter);
        }

    }

    /**
     * The match ignores case, so "latest" works. An unmatched sortType leaves Url empty, and the
     * post is still sent; a null sortType throws.
     */
    public void getQuotes(String sortType) {
        String Url = "";
        ArrayList<NameValuePair> parameters = new ArrayList<>();

        if (sortType.equalsIgnoreCase("FEATURED")) {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/get_likes";
        } else if (sortType.equalsIgnoreCase("FAVOURITES")) {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/get_favourite";
        } else if (sortType.equalsIgnoreCase("LATEST")) {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/get_latest";
        } else if (sortType.equalsIgnoreCase("ALL")) {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/get_all";
        }
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        parameters.add(new BasicNameValuePair("device_id", deviceId));
        // The page number goes as a form value next to the device id.
        parameters.add(new BasicNameValuePair("page_no", "" + pageNumber));
        AsyncHttpClient http = new AsyncHttpClient();
        http.post(getActivity(), "ContentFragment", Url, parameters, new AsyncHttpClient.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray data = object.getJSONArray("data");
                    // If the reply has no "total_page", this throws before any item is added, and
                    // the list is left as it was.
                    totalPage = object.getInt("total_page");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject innerObj = data.getJSONObject(i);
                        Gson gson = new Gson();
                        KahaniModel model = gson.fromJson(innerObj.toString(), KahaniModel.class);
                        list.add(model);
                    }
                    // A new adapter over the same list, so appended pages show together with the
                    // earlier ones.
                    adapter = new KahaniAdapter(getActivity(), list);
                    actualListView.setAdapter(adapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

}
