package com.rallalio.mylibrary.bean.v2;

import java.util.List;

/**
 * The VIP packages on sale: {"data": [package, ...]}.
 */
public class PackageListResponse {
    private List<PackageItem> data;

    public List<PackageItem> getData() {
        return data;
    }
}
