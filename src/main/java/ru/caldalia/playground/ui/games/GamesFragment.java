/*
 * Shows a list of games that loads more pages as the user scrolls, with a search box and a sort
 * choice. The list field backs GamesAdapter, and each load from GamesViewModel returns fresh
 * LiveData whose observer replaces or extends that list and stops the refresh spinner. isSearch
 * decides which results may land: while the box holds text, sort reloads keep the search results
 * and paging stops. positions remembers which later pages were already asked for since the last
 * reload, so each page is fetched once.
 */
package ru.caldalia.playground.ui.games;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.caldalia.playground.R;
import ru.caldalia.playground.adapters.GamesAdapter;
import ru.caldalia.playground.api.GameItem;
import ru.caldalia.playground.ui.GameFullActivity;
import ru.caldalia.playground.ui.MainActivity;

public class GamesFragment extends Fragment {
    private GamesViewModel gamesViewModel;
    private GamesAdapter gamesAdapter;
    /**
     * Backs the adapter directly, so each change is followed by notifyDataSetChanged.
     */
    private ArrayList<GameItem> list = new ArrayList<>();
    private SwipeRefreshLayout pullToRefresh;
    private boolean isSearch = false;
    /**
     * The sort key sent to the API; sort_position is the index of the same choice in the dialog,
     * and the defaults "abc" and 1 match each other.
     */
    private String sort = "abc";
    private int sort_position = 1;
    /**
     * Page numbers already requested since the last update(), which clears it.
     */
    private ArrayList<Integer> positions = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().hide();
        gamesViewModel = ViewModelProviders.of(this).get(GamesViewModel.class);
        View root = inflater.inflate(R.layout.fragment_games, container, false);
        pullToRefresh = root.findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorAccent);
        pullToRefresh.setRefreshing(true);

        ListView gameslistview = root.findViewById(R.id.gameslistview);
        View header = inflater.inflate(R.layout.fragment_search, null, false);
        EditText searchbox = header.findViewById(R.id.search_box);

        // Two header rows sit above the games, which is why item clicks subtract 2 and the scroll
        // check subtracts the header count.
        gameslistview.addHeaderView(inflater.inflate(R.layout.fragment_title, null, false));
        gameslistview.addHeaderView(header);
        gamesAdapter = new GamesAdapter(list, getActivity());
        gameslistview.setAdapter(gamesAdapter);
        // Loads page 1 of the current sort while the spinner set above is showing.
        update();
        searchbox.setHint("Введите название игры");
        searchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the box leaves search mode, empties the list and reloads page 1; any
                // text starts a new search, one per keystroke.
                if (charSequence.toString().isEmpty()) {
                    isSearch = false;
                    list.clear();
                    gamesAdapter.notifyDataSetChanged();
                    update();
                } else {
                    isSearch = true;
                    search(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Set again after each edit so that it matches what the box holds.
                isSearch = !editable.toString().isEmpty();
            }
        });
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                update();
            }
        });
        gameslistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible row, i1 the number of visible rows and i2 the count of
                // all rows, so aCount counts only games.
                int aCount = i2 - gameslistview.getHeaderViewsCount();
                // Fires when the first visible row equals aCount minus the visible rows. Example:
                // with 30 games, 2 headers and 5 rows showing, it fires at first row 25, and
                // aCount / 30 + 1 asks for page 2; with 60 games it asks for page 3. Paging
                // assumes 30 games per page and is off during search.
                if (i == (aCount - i1) && (aCount - i1) > 1 && !isSearch) {
                    int count = aCount / 30 + 1;
                    // onScroll fires many times at the same spot, and positions keeps each page to
                    // one request.
                    if (!positions.contains(count)) {
                        update(count);
                        positions.add(count);
                    }
                }
            }
        });
        gameslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows 0 and 1 are the headers, so row 2 is the first game.
                if (i > 1) {
                    GameItem item = list.get(i - 2);
                    startActivity(new Intent(getActivity(), GameFullActivity.class)
                            .putExtra("image_url", item.getPhoto_url())
                            .putExtra("url", item.getUrl())
                            .putExtra("title", item.getName())
                            .putExtra("raiting", item.getRaiting())
                            .putExtra("date", item.getRelease_date())
                            .putExtra("platforms", item.getPlatforms_html())
                            .putExtra("genres", item.getGenres_html()));
                }
            }
        });
        root.findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] values = {"По дате выхода", "По алфавиту", "По рейтингу редакции", "По рейтингу пользователей", "По подписчикам", "По подписчикам за месяц"};
                // Marks the current choice; the array is built anew on each click, so the mark
                // never stacks.
                values[sort_position] = "▶   " + values[sort_position];
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Сортировка").setItems(values, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The keys line up by index with the labels above, so index 2 sends
                        // "editor".
                        sort = new String[]{"time", "abc", "editor", "user", "follow", "follow_month"}[which];
                        sort_position = which;
                        // A new sort reloads from page 1, though a search in progress keeps its
                        // results.
                        update();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        return root;
    }

    private void search(String data) {
        pullToRefresh.setRefreshing(true);
        gamesViewModel.searchList(data).observe(getViewLifecycleOwner(), new Observer<ArrayList<GameItem>>() {
            @Override
            public void onChanged(ArrayList<GameItem> mList) {
                // Results that arrive after the box was cleared are dropped.
                if (isSearch) {
                    list.clear();
                    list.addAll(mList);
                    gamesAdapter.notifyDataSetChanged();
                    pullToRefresh.setRefreshing(false);
                    if (mList == null || mList.isEmpty())
                        Toast.makeText(getActivity(), "Запрос не дал результатов!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void update() {
        pullToRefresh.setRefreshing(true);
        // The list starts again from page 1, so every further page can be asked for again.
        positions.clear();
        // Each call gets new LiveData and a new observer tied to the view's lifecycle.
        gamesViewModel.getList(sort).observe(getViewLifecycleOwner(), new Observer<ArrayList<GameItem>>() {
            @Override
            public void onChanged(ArrayList<GameItem> mList) {
                // Replaces the whole list with page 1 of the current sort, unless a search is
                // shown: its results stay while the query is in the box.
                if (!isSearch) {
                    list.clear();
                    list.addAll(mList);
                    gamesAdapter.notifyDataSetChanged();
                }
                pullToRefresh.setRefreshing(false);
            }
        });
    }

    private void update(int i) {
        // Appends the page after what is already shown; unlike update(), it does not check
        // isSearch.
        gamesViewModel.getList(i, sort).observe(getViewLifecycleOwner(), new Observer<ArrayList<GameItem>>() {
            @Override
            public void onChanged(ArrayList<GameItem> mList) {
                list.addAll(mList);
                gamesAdapter.notifyDataSetChanged();
                pullToRefresh.setRefreshing(false);
            }
        });
    }
}
