/*
 * Shows a modal dialog with a masked numeric field. OK closes it and compares the entry to pin
 * exactly: a match calls the handler, and anything else shows a toast. Cancel only closes the
 * dialog.
 */
package com.lanrozo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for a PIN; the handler hears only of a correct one.
 */
public class PinDialog {
    private final Context context;
    private final String pin;
    /**
     * This is optional. It is read when OK is pressed, so it can be set after show(), and without
     * it a match does nothing.
     */
    private Handler handler;

    public PinDialog(Context context, String pin) {
        this.context = context;
        this.pin = pin;
    }

    public void setHandlerListener(Handler handler) {
        this.handler = handler;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(ResourceStrings.getPinCodeHint());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("PIN");
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The match is exact text, so "0123" does not match "123". A null pin matches no
                // entry.
                if (pin != null && pin.equals(input.getText().toString())) {
                    if (handler != null) {
                        handler.onPinMatched();
                    }
                } else {
                    Toast.makeText(context, "Incorrect PIN", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public interface Handler {
        void onPinMatched();
    }
}
