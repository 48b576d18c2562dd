/*
 * Binds KahaniModel items to row_quotes rows that show the title and short description. Each row
 * has a share button, which sends the full description as plain text, and a read-more button,
 * which opens KahaniDetails. The selected item goes to the details fragment as a Gson JSON string
 * under "data". That fragment replaces R.id.container and is added to the back stack, so Back
 * returns to the list. The constructor also sets up an ImageFetcher whose cache is attached
 * through the activity's support fragment manager.
 */
package com.rs.kahani.Main.Kahani;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.imagefetcher.ImageCache;
import com.cylalor.imagefetcher.ImageFetcher;
import com.google.gson.Gson;
import com.rs.kahani.Main.Kahani.KahaniDetails.KahaniDetails;
import com.rs.kahani.R;

import java.util.ArrayList;

public class KahaniAdapter extends ArrayAdapter<KahaniModel> {
    FragmentActivity context;
    ArrayList<KahaniModel> list;
    LayoutInflater mInflater;
    String deviceId;

    private int mImageThumbSize;
    /**
     * Static, so each new adapter overwrites it with the value from its own context's resources.
     */
    private static String IMAGE_CACHE_DIR;
    private ImageFetcher imageFetcher;

    public KahaniAdapter(FragmentActivity context, ArrayList<KahaniModel> list) {
        super(context, 0, list);
        this.context = context;
        this.list = list;
        this.mInflater = context.getLayoutInflater();
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        IMAGE_CACHE_DIR = context.getResources().getString(R.string.imgCacheDir);
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR);
        imageFetcher = new ImageFetcher(context, mImageThumbSize);
        // Needs the support fragment manager, which is why the context must be a FragmentActivity
        // rather than a plain Context.
        imageFetcher.addImageCache(context.getSupportFragmentManager(), cacheParams);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up only when a row is inflated; a recycled row gets its cached holder
        // back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_quotes, parent, false);
            holder = new ViewHolder();
            holder.kahaniShortDescription = (TextView) convertView.findViewById(R.id.kahani_short_description);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.share = (ImageView) convertView.findViewById(R.id.share);
            holder.readmore = (ImageButton) convertView.findViewById(R.id.readmore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.kahaniShortDescription.setText(list.get(position).getTitle());
        holder.description.setText(list.get(position).getS_description());


        // Listeners are set again on every bind, so a recycled row's buttons act on its current
        // position, not the one it first showed.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The "" + turns a null description into the text "null" instead of throwing.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "" + list.get(position).getDescription());
                sendIntent.setType("text/plain");
                context.startActivity(sendIntent);
            }
        });

        holder.readmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                // The whole model is serialised so KahaniDetails can rebuild it without another
                // request; its edits then apply to that copy, not to this list's element.
                String data = gson.toJson(list.get(position));
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                KahaniDetails kahaniDetails = new KahaniDetails();
                kahaniDetails.setArguments(bundle);
                // Adding to the back stack lets Back restore the list fragment rather than leave
                // the activity.
                context.getSupportFragmentManager().beginTransaction().replace(R.id.container, kahaniDetails).addToBackStack(null).commit();
            }
        });
        return convertView;
    }


    /**
     * Caches the four child views of one row so they are not looked up again on each bind.
     */
    class ViewHolder {
        TextView kahaniShortDescription;
        TextView description;
        ImageView share;
        ImageButton readmore;
    }
}
