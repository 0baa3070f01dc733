package com.mm.android.hsy.smartconfig;

import android.support.v4.app.DialogFragment;

/**
 * Base of the add-device flow's dialogs (AddDeviceStep1TipDialog, RenameDeviceDialog): a
 * support-library DialogFragment, so they live in the same fragment manager as the step
 * fragments.
 */
public class DialogFragment4Lc extends DialogFragment {
}
