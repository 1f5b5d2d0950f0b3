package com.dranodex.clsdk.listener;

/**
 * Click callback of an ad plugin's open-or-install dialog.
 */
public interface CLAppDialogClickListener {
    void onClick(int which);
}
