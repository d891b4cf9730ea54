package com.minedor.plaan.activity.voucher.uservoucher;

import com.dalvenor.framework.components.loader.PageLoader;
import com.dalvenor.framework.components.source.FileBackedSource;

import java.io.File;

public class UserVoucherCache extends FileBackedSource<UserVoucher> {

    private static UserVoucherCache instance;

    private UserVoucherCache(int pageSize, PageLoader<UserVoucher> loader, File file, int maxSize) {
        super(pageSize, loader, file, maxSize);
    }

    public static UserVoucherCache getInstance() {
        // One shared cache with pages of 60, created with no loader or file and a max size of 0; the
        // activity sets the loader.
        if (instance == null)
            instance = new UserVoucherCache(60, null, null, 0);
        return instance;
    }
}
