/*
 * A static singleton manages one custom on-screen keyboard at a time, laid over the activity's
 * content view. The static show or getInstance picks the concrete keyboard by type code. It hides
 * and replaces a cached keyboard whose getType() differs from the request. The instance show then
 * records the target field and attaches the keyboard's content view at most once. The activity and
 * result listener are static and shared by every keyboard: init and the subclass constructors set
 * them, and release clears them. Taps on the KeyboardView go through the shared action listener to
 * the subclass's onKeyCode, and helpers here let subclasses collect and shuffle their letter and
 * digit keys.
 */
package com.valdavel.doctorQH.lib.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class CdxtKeyboard {
    /**
     * The one cached keyboard; the static show, hideKeyboard and release methods all act on it.
     */
    private static CdxtKeyboard cdxtKeyboard;

    /**
     * Shared by all keyboards; each subclass constructor overwrites both fields with its own
     * arguments, so getInstance without a listener sets the listener to null and the instance show
     * then throws until setOnTextInputListener is called.
     */
    protected static Activity activity;
    protected static OnTextInputListener onTextInputListener;

    /**
     * rootView is the activity's content frame that content is added to; isShow tracks whether
     * content is attached; textView is the field the keyboard was last shown for, handed back to
     * the listener.
     */
    protected ViewGroup rootView;
    protected View content;
    protected KeyboardView keyboardView;
    protected boolean isShow;
    protected TextView textView;

    protected static final int CDXT_SPACE_KEY = -124;

    /**
     * Single-bit flags; getCdxtKeyboard accepts only 3 (LETTER | NUMBER = 0b011) and VERIFY (8),
     * so any other value, LETTER alone included, yields no keyboard.
     */
    public static final int LETTER = 0b00000001;
    public static final int NUMBER = 0b00000010;
    public static final int SYMBOL = 0b00000100;
    public static final int VERIFY = 0b00001000;

    public static CdxtKeyboard getInstance(Activity activity, EditText inputText, int type) {
        return getInstance(activity, inputText, type, null);
    }

    public static CdxtKeyboard getInstance(Activity activity, EditText inputText, int type, OnTextInputListener onTextInputListener) {
        // As in show(), a cached keyboard of another type is hidden before it is replaced, so its
        // view does not stay attached.
        if (cdxtKeyboard == null || cdxtKeyboard.getType() != type) {
            if (cdxtKeyboard != null) {
                hideKeyboard();
            }
            // Null for an unsupported type, and getInstance returns that null, while the static
            // show throws instead.
            cdxtKeyboard = getCdxtKeyboard(activity, inputText, type, onTextInputListener);
        }

        return cdxtKeyboard;
    }

    /**
     * Any showing keyboard is hidden and the cached instance dropped, since it refers to the root
     * view it was built with; the next show builds one over this activity.
     */
    public static void init(Activity activity, OnTextInputListener onTextInputListener) {
        CdxtKeyboard.activity = activity;
        CdxtKeyboard.onTextInputListener = onTextInputListener;
        if (cdxtKeyboard != null) {
            hideKeyboard();
            cdxtKeyboard = null;
        }
    }

    private static CdxtKeyboard getCdxtKeyboard(Activity activity, EditText inputText, int type, OnTextInputListener onTextInputListener) {
        switch (type) {
            // type 3 is the random password keyboard
            case 3:
                return new RandomPasswordKeyboard(activity, inputText, onTextInputListener);
            case VERIFY:
                return new RandomVerifyKeyboard(activity, onTextInputListener);
        }
        // Any type without a case, e.g. 1 or 4, ends here.
        return null;
    }


    /**
     * Only onKey is forwarded; presses, text and swipes do nothing; subclasses register this
     * listener on their KeyboardView.
     */
    protected KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int i) {

        }

        @Override
        public void onRelease(int i) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            onKeyCode(primaryCode, keyCodes);
        }

        @Override
        public void onText(CharSequence charSequence) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * Receives the primary code of each tapped key, after any swap made by randomKeys.
     */
    protected abstract void onKeyCode(int primaryCode, int[] keyCodes);

    /**
     * Because the field is static, this also replaces the listener of the keyboard already cached.
     */
    public static void setOnTextInputListener(OnTextInputListener onTextInputListener) {
        CdxtKeyboard.onTextInputListener = onTextInputListener;
    }

    /**
     * Runs on each change from hidden to showing, just before content is attached.
     */
    protected abstract void beforeShow();

    /**
     * Compared with the requested type to decide whether the cached keyboard can be reused.
     */
    protected abstract int getType();

    public interface OnTextInputListener {
        /**
         * Called on the confirm key with the last shown field and the entered text; the subclasses
         * catch anything thrown while building or delivering that text and pass it to error.
         */
        void onTextInput(TextView editText, String text);

        void error(Exception e);
    }

    protected boolean isLetter(int i) {
        // ASCII codes: 65–90 are 'A'–'Z' and 97–122 are 'a'–'z'.
        return 65 <= i && i <= 90 || 97 <= i && i <= 122;
    }

    protected boolean isWord(String code) {
        // True only for a single ASCII letter, since matches requires the whole string to fit one
        // character class.
        return code.matches("[a-zA-Z]");
    }

    protected boolean isNumber(int i) {
        // ASCII codes 48–57 are '0'–'9'.
        return 48 <= i && i <= 57;
    }

    /**
     * Collects letter keys by their first code, in layout order; a layout without exactly 26
     * throws, which aborts the subclass constructor.
     */
    protected List<Keyboard.Key> getLetterKeys(Keyboard keyboard) {
        List<Keyboard.Key> letters = new ArrayList<>(26);
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (isLetter(key.codes[0])) {
                letters.add(key);
            }
        }
        if (letters.size() != 26) {
            throw new RuntimeException("字母数量错误：" + letters.size());
        }

        return letters;
    }

    /**
     * Same as getLetterKeys but for digits, requiring exactly 10.
     */
    protected List<Keyboard.Key> getNumberKeys(Keyboard keyboard) {
        List<Keyboard.Key> keys = new ArrayList<>(10);
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (isNumber(key.codes[0])) {
                keys.add(key);
            }
        }
        if (keys.size() != 10) {
            throw new RuntimeException("数字数量错误：" + keys.size());
        }

        return keys;
    }

    /**
     * Each position i trades contents with a random index in [0, size), e.g. size 10 and
     * Math.random() 0.37 give rand 3; an empty list does nothing, and a one-key list never swaps
     * because rand is always 0.
     */
    protected void randomKeys(List<Keyboard.Key> keys) {
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            int rand = (int) (Math.random() * size);
            if (rand != i) {
                swapKey(keys.get(i), keys.get(rand));
            }
        }
    }

    /**
     * Only label and codes move, so each key keeps its position and size while reporting the other
     * key's code.
     */
    protected void swapKey(Keyboard.Key one, Keyboard.Key other) {
        CharSequence cs = one.label;
        int[] keyCode = one.codes;

        one.label = other.label;
        one.codes = other.codes;

        other.label = cs;
        other.codes = keyCode;
    }

    /**
     * The static activity must already be set by init or an earlier constructor, because a new
     * keyboard is built from it.
     */
    public static void show(EditText inputText, int type) throws RuntimeException {
        if (cdxtKeyboard == null || cdxtKeyboard.getType() != type) {
            if (cdxtKeyboard != null) {
                hideKeyboard();
            }
            cdxtKeyboard = getCdxtKeyboard(activity, inputText, type, onTextInputListener);
        }
        if (cdxtKeyboard == null) {
            throw new RuntimeException("cdxtKeyboard初始化失败！");
        }
        cdxtKeyboard.show(inputText);
    }

    /**
     * The isShow guard keeps content from being added twice; a showing keyboard only moves to the
     * new field. beforeShow() runs while the view is still detached.
     */
    protected void show(TextView inputText) throws RuntimeException {
        // Checked before anything is attached, so a failure leaves the keyboard hidden.
        if (onTextInputListener == null) {
            throw new RuntimeException("请先设置onTextInputListener");
        }
        textView = inputText;
        if (!isShow) {
            beforeShow();
            // Fills the parent and pins the keyboard layout to the bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rootView.addView(content, params);
            isShow = true;
        }
    }

    /**
     * Does nothing when no keyboard is cached or it is not showing; clearing isShow lets the next
     * show run beforeShow and re-add content.
     */
    public static void hideKeyboard() {
        if (cdxtKeyboard != null && cdxtKeyboard.rootView != null && cdxtKeyboard.content != null && cdxtKeyboard.isShow) {
            cdxtKeyboard.isShow = false;
            cdxtKeyboard.rootView.removeView(cdxtKeyboard.content);
        }
    }

    /**
     * Drops every static reference to the activity; a later show needs init again.
     */
    public static void release() {
        if (cdxtKeyboard != null) {
            hideKeyboard();
            cdxtKeyboard = null;
        }
        activity = null;
        onTextInputListener = null;
    }

    /**
     * Signals incomplete entered text; tag tells which check failed and value carries the partial
     * text.
     */
    public static class InputException extends RuntimeException {
        public static final int NOT_ENOUGH_WORD = 1;
        public static final int SPACE_WORD = 2;
        private int tag;
        private Object value;

        public InputException(String msg, int tag, Object value) {
            super(msg);
            this.tag = tag;
            this.value = value;
        }

        public int getTag() {
            return tag;
        }

        public Object getValue() {
            return value;
        }
    }
}
