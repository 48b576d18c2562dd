/*
 * Shows one item decoded from the JSON in the "data" argument and lets the user like, favourite or
 * share it. Toggling a checkbox updates the model copy, and for likes the shown count, right away.
 * It then sends a GET to the like/unlike or favourite/unfavourite endpoint with the content id and
 * device id, and the server's "message" is shown as a toast. Both request methods use deviceId,
 * which is set at the end of onViewCreated. The model is a Gson copy, so changes here do not reach
 * the list that opened this screen.
 */
package com.rs.kahani.Main.Kahani.KahaniDetails;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rs.kahani.Main.Async.AsyncHttpClient;
import com.rs.kahani.Main.Kahani.KahaniModel;
import com.rs.kahani.R;

import org.json.JSONObject;

public class KahaniDetails extends Fragment {


    TextView title;
    TextView description;
    CheckBox likes_cb;
    CheckBox fav_cb;
    TextView share;
    TextView likes_count_tv;
    TextView fav_tv;
    String deviceId;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, layout params from the container are not applied to the root view.
        return inflater.inflate(R.layout.fragment_kahani_details, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        likes_cb = (CheckBox) view.findViewById(R.id.likes_cb);
        fav_cb = (CheckBox) view.findViewById(R.id.fav_cb);
        share = (TextView) view.findViewById(R.id.share);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.description);
        likes_count_tv = (TextView) view.findViewById(R.id.likes_count_tv);
        fav_tv = (TextView) view.findViewById(R.id.fav_tv);
        Bundle data = getArguments();
        Gson gson = new Gson();
        // The argument must hold "data" as KahaniModel JSON, or the calls below have no model to
        // read.
        final KahaniModel model = gson.fromJson(data.getString("data"), KahaniModel.class);
        title.setText(model.getTitle());
        description.setText(model.getDescription());
        // Only "1", in any case, checks the box. Both boxes are set before their listeners are
        // attached, so the initial state does not send a request.
        likes_cb.setChecked(model.getIs_liked().equalsIgnoreCase("1"));
        fav_cb.setChecked(model.getIs_favorite().equalsIgnoreCase("1"));
        // getLikes is a string here, e.g. "12" shows "12 Likes".
        likes_count_tv.setText(model.getLikes() + " Likes");
        likes_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLike(model, isChecked);
            }
        });
        fav_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFavourite(model, isChecked);
            }
        });

        // Shares the full description as plain text, as the list row's share button does.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + model.getDescription());
                sendIntent.setType("text/plain");
                getActivity().startActivity(sendIntent);
            }
        });


        // Read last, which still works because the listeners can only fire after onViewCreated
        // returns.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Updates the count locally before the request. For example, with likes "12", checking gives
     * "13" and unchecking gives "11". parseInt throws if likes is not an integer string.
     */
    public void setLike(KahaniModel model, boolean isChecked) {
        String Url;
        if (isChecked) {
            int value = Integer.parseInt(model.getLikes()) + 1;
            model.setLikes("" + value);
            model.setIs_liked("1");
            likes_count_tv.setText(value + " Likes");
        } else {
            int value = Integer.parseInt(model.getLikes()) - 1;
            model.setLikes("" + value);
            model.setIs_liked("0");
            likes_count_tv.setText(value + " Likes");
        }
        // The endpoint is chosen from the flag just set, so it always matches isChecked.
        if (model.getIs_liked().equalsIgnoreCase("0")) {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/unlike?content_id=" + model.getContent_id() + "&device_id=" + deviceId;
        } else {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/like?content_id=" + model.getContent_id() + "&device_id=" + deviceId;
        }
        AsyncHttpClient http = new AsyncHttpClient();
        // Only a successful reply is handled; the local count and flag stay changed whatever the
        // server answers.
        http.get(getActivity(), "Kahani", Url, new AsyncHttpClient.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                // A reply that is not JSON or has no "message" is ignored without a toast.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Follows the same flow as setLike, but with no counter to adjust.
     */
    public void setFavourite(final KahaniModel model, boolean isChecked) {
        String Url;
        if (isChecked) {
            model.setIs_favorite("1");
        } else {
            model.setIs_favorite("0");
        }
        // The flag was just set from isChecked, so "0" here means the box was unchecked.
        if (model.getIs_favorite().equalsIgnoreCase("0")) {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/unfavourite?content_id=" + model.getContent_id() + "&device_id=" + deviceId;
        } else {
            Url = getActivity().getResources().getString(R.string.base_url) + "content/favourite?content_id=" + model.getContent_id() + "&device_id=" + deviceId;
        }
        AsyncHttpClient http = new AsyncHttpClient();
        http.get(getActivity(), "QuotesContentAdapter", Url, new AsyncHttpClient.AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                // As in setLike, a reply without a usable "message" is dropped silently.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getActivity(), "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {

                }
            }
        });
    }
}
