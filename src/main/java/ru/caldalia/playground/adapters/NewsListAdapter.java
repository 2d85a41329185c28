/*
 * Binds NewsListItem rows (cover, title, date, comment and like counts) from news_list_item for a
 * ListView. Row views are recycled through a ViewHolder kept in each view's tag. Covers are loaded
 * by Picasso with a placeholder until they arrive.
 */
package ru.caldalia.playground.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.caldalia.playground.R;
import ru.caldalia.playground.api.NewsListItem;

/**
 * ListView adapter for news rows: cover, title, date, comments and likes.
 */
public class NewsListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NewsListItem> items;
	
	public NewsListAdapter(ArrayList<NewsListItem> list,Context context) {
		this.items=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
        return items.size();
    }

    @Override
    public NewsListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it is only as distinct as NewsListItem's hashCode.
        // hasStableIds is not overridden, so it stays false as in BaseAdapter.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder=new ViewHolder();
    	final NewsListItem item = getItem(position);
    	// Inflate only when there is no recycled row, and keep the found views in the tag for
    	// later binds.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent,false);
    		viewHolder.image=convertView.findViewById(R.id.image);
    		viewHolder.title=convertView.findViewById(R.id.title);
    		viewHolder.date=convertView.findViewById(R.id.date);
    		viewHolder.comments=convertView.findViewById(R.id.comments_count);
    		viewHolder.likes=convertView.findViewById(R.id.likes_count);
    		convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}

    	viewHolder.title.setText(item.getName());
    	viewHolder.date.setText(item.getDate());
    	// The counts are ints; passing one straight to setText would be read as a string resource
    	// id, so each is turned into text first.
    	viewHolder.comments.setText(String.valueOf(item.getComments()));
    	viewHolder.likes.setText(String.valueOf(item.getLikes()));
        // The placeholder shows at once, so a recycled row doesn't keep showing the previous
        // item's cover while the new one loads.
        Picasso.with(context).load(item.getCover_image()).placeholder(R.drawable.noimage).into(viewHolder.image);

        return convertView;
    }
    
    private class ViewHolder{
    	ImageView image;
    	TextView title;
    	TextView date;
    	TextView comments;
    	TextView likes;
    }
    
}
