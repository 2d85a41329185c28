/*
 * Binds CardNewsItem objects to cards sized from Api.width and Api.height, showing each item's
 * image, title and subtitle. The subtitle text alone decides what a tap does. News opens
 * PostFullActivity, reviews and articles open it with a type flag, and videos try a direct MP4
 * address built from the link. Any other subtitle opens the link in an outside viewer.
 */
package ru.caldalia.playground.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.caldalia.playground.R;
import ru.caldalia.playground.api.Api;
import ru.caldalia.playground.api.CardNewsItem;
import ru.caldalia.playground.ui.PostFullActivity;

public class NewsCardsAdapter  extends RecyclerView.Adapter<NewsCardsAdapter.ViewHolder>{
	
	private Context context;
	private ArrayList<CardNewsItem> items;

	public NewsCardsAdapter(ArrayList<CardNewsItem> items,Context context) {
		this.items=items;
		this.context=context;
	}

	class ViewHolder extends RecyclerView.ViewHolder{
		FrameLayout root;
		TextView title,subtitle;
		ImageView image;
		public ViewHolder(View itemView) {
			super(itemView);
			root = itemView.findViewById(R.id.root);
			subtitle = itemView.findViewById(R.id.subtitle);
			title = itemView.findViewById(R.id.title);
			image = itemView.findViewById(R.id.image); 
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.news_card_item, parent,false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int pos) {
		final CardNewsItem item = items.get(pos);
		
		// Same sizing as the gallery cards: six sevenths of the screen width by half the width,
		// for example 924 by 540 px on a 1080 px screen.
		holder.root.setLayoutParams(new LinearLayout.LayoutParams(Api.width / 7 * 6, Api.height));

		Picasso.with(context).load(item.getImage()).resize(Api.width / 7 * 6, Api.height).centerCrop().into(holder.image);
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getSubtitle());
		// Every branch sets a listener, so a recycled holder always gets one for its current item
		// instead of keeping the previous item's.
		if(item.getSubtitle().equals("Новости")){
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(context,PostFullActivity.class)
						.putExtra("url",item.getUrl())
						.putExtra("title",item.getTitle())
						.putExtra("likes",0)
						.putExtra("comments",0)
						.putExtra("time",0)
						.putExtra("image_url", item.getImage()));
				}
			});
		}else if(item.getSubtitle().equals("Обзоры") || item.getSubtitle().equals("Статьи")){
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This differs from the news branch only by the extra type set to true.
					context.startActivity(new Intent(context,PostFullActivity.class)
						.putExtra("url",item.getUrl())
						.putExtra("title",item.getTitle())
						.putExtra("likes",0)
						.putExtra("comments",0)
						.putExtra("time",0)
						.putExtra("image_url", item.getImage())
						.putExtra("type", true));
				}
			});
		}else if(item.getSubtitle().equals("Видео")){
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id is the last dash-separated piece after every slash is removed:
					// /videos/some_title-12345/ becomes videossome_title-12345, then 12345, which
					// fills both %d slots of the format string.
					String id[]=item.getUrl().replace("/","").split("-");
					try {
						int video_id=Integer.parseInt(id[id.length-1]);
						String videoUrl=String.format("https://video.playground.ru/%d/ld/%d.mp4",video_id,video_id);
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
					}catch (Exception e) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
					}
					
				}
			});
		}else{
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any other subtitle opens the link with ACTION_VIEW, leaving the choice of
					// app to the system.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
				}
			});
		}
		
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
}
