package com.talnero.paysdk.core.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talnero.paysdk.R;

/**
 * A message with up to two buttons. Arguments: title, msg, gravity (of the message; 0 = start),
 * btn1 (positive) and btn2 (negative); a button without text is hidden.
 */
public class MessageDialog extends DialogFragment {
    private DialogActions.DialogCallback callback;

    public void setCallback(DialogActions.DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sp_dialog_message, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        bind(view, R.id.sp_dialog_title, args.getString("title"));
        TextView msg = bind(view, R.id.sp_dialog_msg, args.getString("msg"));
        msg.setGravity(args.getInt("gravity") == 0 ? Gravity.START : args.getInt("gravity"));
        bind(view, R.id.sp_dialog_btn1, args.getString("btn1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onPositive();
                }
            }
        });
        bind(view, R.id.sp_dialog_btn2, args.getString("btn2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onNegative();
                }
            }
        });
        return view;
    }

    private static TextView bind(View root, int id, String text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }
}
