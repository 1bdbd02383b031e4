package com.ellarel.yicall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarel.yicall.domain.Alipay.AlipayInfo;
import com.ellarel.yicall.domain.FormEntity;
import com.ellarel.yicall.ui.MyOrderAcitiviy;
import com.ellarel.yicall.ui.OrderDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderAcitiviyTest extends ShopTestCase {

    private Activity orders;

    private void open() throws Exception {
        login(PHONE, PASSWORD);
        orders = Robolectric.buildActivity(MyOrderAcitiviy.class,
                new Intent(app, MyOrderAcitiviy.class).putExtra("orderCategory", "noComplete")).setup().get();
        waitForRows(5, "20250603130002");
    }

    private ListAdapter rows() {
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.form_list)).getRefreshableView();
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private String text(int id) {
        return ((TextView) orders.findViewById(id)).getText().toString();
    }

    private void waitForRows(final int count, final String firstCode) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows() != null && rows().getCount() == count
                        && code(0).equals("订单编号: " + firstCode);
            }
        });
    }

    private View row(int i) {
        return rows().getView(i, null, null);
    }

    private String code(int i) {
        return ((TextView) row(i).findViewById(R.id.order_id)).getText().toString();
    }

    private void cancel(int i) {
        row(i).findViewById(R.id.cancel_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsShowCountsAndOrdersOpenTheirDetail() throws Exception {
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("5", text(R.id.unfinished_order_count));
        assertEquals("6", text(R.id.finished_order_count));
        assertEquals("4", text(R.id.waiting_take_delivery_count));
        orders.findViewById(R.id.finished_order).performClick();
        waitForRows(5, "20250520120006");
        orders.findViewById(R.id.waiting_take_delivery).performClick();
        waitForRows(4, "20250515120007");
        row(0).findViewById(R.id.go_assess).performClick();
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o07", ((FormEntity) detail.getSerializableExtra("order")).getId());
    }

    @Test
    public void completedOrdersPageOnPullUp() throws Exception {
        open();
        orders.findViewById(R.id.finished_order).performClick();
        waitForRows(5, "20250520120006");
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.form_list);
        list.getRefreshableView().setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        waitForToast("没更多的数据了...");
        waitForRows(6, "20250520120006");
        assertEquals("订单编号: 20250502120011", code(5));
    }

    @Test
    public void cancelAndRefusal() throws Exception {
        shop.orders.get(4).orderState = "New";
        open();
        cancel(3);
        waitForRows(4, "20250603130002");
        assertEquals("Canceled", shop.orders.get(4).orderState);
        shop.orders.get(0).orderState = "Confirm";
        cancel(1);
        waitForToast("订单已在处理中，不能取消");
        assertEquals("Confirm", shop.orders.get(0).orderState);
    }

    @Test
    public void alipayAnswersNotPaid() throws Exception {
        open();
        View toPay = row(0).findViewById(R.id.go_pay);
        assertEquals(View.VISIBLE, toPay.getVisibility());
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        AlipayInfo.RSA_PRIVATE = Base64.encodeToString(g.generateKeyPair().getPrivate().getEncoded(), Base64.NO_WRAP);
        try {
            toPay.performClick();
            waitForToast("支付失败");
        } finally {
            AlipayInfo.RSA_PRIVATE = null;
        }
        assertFalse(shop.orders.get(1).isClientPay);
    }
}
