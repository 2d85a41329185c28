/*
 * Binds a list of CommentItem to comment_item rows for a ListView. Each row's view lookups are
 * done once, when the row is inflated, and kept in a ViewHolder set as the view's tag. getView
 * then fills the author, time, avatar (via Picasso), optional quote and HTML message.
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

import org.sufficientlysecure.htmltextview.HtmlTextView;

import ru.caldalia.playground.R;
import ru.caldalia.playground.api.CommentItem;

/**
 * ListView adapter for a post's comments: avatar, author, time, the quoted reply when there is one,
 * and the message rendered from its HTML.
 */
public class CommentsAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The caller's list, kept by reference and not copied; getCount, getItem and getItemId all
	 * read it at each call.
	 */
	private ArrayList<CommentItem> items;
	
	public CommentsAdapter(ArrayList<CommentItem> list,Context context) {
		this.items=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
        return items.size();
    }

    @Override
    public CommentItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the comment's own id, so it stays tied to the comment rather than to its
        // position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// This fresh holder is used only when a row is inflated; for a recycled row it is replaced
    	// by the one in the tag.
    	ViewHolder viewHolder=new ViewHolder();
    	final CommentItem item = getItem(position);
    	// No view to recycle: inflate without attaching, since the ListView adds the row itself,
    	// and store the lookups in the tag.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent,false);
    		viewHolder.avatar=convertView.findViewById(R.id.image);
    		viewHolder.name=convertView.findViewById(R.id.name);
    		viewHolder.time=convertView.findViewById(R.id.date);
    		viewHolder.quote=convertView.findViewById(R.id.quote);
    		viewHolder.message=convertView.findViewById(R.id.text);
    		convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}

    	viewHolder.name.setText(item.getUser().getUsername());
    	viewHolder.time.setText(item.getTime());
    	// A recycled row may still hold the previous author's avatar or quote, so both are reset.
    	Picasso.with(context).cancelRequest(viewHolder.avatar);
    	// A user without an avatar gets no picture at all rather than the placeholder.
    	if (item.getUser().getUser_avatar() == null) {
    		viewHolder.avatar.setImageDrawable(null);
    	} else {
    		Picasso.with(context).load(item.getUser().getUser_avatar()).placeholder(R.drawable.noimage).into(viewHolder.avatar);
    	}
    	// GONE also frees the quote's space; getReply_to must not be null here, since isEmpty is
    	// called on it.
    	viewHolder.quote.setVisibility(item.getReply_to().isEmpty() ? View.GONE : View.VISIBLE);
    	viewHolder.quote.setText(item.getReply_to());
    	viewHolder.message.setHtml(item.getHtml());

        return convertView;
    }
    
    private class ViewHolder{
    	ImageView avatar;
    	TextView name;
    	TextView time;
    	TextView quote;
    	HtmlTextView message;
    }
    
}
