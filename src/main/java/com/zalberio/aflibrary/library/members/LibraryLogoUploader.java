/*
 * Uploads a file to the API as a PNG multipart part named "logo", with the library id as a form
 * parameter, to a URL built from the context and endpoint. The string reply is parsed with Gson
 * into an UploadResult, marked successful only when its status is "OK", and always handed to the
 * completion callback.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;

import com.zalberio.afcommonlibrary.request.MultipartUploader;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.aflibrary.models.Library;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class LibraryLogoUploader extends MultipartUploader {

    public final void uploadLogo(Context context,
                           String endpoint,
                           Library library,
                           File file,
                           StringCallback<UploadResult<String>> completion){

        String completeUrl = UrlBuilder.instance.buildApiUrl(context, endpoint);

        // Generate a unique filename
        String uniqueID = UUID.randomUUID().toString();
        String fileName = uniqueID + ".png";

        Map<String, String> parameters = new HashMap<String,String>();
        // The library must be non-null, since getId is called on it directly; the id goes into the
        // form as text.
        parameters.put("library_id", library.getId() + "");


        uploadFile(file, "logo", completeUrl, "image/png", parameters, new StringCallback<String>() {
            @Override
            public void onResult(String response) {
                // Handle the response here
                UploadResult<String> result;
                try {
                    // Gson returns null for an empty body and throws JsonParseException for
                    // malformed JSON; both cases end with a null result here.
                    result = new Gson().fromJson(response, new TypeToken<UploadResult<String>>(){}.getType());
                } catch (JsonParseException e) {
                    result = null;
                }
                if (result == null) {
                    // An empty or unreadable body yields an empty result, which reports as failure.
                    result = new Gson().fromJson("{}", new TypeToken<UploadResult<String>>(){}.getType());
                }
                // Comparing from the constant side means a missing (null) status counts as failure
                // rather than throwing.
                boolean success = "OK".equals(result.getStatus());
                result.setSuccess(success);

                // The callback is reached on every parse outcome, so the caller always gets a
                // result object with success set.
                completion.onResult(result);
            }
        });
    }


}
