/*
 * Fetches pages of related movies for one id from RelatedHandler.ashx, with one loader kept per id
 * in a static registry. loadPage sends size, offset and Id as parameters and parses the reply into
 * ApiResponse<List<Movie>>. It returns the result list and records the server's count in total.
 */
package com.minedor.plaan.activity.movieinfo.related;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.loader.PageLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.activity.movieinfo.model.Movie;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lombok.SneakyThrows;

public class RelatedMovieLoader implements PageLoader<Movie> {

	/**
	 * Zero while a request is running or after it fails; set to the server's count after a
	 * successful page.
	 */
	private int total;

	private int id = 0;

	private static SparseArray<RelatedMovieLoader> cache = new SparseArray<>();

	public static RelatedMovieLoader getOrCreate(int id) {
		if (cache.get(id) == null)
			cache.put(id, new RelatedMovieLoader(id));
		return cache.get(id);
	}

	private RelatedMovieLoader(int id) {
		this.id = id;
	}

	@Override
	@SneakyThrows
	public List<Movie> loadPage(int offset, int size, Movie first, Movie last) {

		total = 0;
		// create the parameters
		List<NameValuePair> params = new ArrayList<>();
		// add the size
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		// add the offset
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

		params.add(new BasicNameValuePair("Id", String.valueOf(id)));

		String content = HttpHelper.get("RelatedHandler.ashx", params);
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		ApiResponse<List<Movie>> response = gson.fromJson(content,
				new TypeToken<ApiResponse<List<Movie>>>() {
				}.getType());
		if (response.hasError())
			throw response.toException();
		else {
			total = response.getCount();
			return response.getResult();
		}
	}

	/**
	 * Only unregisters this loader; the object keeps working for anyone still holding it, and the
	 * next getOrCreate for the id creates a new one.
	 */
	public void clear() {
		cache.remove(id);
	}
}
