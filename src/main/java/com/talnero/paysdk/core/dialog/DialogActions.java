package com.talnero.paysdk.core.dialog;

/** What the pay dialogs tell their caller. */
public class DialogActions {
    /** The first button is positive (confirm), the second negative (cancel); override either pair. */
    public abstract static class DialogCallback {
        public void onPositive() {
            onConfirm();
        }

        public void onNegative() {
            onCancel();
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }
    }
}
