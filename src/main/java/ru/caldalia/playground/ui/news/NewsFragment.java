/*
 * Builds the news screen as a ListView whose headers are a thin divider, a horizontal RecyclerView
 * of cards and, once items exist, a title text. Under the headers come the list items. It first
 * shows the list and cards cached in the database and then calls refresh to load them from the
 * network; a pull-to-refresh gesture calls refresh again. Both adapters wrap this fragment's list
 * and cards fields, so each update clears and refills those same lists and then notifies the
 * adapters. Scrolling sets the action bar elevation, and a tap on an item opens PostFullActivity
 * with a shared-element transition.
 */
package ru.caldalia.playground.ui.news;

import android.app.ActivityOptions;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.caldalia.playground.R;
import ru.caldalia.playground.adapters.NewsCardsAdapter;
import ru.caldalia.playground.adapters.NewsListAdapter;
import ru.caldalia.playground.api.CardNewsItem;
import ru.caldalia.playground.api.NewsListItem;
import ru.caldalia.playground.ui.MainActivity;
import ru.caldalia.playground.ui.PostFullActivity;
import ru.caldalia.playground.utils.Utils;

public class NewsFragment extends Fragment {

    /**
     * NewsListAdapter holds this list, so it is cleared and refilled in place and never replaced
     * by a new object.
     */
    ArrayList<NewsListItem> list = new ArrayList<>();
    /**
     * NewsCardsAdapter holds this list, so it is refilled in place in the same way.
     */
    ArrayList<CardNewsItem> cards = new ArrayList<>();
    /**
     * Kept as a field because refresh and the observers switch its spinner on and off.
     */
    SwipeRefreshLayout pullToRefresh;
    private NewsViewModel newsViewModel;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getSupportActionBar().show();

