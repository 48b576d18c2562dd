/*
 * Runs a one-shot text search when the view is created. It reads the "value" argument, sends a GET
 * query for page 1 that carries the device's Android ID, and maps each element of the JSON reply's
 * "data" array onto KahaniModel. The list is then shown through KahaniAdapter, and a toast reports
 * when nothing was found.
 */
package com.rs.kahani.Main.Kahani;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rs.kahani.Main.Async.AsyncHttpClient;
import com.rs.kahani.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentSearchFragment extends Fragment {

    ListView quotesListView;
    KahaniAdapter adapter;
    ArrayList<KahaniModel> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        quotesListView = (ListView) view.findViewById(R.id.contentListView);
        // The arguments must be present and hold "value", or this throws before any request is
        // made.
        String value = getArguments().getString("value");
        getQuotes(value);
        getActivity().setTitle("Search");
        super.onViewCreated(view, savedInstanceState);
    }

    public void getQuotes(String value) {
        String Url = "";
        // A new list for each call, so a repeated search replaces the earlier results instead of
        // adding to them.
        list = new ArrayList<>();
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // The query is URL-encoded, so "old tales" becomes "old+tales", but the device id is
            // appended unencoded. If building the URL throws, Url stays empty and the request
            // below is still sent with it.
            Url = getActivity().getResources().getString(R.string.base_url) + "content/search?q=" + URLEncoder.encode(value, "UTF-8") + "&&device_id=" + deviceId + "&&page_no=1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AsyncHttpClient http = new AsyncHttpClient();
        http.get(getActivity(), "ContentSearchFragment", Url, new AsyncHttpClient.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject innerObj = data.getJSONObject(i);
                        Gson gson = new Gson();
                        // Each element is turned back into a JSON string so Gson can map its keys
                        // onto KahaniModel fields.
                        KahaniModel model = gson.fromJson(innerObj.toString(), KahaniModel.class);
                        list.add(model);
                    }
                    // The adapter is built only after the loop, so all results appear together.
                    adapter = new KahaniAdapter(getActivity(), list);
                    quotesListView.setAdapter(adapter);
                    // This toast is reached only when parsing succeeds; a reply without "data"
                    // goes to the catch and shows nothing.
                    if (list.size() < 1) {
                        Toast.makeText(getActivity(), "No Search Result Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
