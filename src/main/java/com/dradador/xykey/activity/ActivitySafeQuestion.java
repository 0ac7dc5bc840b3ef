package com.dradador.xykey.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dradador.xykey.adapter.MessageDialog;
import com.dradador.xykey.adapter.QuestionAdapter;
import com.dradador.xykey.model.SafeEntry;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.AppNaxy;
import com.sadsgasdhyheart.R;

/**
 * Lists the safe questions. A new question and its answer are typed above the list; a tap shows
 * the answer, and the delete button removes the entry after asking.
 */
public class ActivitySafeQuestion extends BaseActivity {
    private AppNaxy app;
    private QuestionAdapter adapter;
    private EditText questionInput, answerInput;
    private final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_question);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_safe_question));
        }

        app = (AppNaxy) getApplication();
        questionInput = (EditText) findViewById(R.id.edt_question);
        answerInput = (EditText) findViewById(R.id.edt_answer);
        RelativeLayout addButton = (RelativeLayout) findViewById(R.id.rlyt_btnAdd);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter(this, app.getStore(), new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialogBuilder(R.string.key_answer)
                        .setMessage(adapter.getItem(position).getResult())
                        .setPositiveTextRes(R.string.button_ok)
                        .setPositiveColorRes(R.color.PURE_BLUE_500)
                        .setPositiveListener(dismissListener)
                        .build()
                        .show();
            }
        }, new QuestionAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final int position) {
                dialogBuilder(R.string.dialog_title_safe_delete)
                        .setMessageRes(R.string.dialog_content_safe_delete)
                        .setPositiveTextRes(R.string.button_delete)
                        .setPositiveColorRes(R.color.PURE_RED_500)
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.getStore().deleteSafe(adapter.getItem(position));
                                adapter.reload();
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.reload();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = questionInput.getText().toString().trim();
                String answer = answerInput.getText().toString().trim();
                // Both fields must be filled; each empty one shows its own error.
                boolean valid = true;
                if (question.length() == 0) {
                    questionInput.setError(getString(R.string.err_question_none));
                    valid = false;
                }
                if (answer.length() == 0) {
                    answerInput.setError(getString(R.string.err_answer_none));
                    valid = false;
                }
                if (valid) {
                    SafeEntry safe = new SafeEntry();
                    safe.setQuestion(question);
                    safe.setResult(answer);
                    safe.setLevel(1);
                    app.getStore().insertSafe(safe);
                    questionInput.setText("");
                    answerInput.setText("");
                    adapter.reload();
                }
            }
        });
    }

    /**
     * Both dialogs here share the card theme, the drop animation and a cancel button that closes.
     */
    private MessageDialog.Builder dialogBuilder(int titleRes) {
        return MessageDialog.builder(this)
                .setTheme(R.style.DialogCard)
                .setTitle(titleRes)
                .setWindowAnimation(R.style.WindowAnimationDropThrough)
                .setNegativeTextRes(R.string.button_cancel)
                .setNegativeListener(dismissListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransition.animate(this, 3);
    }
}
