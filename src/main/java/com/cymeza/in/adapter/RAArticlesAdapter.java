/*
 * Binds a list of ContentInfo articles to rows that show a title and an optional image, and opens
 * a topic detail screen when a row is tapped. getView reuses rows through a ViewHolder kept in
 * each row's tag, fills the text and image, and attaches a click listener. That listener looks up
 * a QuestionInfo by the item's node id and the application's version, then hands a new
 * RATopicDetailFragment to the hosting activity. The context must be an RAMainActivity, because
 * both image loading and fragment switching cast it to that type.
 */
package com.cymeza.in.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.fragment.RATopicDetailFragment;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.util.Util;

import java.util.List;

public class RAArticlesAdapter extends ArrayAdapter<ContentInfo> {
    private Context context;
    private List<ContentInfo> results;
    /**
     * Static, so each construction replaces the inflater that every instance of this adapter uses.
     */
    private static LayoutInflater inflater = null;
    /**
     * Passed to the detail fragment on click; the listener reads this field at tap time, so it
     * sees the latest title.
     */
    private String title;

	public RAArticlesAdapter(Context context,List<ContentInfo> results, String title) {
        super(context, R.layout.ra_topic_content_articles_item, results);
        this.context = context;
		this.title = title;
        this.results = results;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	/**
	 * Swaps both the list and the title, then requests a redraw so visible rows rebind against the
	 * new list.
	 */
	public void updatedArticles(List<ContentInfo> results, String title) {
		this.title = title;
		this.results = results;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reads the results field rather than ArrayAdapter's own storage, so the count follows
		// whichever list was set last.
		return this.results.size();
	}

	@Override
	public ContentInfo getItem(int position) {
		return this.results.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	public List<ContentInfo> getMenuInfos() {
		return results;
	}

	/**
	 * Unlike updatedArticles, this does not call notifyDataSetChanged, so rows already on screen
	 * keep their old binding until the next redraw.
	 */
	public void setMenuInfos(List<ContentInfo> results) {
		this.results = results;
	}


	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
        final ContentInfo c = results.get(position);
        // Only a freshly inflated row gets a new ViewHolder; a recycled convertView already
        // carries one in its tag, which is read back below.
        if (convertView == null) {
            v = inflater.inflate(R.layout.ra_topic_content_articles_item, null);
            ViewHolder h = new ViewHolder();
			h.container = (LinearLayout) v.findViewById(R.id.layout_topic_articles_container);
			h.imgArticle = (ImageView) v.findViewById(R.id.img_topic_articles_question);
            h.lblQueAlt = (TextView) v.findViewById(R.id.lbl_topic_articles_question_alt);
			v.setTag(h);
        }
        if (c != null) {
            ViewHolder h = (ViewHolder) v.getTag();
			// TextUtils.isEmpty is true for null or "", and both clear the label so a recycled row
			// does not keep the previous item's text.
			if (TextUtils.isEmpty(c.getTitle())) {
				h.lblQueAlt.setText("");
			} else {
				h.lblQueAlt.setText(c.getTitle());
			}

			//setup item image
            if (TextUtils.isEmpty(c.getImage())) {
                // Resource id 0 clears the drawable, and INVISIBLE keeps the image's space so rows
                // stay aligned.
                h.imgArticle.setImageResource(0);
				h.imgArticle.setVisibility(View.INVISIBLE);
            } else {
				// The view's tag records the image URL this row was last bound to.
				h.imgArticle.setTag(c.getImage());
                h.imgArticle.setVisibility(View.VISIBLE);
                ((RAMainActivity) this.context).getImageCached().loadImage(c.getImage(), h.imgArticle);
            }
			// The listener is rebuilt on every bind so that it captures this row's item.
			h.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int version = ((RAApplication) context.getApplicationContext()).getVersion();
					QuestionInfo q = Util.getQuestionsByNodeId(version, c.getNodeId());
					// The tapped item moves to the end of the list. No redraw happens here, so the
					// new order shows on the next refresh.
					results.remove(c);
					results.add(c);

					RATopicDetailFragment fragment  = new RATopicDetailFragment(context, q, title);
					switchFragment(fragment, RATopicDetailFragment.TAG);
				}
			});

        }

        return v;
    }

	/**
	 * Casts the context to RAMainActivity and passes the fragment along with its tag name.
	 */
	private void switchFragment(Fragment fragment, String fragmentName) {
		RAMainActivity activity = (RAMainActivity) context;
		activity.setUpContentView(fragment, fragmentName);
	}

	static class ViewHolder {
		LinearLayout container;
		ImageView imgArticle;
		TextView lblQueAlt;
        QuestionInfo q = new QuestionInfo();
    }
	
}
