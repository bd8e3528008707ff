/*
 * Looks up the PIN keypad's child views under one root once and keeps them in fields, so callers
 * reach each digit button, the PIN field, the delete key, the keypad table, the label, the input
 * row, the extra button and the progress bar without searching again. The static bind method is
 * the only way to build an instance, because the constructor is private. It either returns a
 * binding whose every field holds a non-null view or it throws, so code holding a binding never
 * needs to null-check these fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.ui.views.PinCodeInputView;

import viewbinding.ViewBindingHelper;

/**
 * View binding for the PIN keypad layout.
 */
public final class PinKeypadBinding {
    /**
     * The root passed to bind, stored after a cast. Unlike the other views it is private, and no
     * accessor for it is declared here.
     */
    private final PinCodeInputView pinCodeView;
    /**
     * Digit buttons 0 to 9 get one field per key, and bind finds each one by its own id.
     */
    public final AppCompatButton button0;
    public final AppCompatButton button1;
    public final AppCompatButton button2;
    public final AppCompatButton button3;
    public final AppCompatButton button4;
    public final AppCompatButton button5;
    public final AppCompatButton button6;
    public final AppCompatButton button7;
    public final AppCompatButton button8;
    public final AppCompatButton button9;
    public final EditText pinPassword;
    public final ImageButton deleteKey;
    public final TableLayout keyboardTable;
    public final TextView enterCodeLabel;
    public final LinearLayout inputLayout;
    public final AppCompatButton noButton;
    public final ProgressBar loadingView;

    /**
     * Only bind calls this, after every view has been found. So each argument is non-null here and
     * is stored as given.
     */
    private PinKeypadBinding(PinCodeInputView pinCodeView,
            AppCompatButton button0, AppCompatButton button1,
            AppCompatButton button2, AppCompatButton button3,
            AppCompatButton button4, AppCompatButton button5,
            AppCompatButton button6, AppCompatButton button7,
            AppCompatButton button8, AppCompatButton button9,
            EditText pinPassword, ImageButton deleteKey,
            TableLayout keyboardTable, TextView enterCodeLabel,
            LinearLayout inputLayout, AppCompatButton noButton,
            ProgressBar loadingView) {
        this.pinCodeView = pinCodeView;
        this.button0 = button0;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.pinPassword = pinPassword;
        this.deleteKey = deleteKey;
        this.keyboardTable = keyboardTable;
        this.enterCodeLabel = enterCodeLabel;
        this.inputLayout = inputLayout;
        this.noButton = noButton;
        this.loadingView = loadingView;
    }

    /**
     * Walks a fixed list of required ids in order and stops at the first one whose view is absent
     * under rootView. Each found view must have the type it is cast to, and rootView must itself
     * be a PinCodeInputView. Otherwise a ClassCastException is raised instead of the
     * NullPointerException below.
     */
    public static PinKeypadBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was missing. For example, if every digit and the PIN field are found but
        // keyboard_delete_key is not, the message names that id.
        int id;
        // Any failed lookup breaks out of this labelled block and falls through to the throw. Only
        // a run in which every lookup succeeds reaches the return inside it.
        missingId:
        {
            // id is assigned before each lookup, not after it, so it already matches the view
            // whose null check triggers the break.
            id = R.id.btn_number_0;
            AppCompatButton button0 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_0);
            if (button0 == null) {
                break missingId;
            }
            id = R.id.btn_number_1;
            AppCompatButton button1 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_1);
            if (button1 == null) {
                break missingId;
            }
            id = R.id.btn_number_2;
            AppCompatButton button2 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_2);
            if (button2 == null) {
                break missingId;
            }
            id = R.id.btn_number_3;
            AppCompatButton button3 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_3);
            if (button3 == null) {
                break missingId;
            }
            id = R.id.btn_number_4;
            AppCompatButton button4 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_4);
            if (button4 == null) {
                break missingId;
            }
            id = R.id.btn_number_5;
            AppCompatButton button5 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_5);
            if (button5 == null) {
                break missingId;
            }
            id = R.id.btn_number_6;
            AppCompatButton button6 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_6);
            if (button6 == null) {
                break missingId;
            }
            id = R.id.btn_number_7;
            AppCompatButton button7 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_7);
            if (button7 == null) {
                break missingId;
            }
            id = R.id.btn_number_8;
            AppCompatButton button8 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_8);
            if (button8 == null) {
                break missingId;
            }
            id = R.id.btn_number_9;
            AppCompatButton button9 = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.btn_number_9);
            if (button9 == null) {
                break missingId;
            }
            // The lookups after the digits follow the same pattern. Their order decides which id
            // is reported when more than one view is missing, and any missing digit is reported
            // first.
            id = R.id.ed_pin_password;
            EditText pinPassword = (EditText) ViewBindingHelper.findChildViewById(rootView, R.id.ed_pin_password);
            if (pinPassword == null) {
                break missingId;
            }
            id = R.id.keyboard_delete_key;
            ImageButton deleteKey = (ImageButton) ViewBindingHelper.findChildViewById(rootView, R.id.keyboard_delete_key);
            if (deleteKey == null) {
                break missingId;
            }
            id = R.id.keyboardTableLayout;
            TableLayout keyboardTable = (TableLayout) ViewBindingHelper.findChildViewById(rootView, R.id.keyboardTableLayout);
            if (keyboardTable == null) {
                break missingId;
            }
            id = R.id.lbl_enter_code;
            TextView enterCodeLabel = (TextView) ViewBindingHelper.findChildViewById(rootView, R.id.lbl_enter_code);
            if (enterCodeLabel == null) {
                break missingId;
            }
            id = R.id.linearLayout2;
            LinearLayout inputLayout = (LinearLayout) ViewBindingHelper.findChildViewById(rootView, R.id.linearLayout2);
            if (inputLayout == null) {
                break missingId;
            }
            id = R.id.no_button;
            AppCompatButton noButton = (AppCompatButton) ViewBindingHelper.findChildViewById(rootView, R.id.no_button);
            if (noButton == null) {
                break missingId;
            }
            id = R.id.view_loading;
            ProgressBar loadingView = (ProgressBar) ViewBindingHelper.findChildViewById(rootView, R.id.view_loading);
            if (loadingView == null) {
                break missingId;
            }
            // Reached only when all seventeen lookups succeeded. The root is cast only here, after
            // the children, so a missing child is reported before a wrong root type.
            return new PinKeypadBinding((PinCodeInputView) rootView,
                    button0, button1, button2, button3, button4, button5,
                    button6, button7, button8, button9, pinPassword,
                    deleteKey, keyboardTable, enterCodeLabel, inputLayout,
                    noButton, loadingView);
        }
        // getResourceName turns the stored int id into its resource name, so the message shows the
        // layout entry rather than a raw number.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
