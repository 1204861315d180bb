// Stand-in for the ActionSheet library's ActionSheetCallBack: told which item was picked.
package android.actionsheet.demo.com.khoiron.actionsheetiosforandroid.Interface;

public interface ActionSheetCallBack {
    void data(String data, int position);
}
