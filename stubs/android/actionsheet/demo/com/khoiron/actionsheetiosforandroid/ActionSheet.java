// Stand-in for the ActionSheet library's ActionSheet: a plain AlertDialog with a title, the items and a cancel button.
package android.actionsheet.demo.com.khoiron.actionsheetiosforandroid;

import android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface.ActionSheetCallBack;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {
    private final Context context;
    private final List<String> items;
    private String title;
    private String cancelTitle = "Cancel";
    private Integer titleColor;
    private Integer cancelColor;
    private Integer dataColor;

    public ActionSheet(Context context, List<String> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public ActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
        return this;
    }

    public ActionSheet setColorTitle(int color) {
        this.titleColor = color;
        return this;
    }

    public ActionSheet setColorTitleCancel(int color) {
        this.cancelColor = color;
        return this;
    }

    public ActionSheet setColorData(int color) {
        this.dataColor = color;
        return this;
    }

    /** Shows the sheet. Picking an item reports its text and position; cancel reports nothing. */
    public void create(final ActionSheetCallBack callBack) {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = colored(items.get(i), dataColor);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(colored(title, titleColor));
        }
        builder.setItems(labels, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            if (callBack != null) {
                callBack.data(items.get(which), which);
            }
        });
        builder.setNegativeButton(cancelTitle, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
        if (cancelColor != null) {
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancel != null) {
                cancel.setTextColor(cancelColor);
            }
        }
    }

    private static CharSequence colored(String text, Integer color) {
        if (color == null || text == null) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
