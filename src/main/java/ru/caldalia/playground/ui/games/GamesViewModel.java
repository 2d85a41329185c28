/*
 * Loads game lists and search results on background threads and hands each result back through its
 * own LiveData. Each public method makes a new MutableLiveData, stores it in mList and starts a
 * thread that calls Api, then returns that LiveData. The thread posts its result with postValue,
 * and observers receive it on the main thread. A failed list load shows the exception message as a
 * toast instead of posting anything.
 */
package ru.caldalia.playground.ui.games;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import ru.caldalia.playground.Application;
import ru.caldalia.playground.api.Api;
import ru.caldalia.playground.api.GameItem;

public class GamesViewModel extends ViewModel {

    private final ArrayList<Thread> threads = new ArrayList<>();
    private MutableLiveData<ArrayList<GameItem>> mList;
    private MutableLiveData<String> mText;

    public GamesViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }


    /**
     * Page 1 of the given sort, the same as getList(1, sort).
     */
    public LiveData<ArrayList<GameItem>> getList(String sort) {
        mList = new MutableLiveData<>();
        updateData(1, sort);
        return mList;
    }

    /**
     * mList must be replaced before updateData runs, because updateData captures whatever the
     * field holds at that moment.
     */
    public LiveData<ArrayList<GameItem>> getList(int page, String sort) {
        mList = new MutableLiveData<>();
        updateData(page, sort);
        return mList;
    }

    private void updateData(int page, String sort) {
        // The result goes to the LiveData handed out for this request, even after a later call has
        // replaced the field.
        final MutableLiveData<ArrayList<GameItem>> mList = this.mList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<GameItem> list = Api.getGamesList(sort, page);
                    mList.postValue(list);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Toasts need a Looper, so show it on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the application context, as the ViewModel holds no activity.
                            Toast.makeText(Application.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void searchData(String data) {
        // Captures the LiveData made by searchList for this request, as updateData does.
        final MutableLiveData<ArrayList<GameItem>> mList = this.mList;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<GameItem> list = Api.searchGames(data);
                // postValue may be called from this background thread, and the observer runs later
                // on the main thread.
                mList.postValue(list);
            }
        }).start();
    }

    /**
     * Like getList, each search gets its own LiveData, so an older search's result reaches only
     * its own observer.
     */
    public LiveData<ArrayList<GameItem>> searchList(String data) {
        mList = new MutableLiveData<>();
        searchData(data);
        return mList;
    }

}
