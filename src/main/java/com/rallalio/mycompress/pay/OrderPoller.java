package com.rallalio.mycompress.pay;

import android.os.Handler;
import android.os.Looper;

import com.rallalio.mycompress.net.HttpEngine;
import com.rallalio.mylibrary.bean.v2.OrderQueryResponse;
import com.rallalio.mylibrary.net.observer.BaseObserver;

/**
 * Asks the backend whether the watched order is paid: a few queries, a short interval apart, each
 * time start is called (the screen resumes). A paid order ends the watch; an order still unpaid
 * after the last query stays watched for the next start.
 */
public class OrderPoller {
    private static final int ATTEMPTS = 3;
    private static final long INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String orderNo;
    /** Bumped by stop and start, so replies of an earlier round are ignored. */
    private int round;

    public interface Callback {
        void onSettled(OrderQueryResponse order);

        void onUnsettled();
    }

    public void watch(String orderNo) {
        this.orderNo = orderNo;
    }

    public boolean hasPendingOrder() {
        return orderNo != null;
    }

    public void start(Callback callback) {
        stop();
        if (orderNo != null) query(orderNo, round, 1, callback);
    }

    public void stop() {
        round++;
        handler.removeCallbacksAndMessages(null);
    }

    private void query(String watched, int myRound, int attempt, Callback callback) {
        HttpEngine.queryOrder(watched, new BaseObserver<OrderQueryResponse>() {
            @Override
            public void onSuccess(OrderQueryResponse order) {
                if (myRound != round) return;
                if (order.isPaid()) {
                    orderNo = null;
                    callback.onSettled(order);
                } else {
                    retryOrGiveUp();
                }
            }

            @Override
            public void onFail(String msg) {
                if (myRound == round) retryOrGiveUp();
            }

            private void retryOrGiveUp() {
                if (attempt < ATTEMPTS) {
                    handler.postDelayed(() -> query(watched, myRound, attempt + 1, callback), INTERVAL_MS);
                } else {
                    callback.onUnsettled();
                }
            }
        });
    }
}