        newsViewModel = ViewModelProviders.of(this).get(NewsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_news, container, false);
        final ListView listView = root.findViewById(R.id.listview);
        // Built in code rather than found in the layout because it is added to the ListView as a
        // header.
        final RecyclerView recyclerView = new RecyclerView(getActivity());
        pullToRefresh = root.findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorAccent);
        // The spinner shows from the start and stops when the cached data has been put on screen.
        pullToRefresh.setRefreshing(true);

        listView.setHeaderDividersEnabled(false);


        View hrV = new View(getActivity());
        // ListView headers need AbsListView.LayoutParams. The height of 2 is in pixels, so this
        // first header is a full-width 2 px strip.
        hrV.setLayoutParams(new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 2));

        //HEADER LISTVIEW
        listView.addHeaderView(hrV);
        // Horizontal orientation makes the cards scroll sideways inside the vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setNestedScrollingEnabled(true);
        // The cards become the second header, after the divider.
        listView.addHeaderView(recyclerView);

        final NewsListAdapter newsListAdapter = new NewsListAdapter(list,getActivity());
        final NewsCardsAdapter newsCardsAdapter = new NewsCardsAdapter(cards,getActivity());
        listView.setAdapter(newsListAdapter);
        recyclerView.setAdapter(newsCardsAdapter);
        // The observers live as long as this view, so a view made again for this fragment leaves no
        // old ones behind.
        LifecycleOwner viewOwner = getViewLifecycleOwner();


        // The cards observer is registered only after the cached list arrives, so both results are
        // at hand before either adapter is touched.
        newsViewModel.getListFromDatebase().observe(viewOwner, new Observer<ArrayList<NewsListItem>>() { @Override
            public void onChanged(final ArrayList<NewsListItem> newsItems)
        {
            newsViewModel.getCardsFromDatebase().observe(viewOwner, new Observer<ArrayList<CardNewsItem>>() {@Override public void onChanged(ArrayList<CardNewsItem> list) {
                // The parameter named list hides the field, so the field is reached through
                // NewsFragment.this.
                NewsFragment.this.list.clear();
                cards.clear();
                NewsFragment.this.list.addAll(newsItems);
                cards.addAll(list);
                newsCardsAdapter.notifyDataSetChanged();
                newsListAdapter.notifyDataSetChanged();

                // With the divider and the cards already added, this title becomes the third
                // header row, the one the click handler's offset of 3 counts.
                if(NewsFragment.this.list != null && NewsFragment.this.list.size()>0){
                    listView.addHeaderView(newsTitle());
                }


                // The spinner stops once the cached data is shown, and refresh turns it on again
                // at once.
                pullToRefresh.setRefreshing(false);

                // The cached data is on screen, so fresh data is now loaded from the network.
                refresh(newsListAdapter,newsCardsAdapter,listView);

            }
            });
        }
        });

        // A swipe reloads from the network through the same adapters and list view.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh()
            {
                refresh(newsListAdapter,newsCardsAdapter,listView);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The action bar's elevation shadow is set only on Lollipop or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Position 0 is the divider header, so the bar stays flat at the very top and
                    // gets a 5 dp shadow once scrolled.
                    if( listView.getFirstVisiblePosition() == 0){
                        ((MainActivity)getActivity()).getSupportActionBar().setElevation(0);
                    }else {
                        ((MainActivity)getActivity()).getSupportActionBar().setElevation(Utils.convertDpToPixels(5, getActivity()));
                    }
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //даю 3 строки для хедера
                if (position >2 ) {

                    // The tapped row's image, title and date are the shared elements of the
                    // transition.
                    View image = view.findViewById(R.id.image);
                    View title = view.findViewById(R.id.title);
                    View date = view.findViewById(R.id.date);

                    // Each shared view has its own transition name, which the post screen's date,
                    // image and title carry.
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(),
                                    Pair.create(date, getString(R.string.transition_date)),
                                    Pair.create(image, getString(R.string.transition)),
                                    Pair.create(title, getString(R.string.transition_title))
                            );


                    // The three header rows come first, so position 3 maps to list index 0; a tap
                    // at position 5 reads list.get(2).
                    NewsListItem item = list.get(position - 3 );
                    // The post screen gets the item's data as extras, and the options bundle
                    // carries the transition.
                    startActivity(
                            new Intent(getActivity(), PostFullActivity.class)
                                    .putExtra("url", item.getUrl())
                                    .putExtra("title", item.getName())
                                    .putExtra("likes", item.getLikes())
                                    .putExtra("comments", item.getComments())
                                    .putExtra("time", item.getTime())
                                    .putExtra("image_url", item.getCover_image()),
                            options.toBundle()
                    );
                }
            }
        });

        return root;
    }



    /**
     * Reloads the list and cards from the network. Each call gets new LiveData from the view model
     * and adds new observers owned by this fragment's view.
     */
    private void refresh(final NewsListAdapter newsListAdapter, final NewsCardsAdapter newsCardsAdapter, final ListView listView){
        // The spinner shows while the network requests run.
        pullToRefresh.setRefreshing(true);
        // As with the cached path, the cards are requested only after the list arrives, so both
        // are applied together.
        newsViewModel.getList().observe(getViewLifecycleOwner(), new Observer<ArrayList<NewsListItem>>() { @Override
            public void onChanged(final ArrayList<NewsListItem> newsItems)
            {
                        // Each getter call returns new LiveData and starts a new network load on a
                        // background thread.
                        newsViewModel.getCards().observe(getViewLifecycleOwner(), new Observer<ArrayList<CardNewsItem>>() {@Override public void onChanged(ArrayList<CardNewsItem> list) {
                            NewsFragment.this.list.clear();
                            cards.clear();
                            NewsFragment.this.list.addAll(newsItems);
                            cards.addAll(list);
                            newsCardsAdapter.notifyDataSetChanged();
                            newsListAdapter.notifyDataSetChanged();

                            // The title is added only while fewer than three headers exist, which
                            // means only the divider and the cards are there.
                            if(NewsFragment.this.list != null && NewsFragment.this.list.size()>0 && listView.getHeaderViewsCount()<3){
                                listView.addHeaderView(newsTitle());
                            }

                            // This runs only when both the list and the cards have been delivered.
                            pullToRefresh.setRefreshing(false);

                        }
                        });

            }
        });
    }

    /**
     * Builds the section title: bold black text on white with 16 dp of left padding, converted to
     * pixels. setTextSize with no unit takes sp, so 26 is 26 sp.
     */
    private TextView newsTitle(){
        TextView tv = new TextView(getActivity());
        tv.setText("Новости");
        tv.setTextSize(26);
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPadding(Utils.convertDpToPixels(16f, getActivity()),0,0,0);
        return tv;
    }

}
