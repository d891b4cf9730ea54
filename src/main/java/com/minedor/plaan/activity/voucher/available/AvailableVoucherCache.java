/*
 * Process-wide paged, file-backed source of available vouchers. The first getInstance call creates
 * it with a page size of 60, the AvailableVoucherDataSource singleton as its loader, no cache
 * directory and a max size of 0.
 */
package com.minedor.plaan.activity.voucher.available;

import java.io.File;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;
import com.minedor.plaan.activity.voucher.Voucher;

public class AvailableVoucherCache extends FileBackedSource<Voucher> {

    private static AvailableVoucherCache instance;

    private AvailableVoucherCache(int pageSize, PageLoader<Voucher> dataSource, File cacheDirectory, int maxSize) {
        super(pageSize, dataSource, cacheDirectory, maxSize);
    }

    public static AvailableVoucherCache getInstance() {
        if (instance == null) {
            instance = new AvailableVoucherCache(60, AvailableVoucherDataSource.getInstance(), null, 0);
        }
        return instance;
    }

}
