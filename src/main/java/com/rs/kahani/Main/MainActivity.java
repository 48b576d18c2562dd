/*
 * Every screen change goes through show, which puts one string argument in a new fragment and
 * swaps it into R.id.container: the story lists get it as "SortType" and the search results get it
 * as "value".
 */
package com.rs.kahani.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.rs.kahani.Main.Kahani.ContentSearchFragment;
import com.rs.kahani.Main.Kahani.KahaniFragment;
import com.rs.kahani.R;

/**
 * The start: shows every story, and leads through the options menu to the other lists (the item's
 * title is the "SortType") and to the search.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment that was shown, so the first
        // list is added only on a fresh start.
        if (savedInstanceState == null) {
            show(new KahaniFragment(), "SortType", "ALL");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                show(new ContentSearchFragment(), "value", query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; only a submit replaces the screen.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            return super.onOptionsItemSelected(item);
        }
        // Any other item's title is passed on as it reads, e.g. "Latest".
        show(new KahaniFragment(), "SortType", item.getTitle().toString());
        return true;
    }

    private void show(Fragment fragment, String key, String value) {
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        fragment.setArguments(arguments);
        // The change is not added to the back stack, so Back doesn't return to the list shown
        // before.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
