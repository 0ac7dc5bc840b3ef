/*
 * Lists security questions in a RecyclerView, one row for each SafeEntry the data store returns.
 * The list starts empty and reload replaces it with the store's current entries, then redraws.
 * Each row shows the question text. A row tap or its delete button passes the row position to the
 * caller's listener, and getItem turns that position back into the entry.
 */
package com.dradador.xykey.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradador.xykey.database.AppDataStore;
import com.dradador.xykey.model.SafeEntry;
import com.dradador.xykey.tool.PrefsHelper;
import com.sadsgasdhyheart.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener itemListener;
    private OnDeleteListener deleteListener;
    private Context context;

    private AppDataStore store;
    private PrefsHelper settings;
    /**
     * Starts empty, so getItemCount is 0 until reload runs.
     */
    private List<SafeEntry> items;

    public QuestionAdapter(Context context, AppDataStore store,
                           OnItemClickListener itemListener, OnDeleteListener deleteListener) {
        this.context = context;
        this.itemListener = itemListener;
        this.deleteListener = deleteListener;
        this.store = store;
        settings = new PrefsHelper(context, "setinfo");
        items = new ArrayList<>();
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public interface OnDeleteListener{
        void onDelete(int position);
    }

    /**
     * The position indexes the list from the last reload, matching the positions the listeners
     * receive.
     */
    public SafeEntry getItem(int position){
        return items.get(position);
    }


    /**
     * Replaces the whole list with what the store returns and redraws every row.
     */
    public void reload(){
        items = store.listSafes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionViewHolder vh = (QuestionViewHolder) holder;
        SafeEntry safe = items.get(position);
        // Only the question is shown; other SafeEntry fields are not bound.
        String question = safe.getQuestion();
        vh.questionText.setText(question);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_safe, parent, false);
        // Every holder gets the same two listeners from the constructor.
        return new QuestionViewHolder(view, itemListener, deleteListener);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        private OnItemClickListener itemListener;
        private OnDeleteListener deleteListener;

        private TextView questionText;
        private AppCompatButton deleteButton;
        private RelativeLayout rippleLayout;

        public QuestionViewHolder(View view, OnItemClickListener itemListener, OnDeleteListener deleteListener) {
            super(view);
            this.itemListener = itemListener;
            this.deleteListener = deleteListener;

            questionText = (TextView) view.findViewById(R.id.tv_question);
            deleteButton = (AppCompatButton) view.findViewById(R.id.btn_delete);
            rippleLayout = (RelativeLayout) view.findViewById(R.id.item_rippleContent);

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder has no
            // bound position, and it is forwarded unchanged; a null listener makes the tap a
            // no-op.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null){
                        deleteListener.onDelete(getAdapterPosition());
                    }
                }
            });

            rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null){
                        itemListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
