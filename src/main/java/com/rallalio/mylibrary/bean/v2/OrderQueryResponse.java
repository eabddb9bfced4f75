package com.rallalio.mylibrary.bean.v2;

/**
 * The state of an order; paid once it is settled.
 */
public class OrderQueryResponse {
    private String order_no;
    private String status;
    private boolean paid;

    public String getOrder_no() {
        return order_no;
    }

    public boolean isPaid() {
        return paid;
    }
}
