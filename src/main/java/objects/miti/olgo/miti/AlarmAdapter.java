/*
 * Binds a list of alarms to list rows. getView inflates the alarm row layout only when no recycled
 * view is given, keeps the row's child views in a ViewHolder stored as the view's tag, and on
 * every call rebinds name, creation text, description, background and image from the alarm at that
 * position. The constructor keeps a reference to the caller's list, so later changes to that list
 * appear once the list view is redrawn or the adapter is set again.
 */
package objects.miti.olgo.miti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlarmAdapter extends BaseAdapter {
  Context mContext;
  ArrayList<AlarmObject> list;

  public AlarmAdapter(Context context, ArrayList<AlarmObject> alarms) {
    mContext = context;
    list = alarms;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // AlarmObject does not override hashCode, so the row id is the object's identity hash, not its
    // alarm id field.
    return list.get(position).hashCode();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    View view = convertView;
    // A recycled row already carries its ViewHolder as its tag, so the child views are looked up
    // only once per inflated row.
    if (convertView == null) {

      view = LayoutInflater.from(mContext).inflate(R.layout.alarm_item, parent, false);
      view.setId(position);
      holder = new ViewHolder();

      holder.name = view.findViewById(R.id.tvName);
      holder.created = view.findViewById(R.id.tvCreated);
      holder.description = view.findViewById(R.id.tvDescription);
      holder.image = view.findViewById(R.id.ivImage);
      holder.back = view.findViewById(R.id.rlAlarmItem);


      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    holder.name.setText(list.get(position).name);
    holder.created.setText(list.get(position).created);
    holder.description.setText(list.get(position).description);

    // Each position reaches exactly one branch, and every branch sets the same colour, so all rows
    // share one background.
    if (position == 0) {
      holder.back.setBackgroundResource(R.color.transparentalpha2);
    } else if (position % 2 == 1) {
      holder.back.setBackgroundResource(R.color.transparentalpha2);
    } else if (position % 2 == 0) {
      holder.back.setBackgroundResource(R.color.transparentalpha2);
    }

    // An empty image string clears the view, so a recycled row shows no previous alarm's picture.
    // A null image would throw here.
    if (!list.get(position).image.equals("")) {
      Picasso.with(mContext).load(list.get(position).image).into(holder.image);
    } else {
      Picasso.with(mContext).cancelRequest(holder.image);
      holder.image.setImageDrawable(null);
    }

    return view;
  }

  static class ViewHolder {
    public ImageView image;
    public TextView name, description, created;
    public RelativeLayout back;
  }
}
