/*
 * Shows a non-cancelable Material dialog for a selectable test item. The dialog holds either four
 * tappable option images or a pass/error pair. Each tap closes the dialog and hands a Boolean to
 * the caller's Consumer. Only one dialog is tracked at a time: showDialog closes any previous one
 * first, and reset also closes it.
 */
package test.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.binding.ViewOptionsPopupBinding;
import app.ui.binding.YesNoPopupBinding;

import com.obdadex.nsystest.R;

public abstract class OptionsItem extends SelectableItem {

    /**
     * The dialog now on screen, or null once it has been dismissed or before any has been shown.
     */
    private AlertDialog dialog;

    // region Lifecycle

    public OptionsItem(Context context, String area, String group,
                       String key, int itemStyleId, int itemViewId, String title) {
        super(context, area, group, key, itemStyleId, itemViewId, title);
    }

    // endregion

    // region UI

    private void onOptionClicked(Consumer<Boolean> response, int failedIndex, View view) {
        // Option tags are set to 0 to 3 in showOptionsDialog. A view without an Integer tag is
        // ignored, and the dialog stays open.
        Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }

        int index = (int) tag;
        dismissDialog();
        // Accepts whether the tapped index equals failedIndex. For example, with fail 3, tapping
        // errorImage (tag 3) gives true, and tapping option0Image (tag 0) gives false.
        response.accept(index == failedIndex);
    }

    private void onImageClicked(Consumer<Boolean> response, View view) {
        dismissDialog();
        // True only for the view with id img_pass; any other tapped view, such as the error icon,
        // gives false.
        response.accept(R.id.img_pass == view.getId());
    }

    protected void showOptionsDialog(int mainImageId, int[] imageIds, int fail,
                                     Consumer<Boolean> response) {
        ViewOptionsPopupBinding contentRoot = ViewOptionsPopupBinding.inflate(LayoutInflater.from(getContext()));
        contentRoot.titleLabel.setText(getDescription());
        contentRoot.mainIcon.setImageResource(mainImageId);
        // The array position becomes the tag index, so this order decides which slot matches the
        // fail argument.
        ImageView[] images = new ImageView[]{
                contentRoot.option0Image,
                contentRoot.option1Image,
                contentRoot.option2Image,
                contentRoot.errorImage,
        };

        View.OnClickListener listener = view -> onOptionClicked(response, fail, view);
        int index = 0;
        // All four slots get a tag and the listener. Only the first imageIds.length slots get a
        // new image, so with two ids, slots 2 and 3 keep the layout's image but stay clickable.
        while (4 != index) {
            images[index].setTag(index);
            images[index].setOnClickListener(listener);
            if (imageIds.length > index) {
                images[index].setImageResource(imageIds[index]);
            }
            ++index;
        }

        showDialog(contentRoot.getRoot());
    }

    protected void showSimpleDialog(int mainIcon, Consumer<Boolean> response) {
        YesNoPopupBinding contentRoot = YesNoPopupBinding.inflate(LayoutInflater.from(getContext()));
        contentRoot.titleLabel.setText(getDescription());
        contentRoot.mainIcon.setImageResource(mainIcon);

        // Both icons share one listener, and the tapped view's id decides the answer.
        View.OnClickListener listener = view -> onImageClicked(response, view);
        contentRoot.passIcon.setOnClickListener(listener);
        contentRoot.errorIcon.setOnClickListener(listener);

        showDialog(contentRoot.getRoot());
    }

    protected void dismissDialog() {
        // The null check makes repeated calls harmless.
        if (null == dialog) {
            return;
        }

        dialog.dismiss();
        dialog = null;
    }

    protected void showDialog(View contentRoot) {
        // Closes any earlier dialog first, so the field always points at the one on screen.
        dismissDialog();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext(),
                R.style.AlertDialogStyle);
        dialogBuilder.setView(contentRoot);
        // Back press and outside taps do not close it; only a tap handler or dismissDialog does.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.show();
    }

    // endregion

    // region TestItem

    @Override
    public void reset() {
        super.reset();
        // A dialog left open from the previous run is closed when the item resets.
        dismissDialog();
    }

    // endregion

}
