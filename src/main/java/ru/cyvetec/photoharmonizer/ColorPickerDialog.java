/*
 * Shows a modal color picker that keeps a ColorPicker view and three red, green and blue text
 * fields in step. Dragging in the picker writes the picked color into the fields through the inner
 * Callback. Typed values are limited to 0–255 by InputFilterMinMax and applied on the keyboard's
 * Done action. Pressing OK reads the three fields back into a color, hands it to
 * OnColorSelectedListener and closes the dialog; the close button only dismisses it.
 * setColorScheme passes a scheme and a bitmap straight to the picker view.
 */
package ru.cyvetec.photoharmonizer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog {
    /**
     * Receives the chosen color only from the OK button handler; closing the dialog reports
     * nothing.
     */
    private final OnColorSelectedListener onColorSelectedListener;
    private ColorPicker colorPickerView;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Adapter that the ColorPicker view calls. clearFocus removes focus from all three fields and
     * hides the soft keyboard. onPickValue writes the red, green and blue parts of the picked
     * color as decimal text, so 0xFF3080C0 becomes 48, 128 and 192.
     */
    public class Callback implements ColorPicker.PickCallback {

        EditText editTextRR = null;
        EditText editTextGG = null;
        EditText editTextBB = null;

        public Callback(EditText editTextRR, EditText editTextGG, EditText editTextBB) {
            this.editTextRR = editTextRR;
            this.editTextGG = editTextGG;
            this.editTextBB = editTextBB;
        }

        @Override
        public void clearFocus() {
            editTextRR.clearFocus();
            editTextGG.clearFocus();
            editTextBB.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(colorPickerView.getWindowToken(), 0);
        }

        @Override
        public void onPickValue(int value) {
            editTextRR.setText(String.valueOf(Color.red(value)));
            editTextGG.setText(String.valueOf(Color.green(value)));
            editTextBB.setText(String.valueOf(Color.blue(value)));
        }
    }

    // 0xAARRGGBB
    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener onColorSelectedListener_) {
        // Only the RGB channels of initialColor reach the fields, so its alpha is not kept.
        super(context);

        onColorSelectedListener = onColorSelectedListener_;
        // Inflated with a null parent and set as the dialog content. The channel fields are found
        // through this view here and through the dialog's findViewById in getColorRGB.
        View view = getLayoutInflater().inflate(R.layout.act_picker, null);
        setView(view);

        ImageButton btClose = (ImageButton)view.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageButton btOk = (ImageButton)view.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onColorSelectedListener.onColorSelected(getColorRGB());
                dismiss();
            }
        });

        final EditText editTextRR = (EditText) view.findViewById(R.id.etRR);
        final EditText editTextGG = (EditText) view.findViewById(R.id.etGG);
        final EditText editTextBB = (EditText) view.findViewById(R.id.etBB);

        colorPickerView = (ColorPicker) view.findViewById(R.id.colorPicker);
        // Connects picker drags to the three fields, which are what getColorRGB reads when OK is
        // pressed.
        colorPickerView.callback = new Callback(editTextRR, editTextGG, editTextBB);

        editTextRR.setText(String.valueOf(Color.red(initialColor)));
        editTextGG.setText(String.valueOf(Color.green(initialColor)));
        editTextBB.setText(String.valueOf(Color.blue(initialColor)));

        // RR
        editTextRR.setFilters(new InputFilter[]{new InputFilterMinMax("0", "255")});
        // All three channel fields get the same 0–255 filter and Done handler. Only
        // IME_ACTION_DONE is consumed; any other action returns false and goes to the default
        // editor handling.
        editTextRR.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setValueRGB(textView);
                    handled = true;
                }
                return handled;
            }
        });

        // GG
        editTextGG.setFilters(new InputFilter[]{new InputFilterMinMax("0", "255")});
        editTextGG.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setValueRGB(textView);
                    handled = true;
                }
                return handled;
            }
        });

        // BB
        editTextBB.setFilters(new InputFilter[]{new InputFilterMinMax("0", "255")});
        editTextBB.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setValueRGB(textView);
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void setColorScheme(ColorScheme scheme, Bitmap bitmap) {
        colorPickerView.scheme = scheme;
        colorPickerView.scaled = bitmap;
    }
    /**
     * Runs on Done. It hides the keyboard and replaces an empty field with "0", since the filter
     * lets deletions empty a field. Then it asks the picker to redraw and drops focus.
     */
    public void setValueRGB(TextView textView) {
        InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

        if (textView.getText().toString().isEmpty())
            textView.setText("0");

        colorPickerView.invalidate();
        textView.clearFocus();
    }

    /**
     * Builds the color from the three fields and reads an empty field as 0. For example, "255", ""
     * and "16" give Color.rgb(255, 0, 16), which is opaque. If any text fails to parse, the method
     * returns 0, which as an ARGB int is transparent black.
     */
    public int getColorRGB() {
        EditText editTextRR = (EditText) findViewById(R.id.etRR);
        String RR = editTextRR.getText().toString();
        if (RR.isEmpty())
            RR = "0";
        EditText editTextGG = (EditText) findViewById(R.id.etGG);
        String GG = editTextGG.getText().toString();
        if (GG.isEmpty())
            GG = "0";
        EditText editTextBB = (EditText) findViewById(R.id.etBB);
        String BB = editTextBB.getText().toString();
        if (BB.isEmpty())
            BB = "0";

        int color;
        try {
            color = Color.rgb(Integer.parseInt(RR), Integer.parseInt(GG), Integer.parseInt(BB));
        } catch (NumberFormatException e) {
            color = 0;
        }
        return color;
    }

    /**
     * Checks what the field's text would become after an edit: the kept text before dstart, the
     * inserted source slice, and the kept text after dend. Returning null accepts the edit.
     * Returning "" replaces the inserted text with nothing, which blocks an insertion but still
     * lets a deletion through, because a deletion inserts nothing anyway. With "25" in the field,
     * typing "6" gives 256 and is blocked, while typing "0" in front gives 025 = 25 and is
     * accepted. Text that is not a number is treated like an out-of-range value.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * The bounds are parsed with Integer.parseInt, so a non-numeric bound throws
         * NumberFormatException at construction.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        /**
         * Inclusive range check that also accepts the bounds in reverse order, so (255, 0) behaves
         * like (0, 255).
         */
        private boolean isInRange(int min, int max, int input) {
            boolean result = true;
            if (max > min) {
                if (input < min || input > max)
                    result = false;
            } else {
                if (input < max || input > min)
                    result = false;
            }
            return result;
        }
    }
}
