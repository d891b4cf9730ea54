package com.minedor.plaan.activity.movieinfo.listaction;

import com.dalvenor.framework.components.loader.request.RequestLoader;
import com.dalvenor.framework.components.loader.request.RequestTask;
import com.dalvenor.framework.components.loader.request.ResponseCallback;

/**
 * A single shared task, created on first use with a null loader and a null callback.
 */
public class BooleanListActionTask extends RequestTask<Boolean> {

	private BooleanListActionTask(RequestLoader<Boolean> loader, ResponseCallback<Boolean> callback) {
		super(loader, callback);
	}

	private static BooleanListActionTask instance;

	/**
	 * Every call after the first returns the same instance.
	 */
	public static BooleanListActionTask getInstance() {
		if (instance == null)
			instance = new BooleanListActionTask(null, null);
		return instance;
	}
}
