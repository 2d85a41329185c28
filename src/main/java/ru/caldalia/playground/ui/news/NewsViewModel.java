/*
 * Supplies news items and cards as LiveData, read either from the SQLite tables newslist and
 * cardlist or from the network through Api. Each getter makes a new MutableLiveData, stores it in
 * its field and starts a thread that fills it with postValue, then returns it right away. So every
 * call gives a new LiveData, and a later call replaces the field. Network loads also save each
 * item, updating the row whose id is the item's hashCode or inserting one if no row matched. Items
 * read from the database are sorted, and cards are shuffled on both paths.
 */
package ru.caldalia.playground.ui.news;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import ru.caldalia.playground.Application;
import ru.caldalia.playground.api.Api;
import ru.caldalia.playground.api.CardNewsItem;
import ru.caldalia.playground.api.NewsListItem;
import ru.caldalia.playground.utils.DBHelper;

public class NewsViewModel extends ViewModel {

    /**
     * Replaced by getList and getListFromDatebase on every call; the worker threads keep their own
     * reference.
     */
    private MutableLiveData<ArrayList<NewsListItem>> mList;


    /**
     * Loads from the network; the value arrives later from a background thread.
     */
    public LiveData<ArrayList<NewsListItem>> getList() {
        mList = new MutableLiveData<>();
        updateData();
        return mList;
    }

    /**
     * Loads the cached copy from the database, also on a background thread.
     */
    public LiveData<ArrayList<NewsListItem>> getListFromDatebase() {
        mList = new MutableLiveData<>();
        loadDataFromDatebase();
        return mList;
    }


    /**
     * Replaced by getCards and getCardsFromDatebase in the same way as mList.
     */
    private MutableLiveData<ArrayList<CardNewsItem>> mCards;

    public LiveData<ArrayList<CardNewsItem>> getCards() {
        mCards = new MutableLiveData<>();
        updateCards();
        return mCards;
    }

    public LiveData<ArrayList<CardNewsItem>> getCardsFromDatebase() {
        mCards = new MutableLiveData<>();
        loadCardsFromDatebase();
        return mCards;
    }

