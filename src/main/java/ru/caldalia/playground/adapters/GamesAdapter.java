/*
 * Supplies rows for an AdapterView from a list of GameItem objects, one games_list_item row per
 * game. getView inflates a row only when no recycled view is passed, and caches its child views in
 * a ViewHolder stored as the view's tag. It then fills the name, genres, platforms, release date,
 * an optional rating and a cover image, each value after a fixed Russian label and colored black.
 */
package ru.caldalia.playground.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.caldalia.playground.R;
import ru.caldalia.playground.api.GameItem;
import ru.caldalia.playground.utils.Utils;

public class GamesAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<GameItem> items;
	
	public GamesAdapter(ArrayList<GameItem> list,Context context) {
		this.items=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
        return items.size();
    }

    @Override
    public GameItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's hashCode, so it depends on GameItem's own hashCode rather than
        // on the position.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// This fresh holder is kept only when a new row is inflated; for a recycled row it is
    	// replaced by the holder saved in the tag, so findViewById runs once per row view.
    	ViewHolder viewHolder=new ViewHolder();
    	final GameItem item = getItem(position);
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.games_list_item, null,false);
    		viewHolder.date=convertView.findViewById(R.id.date);
        	viewHolder.name=convertView.findViewById(R.id.name);
        	viewHolder.ganres=convertView.findViewById(R.id.ganres);
        	viewHolder.platforms=convertView.findViewById(R.id.platforms);
        	viewHolder.image=convertView.findViewById(R.id.cover);
        	viewHolder.raiting=convertView.findViewById(R.id.raiting);
        	convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
    	
    	viewHolder.name.setText(item.getName());

    	// Genres and platforms arrive as HTML, so Html.fromHtml turns them into styled text first;
    	// wrapping that in a SpannableString lets one black color span cover it from 0 to
    	// length().
    	Spannable ganreHtml=new SpannableString(Html.fromHtml(item.getGenres_html()));
		ganreHtml.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ganreHtml.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable releaseDate=new SpannableString(item.getRelease_date());
		releaseDate.setSpan(new ForegroundColorSpan(Color.BLACK), 0, releaseDate.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		Spannable platforms=new SpannableString(Html.fromHtml(item.getPlatforms_html()));
		platforms.setSpan(new ForegroundColorSpan(Color.BLACK), 0, platforms.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
    	// setText resets the label so a recycled row loses its old value, then append adds the
    	// black value after it; the label itself keeps the TextView's own color.
    	viewHolder.ganres.setText("Жанры: ");
    	viewHolder.ganres.append(ganreHtml);
    	
    	viewHolder.platforms.setText("Платформы: ");
    	viewHolder.platforms.append(platforms);
    	
    	viewHolder.date.setText("Дата выхода: ");
    	viewHolder.date.append(releaseDate);
    	
    	// The rating shows only when above zero; zero or less hides the view with GONE so the row
    	// leaves no gap, and a recycled row whose rating was shown is hidden again.
    	if(item.getRaiting()>0){
    		Spannable raiting=new SpannableString(String.valueOf(item.getRaiting()));
    		raiting.setSpan(new ForegroundColorSpan(Color.BLACK), 0, raiting.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		
        	viewHolder.raiting.setVisibility(View.VISIBLE);
        	viewHolder.raiting.setText("Рейтинг: ");
        	viewHolder.raiting.append(raiting);
        }else{
        	viewHolder.raiting.setVisibility(View.GONE);
        }
    	
        // The cover is resized to 75 by 100 dp converted to pixels and center-cropped, with the
        // noimage drawable shown while it loads.
        Picasso.with(context).load(item.getPhoto_url()).resize(Utils.convertDpToPixels(75, context), Utils.convertDpToPixels(100, context)).centerCrop().placeholder(R.drawable.noimage).into(viewHolder.image);

        return convertView;
    }
    
    private class ViewHolder{
    	TextView date;
    	TextView name;
    	TextView ganres;
    	TextView platforms;
    	ImageView image;
    	TextView raiting;
    }
    
}
