/*
 * Turns Graph API responses for the current user's albums and for one album's photos into
 * immutable thumbnail holders, and sends those requests asynchronously. fetchAlbums and
 * fetchPictures send GET requests with a fixed field list. Their callbacks pass the response to
 * buildFacebookAlbums or buildAlbumOfPictures, which read the "data" array with one shared Gson
 * and map each entry through the album builder or a width scan. An entry that fails to convert is
 * logged and dropped, so the listener gets a shorter or empty list instead of an error. The two
 * event classes only wrap a chosen album or picture.
 */
package com.renvifen.core.social.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.settings.thumbnails.ThumbnailHolder;
import com.renvifen.core.settings.thumbnails.ThumbnailsListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Utility class to handle facebook albums
 */
public final class FacebookAlbums {

    /**
     * Shared by both parsers. Gson uses this pattern to fill the Date fields of AlbumGraph and
     * PictureGraph, so it expects timestamps with a 'T' separator and a numeric zone offset after
     * the seconds.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    /**
     * Never returns null. A response with no JSON body, or a body with no "data" key, gives an
     * empty list. Each album's cover is a URL built from its id with the token placed in it, so
     * the token passed here ends up inside every returned thumbnail string.
     */
    public static List<FacebookAlbum> buildFacebookAlbums(GraphResponse response, String accessToken) {
        List<AlbumGraph> albumGraphList = null;
        if (response.getJSONObject() != null) {//The response may carry no JSON body
            try {
                //parsing the album list
                String json = response.getJSONObject().get("data").toString();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson creates
                // AlbumGraph objects and not maps.
                albumGraphList = gson.fromJson(json, new TypeToken<List<AlbumGraph>>() {
                }.getType());
            } catch (JSONException e) {
                //return an empty list
                Timber.e(e, e.getMessage());
            }
        }
        List<FacebookAlbum> facebookAlbums;
        // Still null when there was no body or get("data") threw.
        if (albumGraphList == null) {
            facebookAlbums = new ArrayList<FacebookAlbum>();
        } else {
            facebookAlbums = new ArrayList<FacebookAlbum>();
            for (AlbumGraph albumGraph : albumGraphList) {
                // build() throws for any missing field, a zero count or a missing updated_time.
                // Catching per entry keeps one bad album from losing the rest. For example, an
                // album whose count is 0 is logged and skipped.
                try {
                    FacebookAlbum facebookAlbum;
                    facebookAlbum = new FacebookAlbum.Builder()
                            .withId(albumGraph.id)
                            .withName(albumGraph.name)
                            .withCover(buildFacebookAlbumUrl(albumGraph.id, accessToken))
                            .withCount(albumGraph.count)
                            .withUpdatedItem(albumGraph.updatedTime)
                            .build();
                    facebookAlbums.add(facebookAlbum);
                } catch (Exception e) {
                    Timber.e("Error parsing facebook album: %s", albumGraph);
                }
            }
        }
        return facebookAlbums;
    }

    /**
     * Build an album of pictures by parsing the json
     */
    public static List<FacebookPicture> buildAlbumOfPictures(GraphResponse response) {
        // Takes the same parse path as buildFacebookAlbums, but each entry goes through
        // getFacebookPicture instead of a validating builder.
        List<PictureGraph> pictureGraphs = null;
        if (response.getJSONObject() != null) {
            try {
                //parsing the picture list
                String json = response.getJSONObject().get("data").toString();
                pictureGraphs = gson.fromJson(json, new TypeToken<List<PictureGraph>>() {
                }.getType());
            } catch (JSONException e) {
                //return an empty list
                Timber.e(e, e.getMessage());
            }
        }
        List<FacebookPicture> facebookPictures;
        if (pictureGraphs == null) {
            facebookPictures = new ArrayList<FacebookPicture>();
        } else {
            facebookPictures = new ArrayList<FacebookPicture>();
            for (PictureGraph pictureGraph : pictureGraphs) {
                // Caught per entry, so a picture that throws during conversion is logged and left
                // out while the others are kept.
                try {
                    FacebookPicture facebookPicture = getFacebookPicture(pictureGraph);

                    facebookPictures.add(facebookPicture);
                } catch (Exception e) {
                    Timber.e(e, "Error parsing facebook picture %s", pictureGraph);
                }
            }
        }
        return facebookPictures;
    }