    /**
     * Runs on its own thread and uses postValue because it is off the main thread. The result goes
     * to the LiveData current when it starts, even after a later call has replaced the field.
     */
    private void loadDataFromDatebase(){
        final MutableLiveData<ArrayList<NewsListItem>> mList = this.mList;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // подключаемся к БД
                DBHelper dbHelper = new DBHelper(Application.getAppContext());
                // Opened on the worker thread, so the disk work stays off the main thread.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // составляем запрос
                Cursor c = db.query("newslist", null, null, null,
                        null, null, null);
                ArrayList<NewsListItem> list = new ArrayList<>();
                // On an empty table moveToFirst returns false, and an empty list, not null, is
                // posted.
                if (c.moveToFirst()) {
                    // определяем номера столбцов по имени в выборке
                    int idColIndex = c.getColumnIndex("id");
                    int urlColIndex = c.getColumnIndex("url");
                    int nameColIndex = c.getColumnIndex("name");
                    int dateColIndex = c.getColumnIndex("date");
                    int imageColIndex = c.getColumnIndex("cover_image");
                    int commentsColIndex = c.getColumnIndex("comments");
                    int likesColIndex = c.getColumnIndex("likes");
                    int timeColIndex = c.getColumnIndex("time");

                    do {
                            // Columns are looked up by name, so their order in the table does not
                            // matter. The constructor takes url, name, date, image, comments,
                            // likes and time in that order.
                            list.add(new NewsListItem(c.getString(urlColIndex),c.getString(nameColIndex),c.getString(dateColIndex),c.getString(imageColIndex),c.getInt(commentsColIndex),c.getInt(likesColIndex),c.getLong(timeColIndex)));
                    } while (c.moveToNext());
                    //сортирую по новизне
                    Collections.sort(list);

                }
                // The cursor and the database are closed before posting, since the list already
                // holds copies of the values.
                c.close();
                db.close();
                //обновляю даныне и виджеты
                mList.postValue(list);

            }
        }).start();

    }

    private void loadCardsFromDatebase(){
        // As in loadDataFromDatebase, the result goes to the LiveData that was current when this
        // call started.
        final MutableLiveData<ArrayList<CardNewsItem>> mCards = this.mCards;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // подключаемся к БД
                DBHelper dbHelper = new DBHelper(Application.getAppContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // составляем запрос
                Cursor c = db.query("cardlist", null, null, null,
                        null, null, null);
                ArrayList<CardNewsItem> list = new ArrayList<>();
                if (c.moveToFirst()) {
                    // определяем номера столбцов по имени в выборке
                    int idColIndex = c.getColumnIndex("id");
                    int urlColIndex = c.getColumnIndex("url");
                    int titleColIndex = c.getColumnIndex("title");
                    int subtitleIndex = c.getColumnIndex("subtitle");
                    int imageColIndex = c.getColumnIndex("image");



                    do {
                        // CardNewsItem takes subtitle, title, image and url in that order, which
                        // differs from the order the column indexes are read.
                        list.add(new CardNewsItem(c.getString(subtitleIndex),c.getString(titleColIndex),c.getString(imageColIndex),c.getString(urlColIndex)));
                    } while (c.moveToNext());
                    //тасую
                    Collections.shuffle(list);

                }
                c.close();
                db.close();
                //обновляю даныне и виджеты
                mCards.postValue(list);

            }
        }).start();

    }

    private void updateData(){
        // Captured so the thread posts to this call's LiveData, even if getList runs again
        // meanwhile.
        final MutableLiveData<ArrayList<NewsListItem>> mList = this.mList;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // подключаемся к БД
                DBHelper dbHelper = new DBHelper(Application.getAppContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // составляем запрос
                Cursor c = db.query("newslist", null, null, null,
                        null, null, null);

                    ArrayList<NewsListItem> list = null;

                    //вытаскиваем даныне с сайта
                    try {
                        // Api.getNewsList blocks on the network, which is why it runs on this
                        // worker thread.
                        list = Api.getNewsList();
                    } catch (IOException e) {
                        // A Toast must be shown on the main thread, so it is handed to
                        // Application.runOnUi.
                        Application.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(Application.getAppContext(),
                                        "Произошла ошибка, возможно вы не подключены к сети.", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        });
                        //закрываю бд
                        c.close();
                        db.close();
                        e.printStackTrace();
                        //очищаю дату
                        mList.postValue(null);
                        return;
                    }
                    //если все в порядке, обрабатываю дату
                    //обновляю даныне и виджеты
                    mList.postValue(list);

                    for (NewsListItem item : list){
                        //добавляю в базу данных
                        ContentValues new_entry = new ContentValues();
                        // The item's hashCode is the row key, so an item with the same hashCode
                        // overwrites its earlier row. For a hashCode of 12345, the update matches
                        // id = "12345".
                        new_entry.put("id", item.hashCode());
                        new_entry.put("url", item.getUrl());
                        new_entry.put("name",item.getName());
                        new_entry.put("date",item.getDate());
                        new_entry.put("cover_image",item.getCover_image());
                        new_entry.put("comments",item.getComments());
                        new_entry.put("likes",item.getLikes());
                        new_entry.put("time",item.getTime());

                        //если не могу обновить, то добавляю
                        int updCount = db.update("newslist", new_entry, "id = ?",
                                    new String[] { String.valueOf(item.hashCode()) });
                        // No row matched the id, so a new row is inserted. Each item ends up with
                        // exactly one row per id.
                        if(updCount == 0) {
                                db.insert("newslist", null, new_entry);
                            }
                    }

                c.close();
                db.close();

            }
        }).start();

    }

    private void updateCards(){
        // Captured like in updateData, so this call's LiveData gets the result.
        final MutableLiveData<ArrayList<CardNewsItem>> mCards = this.mCards;

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // подключаемся к БД
                DBHelper dbHelper = new DBHelper(Application.getAppContext());
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // составляем запрос
                Cursor c = db.query("cardlist", null, null, null,
                        null, null, null);


                ArrayList<CardNewsItem> list = null;

                try {
                    // Loads the cards from the network on this worker thread.
                    list = Api.getIntersting();
                } catch (IOException e) {
                    e.printStackTrace();
                    c.close();
                    db.close();
                    // On a network error only the stack trace is printed. Nothing is posted, so
                    // observers of this LiveData get no value from this call.
                    return;
                }

                //тасую карты
                Collections.shuffle(list);
                //обновляю даныне и виджеты
                mCards.postValue(list);

                for (CardNewsItem item : list){
                    ContentValues new_entry = new ContentValues();
                    // Keyed by hashCode like the news rows: update first, insert if no row
                    // matched.
                    new_entry.put("id", item.hashCode());
                    new_entry.put("url", item.getUrl());
                    new_entry.put("image",item.getImage());
                    new_entry.put("subtitle",item.getSubtitle());
                    new_entry.put("title",item.getTitle());

                    int updCount = db.update("cardlist", new_entry, "id = ?",
                            new String[] { String.valueOf(item.hashCode()) });
                    if(updCount == 0) {
                        db.insert("cardlist", null, new_entry);
                    }
                }


                c.close();
                db.close();

            }
        }).start();

    }

}
