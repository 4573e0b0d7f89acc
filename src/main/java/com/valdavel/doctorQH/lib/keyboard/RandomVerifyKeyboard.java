/*
 * A six-digit verification keyboard fills six boxes inside its own layout rather than an outside
 * field. The constructor binds the boxes, loads the verify layout and requires its 10 digit keys.
 * Each show shuffles the digits, clears the boxes and resets the count. Digit keys fill boxes left
 * to right and delete clears the last one. The cancel key reports the joined code, or passes an
 * InputException to the listener's error.
 */
package com.valdavel.doctorQH.lib.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valdavel.doctorQH.R;

import java.util.List;

public class RandomVerifyKeyboard extends CdxtKeyboard {
    /**
     * The six boxes in display order, indexed by inputIndex.
     */
    protected EditText[] inputTexts;

    protected Keyboard keyboard;
    protected List<Keyboard.Key> numberKeys;
    /**
     * Count of filled boxes, 0 to 6, and the index of the next box to fill.
     */
    private int inputIndex = 0;

    protected RandomVerifyKeyboard(Activity activity, OnTextInputListener onTextInputListener) {
        inputTexts = new EditText[6];
        RandomVerifyKeyboard.activity = activity;
        RandomVerifyKeyboard.onTextInputListener = onTextInputListener;

        rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        content = LayoutInflater.from(activity).inflate(R.layout.keyboard_random_verify, null);

        inputTexts[0] = content.findViewById(R.id.text_input01);
        inputTexts[1] = content.findViewById(R.id.text_input02);
        inputTexts[2] = content.findViewById(R.id.text_input03);
        inputTexts[3] = content.findViewById(R.id.text_input04);
        inputTexts[4] = content.findViewById(R.id.text_input05);
        inputTexts[5] = content.findViewById(R.id.text_input06);

        keyboardView = content.findViewById(R.id.keyboard_view);
        keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        content.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        keyboard = new Keyboard(activity, R.xml.verify);
        numberKeys = getNumberKeys(keyboard);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        /**
         * 一定要记得设置禁用键盘的预览气泡
         */
        keyboardView.setPreviewEnabled(false);
    }

    @Override
    protected void beforeShow() {
        // Shuffled on every show; invalidateAllKeys redraws because labels changed on keys already
        // set on the view.
        randomKeys(numberKeys);
        keyboardView.invalidateAllKeys();
        for (int i = 0; i < inputTexts.length; i++) {
            inputTexts[i].setText("");
        }
        inputIndex = 0;
    }

    @Override
    protected void onKeyCode(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                deleteText();
                break;
            case Keyboard.KEYCODE_CANCEL:
                if (onTextInputListener != null) {
                    try {
                        // getInputText may throw InputException; it is caught and sent to error,
                        // and the keyboard hides either way.
                        onTextInputListener.onTextInput(textView, getInputText());
                    } catch (Exception e) {
                        onTextInputListener.error(e);
                    }
                }
                hideKeyboard();
                break;
            default:
                // Any code other than delete or cancel becomes one character put in the next box.
                String code = Character.toString((char) primaryCode);
                insertText(code);
        }
    }

    private void insertText(String code) {
        // Once all six boxes are filled, further keys are ignored.
        if (code != null && inputIndex < 6) {
            inputTexts[inputIndex++].setText(code);
        }
    }

    private void deleteText() {
        // Clears the most recently filled box, e.g. inputIndex 3 clears box 2 and leaves 2; with
        // no boxes filled nothing happens.
        if (inputIndex > 0 && inputIndex < 7) {
            inputTexts[--inputIndex].setText("");
        }
    }

    /**
     * Joins the boxes with a space for each empty one; the empty-box check runs first, so entering
     * "123" throws SPACE_WORD with value "123   ", and NOT_ENOUGH_WORD is raised only when every
     * box has text but inputIndex is below 6.
     */
    private String getInputText() {
        StringBuilder result = new StringBuilder();
        boolean hasEmptyBox = false;
        for (int i = 0; i < inputTexts.length; i++) {
            String text = inputTexts[i].getText().toString();
            if (!TextUtils.isEmpty(text)) {
                result.append(text);
            } else {
                result.append(" ");
                hasEmptyBox = true;
            }
        }
        if (hasEmptyBox) {
            throw new InputException("存在空验证码！", InputException.SPACE_WORD, result.toString());
        }
        if (inputIndex < 6) {
            throw new InputException("未填写完成！", InputException.NOT_ENOUGH_WORD, result.toString());
        }
        return result.toString();
    }

    @Override
    protected int getType() {
        // Matches the VERIFY case in getCdxtKeyboard, so the cached instance is reused for that
        // type.
        return CdxtKeyboard.VERIFY;
    }
}