    /**
     * Picks the narrowest and the widest image variation by width. Both start as the "picture"
     * field, so a null or empty images list leaves both sizes as that one URL. The comparisons are
     * strict, so on equal widths the first variation seen wins. For example, widths 130, 720 and
     * 480 give 130 as the small picture and 720 as the large one.
     */
    private static FacebookPicture getFacebookPicture(PictureGraph pictureGraph) {
        FacebookPicture facebookPicture;
        String smallPicture = pictureGraph.picture;
        String largePicture = pictureGraph.picture;
        // These starting values make the first variation win both comparisons, so one variation
        // becomes both the small and the large picture.
        int biggestImage = Integer.MIN_VALUE;
        int smallestImage = Integer.MAX_VALUE;
        List<PictureVariationGraph> images = pictureGraph.images;
        if (images == null) {
            facebookPicture = new FacebookPicture(smallPicture, largePicture, pictureGraph.updatedTime);
        } else {
            for (PictureVariationGraph pictureVariationGraph : images) {
                int width = pictureVariationGraph.width;
                if (width > biggestImage){
                    biggestImage = width;
                    largePicture = pictureVariationGraph.source;
                }
                if (width < smallestImage) {
                    smallestImage = width;
                    smallPicture = pictureVariationGraph.source;
                }
            }

            facebookPicture = new FacebookPicture(smallPicture, largePicture, pictureGraph.updatedTime);
        }
        return facebookPicture;
    }

    /**
     * Album cover endpoint for the given id. The token goes in the query string, so the returned
     * string carries the credential and becomes the album's thumbnail.
     */
    private static String buildFacebookAlbumUrl(String albumId, String token) {
        return String.format("https://graph.facebook.com/%s/picture?type=album&access_token=%s&type=small", albumId, token);
    }

    /**
     * Classes created to be parsed with gson
     */

    public class AlbumGraph {
        /**
         * Gson fills these fields by reflection from the matching JSON keys. When count is absent
         * it stays 0, which build() rejects.
         */
        String id;
        String name;
        int count;
        @SerializedName("updated_time")
        Date updatedTime;
    }

    public class PictureGraph {
        String picture;
        @SerializedName("updated_time")
        Date updatedTime;
        /**
         * Each variation's source URL and width. This is null when the response has no images
         * field.
         */
        List<PictureVariationGraph> images;
    }

    public class PictureVariationGraph {
        String source;
        int width;
    }


    /**
     * Events for opening an album or a picture
     */
    public static class OpenAlbumEvent {
        private final FacebookAlbum album;

        public OpenAlbumEvent(FacebookAlbum album) {
            this.album = album;
        }

        public FacebookAlbum getAlbum() {
            return album;
        }
    }

    public static class OpenPictureEvent {
        private final FacebookPicture picture;

        public OpenPictureEvent(FacebookPicture picture) {
            this.picture = picture;
        }

        public FacebookPicture getPicture() {
            return picture;
        }
    }


    /**
     * Classes to hold the facebook albums and pictures
     */

    public static class FacebookAlbum implements ThumbnailHolder {
        /**
         * Built only through Builder, so an instance always has a non-null id, name and cover, a
         * non-zero count and a non-zero timestamp.
         */
        private final String id;
        private final String cover;
        private final String name;
        private final int count;
        /**
         * Milliseconds since the epoch, taken from the album's updated_time.
         */
        private final long updatedItem;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return name;
        }

        @Override
        public String getThumbnail() {
            return cover;
        }

        public int getCount() {
            return count;
        }

        @Override
        public long getUpdatedItem() {
            return updatedItem;
        }

