/*
 * Builds an order form at runtime from the OrderInfo passed in the launching intent, with one row
 * per column, and sends the entered values through OrdersController. onCreate reads the extra,
 * then setupViews inflates the rows and keeps each input control in ListControl, so the confirm
 * handler can read control i for column i of mOrderInfo.columns. On confirm, the handler fills the
 * parallel key and value lists and checks required columns. It then either shows a toast or calls
 * setOrder and shows the returned message in a dialog. The info button switches the WebView
 * between the html and misc content and hides the form while misc is shown.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.OrdersController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.OrderInfo;
import com.jalladex.api.datastructure.OrderInfoColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderActivity extends Activity {
    private final static String TAG = "tw.raltelor.app.icecream";
    LinearLayout LinearLayout_Item_Collection;
    OrderInfo mOrderInfo;
    WebView html_WebView;

    // action bar item :
    ImageButton actionbar_back;
    ImageButton actionbar_info;
    Button btn_Confirm;
    ScrollView scrollView1;
    /**
     * Input controls in column order: an EditText for text and textarea columns, a Spinner for
     * select columns. The confirm handler casts each entry by index, so this order has to match
     * mOrderInfo.columns.
     */
    List ListControl = new ArrayList();
    /**
     * key and value are parallel lists rebuilt on every confirm click: key holds column names and
     * value holds the entered text at the same index; both go to setOrder together.
     */
    List<String> key = new ArrayList();
    List<String> value = new ArrayList();
    /**
     * Reset to true at the start of each confirm click and set to false by any empty required
     * field.
     */
    boolean bRequireCheckSuccess = true;
    /**
     * Scratch array rebuilt for each select column and handed to that column's spinner adapter.
     */
    String[] items_name = {};
    String display_msg = "";
    /**
     * Click counter for the info button: odd counts show misc, even counts show html again.
     */
    int iCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info_layout);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Without extras mOrderInfo stays null, and setupViews reads its fields, so the
            // launching intent is expected to carry "order_info".
            mOrderInfo = (OrderInfo) extras.get("order_info");
        }

        // 加入網路請求防呆設定
        AddNetworkSecurity();

    // Runs after mOrderInfo is read, since every view it sets up takes its content from that
    // object.
    setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wraps the strings in a spinner using the platform's simple item layouts and appends it to
     * ListControl, so its index there follows the column being built.
     */
    private Spinner GetSpinner(String[] str_array) {
        Spinner spinner = new Spinner(this);

        // Application of the Array to the Spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                                                       android.R.layout.simple_spinner_item, str_array);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        ListControl.add(spinner);
        return spinner;
    }

    private
    void setupViews() {
        // Sets the static context fields of both helpers to this activity before any of their
        // calls made from this class.
        SharedPreferencesUtility.mContext = this;
        OrdersController.mContext = this;

        actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
        actionbar_info = (ImageButton) findViewById(R.id.actionbar_info);

        // Back button click
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // toggles between the order form and the misc page
        actionbar_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first click gives 1, an odd count, so misc is loaded and the form and button
                // are hidden. The second click gives 2, which reloads html and shows the form
                // again.
                iCount++;
                if (iCount % 2 == 0){
                    // An empty html or misc string leaves the WebView showing whatever it loaded
                    // last.
                    if (mOrderInfo.html.length() != 0) {
                        // JavaScript is enabled only when content is reloaded through this button;
                        // the first load in setupViews uses the WebView's default settings.
                        html_WebView.getSettings().setJavaScriptEnabled(true);
                        html_WebView.loadDataWithBaseURL(null,mOrderInfo.html,"text/html","utf-8",null);
                    }
                    LinearLayout_Item_Collection.setVisibility(View.VISIBLE);
                    btn_Confirm.setVisibility(View.VISIBLE);
                }
                else{
                    if (mOrderInfo.misc.length() != 0) {
                       html_WebView.getSettings().setJavaScriptEnabled(true);
                       html_WebView.loadDataWithBaseURL(null,mOrderInfo.misc,"text/html","utf-8",null);
                    }
                    LinearLayout_Item_Collection.setVisibility(View.GONE);
                    btn_Confirm.setVisibility(View.GONE);
                }
            }
        });

        // dynamic add view
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        html_WebView = (WebView) findViewById(R.id.html_WebView);

        // Initial page load; with an empty html string the WebView stays blank.
        if (mOrderInfo.html.length() != 0) {
            html_WebView.loadDataWithBaseURL(null,mOrderInfo.html,"text/html","utf-8",null);
        }

        LinearLayout_Item_Collection = (LinearLayout) findViewById(R.id.LinearLayout_Item_Collection);
        btn_Confirm = (Button) findViewById(R.id.btn_Confirm);
        btn_Confirm.setText(mOrderInfo.btn_str);

        // Each column inflates its own row; text and textarea rows keep the EditText, and select
        // rows swap it for a spinner.
        for (final OrderInfoColumn pOrderInfoColumn : mOrderInfo.columns) {
            LinearLayout pView = (LinearLayout) getLayoutInflater().inflate(R.layout.order_info_item, null);

            TextView textView_Item = (TextView) pView.findViewById(R.id.textView_Item);                   // item
            EditText editText_Item = (EditText) pView.findViewById(R.id.editText_Item);                   // value

            textView_Item.setText(pOrderInfoColumn.name_str);
            editText_Item.setText(pOrderInfoColumn.defaultValue);
            editText_Item.setHint(pOrderInfoColumn.hint);

            // text forces a single line, while textarea keeps the layout's own line setting.
            if (pOrderInfoColumn.type.equals("text")) {
                editText_Item.setSingleLine(true);
                ListControl.add(editText_Item);
            } else if (pOrderInfoColumn.type.equals("textarea")) {
                ListControl.add(editText_Item);
            } else if (pOrderInfoColumn.type.equals("select")) {
                // replace the edit box with a spinner
                pView.removeView(editText_Item);

                String[] currentArray = {};

                // Starting from an empty array keeps options from an earlier select column out of
                // this one. Each append copies the array one element longer, so three options give
                // lengths 1, 2 and 3.
                items_name = currentArray;

                for (String option : pOrderInfoColumn.options) {
                    items_name = append(items_name, option);
                }

                pView.addView(GetSpinner(items_name));
            }

            LinearLayout_Item_Collection.addView(pView);
        }


        btn_Confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Per-click reset so that an earlier failed check or earlier values do not carry
                // into this submit.
                bRequireCheckSuccess = true;
                key.clear();
                value.clear();

                // iIndex walks columns and ListControl together; column i's control is
                // ListControl.get(i).
                for (int iIndex = 0; iIndex < mOrderInfo.columns.size(); iIndex++) {
                    key.add(mOrderInfo.columns.get(iIndex).name);

                    // Only required equal to "1" is checked. An empty edit text, or a spinner item
                    // whose string is empty, fails the check, but values are still collected for
                    // every column.
                    if (mOrderInfo.columns.get(iIndex).required.equals("1")) {
                        if (!mOrderInfo.columns.get(iIndex).type.equals("select")) {
                            if (((EditText) ListControl.get(iIndex)).getText().toString().equals("")) {
                                // Once false it stays false for the rest of the loop.
                                bRequireCheckSuccess &= false;
                            }

                        } else {
                            if (((Spinner) ListControl.get(iIndex)).getSelectedItem().toString().equals("")) {
                                bRequireCheckSuccess &= false;
                            }
                        }
                    }

                    if (!mOrderInfo.columns.get(iIndex).type.equals("select")) {
                        value.add(((EditText) ListControl.get(iIndex)).getText().toString());
                    } else {
                        value.add(((Spinner) ListControl.get(iIndex)).getSelectedItem().toString());
                    }
                }

                // When any required field is empty, nothing is sent.
                if (!bRequireCheckSuccess) {
                    Toast toast = Toast.makeText(OrderActivity.this, "尚有未填資訊!", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // setOrder runs on the UI thread and the static code is read right after it:
                    // -1 picks the first dialog, and any other value picks the second.
                    display_msg = OrdersController.setOrder(mOrderInfo.id, key, value);

                    if (OrdersController.code == -1) {
                        AlertDialog.Builder pAlertDialog = new AlertDialog.Builder(OrderActivity.this).setTitle("失敗").setMessage(
                                                                   display_msg).setCancelable(false).setPositiveButton("OK",
                                                                       new DialogInterface.OnClickListener() {
                            // The OK button only dismisses the dialog; the entered values stay.
                            public void onClick(DialogInterface dialog, int which) {}
                        });

                        pAlertDialog.show();
                    } else {
                        AlertDialog.Builder pAlertDialog = new AlertDialog.Builder(OrderActivity.this).setTitle("成功").setMessage(
                                                                   display_msg).setCancelable(false).setPositiveButton("OK",
                                                                       new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only edit boxes are cleared after the second dialog; spinners
                                // keep their current selection.
                                for (int iIndex = 0; iIndex < mOrderInfo.columns.size(); iIndex++) {
                                    if (!mOrderInfo.columns.get(iIndex).type.equals("select")) {
                                        ((EditText) ListControl.get(iIndex)).setText("");
                                    }
                                }
                            }
                        });

                        pAlertDialog.show();
                    }
                }
            }
        });
    }

    <T> T[] append(T[] arr, T element) {
        // Returns a copy one element longer with element last; a length-2 array becomes length 3
        // with element at index 2, and the input array is left as it was.
        final int N         = arr.length;
        final T[] newArray = Arrays.copyOf(arr, N + 1);

        newArray[N] = element;

        return newArray;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back finishes the activity at once and reports the key as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();        // 結束釋放掉前頁面,不會在App堆疊上面
            return true;
        }

        return super.onKeyDown(keyCode, msg);
    }

    // 加入網路請求防呆設定
    private void AddNetworkSecurity() {

        // 網路執行續例外處理。
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            // Build.VERSION.SDK is a string, parsed here; on API level 11 or higher both
            // StrictMode policies are replaced with ones that detect all violations and only log
            // them.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }
}
