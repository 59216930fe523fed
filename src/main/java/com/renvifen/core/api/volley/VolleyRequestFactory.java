/*
 * Builds Volley requests that share one Gson deserializer. Each request decrypts or UTF-8-decodes
 * its reply and hands the text to the response handler's parse. A reply below 400 becomes a
 * success, delivered to the handler and then to its completion listener. A reply of 400 or above
 * becomes a VolleyApiError, which Volley passes to the VolleyErrorListener attached at build time.
 * When the APIRequest has a file, the body is a multipart form holding that file instead of the
 * JSON body.
 */
package com.renvifen.core.api.volley;

import com.android.vending.licensing.util.Base64DecoderException;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.crypto.AESDecrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import timber.log.Timber;

public class VolleyRequestFactory<T> {

    private static final String TAG = VolleyRequestFactory.class.getCanonicalName();

    private Gson deserializer;

    public VolleyRequestFactory(Gson deserializer) {
        this.deserializer = deserializer;
    }

    public VolleyRequest<APIResponse<T>> build(APIRequest request, final TypedAsyncHttpResponseHandler<T> responseHandler) {

        // The multipart is built once, outside the anonymous request, so getBody and
        // getBodyContentType read the same instance.
        final Multipart multipart = buildMultipartEntity(request.getFile());

        return new VolleyRequest<APIResponse<T>>(request, new VolleyErrorListener<T>(responseHandler, deserializer)) {

            @Override
            protected Response<APIResponse<T>> parseNetworkResponse(NetworkResponse response) {

                Response result;

                try {

                    String json;

                    // Decryption throws several checked exceptions; each becomes a ParseError,
                    // which Volley routes to the error listener.
                    if (isEncrypted(response.headers)) {
                        try {
                            json = AESDecrypt.decrypt(response.data);
                        } catch (IOException e) {
                            return Response.error(new ParseError(e));
                        } catch (InvalidKeyException e) {
                            return Response.error(new ParseError(e));
                        } catch (InvalidAlgorithmParameterException e) {
                            return Response.error(new ParseError(e));
                        } catch (Base64DecoderException e) {
                            return Response.error(new ParseError(e));
                        } catch (NoSuchAlgorithmException e) {
                            return Response.error(new ParseError(e));
                        } catch (NoSuchPaddingException e) {
                            return Response.error(new ParseError(e));
                        }
                    } else {
                        json = new String(response.data, "UTF-8");
                    }

                    APIResponse<T> apiResponse = responseHandler.parse(json, deserializer);

                    // A null parse result is replaced so the status code can always be stored.
                    if (apiResponse == null) {
                        apiResponse = new APIResponse<T>();
                    }

                    // Example: status 204 succeeds with a blank cache entry, which
                    // Response.success needs even though caching is off; status 404 becomes a
                    // VolleyApiError carrying the parsed error body.
                    if (response.statusCode < 400) {
                        Timber.d(json);
                        apiResponse.setStatusCode(response.statusCode);
                        result = Response.success(apiResponse, new Cache.Entry());
                    } else {
                        Timber.e(json);

                        VolleyApiError error = new VolleyApiError(apiResponse, response);
                        error.setStatusCode(response.statusCode);

                        result = Response.error(error);
                    }
                } catch (UnsupportedCharsetException e) {
                    // Decoding failures and parse failures, including Gson errors the handler
                    // wraps, all become ParseError.
                    result = Response.error(new ParseError(e));
                } catch (IllegalCharsetNameException e) {
                    result = Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    result = Response.error(new ParseError(e));
                } catch (IllegalStateException e) {
                    result = Response.error(new ParseError(e));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (RenviFenRuntimeException e) {
                    result = Response.error(new ParseError(e));
                }

                return result;
            }

            @Override
            protected void deliverResponse(APIResponse<T> response) {
                // Runs on the queue's delivery thread; the handler receives the parsed response
                // before the completion listener is told.
                responseHandler.onSuccess(response.getStatusCode(), response);
                responseHandler.getOnCompleteListener().onSuccess();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                byte[] bytes;

                // Without a file the body comes from VolleyRequest, which may gzip it.
                if (multipart != null) {

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    try {
                        multipart.writeBodyTo(bos);
                    } catch (IOException e) {
                        Timber.e(e, "IOException writing to ByteArrayOutputStream");
                        // The stream is in memory, so the IOException is only logged and rethrown
                        // unchecked.
                        throw new RuntimeException(e);
                    }

                    bytes = bos.toByteArray();

                } else {
                    bytes = super.getBody();
                }

                return bytes;
            }

            @Override
            public String getBodyContentType() {
                // The multipart's own Content-Type, which names the form type and its boundary,
                // replaces the JSON type when a file is attached.
                return multipart != null ? multipart.getHeaders().get("Content-Type") : "application/json";
            }
        };
    }

    private Multipart buildMultipartEntity(File file) {

        Multipart multipart = null;

        if (file != null) {

            String fileType = getImageMimeType(file);

            // The form field is named picture and keeps the file's own name; a content type is
            // added only when the extension is recognised.
            Part.Builder part = new Part.Builder()
                    .contentDisposition("form-data; name=\"picture\"; filename=\"" + file.getName() + "\"")
                    .body(file);

            if (fileType != null) {
                part.contentType(fileType);
            }

            multipart = new Multipart.Builder()
                    .addPart(part.build())
                    .type(Multipart.Type.FORM)
                    .build();

        }

        return multipart;
    }

    /**
     * Maps a file extension to an image MIME type, ignoring case; only jpeg, jpg and png are
     * recognised, and anything else gives null.
     */
    private static String getImageMimeType(File file) {
        String type = null;
        String filename = file.getName();
        // Names shorter than two characters can't hold both a period and an extension.
        if (filename.length() < 2) {
            return null;
        }
        int lastPeriod = filename.lastIndexOf(".");
        // A trailing period, as in photo., leaves no extension, so null is returned.
        if (lastPeriod == filename.length() - 1) {
            return null;
        }
        // Example: photo.PNG has its last period at index 5, giving extension png and image/png; a
        // name with no period gives -1, so the whole name, such as photo, is taken as the
        // extension and matches nothing.
        String extension = filename.substring(lastPeriod + 1).toLowerCase();
        if ("jpeg".equals(extension) || "jpg".equals(extension)) {
            type = "image/jpeg";
        } else if ("png".equals(extension)) {
            type = "image/png";
        }
        return type;
    }

    /**
     * True only when the encryption header is present with the value true in any letter case;
     * otherwise the body is read as plain UTF-8.
     */
    public static boolean isEncrypted(Map<String, String> headers) {
        return headers.containsKey("X-RenviFen-Encrypted") &&
                headers.get("X-RenviFen-Encrypted").equalsIgnoreCase("true");
    }
}
