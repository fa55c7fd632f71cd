/*
 * Shows CaptureImage items as images from the app's raw resources, with a lock layer over items
 * that are not enabled. getView reuses rows through a ViewHolder kept in the row tag, turns each
 * item's image name into a raw resource id at bind time, and loads it through the image cache of
 * the hosting RAMainActivity, so the context must be that activity. Locked items show a message
 * formatted with the item's unlock number. An OutOfMemoryError during a bind triggers garbage
 * collection requests and then a new attempt at the same bind.
 */
package com.cymeza.in.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeza.in.R;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.lib.model.CaptureImage;
import com.cymeza.in.lib.model.ImageResource;

import java.util.List;

public class RACaptureImageAdapter extends ArrayAdapter<CaptureImage> {
    private Context context;
    private List<CaptureImage> collection;
    /**
     * Static, so each construction replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public RACaptureImageAdapter(Context context, List<CaptureImage> captureImages) {
        super(context, R.layout.ra_camera_item, captureImages);
        this.context = context;
        this.collection = captureImages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.collection.size();
    }

    @Override
    public CaptureImage getItem(int position) {
        return this.collection.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View v = convertView;
            if (convertView == null) {
                v = inflater.inflate(R.layout.ra_camera_item, null);
                ViewHolder h = new ViewHolder();
                h.container = (RelativeLayout) v.findViewById(R.id.capture_container);
                h.imgItem = (ImageView) v.findViewById(R.id.capture_img);
                h.lockLayer = (RelativeLayout) v.findViewById(R.id.capture_lock_layer);
                h.txtLockMsg = (TextView) v.findViewById(R.id.capture_lock_msg);
                v.setTag(h);
            }

            final CaptureImage item = collection.get(position);
            if (item != null) {
                // set-up item image
                ViewHolder h = (ViewHolder) v.getTag();
                // Builds a name such as "raw/cam1" from an image name "cam1" and resolves it in
                // the "raw" type of this package; getIdentifier returns 0 when no such resource
                // exists.
                int resId = context.getResources().getIdentifier(String.format("raw/%s", item.getImageName()), "raw", context.getPackageName());
                ((RAMainActivity) context).getImageCached().loadImage(new

                        ImageResource("", resId, true), h.imgItem, true);

                // Enabled items hide the lock layer and clear the message, so a recycled row that
                // was locked does not keep its overlay.
                if (item != null && item.isEnable()) {
                    h.lockLayer.setVisibility(View.GONE);
                    h.txtLockMsg.setText("");
                } else {
                    h.lockLayer.setVisibility(View.VISIBLE);
                    // The string resource is used as a format pattern with the item's unlock
                    // number as its argument.
                    h.txtLockMsg.setText(String.format(context.getResources().getString(R.string.cam_item_unlocked_message), item.getUnlockNumber()));
                }
            }
            return v;
        } catch (OutOfMemoryError e) {
            // Two collection requests are made before the bind is repeated with the same position
            // and original convertView.
            Runtime.getRuntime().gc();
            System.gc();
            return getView(position, convertView, parent);
        }
    }

    static class ViewHolder {
        RelativeLayout container;
        ImageView imgItem;
        RelativeLayout lockLayer;
        TextView txtLockMsg;
    }

}
