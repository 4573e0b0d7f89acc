/*
 * A letter-and-digit password keyboard types into an EditText. The constructor inflates its layout
 * and routes key taps to onKeyCode; the close button hides it. It also loads a letter and a number
 * layout, keeping their 26 and 10 keys for shuffling. Each show may reshuffle those keys and
 * always returns to the letter layout. onKeyCode edits the field at the cursor, toggles shift and
 * layout, and on the cancel key reports the whole text to the listener and hides.
 */
package com.valdavel.doctorQH.lib.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valdavel.doctorQH.R;

import java.util.List;

public class RandomPasswordKeyboard extends CdxtKeyboard {
    /**
     * Replaced from textView on every key, so the constructor's field only lasts until the first
     * tap.
     */
    protected EditText inputText;

    protected Keyboard letterKeyboard;
    protected List<Keyboard.Key> letterKeys;
    protected Keyboard numberKeyboard;
    protected List<Keyboard.Key> numberKeys;

    /**
     * isNum is reset on each show, but isUpper is not, so shift state carries over between shows.
     */
    protected boolean isNum = false;
    protected boolean isUpper = false;

    protected RandomPasswordKeyboard(Activity activity, EditText inputText, OnTextInputListener onTextInputListener) {
        RandomPasswordKeyboard.activity = activity;
        RandomPasswordKeyboard.onTextInputListener = onTextInputListener;

        rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated without a parent; the base show attaches it to rootView.
        content = LayoutInflater.from(activity).inflate(R.layout.keyboard_random_password, null);

        this.inputText = inputText;

        keyboardView = content.findViewById(R.id.keyboard_view);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);

        content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        letterKeyboard = new Keyboard(activity, R.xml.letter);
        // Throws here if the letter layout lacks exactly 26 letter keys.
        letterKeys = getLetterKeys(letterKeyboard);

        numberKeyboard = new Keyboard(activity, R.xml.number);
        numberKeys = getNumberKeys(numberKeyboard);
    }

    @Override
    protected void beforeShow() {
        // Keys are shuffled only when the activity's package name equals this literal; otherwise
        // they keep layout order.
        if (activity.getPackageName().equals("com.valdavel.doctorQH")) {
            randomKeys(letterKeys);
            randomKeys(numberKeys);
        }
        isNum = false;
        keyboardView.setKeyboard(letterKeyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
    }

    @Override
    protected void onKeyCode(int primaryCode, int[] keyCodes) {
        // Keys type into the field the keyboard was last shown for.
        inputText = (EditText) textView;
        Editable editable = inputText.getText();
        // The cursor position; both delete and insert act there.
        int index = inputText.getSelectionStart();
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Removes the character before the cursor, e.g. text "abc" with index 2 deletes
                // range 1–2, the 'b'; at the start nothing happens.
                if (inputText.getText().toString().length() > 0 && index > 0) {
                    editable.delete(index - 1, index);
                }
                break;
            // The cancel key acts as confirm; the keyboard hides even if the listener throws,
            // because the exception is caught and passed to error.
            case Keyboard.KEYCODE_CANCEL:
                if (onTextInputListener != null) {
                    try {
                        onTextInputListener.onTextInput(textView, inputText.getText().toString());
                    } catch (Exception e) {
                        onTextInputListener.error(e);
                    }
                }
                hideKeyboard();
                break;
            // Consumed without inserting anything.
            case CDXT_SPACE_KEY:
                break;
            case Keyboard.KEYCODE_SHIFT:
                isUpper = !isUpper;
                // setShifted changes the letter layout's shift state and invalidateAllKeys redraws
                // it.
                letterKeyboard.setShifted(isUpper);
                keyboardView.invalidateAllKeys();
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                if (isNum) {
                    isNum = false;
                    keyboardView.setKeyboard(letterKeyboard);
                } else {
                    isNum = true;
                    keyboardView.setKeyboard(numberKeyboard);
                }
                break;
            default:
                // The code becomes one character; letters take the shift case and others go in
                // unchanged, e.g. 97 with isUpper set inserts "A".
                String code = Character.toString((char) primaryCode);
                if (isWord(code)) {
                    if (isUpper) {
                        code = code.toUpperCase();
                    } else {
                        code = code.toLowerCase();
                    }
                }

                editable.insert(index, code);
        }
    }

    @Override
    protected int getType() {
        // Matches case 3 in getCdxtKeyboard, so a cached instance is reused when type 3 is
        // requested again.
        return 3;
    }
}
