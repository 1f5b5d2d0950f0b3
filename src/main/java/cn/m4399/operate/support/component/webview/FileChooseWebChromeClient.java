/*
 * Lets a WebView page's file inputs pick files through the system picker. onShowFileChooser keeps
 * the page's Uri[] callback and shows a consent dialog until the user has agreed once, which is
 * stored in SdkPreference under KEY_FILE_CHOOSER_SHOW_GRANT. It then starts a document picker
 * built from the page's accept types. The openFileChooser(ValueCallback<Uri>...) overloads keep a
 * single-Uri callback and start an image chooser instead. Results of activities started through
 * htmlFragment must be passed to onActivityResult, which hands the picked Uri or Uris to the
 * pending callback and clears it.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Keep;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.HashSet;
import java.util.Set;

@Keep
public class FileChooseWebChromeClient extends AlWebView.BaseWebChromeClient {
    /**
     * Request codes for the two picker paths. They must stay distinct, because onActivityResult
     * answers the array callback for REQUEST_SELECT_FILE and the single one for the other.
     */
    private static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the single-Uri image chooser started by both
     * openFileChooser(ValueCallback<Uri>...) overloads.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    /**
     * Preference key that turns true once the user taps the agree button; while it reads false,
     * onShowFileChooser asks for consent before opening the picker.
     */
    public static final String KEY_FILE_CHOOSER_SHOW_GRANT = "KEY_FILE_CHOOSER_SHOW_GRANT";
    private final HtmlFragment htmlFragment;
    /**
     * Pending single-Uri callback; the openFileChooser overloads replace it, and a
     * FILE_CHOOSER_RESULT_CODE result answers it and clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback of onShowFileChooser. Each way a request ends (a picker result, a failed
     * launch, a declined dialog or a newer request) calls onReceiveValue on it and sets it to
     * null.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    public FileChooseWebChromeClient(HtmlFragment htmlFragment, AlWebView alWebView) {
        super(alWebView);
        this.htmlFragment = htmlFragment;
    }

    @TargetApi(21)
    private Intent createAcceptTypeIntent(final FileChooserParams fileChooserParams) {
        // all the accept type.
        // A page without an accept attribute gives [""]: that counts as no types.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes.length == 1 && acceptTypes[0].trim().isEmpty()) {
            acceptTypes = new String[0];
        }
        // ACTION_OPEN_DOCUMENT needs CATEGORY_OPENABLE so that only Uris which can be opened as
        // streams come back.
        Intent fileIntent = fileChooserParams.createIntent();
        fileIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        Set<String> acceptArray = new HashSet<>();
        if (acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                switch (acceptType) {
                    default:
                        acceptArray.add(acceptType);
                        break;
                    case ".rm":
                    case ".rmvb":
                        acceptArray.add("application/vnd.rn-realmedia");
                        fileIntent.setType("video/*");
                        break;
                    case ".mov":
                        acceptArray.add("video/quicktime");
                        break;
                    case ".m4v":
                        acceptArray.add("video/x-m4v");
                        break;
                    case ".mp4":
                        acceptArray.add("video/mp4");
                        break;
                    case ".flv":
                        acceptArray.add("video/x-flv");
                        break;
                    case ".mpg":
                    case ".mpeg":
                        acceptArray.add("video/mpeg");
                        break;
                    case ".mkv":
                        acceptArray.add("video/x-matroska");
                        break;
                    case ".avi":
                        acceptArray.add("video/x-msvideo");
                        break;
                    case ".asf":
                        acceptArray.add("video/x-ms-asf");
                        break;
                    case ".wmv":
                        acceptArray.add("video/x-ms-wmv");
                        break;
                    case ".3gp":
                        acceptArray.add("video/3gpp");
                        break;
                    case ".wav":
                        acceptArray.add("audio/x-wav");
                        fileIntent.setType("video/*");
                        break;
                    case ".jpg":
                    case ".jpeg":
                        acceptArray.add("image/jpeg");
                        break;
                    case ".png":
                        acceptArray.add("image/png");
                        break;
                    case "*/*":
                        fileIntent.setType("*/*");
                        return fileIntent;
                    case "video/*":
                        fileIntent.setType("video/*");
                        break;
                    case "image/*":
                        fileIntent.setType("image/*");
                        break;
                }
            }
            String[] acceptArrays = acceptArray.toArray(new String[0]);
            fileIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                    acceptArrays.length > 0 ? acceptArrays : acceptTypes);
            if (acceptArrays.length <= 0) {
                return fileIntent;
            }
            if (acceptArrays[0].contains("image")) {
                fileIntent.setType("image/*");
            } else if (acceptArrays[0].contains("video")) {
                fileIntent.setType("video/*");
            }
            return fileIntent;
        }
        // default image type.
        fileIntent.setType("image/*");
        return fileIntent;
    }

    /**
     * Colours and scales the whole text. sizeDiff is relative to 12, so 12f keeps the normal size
     * and 10f gives 10/12, about 0.83 of it. The color must be a form Color.parseColor accepts,
     * such as #RRGGBB or #AARRGGBB, or parseColor throws.
     */
    private SpannableStringBuilder createSpannable(String tip, String color, float sizeDiff) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tip);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(color)),
                0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new RelativeSizeSpan(sizeDiff / 12.0f),
                0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Starts the picker for the pending array callback, which onShowFileChooser must already have
     * set. The result comes back through onActivityResult with REQUEST_SELECT_FILE.
     */
    @TargetApi(21)
    private void openFileChooser(final FileChooserParams fileChooserParams) {
        try {
            htmlFragment.startActivityForResult(
                    createAcceptTypeIntent(fileChooserParams), REQUEST_SELECT_FILE
            );
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the page is answered with null at once, so its
            // file input is not left waiting.
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
            ActivityExt.toast(Res.string("m4399_webview_show_file_chooser_failed"));
        }
    }

    // Opens the image picker of the com.android.fileexplorer package.
    private boolean tryMiuiFileChooser(Intent intent) {
        try {
            intent.setPackage("com.android.fileexplorer");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            htmlFragment.startActivityForResult(intent, REQUEST_SELECT_FILE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * REQUEST_SELECT_FILE results answer the array callback, FILE_CHOOSER_RESULT_CODE results the
     * single-file one. The page gets the selection only when the content resolver reports a MIME
     * type for the returned Uri (the first one of several), and null otherwise. The pending array
     * callback is cleared on every call, whatever the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker, or one that returns no intent, yields null here, and the callbacks
        // below pass that null on.
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        // Several picked files come as a clip list, with no single data Uri.
        ClipData clip = result == null && resultCode == Activity.RESULT_OK && intent != null
                ? intent.getClipData() : null;
        if (clip != null && clip.getItemCount() > 0) {
            // Only the first clip item stands in for result, so the MIME type check below looks at
            // that Uri alone.
            result = clip.getItemAt(0).getUri();
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessage != null) {
            // The single-Uri callback gets the Uri without the MIME type check that the array path
            // makes.
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessageArray == null) {
                // No array request is pending, for example because it was already answered.
                return;
            }
            if (result != null) {
                String type =
                        AlContext.appContext().getContentResolver().getType(result);
                if (type != null && clip != null) {
                    // For a multiple selection every clip item is sent in clip order, so a clip of
                    // three files gives an array of three Uris.
                    Uri[] uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clip.getItemAt(i).getUri();
                    }
                    uploadMessageArray.onReceiveValue(uris);
                } else if (type != null) {
                    // A single selection is read back from the intent by the platform's
                    // parseResult.
                    uploadMessageArray.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                    );
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
            } else {
                uploadMessageArray.onReceiveValue(null);
            }
            uploadMessageArray = null;
        }
        uploadMessageArray = null;
    }

    /**
     * Always returns true, telling WebView that this client takes the request and will answer
     * filePathCallback later. That answer comes from the dialog, the picker launch or
     * onActivityResult.
     */
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     final FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier request is answered with null before it is
        // replaced, so no request is left unanswered.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        uploadMessageArray = filePathCallback;
        // 显示授权弹窗
        if (!SdkPreference.get(KEY_FILE_CHOOSER_SHOW_GRANT, false)) {
            // The message joins two styled parts: the first at normal size, the second in grey at
            // 10/12 of that size.
            SpannableStringBuilder message = new SpannableStringBuilder();
            message.append(createSpannable(
                    Res.getString(Res.string("m4399_webview_file_choose_need_permission")),
                    "#DE000000", 12f));
            message.append(createSpannable(
                    Res.getString(Res.string("m4399_webview_file_choose_only_photo")),
                    "#999999", 10f));
            ConfirmDialog confirmDialog = new ConfirmDialog(htmlFragment.getActivity(),
                    new AbsDialog.Builder()
                            .title(Res.string("m4399_webview_file_choose_permission_apply"))
                            .positiveButton(Res.string("m4399_webview_file_choose_agree"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 保存再次点击上传图片不弹授权框
                                            SdkPreference.set(KEY_FILE_CHOOSER_SHOW_GRANT, true);
                                            // The picker is started before the dialog is
                                            // dismissed. The fileChooserParams captured from this
                                            // call decide its accept types.
                                            openFileChooser(fileChooserParams);
                                            dialog.dismiss();
                                        }
                                    })
                            .negativeButton(Res.string("m4399_webview_file_choose_no_agree"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining ends the request with null, so the page's
                                            // input can be used again.
                                            uploadMessageArray.onReceiveValue(null);
                                            uploadMessageArray = null;
                                            dialog.dismiss();
                                        }
                                    }), message);
            confirmDialog.show();
        } else {
            openFileChooser(fileChooserParams);
        }

        return true;
    }

    /**
     * Reads no accept type and always asks for images through ACTION_GET_CONTENT. A new call
     * replaces uploadMessage, and the result arrives under FILE_CHOOSER_RESULT_CODE.
     */
    protected void openFileChooser(ValueCallback<Uri> uploadFile) {
        uploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(
                Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Same launch as the one-argument overload: acceptType and capture are not read, and only the
     * chooser title differs.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                   String capture) {
        uploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(
                Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }
}
