/*
 * Lets the user buy points. onCreate asks CommonController for the price list, showPointPrice
 * turns it into selectable cells, and a tap on either pay button uses the checked cell's index to
 * pick the entry in mPrices. Both ways of paying take two steps: first the backend is asked for an
 * order, then PayController runs the payment. For Alipay, the outcome returns as a message on
 * mHandler, which either shows a success hint and closes the screen or shows a failure toast.
 */
package cn.welnenia.medilinks.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.PointPrice;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.WechatPayOrder;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.PayController;
import cn.welnenia.medilinks.view.view.BuyIntegralLayout;
import cn.welnenia.medilinks.view.view.HintDialogUtils;
import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 购买点数界面<br>
 * The point prices from the backend are cells of a BuyIntegralLayout; the chosen one is paid by
 * Alipay or WeChat through PayController.
 */
public class BuyIntegralActivity extends BaseActivity implements View.OnClickListener, CommonController.PointPriceCallback {

    /**
     * Holds one cell per entry of mPrices, in the same order; getCheck returns the checked cell's
     * index, or -1 when no cell is checked.
     */
    private BuyIntegralLayout mLayoutPrices;
    private Button mBtAlipay;
    private Button mBtWechat;

    /**
     * Replaced as a whole by showPointPrice. The entry at index i always belongs to the i-th cell
     * of mLayoutPrices, which onClick relies on.
     */
    private List<PointPrice> mPrices = new ArrayList<>();

    /**
     * Both controllers are created in onCreate before the price query is sent, and are then used
     * for the whole life of the screen.
     */
    private CommonController mCommonController;
    private PayController mPayController;

    /**
     * Gets the Alipay result that PayController posts from its pay thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what code are ignored.
            if (msg.what == PayController.SDK_PAY_FLAG) {
                // msg.obj is cast without a check; the handler relies on PayController posting a
                // map of result strings under SDK_PAY_FLAG.
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                // "9000" is the status of a completed payment; anything else leaves the points as
                // they were.
                if (result != null && "9000".equals(result.get("resultStatus"))) {
                    // The screen finishes only when the hint's animation ends, so the user sees
                    // the success message before going back.
                    HintDialogUtils.show(BuyIntegralActivity.this, getString(R.string.activity_buy_integral_success), new CustomAnimationToast.AnimEndCallback() {
                        @Override
                        public void animEnd() {
                            finish();
                        }
                    });
                } else {
                    // Any other status, or a null map, ends here; the points stay as they were.
                    Toast.makeText(BuyIntegralActivity.this, getString(R.string.activity_buy_integral_fail), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * The steps run in this order because initViews needs the inflated layout and the controllers,
     * and showPointPrice needs mLayoutPrices, so the query is sent last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_integral);
        mCommonController = new CommonController(this);
        mPayController = new PayController(this);
        initViews();
        mCommonController.queryPointPrice(this);
    }

    @Override
    public void onClick(View view) {
        // When no cell is checked, the method returns after the hint, so mPrices.get never
        // receives -1.
        int index = mLayoutPrices.getCheck();
        if (index == -1) {
            Toast.makeText(this, getString(R.string.activity_buy_integral_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, if the second cell is checked, index 1 selects mPrices.get(1), and the
        // tapped button then decides how it is paid.
        PointPrice price = mPrices.get(index);
        if (view == mBtAlipay) {
            payWithAlipay(price);
        } else if (view == mBtWechat) {
            payWithWechat(price);
        }
    }

    /**
     * One cell per price, none chosen at first.
     */
    @Override
    public void showPointPrice(List<PointPrice> pointPriceList) {
        // The list is kept as given, without a copy, so indexes from the layout match it directly.
        mPrices = pointPriceList;
        // The old cells are removed first, so the cell count equals mPrices.size() even when
        // prices arrive more than once.
        mLayoutPrices.removeAllViews();
        for (int i = 0; i < mPrices.size(); i++) {
            // The cell is inflated with the layout as parent but not attached, so it gets the
            // layout's params; addView then attaches it at the next index.
            TextView cell = (TextView) LayoutInflater.from(this).inflate(R.layout.activity_buy_integral_item, mLayoutPrices, false);
            // The cell text fills the item string resource with the points and price of entry i.
            cell.setText(getString(R.string.activity_buy_integral_item, mPrices.get(i).getPoints(), mPrices.get(i).getPrice()));
            mLayoutPrices.addView(cell);
        }
    }

    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_buy_integral_title));
        mLayoutPrices = (BuyIntegralLayout) findViewById(R.id.activity_buy_integral_layout);
        mBtAlipay = (Button) findViewById(R.id.activity_buy_integral_bt_alipay);
        mBtWechat = (Button) findViewById(R.id.activity_buy_integral_bt_wechat);
        // Both buttons share onClick, which tells them apart by identity.
        mBtAlipay.setOnClickListener(this);
        mBtWechat.setOnClickListener(this);
    }

    /**
     * The order carries the points as its body; the result comes back on mHandler.
     */
    private void payWithAlipay(PointPrice price) {
        // The price text is parsed here, so getPrice must hold numeric text such as "12.5";
        // Double.parseDouble throws on anything else.
        mPayController.requestAlipayOrder(price.getPoints(), getString(R.string.activity_buy_integral_title),
                Double.parseDouble(price.getPrice()), new NetworkCallback<ResponseEntity<String>>(this) {
                    @Override
                    public void networkError() {
                        // A network failure shows a fixed error message, while a backend refusal
                        // shows the backend's own message.
                        Toast.makeText(BuyIntegralActivity.this, getString(R.string.activity_buy_integral_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void dataError(ResponseEntity<String> stringResponseEntity) {
                        Toast.makeText(BuyIntegralActivity.this, stringResponseEntity.getMsg(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void successful(ResponseEntity<String> stringResponseEntity) {
                        // The order string is passed together with mHandler, so the payment
                        // outcome comes back to the main thread in handleMessage.
                        mPayController.payWithAlipay(stringResponseEntity.getResult(), mHandler);
                    }
                });
    }

    /**
     * The order carries the points as its attach; PayController itself tells when WeChat is
     * missing or too old.
     */
    private void payWithWechat(PointPrice price) {
        // Unlike the Alipay call, this passes the title first and the price as unparsed text,
        // along with the client's IPv4 address.
        mPayController.requestWechatOrder(getString(R.string.activity_buy_integral_title), price.getPoints(),
                price.getPrice(), getIpAddress(), new NetworkCallback<ResponseEntity<WechatPayOrder>>(this) {
                    @Override
                    public void networkError() {
                        Toast.makeText(BuyIntegralActivity.this, getString(R.string.activity_buy_integral_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void dataError(ResponseEntity<WechatPayOrder> orderResponseEntity) {
                        Toast.makeText(BuyIntegralActivity.this, orderResponseEntity.getMsg(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void successful(ResponseEntity<WechatPayOrder> orderResponseEntity) {
                        // The WeChat order from the backend goes straight to PayController.
                        mPayController.payWithWechat(orderResponseEntity.getResult());
                    }
                });
    }

    /**
     * The device's first IPv4 address that is not loopback, which the WeChat order asks for as
     * the client's address.
     */
    private String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first match
            // wins, so IPv6 and loopback addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // When enumeration fails, the error is only printed and the loopback fallback below is
            // used.
            e.printStackTrace();
        }
        // Returned when no interface has a non-loopback IPv4 address.
        return "127.0.0.1";
    }
}
