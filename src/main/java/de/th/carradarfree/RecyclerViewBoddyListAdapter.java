/*
 * Shows rows of strings in a RecyclerView, one row per inner list: index 1 is the name, indexes 2
 * and 3 are shown as two coordinates with degree signs, and index 4 is an icon index from "0" to
 * "16". The adapter works directly on the list it was given, and removeItem, restoreItem and
 * addItem change it and notify the view. Only the newest last row slides in when it is bound.
 */
package de.th.carradarfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewBoddyListAdapter extends RecyclerView.Adapter<RecyclerViewBoddyListAdapter.MyView> {

    /**
     * The same list object the caller passed in and that getData returns, so changes made through
     * either reference are shared.
     */
    private final List<List<String>> list;
    private final Context context;
    /**
     * Last row index that has been animated; -1 means nothing has been animated yet.
     */
    private int lastPosition = -1;

    public RecyclerViewBoddyListAdapter(List<List<String>> list, Context context) {
        this.list = list;
        this.context = context;
    }


    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list, viewGroup, false);
        return new MyView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyView holder, final int position) {

        // Each row needs at least five entries; these reads sit outside the try, so a shorter row
        // throws while binding.
        holder.tvBuddyname.setText(list.get(position).get(1));
        // For example, entries "48.1" and "11.5" are shown as "48.1° | 11.5°".
        holder.tvPosition.setText(list.get(position).get(2) + "\u00B0" + " | " + list.get(position).get(3) + "\u00B0");
        String imgBuddy = list.get(position).get(4);
        try {
            // A value outside "0" to "16" matches none of the branches and leaves whatever image
            // the recycled holder last showed; a null value throws inside the try, and the catch
            // only prints the stack trace.
            if (imgBuddy.equals("0")) {
                holder.imgBuddy.setImageResource(R.drawable.location_0);
            }
            if (imgBuddy.equals("1")) {
                holder.imgBuddy.setImageResource(R.drawable.location_1);
            }
            if (imgBuddy.equals("2")) {
                holder.imgBuddy.setImageResource(R.drawable.location_2);
            }
            if (imgBuddy.equals("3")) {
                holder.imgBuddy.setImageResource(R.drawable.location_3);
            }
            if (imgBuddy.equals("4")) {
                holder.imgBuddy.setImageResource(R.drawable.location_4);
            }
            if (imgBuddy.equals("5")) {
                holder.imgBuddy.setImageResource(R.drawable.location_5);
            }
            if (imgBuddy.equals("6")) {
                holder.imgBuddy.setImageResource(R.drawable.location_6);
            }
            if (imgBuddy.equals("7")) {
                holder.imgBuddy.setImageResource(R.drawable.location_7);
            }
            if (imgBuddy.equals("8")) {
                holder.imgBuddy.setImageResource(R.drawable.location_8);
            }
            if (imgBuddy.equals("9")) {
                holder.imgBuddy.setImageResource(R.drawable.location_9);
            }
            if (imgBuddy.equals("10")) {
                holder.imgBuddy.setImageResource(R.drawable.location_10);
            }
            if (imgBuddy.equals("11")) {
                holder.imgBuddy.setImageResource(R.drawable.location_11);
            }
            if (imgBuddy.equals("12")) {
                holder.imgBuddy.setImageResource(R.drawable.location_12);
            }
            if (imgBuddy.equals("13")) {
                holder.imgBuddy.setImageResource(R.drawable.location_13);
            }
            if (imgBuddy.equals("14")) {
                holder.imgBuddy.setImageResource(R.drawable.location_14);
            }
            if (imgBuddy.equals("15")) {
                holder.imgBuddy.setImageResource(R.drawable.location_15);
            }
            if (imgBuddy.equals("16")) {
                holder.imgBuddy.setImageResource(R.drawable.location_16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The position must be valid; together with restoreItem it can undo a removal by reinserting
     * the same row at the same index.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(List<String> item, int position) {
        list.add(position, item);
        notifyItemInserted(position);
    }

    public void addItem(ArrayList<String> item) {
        list.add(item);
        // Appends at the end and reports the new last index, for example index 3 once the list
        // holds four rows.
        notifyItemInserted(list.size() - 1);
    }


    public List<String> getItem(int position) {
        return list.get(position);
    }



    /**
     * Returns the live list rather than a copy; changes made to it directly send no change
     * notifications.
     */
    public List<List<String>> getData() {
        return list;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only the last item of the list is animated, and only once the list has grown
        if (getItemCount() > 0 && position == (getItemCount() - 1)) {
            // With 5 items, binding position 4 animates and sets lastPosition to 4; binding it
            // again at 5 items does not.
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
            }
            // Records the current last index even when no animation ran, so rebinding the same
            // last row does not animate it again.
            lastPosition = getItemCount() - 1;
        }
    }


    /**
     * Looks up the three views of one row once, when the row is inflated, so binding only sets
     * their contents.
     */
    public static class MyView extends RecyclerView.ViewHolder {

        public ImageView imgBuddy;
        public TextView tvBuddyname, tvPosition;


        public MyView(View view) {
            super(view);
            tvBuddyname = view.findViewById(R.id.Name);
            tvPosition = view.findViewById(R.id.Position);
            imgBuddy = view.findViewById(R.id.imgBuddy);

        }

    }

}
