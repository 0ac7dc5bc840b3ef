/*
 * Feeds a RecyclerView of stored key entries, one card per entry, grouped under sticky headers
 * with one header per category. updateKeys must run first: it reloads the category list from the
 * data store and keeps the master password. It then decrypts the names of entries with level above
 * 0 in place and orders the entries by the first upper-cased letter of their pinyin. When all
 * categories are shown it also groups them by category, then refreshes the list. getHeaderId gives
 * each row its category, which the sticky-header code uses to pick and bind a header showing the
 * decrypted category name and color; binding a card re-encrypts level 0 entries and saves them.
 */
package com.dradador.xykey.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradador.xykey.database.AppDataStore;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CategoryComparator;
import com.dradador.xykey.tool.CryptoUtil;
import com.dradador.xykey.tool.MapSortComparator;
import com.dradador.xykey.tool.PinyinHelper;
import com.dradador.xykey.tool.PrefsHelper;
import com.sadsgasdhyheart.R;
import com.sticky.headers.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Entries in display order; null until updateKeys first runs, so getItemCount and the binds
     * throw NullPointerException if the list queries the adapter before that.
     */
    private List<KeyEntry> keys;
    /**
     * All categories from the data store; onBindHeaderViewHolder indexes this list by category id.
     */
    private List<Category> headers;
    private Context context;
    private AppDataStore dataSource;
    /**
     * Empty until updateKeys sets it; while it is empty, every decrypt step guarded by a length
     * check is skipped.
     */
    private String masterPassword = "";
    private OnKeyClickListener keyListener;
    private OnKeyCopyListener copyListener;
    private PrefsHelper preferences;
    private PinyinHelper pinyinHelper;
    private MapSortComparator sortKeyComparator;
    private CategoryComparator categoryComparator;

    public KeyAdapter(Context context, AppDataStore dataSource,
                      OnKeyClickListener keyListener, OnKeyCopyListener copyListener) {
        this.context = context;
        this.dataSource = dataSource;
        this.keyListener = keyListener;
        this.copyListener = copyListener;
        this.preferences = new PrefsHelper(context, "setinfo");
        this.pinyinHelper = PinyinHelper.getInstance();
        sortKeyComparator = new MapSortComparator();
        categoryComparator = new CategoryComparator();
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
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticky_header, parent, false);
        return new StickyHeaderViewHolder(view);
    }

    /**
     * Looks the entry up again in the data store by key id and returns the stored name, without
     * decrypting it.
     */
    public String getHeaderText(int position) {
        KeyEntry keyEntry = this.keys.get(position);
        return this.dataSource.loadKey(keyEntry.getKeyId()).getName();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        StickyHeaderViewHolder holder = (StickyHeaderViewHolder) viewholder;
        // headerId is the row's category and is used directly as an index into headers, so
        // category ids must match their position in the list from listCategories; an entry in
        // category 2 takes its title and color from headers.get(2).
        long headerId = getHeaderId(position);
        // A category with an empty name shows its number instead, e.g. "2".
        if (this.headers.get((int) headerId).getName().equals("")) {
            holder.titleView.setText(headerId + "");
        } else {
            String categoryName = this.headers.get((int) headerId).getName();
            // Decryption only happens with a master password set; if it throws, the header falls
            // back to the category number as well.
            if (this.masterPassword.length() > 0) {
                try {
                    categoryName = CryptoUtil.decrypt(this.masterPassword, categoryName);
                } catch (Exception e) {
                    e.printStackTrace();
                    categoryName = headerId + "";
                }
            }
            holder.titleView.setText(categoryName);
        }
        // The color name stored on the category maps to a color resource through getColorResource,
        // with green for unknown names.
        holder.background.setBackgroundColor(this.context.getResources().getColor(
                this.getColorResource(this.headers.get((int) headerId).getColor())));
    }

    /**
     * A categoryId of -1 keeps every entry; any other value keeps only entries whose category
     * equals it. Names of entries with level above 0 are decrypted in place on the passed KeyEntry
     * objects, so the caller's list sees the change; when decryption throws, the name stays as
     * stored.
     */
    public void updateKeys(List<KeyEntry> keys, String pwd, int categoryId) {
        this.keys = new ArrayList<>();
        List<Map<String, Object>> tmp = new ArrayList<>();
        this.headers = new ArrayList<>();
        this.headers = this.dataSource.listCategories();
        // Stored before the loops because they, and the later binds, test its length.
        this.masterPassword = pwd;
        if (categoryId != -1) {
            Map<String, Object> data;
            for (KeyEntry key : keys) {
                if (key.getCategory() == categoryId) {
                    if (this.masterPassword.length() > 0) {
                        if (key.getLevel() > 0) {
                            try {
                                String name = key.getName();
                                key.setName(CryptoUtil.decrypt(this.masterPassword, name));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    data = new HashMap<>();
                    data.put("data", key);
                    // The sort key is the first character of the name's pinyin, upper-cased: a
                    // getPinyin result of "wangyi" gives "W". An empty getPinyin result would make
                    // substring(0, 1) throw StringIndexOutOfBoundsException.
                    data.put("sort", this.pinyinHelper.getPinyin(key.getName()).substring(0, 1).toUpperCase());
                    tmp.add(data);
                }
            }
            // tmp pairs each entry with its sort key so sortKeyComparator can order them; the
            // entries are then copied out into keys in that order.
            Collections.sort(tmp, this.sortKeyComparator);
            for (Map<String, Object> map : tmp) {
                this.keys.add((KeyEntry) map.get("data"));
            }
        } else {
            Map<String, Object> data;
            // Same decryption and sort-key steps as above, with no category filter.
            for (KeyEntry key : keys) {
                if (this.masterPassword.length() > 0) {
                    if (key.getLevel() > 0) {
                        try {
                            String name = key.getName();
                            key.setName(CryptoUtil.decrypt(this.masterPassword, name));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                data = new HashMap<>();
                data.put("data", key);
                data.put("sort", this.pinyinHelper.getPinyin(key.getName()).substring(0, 1).toUpperCase());
                tmp.add(data);
            }
            Collections.sort(tmp, this.sortKeyComparator);
            for (Map<String, Object> map : tmp) {
                this.keys.add((KeyEntry) map.get("data"));
            }
            // Collections.sort is stable, so entries that tie under categoryComparator keep the
            // letter order from the first sort. Since getHeaderId returns the category, entries of
            // one category need to end up adjacent to share one header.
            Collections.sort(this.keys, this.categoryComparator);
        }
        // Refreshes every row and header at once, since both order and content may have changed.
        this.notifyDataSetChanged();
    }

    /**
     * Decrypts with the current master password; if decryption throws, the stored value is
     * returned unchanged. getPassword, getPassword2 and getUrl follow the same pattern on their
     * own fields.
     */
    public String getAccount(int position) {
        KeyEntry keyEntry = this.keys.get(position);
        String account = keyEntry.getAccount();
        try {
            account = CryptoUtil.decrypt(this.masterPassword, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    public String getPassword(int position) {
        KeyEntry keyEntry = this.keys.get(position);
        String password = keyEntry.getPassword();
        try {
            password = CryptoUtil.decrypt(this.masterPassword, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }

    public String getPassword2(int position) {
        KeyEntry keyEntry = this.keys.get(position);
        String password2 = keyEntry.getPassword2();
        try {
            password2 = CryptoUtil.decrypt(this.masterPassword, password2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password2;
    }

    public String getUrl(int position) {
        KeyEntry keyEntry = this.keys.get(position);
        String url = keyEntry.getUrl();
        try {
            url = CryptoUtil.decrypt(this.masterPassword, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public int getKeyId(int position) {
        KeyEntry keyEntry = this.keys.get(position);
        return keyEntry.getKeyId();
    }

    @Override
    public long getHeaderId(int position) {
        // The category doubles as the header id, so consecutive rows with the same category share
        // one header.
        KeyEntry keyEntry = this.keys.get(position);
        return keyEntry.getCategory();
    }

    @Override
    public int getItemCount() {
        return this.keys.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        KeyCardViewHolder viewHolder = (KeyCardViewHolder) holder;
        KeyEntry key = this.keys.get(i);
        String name = key.getName();
        String account = key.getAccount();
        String password = key.getPassword();
        int level = key.getLevel();
        // Without a master password no migration happens and the stored name is shown as it is.
        if (this.masterPassword.length() > 0) {
            // Level 0 entries are re-encrypted in the current format and saved as level 1.
            if (level == 0) {
                try {
                    String password2 = key.getPassword2();
                    String url = key.getUrl();
                    String note = key.getNote();

                    // Old values are decoded with decryptHex, then all six fields are encrypted
                    // again with encrypt before the entry is marked level 1 and written back, so
                    // the same entry is not migrated again on a later bind.
                    name = CryptoUtil.decryptHex(this.masterPassword, name);
                    account = CryptoUtil.decryptHex(this.masterPassword, account);
                    password = CryptoUtil.decryptHex(this.masterPassword, password);
                    password2 = CryptoUtil.decryptHex(this.masterPassword, password2);
                    url = CryptoUtil.decryptHex(this.masterPassword, url);
                    note = CryptoUtil.decryptHex(this.masterPassword, note);

                    key.setName(CryptoUtil.encrypt(this.masterPassword, name));
                    key.setAccount(CryptoUtil.encrypt(this.masterPassword, account));
                    key.setPassword(CryptoUtil.encrypt(this.masterPassword, password));
                    key.setPassword2(CryptoUtil.encrypt(this.masterPassword, password2));
                    key.setUrl(CryptoUtil.encrypt(this.masterPassword, url));
                    key.setNote(CryptoUtil.encrypt(this.masterPassword, note));
                    key.setLevel(1);
                    ((AppNaxy) this.context.getApplicationContext()).getStore().updateKey(key);
                    // In memory the name stays decrypted, as updateKeys leaves level > 0 names,
                    // so a later bind shows it too.
                    key.setName(name);
                } catch (Exception e) {
                    // If any step throws, name keeps the last value assigned to it: the decrypted
                    // name if that step succeeded, otherwise the stored one.
                    e.printStackTrace();
                }
            }
        }
        viewHolder.nameView.setText(name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout and receives both listeners.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_card, parent, false);
        return new KeyCardViewHolder(view, this.keyListener, this.copyListener);
    }


    /**
     * Receives the adapter position of a tapped card, which indexes the same list the get*
     * accessors read.
     */
    public interface OnKeyClickListener {
        void onKeyClick(int position);
    }

    /**
     * Receives the adapter position whose copy button was pressed.
     */
    public interface OnKeyCopyListener {
        void onCopyClick(int position);
    }

    /**
     * View Holder for Sticky Header
     */
    public static class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RelativeLayout background;

        public StickyHeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.listSticky_header);
            this.background = (RelativeLayout) itemView.findViewById(R.id.stickyHeader_bg);
        }
    }

    /**
     * View Holder for Key
     */
    public static class KeyCardViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, colorTag;
        private RelativeLayout copyButton, rippleContent;
        private OnKeyClickListener clickListener;
        private OnKeyCopyListener copyListener;

        public KeyCardViewHolder(View itemView, OnKeyClickListener clickListener, OnKeyCopyListener copyListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.copyListener = copyListener;
            this.nameView = (TextView) itemView.findViewById(R.id.tv_keyName);
            this.colorTag = (TextView) itemView.findViewById(R.id.tv_colorTag);
            this.copyButton = (RelativeLayout) itemView.findViewById(R.id.rlyt_btnCopy);
            this.rippleContent = (RelativeLayout) itemView.findViewById(R.id.item_rippleContent);

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the item has no
                    // current position, e.g. during a pending data set change; passing -1 to a
                    // get* accessor would throw.
                    if (KeyCardViewHolder.this.copyListener != null) {
                        KeyCardViewHolder.this.copyListener.onCopyClick(getAdapterPosition());
                    }
                }
            });
            rippleContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card body reports taps the same way, and a null listener makes the tap
                    // do nothing.
                    if (KeyCardViewHolder.this.clickListener != null) {
                        KeyCardViewHolder.this.clickListener.onKeyClick(getAdapterPosition());
                    }
                }
            });
        }

    }
}