        private FacebookAlbum(String id, String name, String cover, int count, long updatedItem) {
            this.id = id;
            this.name = name;
            this.cover = cover;
            this.count = count;
            this.updatedItem = updatedItem;
        }

        public static class Builder {
            private String id;
            private String name;
            private String cover;
            private int count;
            private long updatedItem;

            public Builder withId(String id) {
                this.id = id;
                return this;
            }

            public Builder withName(String name) {
                this.name = name;
                return this;
            }

            public Builder withCover(String cover) {
                this.cover = cover;
                return this;
            }

            public Builder withCount(int count) {
                this.count = count;
                return this;
            }

            public Builder withUpdatedItem(Date updatedItem) {
                // A null date is stored as 0, which build() then rejects, so an album without
                // updated_time is never built.
                this.updatedItem = (updatedItem == null) ? 0 : updatedItem.getTime();
                return this;
            }

            public FacebookAlbum build() throws IllegalStateException {
                // A zero count is rejected as well, so empty albums never reach the list. The
                // exception message uses Builder's default toString, which shows no field values.
                if (id == null || name == null || cover == null || count == 0 || updatedItem == 0)
                    throw new IllegalStateException("Invalid input data: " + this);

                return new FacebookAlbum(id, name, cover, count, updatedItem);
            }
        }
    }

    public static class FacebookPicture implements ThumbnailHolder {
        private final String smallPicture;
        private final String largePicture;
        private final long updatedTime;

        public FacebookPicture(String smallPicture, String largePicture, Date updatedTime) {
            this.smallPicture = smallPicture;
            this.largePicture = largePicture;
            // A null date becomes 0. This constructor checks nothing, so null URLs pass straight
            // through to the getters.
            this.updatedTime = (updatedTime != null) ? updatedTime.getTime() : 0;
        }

        @Override
        public String getThumbnail() {
            return smallPicture;
        }

        @Override
        public long getUpdatedItem() {
            return updatedTime;
        }

        public String getLargePicture(){
            return largePicture;
        }
    }

    /**
     * A null listener throws right away rather than when the request completes. onFailed fires
     * only for a null response or when no access token is current at completion. An error
     * response without a JSON body still reaches onSuccess,
     * with an empty list.
     */
    public static void fetchAlbums(final ThumbnailsListener albumsListener) {
        if (albumsListener == null) {
            throw new IllegalStateException("Get albums without listener is non-sense");
        }
        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The token is read again when the request completes, not reused from the request,
                // and its string is the one placed in each cover URL.
                AccessToken currentToken = AccessToken.getCurrentAccessToken();
                if (response == null || currentToken == null) {
                    albumsListener.onFailed();
                } else {

                    albumsListener.onSuccess(buildFacebookAlbums(response, currentToken.getToken()));
                }
            }
        };

        Bundle params = new Bundle();
        // "picture" is not requested because covers come from buildFacebookAlbumUrl. count and
        // updated_time must come back, or build() drops the album.
        params.putString("fields", "id,name,count,updated_time");
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/albums", params, HttpMethod.GET, callback);
        graphRequest.executeAsync();
    }


    /**
     * Unlike fetchAlbums, it does not check for a current token on completion: only a null
     * response calls onFailed, and an error response reaches onSuccess with an empty list. A null
     * listener throws before any request is made.
     */
    public static void fetchPictures(final String albumId, final ThumbnailsListener thumbnailsListener) {
        if (thumbnailsListener == null) {
            throw new IllegalStateException("Get pictures without listener is non-sense");
        }

        GraphRequest.Callback callback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response == null) {
                    thumbnailsListener.onFailed();
                } else {
                    thumbnailsListener.onSuccess(buildAlbumOfPictures(response));
                }
            }
        };

        String graphPath = String.format("%s/photos", albumId);
        Bundle params = new Bundle();
        // "images" must be requested for getFacebookPicture to pick sizes; without it both sizes
        // fall back to "picture".
        params.putString("fields", "picture,updated_time,images");
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, HttpMethod.GET, callback);
        graphRequest.executeAsync();
    }
}
