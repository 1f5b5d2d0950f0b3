package cn.m4399.operate;

/**
 * Back on the UI thread after ApkUrlResolver: closes its loading dialog and starts the download
 * of the resolved url.
 */
class UiUpdater implements Runnable {
    private final ApkUrlResolver resolver;

    UiUpdater(ApkUrlResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        resolver.dialog.dismiss();
        ActionHandler.startWebkitDownload(resolver.activity, resolver.object, resolver.traceEnabled);
    }
}
