/*
 * Shows one stored key entry as six fixed rows: name, account, password, second password, URL and
 * note, each with a label and the decrypted value. setKey loads the entry from the data store by
 * id, keeps the master password and refreshes the rows. Nothing may be bound or read before setKey
 * runs, since key is null until then. getFieldValue reads the same six fields by the same
 * positions, so a click or long-click listener can take the row position it is given and fetch
 * that row's decrypted text. Empty fields are shown and returned as empty, without decryption.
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
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

public class KeyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private AppDataStore dataSource;
    /**
     * Null until setKey; binding a row or calling getFieldValue before that throws
     * NullPointerException.
     */
    private KeyEntry key;
    private OnFieldClickListener itemClickListener;
    private OnFieldLongClickListener longClickListener;
    /**
     * Null until setKey assigns it; passed straight to CryptoUtil.decrypt.
     */
    private String masterPassword;

    public KeyDetailAdapter(Context context, AppDataStore dataSource,
                            OnFieldClickListener listener, OnFieldLongClickListener longClickListener) {
        this.context = context;
        this.itemClickListener = listener;
        this.longClickListener = longClickListener;
        this.dataSource = dataSource;
    }

    /**
     * Always 6, the same as getItemCount.
     */
    public int getFieldCount() {
        return getItemCount();
    }

    /**
     * Positions map to fields the same way as the rows: 0 name, 1 account, 2 password, 3 second
     * password, 4 URL, 5 note, and any other position returns an empty string. For example,
     * getFieldValue(3) reads getPassword2 and decrypts it; if decryption throws, the stored value
     * is returned.
     */
    public String getFieldValue(int position) {
        String str = "";
        switch (position) {
            case 0:
                str = this.key.getName();
                break;
            case 1:
                str = this.key.getAccount();
                break;
            case 2:
                str = this.key.getPassword();
                break;
            case 3:
                str = this.key.getPassword2();
                break;
            case 4:
                str = this.key.getUrl();
                break;
            case 5:
                str = this.key.getNote();
                break;
        }
        // Empty values skip decryption; a null field value would throw on length().
        if (str.length() > 0) {
            try {
                str = CryptoUtil.decrypt(this.masterPassword, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public void setKey(int keyId, String pwd) {
        // Reloads from the store on each call, so a change saved elsewhere shows after the next
        // setKey.
        this.key = this.dataSource.loadKey(keyId);
        this.masterPassword = pwd;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position from 0 to 5 becomes its own view type, equal to the position; any other
        // position maps to 0.
        int keyNum = 0;
        switch (position) {
            case 0:
                keyNum = 0;
                break;
            case 1:
                keyNum = 1;
                break;
            case 2:
                keyNum = 2;
                break;
            case 3:
                keyNum = 3;
                break;
            case 4:
                keyNum = 4;
                break;
            case 5:
                keyNum = 5;
                break;
        }
        return keyNum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KeyFieldViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_item_key, parent, false);
                viewHolder = new KeyFieldViewHolder(view, this.itemClickListener, this.longClickListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        KeyFieldViewHolder viewHolder = (KeyFieldViewHolder) holder;
        // The view type equals the position, so each case binds the field for that row. Every case
        // decrypts only non-empty values and shows the stored text if decryption throws.
        switch (getItemViewType(i)) {
            case 0:
                String name = this.key.getName();
                if (name.length() > 0) {
                    try {
                        name = CryptoUtil.decrypt(this.masterPassword, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The label is the localized field name followed by a colon; the other cases build
                // theirs the same way.
                viewHolder.titleView.setText(this.context.getText(R.string.key_name) + ":");
                viewHolder.contentView.setText(name);
                break;
            case 1:
                String account = this.key.getAccount();
                if (account.length() > 0) {
                    try {
                        account = CryptoUtil.decrypt(this.masterPassword, account);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.titleView.setText(this.context.getText(R.string.key_account) + ":");
                viewHolder.contentView.setText(account);
                break;
            case 2:
                String password = this.key.getPassword();
                if (password.length() > 0) {
                    try {
                        password = CryptoUtil.decrypt(this.masterPassword, password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.titleView.setText(this.context.getText(R.string.key_password) + ":");
                viewHolder.contentView.setText(password);
                break;
            case 3:
                String password2 = this.key.getPassword2();
                if (password2.length() > 0) {
                    try {
                        password2 = CryptoUtil.decrypt(this.masterPassword, password2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.titleView.setText(this.context.getText(R.string.key_password2) + ":");
                viewHolder.contentView.setText(password2);
                break;
            case 4:
                String url = this.key.getUrl();
                if (url.length() > 0) {
                    try {
                        url = CryptoUtil.decrypt(this.masterPassword, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.titleView.setText(this.context.getText(R.string.key_url) + ":");
                viewHolder.contentView.setText(url);
                break;
            case 5:
                String note = this.key.getNote();
                if (note.length() > 0) {
                    try {
                        note = CryptoUtil.decrypt(this.masterPassword, note);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                viewHolder.titleView.setText(this.context.getText(R.string.key_note) + ":");
                viewHolder.contentView.setText(note);
                break;
        }
    }

    /**
     * Receives the tapped row's position, which getFieldValue accepts.
     */
    public interface OnFieldClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the long-pressed row's position.
     */
    public interface OnFieldLongClickListener {
        void onItemLongClick(int position);
    }

    /**
     * View Holder for Fields
     */
    public static class KeyFieldViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, contentView;
        private RelativeLayout rippleContent;
        private OnFieldClickListener clickListener;
        private OnFieldLongClickListener longClickListener;

        public KeyFieldViewHolder(View itemView, OnFieldClickListener listener,
                                  OnFieldLongClickListener longClickListener) {
            super(itemView);
            this.clickListener = listener;
            this.longClickListener = longClickListener;
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
            this.rippleContent = (RelativeLayout) itemView.findViewById(R.id.item_rippleContent);

            rippleContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true even with no listener set, so the long press is consumed and
                    // the row's click listener does not also fire after it.
                    if (KeyFieldViewHolder.this.longClickListener != null) {
                        KeyFieldViewHolder.this.longClickListener.onItemLongClick(getAdapterPosition());
                    }
                    return true;
                }
            });
            rippleContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (KeyFieldViewHolder.this.clickListener != null) {
                        // getAdapterPosition() may be RecyclerView.NO_POSITION (-1); getFieldValue
                        // maps that to an empty string.
                        KeyFieldViewHolder.this.clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
