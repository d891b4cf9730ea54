/*
 * Removes an item from a list on the server and reports the outcome as a Boolean, through one
 * shared loader. load forwards its parameters to removeFromList, which sends a GET to the remove
 * handler and parses the JSON reply into ApiResponse<Boolean>. It then returns the reply's result
 * or throws the error the reply carries.
 */
package com.minedor.plaan.activity.movieinfo.listaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Raw ResponseLoader. load hands the untyped list straight to removeFromList.
 */
public class RemoveFromListLoader implements ResponseLoader {
	@Override
	public Object load(List params) throws FilmNetException {
		return removeFromList(params);
	}

	private RemoveFromListLoader() {
	}

	private static RemoveFromListLoader instance;

	public static RemoveFromListLoader getInstance() {
		if (instance == null)
			instance = new RemoveFromListLoader();
		return instance;
	}


	public Boolean removeFromList(List<NameValuePair> params) throws FilmNetException {


		String content = HttpHelper.get("RemoveFromListHandler.ashx", params);
		// Only fields marked with Gson's @Expose annotation are read from the reply.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();

		ApiResponse<Boolean> response = gson.fromJson(content, new TypeToken<ApiResponse<Boolean>>() {
		}.getType());
		// An error in the reply is turned into an exception and thrown in place of a result.
		if (response.hasError())
			throw response.toException();
		else {
			return response.getResult();
		}
	}


}
