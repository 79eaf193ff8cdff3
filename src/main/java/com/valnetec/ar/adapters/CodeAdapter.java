/*
 * Shows an array of code strings as list rows, each with the code text and a copy button. The
 * constructor keeps a list view of the array, and getCount reports zero rows when no array was
 * given. getView inflates a fresh row on every call, binds the item at the position and wires the
 * button to copyCodeToClipboard, which puts the text on the system clipboard and confirms with a
 * long toast.
 */
package com.valnetec.ar.adapters;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.valnetec.ar.R;
import com.valnetec.ar.views.MyButton;
import com.valnetec.ar.views.MyTextView;

import java.util.Arrays;
import java.util.List;

/**
 * <b>Code Adapter</b>
 */
public class CodeAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;
    private List<String> mCodeList;

    public CodeAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (objects != null) {
            // Kept only to tell a null array apart from a given one; getCount checks it.
            mCodeList = Arrays.asList(objects);
        }
    }

    @Override
    public int getCount() {
        return mCodeList == null ? 0 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call builds a new row from the layout.
        View mView = mInflater.inflate(R.layout.adapter_notifications, null);
        // Final so that the click listener below captures this row's own code.
        final String mCode = getItem(position);

        final MyTextView mCodeTextView = (MyTextView) mView.findViewById(R.id.code);
        final MyButton mCopyButton = (MyButton) mView.findViewById(R.id.copy);

        mCodeTextView.setText(mCode);

        mCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyCodeToClipboard(mCode);
            }
        });

        return mView;
    }

    @SuppressWarnings("deprecation")
    private void copyCodeToClipboard(String mCode) {
        // Uses the older text-only clipboard API, hence the deprecation suppression.
        final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(mCode);
        Toast.makeText(getContext(), getContext().getString(R.string.code_copied_to_clipboard), Toast.LENGTH_LONG).show();
    }
}
