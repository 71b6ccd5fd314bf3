// Stand-in for the ActionSheet library, which no registry here serves: a sheet of buttons at the
// bottom of the screen over the activity that owns the FragmentManager; a tap on one tells the
// listener its index, Cancel dismisses it.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private String cancelTitle = "Cancel";
    private String[] otherTitles = new String[0];
    private ActionSheetListener listener;
    private boolean isCancel = true;
    private boolean cancelableOnTouchOutside;

    /**
     * The context argument is ignored in this stub, while the library's builder keeps it for
     * building the sheet.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < otherTitles.length; i++) {
            final int index = i;
            addButton(panel, otherTitles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = false;
                    listener.onOtherButtonClick(ActionSheet.this, index);
                    dismiss();
                }
            });
        }
        addButton(panel, cancelTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    private void addButton(LinearLayout panel, String title, View.OnClickListener onClick) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setOnClickListener(onClick);
        panel.addView(button);
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
