/*
 * Holds one shared request object for Boolean results, created on first use with no response
 * loader and no callback.
 */
package com.minedor.plaan.activity.movieinfo.listaction;

import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.dalvenor.framework.components.network.request.BaseRequest;
import com.dalvenor.framework.components.network.callback.ResponseCallback;

public class BooleanListActionTask extends BaseRequest<Boolean> {

	private BooleanListActionTask(ResponseLoader<Boolean> loader, ResponseCallback<Boolean> callback) {
		super(loader, callback);
	}

	private static BooleanListActionTask instance;

	/**
	 * The first call creates the instance with a null loader and callback, and every later call
	 * returns that same object.
	 */
	public static BooleanListActionTask getInstance() {
		if (instance == null)
			instance = new BooleanListActionTask(null, null);
		return instance;
	}
}
