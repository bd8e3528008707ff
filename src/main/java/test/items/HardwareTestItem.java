/*
 * Every call from the pages lands in an overridable hook, so a subclass overrides only the steps
 * it needs. syncView runs isSupported, start and execute in that order and stops at the first
 * false. A tap runs runTest, which goes through verify to execute. Status text, icon and result
 * are kept in fields and pushed to the row whenever it exists, and createView replays them, so
 * they may be set before the row is inflated. All the status helpers end in setStatusText.
 */
package test.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

/**
 * Base of the hardware tests: a row with icon, title, status line and result. The pages drive
 * items in the TestItem form (syncView, reset, isAvailable, inflateContent, onActivated); this
 * class maps them onto the form its subclasses implement (start, stop, runTest, createView,
 * resume).
 */
public abstract class HardwareTestItem extends ContentItem {

    /**
     * Used for string, colour and package-manager lookups throughout the item.
     */
    private final Context context;
    private final String title;
    private int iconRes;
    /**
     * Last status text, kept so that createView can show text set before the row existed.
     */
    private CharSequence status;
    /**
     * The inflated row; null until createView, and every view update checks for that.
     */
    private View row;

    protected HardwareTestItem(String area, String group, String key, Context context, int iconRes, String title) {
        super(area, group, key, title);
        this.context = context;
        this.iconRes = iconRes;
        this.title = title;
    }

    // region TestItem form

    @Override
    public boolean syncView() {
        // Short-circuits: execute runs only when the item is supported and start returned true.
        return isSupported() && start() && execute();
    }

    @Override
    public void reset() {
        // Clearing the item only stops it; the stored result is left as it is.
        stop();
    }

    /** A tap on the row runs the test again. */
    @Override
    public Boolean isAvailable() {
        // Returns whatever runTest returns, which is true when nothing is overridden.
        return runTest();
    }

    @Override
    public void onActivated() {
        resume();
    }

    @Override
    public void inflateContent(LinearLayout itemsView, LayoutInflater layoutInflater) {
        createView(itemsView, layoutInflater);
    }

    /**
     * Every stored result also refreshes the row label, including results set through postResult
     * and reportResult.
     */
    @Override
    public void setResult(Result result) {
        super.setResult(result);
        showResult();
    }

    // endregion

    // region HardwareTestItem form

    protected boolean isSupported() {
        return true;
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    /**
     * runTest, verify and execute let a subclass hook in at any depth; by default all three end in
     * execute.
     */
    public Boolean runTest() {
        return verify();
    }

    public Boolean verify() {
        return execute();
    }

    public Boolean execute() {
        return true;
    }

    public Boolean validate() {
        return true;
    }

    /**
     * Activation only calls showResultDialog, which does nothing unless a subclass overrides it.
     */
    public void resume() {
        showResultDialog();
    }

    public void showResultDialog() {
    }

    protected boolean isAutomatic() {
        return false;
    }

    protected boolean requiresSetup() {
        return false;
    }

    protected boolean isManualValidation() {
        return false;
    }

    public void createView(LinearLayout layout, LayoutInflater inflater) {
        row = inflater.inflate(R.layout.view_test_row, layout, false);
        ((TextView) row.findViewById(R.id.lbl_title)).setText(title);
        // A subclass that implements View.OnClickListener itself gets the taps; otherwise a tap
        // calls isAvailable, which runs the test.
        row.setOnClickListener(this instanceof View.OnClickListener ? (View.OnClickListener) this : v -> isAvailable());
        layout.addView(row);
        // Replays the stored icon, status and result, since any set before this call had no view
        // to reach.
        setIcon(iconRes);
        setStatusText(status);
        showResult();
    }

    // endregion

    // region Results and status

    protected void postResult(Result result) {
        setResult(result);
    }

    protected void reportResult(Result result) {
        setResult(result);
    }

    public eResult getResultState() {
        return getResultValue();
    }

    private void showResult() {
        // Before createView there is no label; the result appears once the row is built.
        if (row == null) return;
        final eResult value = getResultValue();
        final TextView label = row.findViewById(R.id.lbl_result);
        label.setText(value.name());
        // Passed, Failed and Missing each have a colour, and every other value uses the unknown
        // colour; the label text is the enum constant's name.
        label.setTextColor(ContextCompat.getColor(context, value == eResult.Passed ? R.color.passed
                : value == eResult.Failed ? R.color.failed
                : value == eResult.Missing ? R.color.result_missing : R.color.result_unknown));
    }

    protected void setStatusText(CharSequence text) {
        status = text;
        if (row != null) ((TextView) row.findViewById(R.id.lbl_status)).setText(text);
    }

    /**
     * Resolves the string through the stored context; the helpers below all end in setStatusText,
     * so they share its caching.
     */
    protected void setStatusText(int resId) {
        setStatusText(context.getString(resId));
    }

    protected void showText(String text) {
        setStatusText(text);
    }

    protected void setInfo(String text) {
        setStatusText(text);
    }

    protected void setMessage(String text) {
        setStatusText(text);
    }

    protected void showMessageText(String text) {
        setStatusText(text);
    }

    protected void showMessage(int resId) {
        setStatusText(resId);
    }

    protected void setStateMessage(int resId) {
        setStatusText(resId);
    }

    protected void setMessageRes(int resId) {
        setStatusText(resId);
    }

    protected void setIcon(int resId) {
        iconRes = resId;
        if (row != null) ((ImageView) row.findViewById(R.id.img_icon)).setImageResource(resId);
    }

    protected void setKeyPressed(boolean pressed) {
        // 0 is a fully transparent colour, which clears the pressed highlight.
        if (row != null) row.setBackgroundColor(pressed ? ContextCompat.getColor(context, R.color.key_pressed) : 0);
    }

    // endregion

    protected boolean hasSystemFeature(String feature) {
        // Asks the package manager of the context given at construction.
        return context.getPackageManager().hasSystemFeature(feature);
    }

    protected boolean hasFeature(String feature) {
        return hasSystemFeature(feature);
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }
}
