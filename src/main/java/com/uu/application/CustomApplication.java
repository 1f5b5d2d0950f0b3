/*
 * Application class that takes all its behaviour from CLAppAdapter.
 */
package com.uu.application;

import com.dranodex.clsdk.adapter.CLAppAdapter;

public class CustomApplication extends CLAppAdapter {
}
