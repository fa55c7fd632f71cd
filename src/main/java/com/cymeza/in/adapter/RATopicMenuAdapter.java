/*
 * Binds topic menu entries into rows of a layout the caller chooses. The score entry shows counts
 * and a percentage from the application's stored score. The other entries show their description
 * and an optional second hint line. Each icon of a newly inflated row is recorded in
 * popupContainer and re-tagged with its position on every bind, so getPopupItemContainer can find
 * the icon now showing a given position.
 */
package com.cymeza.in.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.RAApplication;
import com.cymeza.in.lib.TopicType;
import com.cymeza.in.lib.cache.RAFontCache;
import com.cymeza.in.lib.model.TopicMenuInfo;
import com.cymeza.in.lib.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public class RATopicMenuAdapter extends ArrayAdapter<TopicMenuInfo> {
    private Context context;
    private List<TopicMenuInfo> menuInfos;
    private static LayoutInflater inflater = null;
    private int layout;
    private RAApplication app;
    /**
     * Grows only when a row is inflated, not when one is recycled, so it holds one icon per
     * inflated row.
     */
    private List<ImageView> popupContainer;

    public RATopicMenuAdapter(Context context, List<TopicMenuInfo> list,
                              int layout) {
        super(context, layout, list);
        this.layout = layout;
        this.context = context;
        this.menuInfos = list;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The context's application must be an RAApplication, or this cast throws.
        this.app = (RAApplication) context.getApplicationContext();
        popupContainer = new ArrayList<ImageView>();
    }

    @Override
    public int getCount() {
        return menuInfos.size();
    }

    @Override
    public TopicMenuInfo getItem(int position) {
        return menuInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TopicType getTopicType(int position) {
        // Derives the type from the topic name through TopicType.fromString. getView instead reads
        // the entry's own getTopicType().
        return TopicType.fromString(getItem(position).getNameTopic());
    }

    /**
     * @return the menuInfos
     */
    public List<TopicMenuInfo> getMenuInfos() {
        return menuInfos;
    }

    /**
     * @param menuInfos the menuInfos to set
     */
    public void setMenuInfos(List<TopicMenuInfo> menuInfos) {
        this.menuInfos = menuInfos;
    }

    static class ViewHolder {
        ImageView icTopic;
        TextView lblTopicName;
        TextView lblTopicDesc;
        TextView lblTopicDesc2;
        TextView lblRate;
        TextView lblBottomDivider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = inflater.inflate(layout, null);
            ViewHolder h = new ViewHolder();
            h.icTopic = (ImageView) v.findViewById(R.id.ic_menu_topic);
            h.icTopic.setOnClickListener(null);
            h.lblTopicName = (TextView) v.findViewById(R.id.lbl_topic_name);
            h.lblTopicDesc = (TextView) v.findViewById(R.id.lbl_topic_description);
            h.lblRate = (TextView) v.findViewById(R.id.lbl_topic_score_rate);
            h.lblBottomDivider = (TextView) v.findViewById(R.id.lbl_bottom_divider);
            h.lblTopicDesc2 = (TextView) v.findViewById(R.id.lbl_topic_description2);
            v.setTag(h);
            // Recorded once at inflation; later binds of the same row only update the icon's
            // position tag.
            popupContainer.add(h.icTopic);
        }

        TopicMenuInfo menuInfo = menuInfos.get(position);
        if (menuInfo != null) {

            ViewHolder h = (ViewHolder) v.getTag();
            // Each row's icon is kept once and tagged with the position it is bound to.
            h.icTopic.setTag(position);
            h.icTopic.setBackgroundResource(menuInfo.getResIconTopic());
            h.icTopic.requestFocus();
            h.icTopic.invalidate();

            h.lblTopicName.setText(menuInfo.getNameTopic());
            if (menuInfo.getTopicType() == TopicType.YOU_SCORE) {
                int correctAnwers = app.getStoreYouScore().getCorrect();
                int wrongAnwers = app.getStoreYouScore().getWrong();
                // The total is the sum of right and wrong answers; the format string receives
                // correct first, then total.
                int totalAnswers = correctAnwers + wrongAnwers;
                String title = context.getResources().getString(R.string.menu_item_hint_store_correct);
                h.lblTopicDesc.setText(String.format(title, correctAnwers, totalAnswers));

                // Example: 2 correct of 3 gives 66.67, which %1.0f rounds to 67%. A zero total
                // would make 0.0 / 0 NaN, so it is written as "0%" directly.
                if (totalAnswers > 0) {
                    h.lblRate.setText(String.format("%1.0f%s",
                            (100.0 * correctAnwers / totalAnswers), "%"));
                } else {
                    h.lblRate.setText("0%");
                }

                // The bundled font is applied only when AndroidUtil.hasKitKat() is false;
                // otherwise the layout's typeface stays.
                if (!AndroidUtil.hasKitKat()) {
                    Typeface face = RAFontCache.getFont(context, "fonts/lucon.ttf");
                    h.lblRate.setTypeface(face);
                }

            } else {
                h.lblTopicDesc.setText(menuInfo.getDescTopic());
                // Visibility is set both ways because recycled rows may carry the state from an
                // earlier entry.
                if (TextUtils.isEmpty(menuInfo.getHint2())) {//hide if content is empty
                    h.lblTopicDesc2.setVisibility(View.GONE);
                } else {
                    h.lblTopicDesc2.setText(menuInfo.getHint2());
                    h.lblTopicDesc2.setVisibility(View.VISIBLE);
                }
            }

            // The last row of the section draws no bottom divider; a recycled row shows it again.
            // Layouts without a divider view skip this step.
            if (position == getCount() - 1) { //for the last element in the group
                if (h.lblBottomDivider != null) {
                    h.lblBottomDivider.setVisibility(View.GONE);
                }
            } else if (h.lblBottomDivider != null) {
                h.lblBottomDivider.setVisibility(View.VISIBLE);
            }

        }

        return v;
    }

    /**
     * The icon of the row last bound to position i, or null when no row was.
     */
    public ImageView getPopupItemContainer(int i) {
        for (ImageView icon : popupContainer) {
            // Integer.valueOf(i).equals compares by value, and a tag that is not an Integer never
            // matches. Tags are overwritten on each bind, so a recycled icon answers only for the
            // position it was last bound to.
            if (Integer.valueOf(i).equals(icon.getTag())) {
                return icon;
            }
        }
        return null;
    }
}
