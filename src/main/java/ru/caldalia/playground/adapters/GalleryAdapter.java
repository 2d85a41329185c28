/*
 * Binds a list of image URLs to cards that reuse the news card layout, with the title and subtitle
 * hidden so only the picture shows. Each card is sized from Api.width and Api.height, which
 * Application.onCreate sets from the screen width. Tapping a card opens PhotoViewActivity with the
 * whole list and the tapped index, so the viewer can start at that photo.
 */
package ru.caldalia.playground.adapters;

import android.content.Context;
import android.content.Intent;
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
import ru.caldalia.playground.ui.PhotoViewActivity;

public class GalleryAdapter  extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{
	
	private Context context;
	private ArrayList<String> items;

	public GalleryAdapter(ArrayList<String> images, Context context) {
		this.items = images;
		this.context = context;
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
	public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.news_card_item, parent,false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(GalleryAdapter.ViewHolder holder, final int position) {
		final String item = items.get(position);
		
		// Card width is six sevenths of the screen, with the integer division done first: a 1080
		// px screen gives 1080 / 7 = 154, times 6 = 924 px, and the height is 1080 / 2 = 540 px.
		holder.root.setLayoutParams(new LinearLayout.LayoutParams(Api.width / 7 * 6, Api.height));

		// Picasso resizes to the same box as the card and crops the center, showing the noimage
		// drawable until the load finishes.
		Picasso.with(context).load(item).resize(Api.width / 7 * 6, Api.height).centerCrop().placeholder(R.drawable.noimage).into(holder.image);
		holder.title.setVisibility(View.GONE);
		holder.subtitle.setVisibility(View.GONE);		
		
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,PhotoViewActivity.class).putExtra("photos", items).putExtra("position", position));
			}
		});
		
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
}
