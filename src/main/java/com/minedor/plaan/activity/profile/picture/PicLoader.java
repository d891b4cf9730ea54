package com.minedor.plaan.activity.profile.picture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvenor.framework.components.network.request.ResponseLoader;
import com.minedor.plaan.FilmNetException;
import com.minedor.plaan.api.ApiResponse;
import com.minedor.plaan.api.HttpHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends the profile picture request. A single shared instance is used.
 */
public class PicLoader implements ResponseLoader {

    private static PicLoader instance;
    private File file;

    private PicLoader(){}

    public static PicLoader getInstance(){
        if(instance==null)
            instance=new PicLoader();
        return instance;
    }
    /**
     * The picture sent with the next request; null sends none, which removes the picture.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Sends the params and the file as a multipart POST and returns the string result from the response.
     */
    public String fetchPicUrl(List<NameValuePair> params) throws FilmNetException {
        String body = HttpHelper.postMultipart("profilepichandler.ashx", file,params);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Type type = new TypeToken<ApiResponse<String>>() {
        }.getType();
        ApiResponse<String> response = gson.fromJson(body, type);
        // A server-side error becomes the thrown exception instead of a result.
        if (response.hasError()) {
            throw response.toException();
        }
        return response.getResult();
    }

    @Override
    public Object load(List params) throws FilmNetException {
        return fetchPicUrl(params);
    }
}
