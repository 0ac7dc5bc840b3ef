/*
 * Backs a RecyclerView list of key cards, each showing an entry's name and a color strip for its
 * category. setKeys picks entries from a caller's list by index, sorts them with
 * CategoryComparator and stores the master password, then refreshes the list. Binding decrypts the
 * name for display. For entries still at level 0, binding also re-encrypts four fields in the
 * newer format and saves the entry through the application's store. The get methods decrypt single
 * fields on demand for callers, using the same sorted positions. setKeys must run before the list
 * asks for items, because the entry list is set only there.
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
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CategoryComparator;
import com.dradador.xykey.tool.CryptoUtil;
import com.dradador.xykey.tool.PrefsHelper;
import com.sadsgasdhyheart.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnCardClickListener itemListener;
    private OnCopyListener copyListener;
    private Context context;

    private AppDataStore store;
    private PrefsHelper settings;

    /**
     * Holds the picked entries in sorted order; it is assigned only in setKeys, so getItemCount
     * needs setKeys to have run.
     */
    private List<KeyEntry> keys;
    /**
     * While this is empty, onBindViewHolder decrypts nothing.
     */
    private String masterPassword = "";

    public KeyCardAdapter(Context context, AppDataStore store,
                          OnCardClickListener itemListener, OnCopyListener copyListener) {
        this.context = context;
        this.itemListener = itemListener;
        this.copyListener = copyListener;
        this.store = store;
        settings = new PrefsHelper(context, "setinfo");
    }

    public interface OnCardClickListener{
        void onCardClick(int position);
    }

    public interface OnCopyListener{
        void onCopy(int position);
    }

    /**
     * Returns the id stored in the entry at the sorted position, not the index that was passed to
     * setKeys.
     */
    public int getKeyId(int position){
        return keys.get(position).getKeyId();
    }

    /**
     * keyIds are indexes into the given list, not KeyEntry ids, and each must be in range. After
     * sorting, positions follow CategoryComparator order rather than keyIds order. masterPassword
     * is the text used to decrypt every field.
     */
    public void setKeys(List<KeyEntry> keys, String masterPassword, List<Integer> keyIds){
        // A new list is built, so the sort below reorders only this adapter's copy and not the
        // caller's list. Example: keyIds [4, 1] picks keys[4] and keys[1], then sorts those two.
        this.keys = new ArrayList<>();
        for (int keyId:keyIds){
            KeyEntry keyEntry = keys.get(keyId);
            this.keys.add(keyEntry);
        }

        CategoryComparator cmp = new CategoryComparator();
        Collections.sort(this.keys, cmp);

        this.masterPassword = masterPassword;

        // A full refresh is used because sorting can move every position.
        notifyDataSetChanged();
    }

    /**
     * Decrypts with the current master password. On any failure the stored text is returned as-is,
     * and only a stack trace is printed.
     */
    public String getAccount(int position){
        String t = keys.get(position).getAccount();
        try{
            t = CryptoUtil.decrypt(masterPassword, t);
        }catch (Exception e){
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Follows the same decrypt-or-return-stored-text route as getAccount, applied to the password;
     * getPassword2 and getUrl below do the same for their fields.
     */
    public String getPassword(int position){
        String t = keys.get(position).getPassword();
        try{
            t = CryptoUtil.decrypt(masterPassword, t);
        }catch (Exception e){
            e.printStackTrace();
        }
        return t;
    }


    public String getPassword2(int position){
        String t = keys.get(position).getPassword2();
        try{
            t = CryptoUtil.decrypt(masterPassword, t);
        }catch (Exception e){
            e.printStackTrace();
        }
        return t;
    }

    public String getUrl(int position){
        String t = keys.get(position).getUrl();
        try{
            t = CryptoUtil.decrypt(masterPassword, t);
        }catch (Exception e){
            e.printStackTrace();
        }
        return t;
    }


    /**
     * The store maps the category index to a color name; the twelve names match those in
     * ColorTagDialog, and any other name gets the green resource.
     */
    public int getColorResource(int categoryIndex){
        String color = store.getCategoryColor(categoryIndex);
        int colorResource;
        switch (color){
            case "red": colorResource = R.color.PURE_RED_500; break;
            case "blue": colorResource = R.color.PURE_BLUE_500; break;
            case "cyan": colorResource = R.color.PURE_CYAN_500; break;
            case "yellow": colorResource = R.color.PURE_YELLOW_500; break;
            case "purple": colorResource = R.color.PURE_PURPLE_500; break;
            case "pink": colorResource = R.color.PURE_PINK_500; break;
            case "brown": colorResource = R.color.PURE_BROWN_500; break;
            case "blue_gray": colorResource = R.color.PURE_BLUE_GRAY_500; break;
            case "green": colorResource = R.color.PURE_GREEN_500; break;
            case "teal": colorResource = R.color.PURE_TEAL_500; break;
            case "indigo": colorResource = R.color.PURE_INDIGO_500; break;
            case "black": colorResource = R.color.PURE_BLACK_500; break;
            default: colorResource = R.color.PURE_GREEN_500;
        }
        return colorResource;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyCardViewHolder vh = (KeyCardViewHolder) holder;
        KeyEntry keyEntry = keys.get(position);

        String name = keyEntry.getName();
        String account = keyEntry.getAccount();
        String password = keyEntry.getPassword();
        int level = keyEntry.getLevel();

        // With an empty master password nothing is decrypted, and the stored name text is shown.
        if (masterPassword.length() > 0){
            // Level 0 fields are decrypted with decryptHex; the steps below move them to the
            // format that encrypt and decrypt use.
            if (level == 0){
                try{
                    String note = keyEntry.getNote();
                    name = CryptoUtil.decryptHex(masterPassword, name);
                    account = CryptoUtil.decryptHex(masterPassword, account);
                    password = CryptoUtil.decryptHex(masterPassword, password);
                    note = CryptoUtil.decryptHex(masterPassword, note);

                    // update to level new
                    keyEntry.setName(CryptoUtil.encrypt(masterPassword, name));
                    keyEntry.setAccount(CryptoUtil.encrypt(masterPassword, account));
                    keyEntry.setPassword(CryptoUtil.encrypt(masterPassword, password));
                    keyEntry.setNote(CryptoUtil.encrypt(masterPassword, note));
                    // The level is raised and the entry saved only after all four fields have
                    // decrypted and re-encrypted without an exception, so later binds take the
                    // level 1 path.
                    keyEntry.setLevel(1);
                    ((AppNaxy) context.getApplicationContext()).getStore().updateKey(keyEntry);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if (level == 1){
                try{
                    // For level 1 only the name is decrypted here, and the other fields stay
                    // encrypted until a get method is called; entries at any other level show the
                    // stored name as is.
                    name = CryptoUtil.decrypt(masterPassword, name);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        vh.keyNameView.setText(name);

        int colorResource = getColorResource(keyEntry.getCategory());
        // colorResource is a resource id, and it is turned into a color value here.
        vh.colorTagView.setBackgroundColor(context.getResources().getColor(colorResource));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_card, parent, false);
        // Every holder gets the same two listeners, which the adapter received in its constructor.
        return new KeyCardViewHolder(view, itemListener, copyListener);
    }

    public static class KeyCardViewHolder extends RecyclerView.ViewHolder {

        private OnCardClickListener itemListener;
        private OnCopyListener copyListener;

        private TextView keyNameView;
        private TextView colorTagView;
        private RelativeLayout copyButton;
        private RelativeLayout rippleLayout;

        public KeyCardViewHolder(View view, OnCardClickListener itemListener, OnCopyListener copyListener) {
            super(view);
            this.itemListener = itemListener;
            this.copyListener = copyListener;

            keyNameView = (TextView) view.findViewById(R.id.tv_keyName);
            colorTagView = (TextView) view.findViewById(R.id.tv_colorTag);
            copyButton = (RelativeLayout) view.findViewById(R.id.rlyt_btnCopy);
            rippleLayout = (RelativeLayout) view.findViewById(R.id.item_rippleContent);

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder has no
            // bound position, and that value is passed on to the listener unchanged.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (copyListener != null){
                        copyListener.onCopy(getAdapterPosition());
                    }
                }
            });

            // A tap is ignored when the matching listener is null.
            rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null){
                        itemListener.onCardClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
