/*
 * Feeds a RecyclerView with one row per category, showing the category number on a colored badge
 * next to its name. The constructor starts with an empty list, so nothing shows until
 * updateCategories runs. Each call replaces the list with a fresh one from the store, stores the
 * master password and refreshes every row. Taps on the row body and on the color button go to two
 * separate listeners, each given the row's adapter position, which getCategory turns back into the
 * Category.
 */
package com.dradador.xykey.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradador.xykey.database.AppDataStore;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.tool.CryptoUtil;
import com.dradador.xykey.tool.PrefsHelper;
import com.sadsgasdhyheart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories from the data store. Names are decrypted with masterPassword when it is
 * non-empty.
 */
public class KeyCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Category> categories;
    private Context context;
    private AppDataStore dataSource;
    /**
     * Starts empty so rows bound before updateCategories skip decryption.
     */
    private String masterPassword = "";
    private OnItemClickListener itemClickListener;
    private OnCategoryClickListener categoryClickListener;
    private PrefsHelper preferences;

    public KeyCategoryAdapter(Context context, AppDataStore dataSource,
                              OnItemClickListener itemClickListener, OnCategoryClickListener categoryClickListener) {
        this.context = context;
        this.dataSource = dataSource;
        this.itemClickListener = itemClickListener;
        this.categoryClickListener = categoryClickListener;
        this.preferences = new PrefsHelper(context, "setinfo");
        // An empty list lets getItemCount return 0 before updateCategories runs.
        this.categories = new ArrayList<>();
    }

    public Category getCategory(int position) {
        return this.categories.get(position);
    }

    /**
     * pwd must not be null, since onBindViewHolder calls its length(); an empty string shows names
     * as stored.
     */
    public void updateCategories(String pwd) {
        this.categories = this.dataSource.listCategories();
        this.masterPassword = pwd;
        this.notifyDataSetChanged();
    }

    /**
     * Any other name, including an empty one, falls back to PURE_GREEN_300. A null name throws
     * NullPointerException from the String switch.
     */
    public int getColorResource(String name) {
        int color = R.color.PURE_GREEN_300;
        switch (name) {
            case "blue":
                color = R.color.PURE_BLUE_300;
                break;
            case "purple":
                color = R.color.PURE_PURPLE_300;
                break;
            case "red":
                color = R.color.PURE_RED_300;
                break;
            case "cyan":
                color = R.color.PURE_CYAN_300;
                break;
            case "yellow":
                color = R.color.PURE_YELLOW_300;
                break;
            case "brown":
                color = R.color.PURE_BROWN_300;
                break;
            case "indigo":
                color = R.color.PURE_INDIGO_300;
                break;
            case "blue_gray":
                color = R.color.PURE_BLUE_GRAY_300;
                break;
            case "pink":
                color = R.color.PURE_PINK_300;
                break;
            case "teal":
                color = R.color.PURE_TEAL_300;
                break;
            case "black":
                color = R.color.PURE_BLACK_300;
                break;
        }
        return color;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        Category category = this.categories.get(i);
        String name = category.getName();
        // A category with no name shows the tap hint string in its place and is never passed to
        // decrypt.
        if (name.length() == 0) {
            name = this.context.getString(R.string.tips_click_category);
        } else if (this.masterPassword.length() > 0) {
            try {
                // If decryption throws, the stored value is shown.
                name = CryptoUtil.decrypt(this.masterPassword, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The badge shows the category id, e.g. id 3 shows "3"; its color comes from the
        // category's color name, green when unrecognised.
        viewHolder.numberView.setText(category.getCategoryId() + "");
        viewHolder.numberView.setBackgroundColor(ContextCompat.getColor(this.context, getColorResource(category.getColor())));
        viewHolder.nameView.setText(name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_category, parent, false);
        // All rows share one layout and receive both listeners.
        return new CategoryViewHolder(view, this.itemClickListener, this.categoryClickListener);
    }

    /**
     * Called with the position whose color button was pressed.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    /**
     * Called with the position whose row body was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * View Holder for Category
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView, nameView;
        private AppCompatButton colorButton;
        private RelativeLayout rippleContent;
        private OnItemClickListener itemClickListener;
        private OnCategoryClickListener categoryClickListener;

        public CategoryViewHolder(View itemView, OnItemClickListener itemClickListener,
                                  OnCategoryClickListener categoryClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            this.categoryClickListener = categoryClickListener;
            numberView = (TextView) itemView.findViewById(R.id.tv_categoryNum);
            nameView = (TextView) itemView.findViewById(R.id.tv_categoryName);
            colorButton = (AppCompatButton) itemView.findViewById(R.id.btn_categoryColor);
            rippleContent = (RelativeLayout) itemView.findViewById(R.id.item_rippleContent);

            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CategoryViewHolder.this.categoryClickListener != null) {
                        // getAdapterPosition() is RecyclerView.NO_POSITION (-1) when the row has
                        // no current position, and getCategory(-1) would throw, so listeners need
                        // to check it.
                        CategoryViewHolder.this.categoryClickListener.onCategoryClick(getAdapterPosition());
                    }
                }
            });
            rippleContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CategoryViewHolder.this.itemClickListener != null) {
                        // Same pattern for the row body; a null listener makes the tap do nothing.
                        CategoryViewHolder.this.itemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
