package ru.caldalia.playground;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import ru.caldalia.playground.api.Api;

public class Application extends android.app.Application{
	static Context context;
	
	/**
	 * Queues r on the main looper; it runs later, even when called from the main thread.
	 */
	public static void runOnUi(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
	
	public static void main(String[] args) throws IOException {
		Api.getPost("https://www.playground.ru/news/marvel_games_pokazhet_chto_to_interesnoe_na_comic_con_2019-61079/").getHtml();
	}

	public static Context getAppContext(){
		return context;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getAppContext returns null.
		context=this;
		// A link from outside opens a screen before MainActivity has sized the images, so they are
		// sized here first, the same way.
		Api.width = getResources().getDisplayMetrics().widthPixels;
		Api.height = Api.width / 2;
	}
	
}
