/*
 * Implements the manga API on top of MangaApiClient.request. Each method builds an action
 * parameter plus its arguments with addParam, sends a "query" request, and parses the text reply
 * through MangaJsonParser as a JSONObject or JSONArray. Only getMangasByIds posts, sending ids and
 * timestamps encoded by encodeFavorites. getMangaInfo checks for plain-text status replies before
 * parsing, and getUpdates turns a JSON error into null. detectCountryName skips request and
 * fetches the geo service directly.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSyncResult;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.wrapper.ListMangaWrapper;
import com.zalsavel.mangarock.android.lib.model.wrapper.MangaInfoWrapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manga API implementation that queries the server and parses the json responses.
 */
public class MangaApiService extends MangaApiClient implements MangaApi {

    @Override
    public ListMangaWrapper listMangas(Integer sourceId, String country) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "list");
        addParam(params, "gz", 1);
        // The Integer is unboxed to pick the int overload, so a null sourceId throws
        // NullPointerException here.
        addParam(params, "msid", sourceId);
        addParam(params, "country", country);

        String response = request("query", params, HttpMethod.GET, null);
        // An empty response, returned when no URL could be built, makes new JSONObject throw
        // JSONException.
        return MangaJsonParser.parseMangaListWrapper(sourceId, new JSONObject(response));
    }

    @Override
    public Manga getMangaUpdate(Integer sourceId, Integer mangaId, Date last) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "retrieve_info");
        addParam(params, "gz", 1);
        addParam(params, "msid", sourceId);
        addParam(params, "mid", mangaId);
        // Sends the Date as milliseconds since the epoch; a Date 1.5 s past the epoch gives
        // last=1500.
        addParam(params, "last", last.getTime());

        String response = request("query", params, HttpMethod.GET, null);
        return MangaJsonParser.parseManga(sourceId, mangaId, last, new JSONObject(response));
    }

    @Override
    public MangaInfoWrapper getMangaInfo(Integer sourceId, Integer mangaRockId, long lastUpdatedTime)
            throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "retrieve_info");
        addParam(params, "gz", 1);
        addParam(params, "msid", sourceId);
        addParam(params, "mid", mangaRockId);
        addParam(params, "last", lastUpdatedTime);

        String response = request("query", params, HttpMethod.GET, null);
        MangaInfoWrapper wrapper = new MangaInfoWrapper();
        // These three replies are exact plain-text bodies, not JSON; each sets one flag and leaves
        // manga null. Any other text must parse as a JSON object.
        if (response.equals("no update")) {
            wrapper.isNotUpdated = true;
        } else if (response.equals("not available")) {
            wrapper.isNotAvailable = true;
        } else if (response.equals("Invalid manga id")) {
            wrapper.isInvalid = true;
        } else {
            Manga manga = MangaJsonParser.parseMangaWithId(mangaRockId, new JSONObject(response));
            // Overwrites the id with the requested mangaRockId after parsing.
            manga.setId(mangaRockId);
            wrapper.manga = manga;
        }
        return wrapper;
    }

    @Override
    public List<MangaSource> getMangaSources() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Unlike the other actions this one sends no msid or gz parameter.
        addParam(params, "action", "sources");

        String response = request("query", params, HttpMethod.GET, null);
        return MangaJsonParser.parseMangaSources(new JSONArray(response));
    }

    @Override
    public MangaSyncResult syncManga(Long lastSyncTime, Integer sourceId, String country)
            throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "update");
        addParam(params, "msid", sourceId);
        addParam(params, "country", country);
        // The Long unboxes into the long overload, so a null lastSyncTime throws
        // NullPointerException.
        addParam(params, "timestamp", lastSyncTime);

        String response = request("query", params, HttpMethod.GET, null);

        return MangaJsonParser.parseSyncResult(new JSONObject(response));
    }

    @Override
    public List<String> getPageUrls(Integer chapterId, Integer sourceId) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "page");
        addParam(params, "gz", 1);
        addParam(params, "msid", sourceId);
        addParam(params, "cid", chapterId);

        // getPageUrls and reloadPageUrls differ only in the action value ("page" or "reload");
        // both expect a JSON array of strings.
        String response = request("query", params, HttpMethod.GET, null);
        return MangaJsonParser.parseStringList(new JSONArray(response));
    }

    @Override
    public List<String> reloadPageUrls(Integer chapterId, Integer sourceId) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "reload");
        addParam(params, "gz", 1);
        addParam(params, "msid", sourceId);
        addParam(params, "cid", chapterId);

        String response = request("query", params, HttpMethod.GET, null);
        return MangaJsonParser.parseStringList(new JSONArray(response));
    }

    @Override
    public List<MangaUpdateInfo> getUpdates(String country, int sourceId) throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addParam(params, "action", "last");
        addParam(params, "msid", sourceId);
        addParam(params, "country", country);

        String response = request("query", params, HttpMethod.GET, null);
        // Only a JSON parse failure becomes null; network errors from request still propagate.
        try {
            return MangaJsonParser.parseUpdateInfos(new JSONArray(response), sourceId);
        } catch (JSONException e) {
            logger.debug(e.getMessage());
            return null;
        }
    }

    /**
     * Fetch list manga infos from server according to specified parameters.
     * 
     * @param mangaIds
     * @param mangaTimestamps
     * @return
     * @throws Exception
     */
    @Override
    public List<Manga> getMangasByIds(List<Integer> mangaIds, List<Long> mangaTimestamps)
            throws Exception {
       
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        addParam(postParams, "action", "fav_sync");
        // The encoded favourites go in the POST body while action=fav_sync stays in the URL query.
        RequestBody body = new RequestBody(encodeFavorites(mangaIds, mangaTimestamps),
                "application/json; charset=UTF-8");
        String response = request("query", postParams, HttpMethod.POST, body);

        return MangaJsonParser.parseMangasById(new JSONObject(response), mangaIds);
    }

    /**
     * Get the caller's country name from the geo service.
     * 
     * @return
     * @throws Exception
     */
    @Override
    public String detectCountryName() throws Exception {
        // Calls HttpRequester directly, so no API parameters are added and the raw body text is
        // returned as the country name.
        URL url = new URL("http://geo.service.example/");
        HttpResponse response = client.execute(url, HttpMethod.GET, null);
        return response.getBody();
    }

    // Encodes the pairs as "id:timestamp" joined by "-"; null if the lists are empty or differ in size
    protected String encodeFavorites(List<Integer> mangaIds, List<Long> mangaTimestamps) {
        if (mangaIds.size() == 0 || (mangaIds.size() != mangaTimestamps.size()))
            return null;

        StringBuilder builder = new StringBuilder();

        // Example: ids [3, 7] with timestamps [100, 200]. At i=0 it appends "3:100-" because more
        // pairs follow, and at i=1 it appends "7:200", giving "3:100-7:200".
        for (int i = 0; i < mangaIds.size(); i++) {
            String s = mangaIds.get(i) + ":" + mangaTimestamps.get(i);
            if (i < mangaIds.size() - 1) {
                s += "-";
            }
            builder.append(s);

        }
        return builder.toString();
    }

}
