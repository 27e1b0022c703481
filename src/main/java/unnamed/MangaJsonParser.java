/*
 * Turns JSON responses into model objects: single mangas, manga lists with a timestamp, sources,
 * string lists, sync results, update infos and mangas looked up by id. Each object is built by the
 * model's own fromJson; this class adds only the values that sit outside each object or come from
 * the caller. A missing required array or object raises JSONException, except in parseMangasById,
 * which records a null instead.
 */
package unnamed;

import com.zalsavel.mangarock.android.lib.model.Manga;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSyncResult;
import com.zalsavel.mangarock.android.lib.model.MangaUpdateInfo;
import com.zalsavel.mangarock.android.lib.model.wrapper.ListMangaWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MangaJsonParser {

	/**
	 * Only jsonObject is used; sourceId, mangaId and last do not affect the result.
	 */
	public static Manga parseManga(Integer sourceId, Integer mangaId, Date last, JSONObject jsonObject) throws JSONException {
		return new Manga().fromJson(jsonObject);
	}

	/**
	 * The id comes from the caller and is set after fromJson, so it replaces any id fromJson set.
	 */
	public static Manga parseMangaWithId(Integer mangaId, JSONObject jsonObject) throws JSONException {
		Manga manga = new Manga().fromJson(jsonObject);
		manga.setId(mangaId);
		return manga;
	}
	
	/**
	 * A missing "timestamp" gives 0 through optLong, while a missing "list" throws; mangaSourceId
	 * is not used.
	 */
	public static ListMangaWrapper parseMangaListWrapper(Integer mangaSourceId, JSONObject jsonObject) throws JSONException {
		ListMangaWrapper mangaWrapper = new ListMangaWrapper();
		mangaWrapper.timestamp = jsonObject.optLong("timestamp");
		List<Manga> mangas = new ArrayList<Manga>();

		JSONArray jsonArray = jsonObject.getJSONArray("list");
		for (int j = 0; j < jsonArray.length(); j++) {
			JSONObject jsonMangaObject = jsonArray.getJSONObject(j);
			Manga manga = new Manga().fromJson(jsonMangaObject);
			mangas.add(manga);
		}
		mangaWrapper.mangas = mangas;
		return mangaWrapper;
	}
	
	public static List<MangaSource> parseMangaSources(JSONArray result) throws JSONException {
		List<MangaSource> mangaSources = new ArrayList<MangaSource>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject jsonObject = result.getJSONObject(i);
			MangaSource mangaSource = new MangaSource().fromJson(jsonObject);
			mangaSources.add(mangaSource);
		}
		return mangaSources;
	}

	public static List<String> parseStringList(JSONArray jsonArray) throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// optString does not throw on non-string elements and turns them into their string
			// form.
			list.add(jsonArray.optString(i));
		}
		return list;
	}

	public static MangaSyncResult parseSyncResult(JSONObject jsonObject) throws JSONException {
		MangaSyncResult result = new MangaSyncResult();
		long timestamp = jsonObject.optLong("timestamp");
		result.setTimestamp(timestamp);
		List<Manga> mangas = new ArrayList<Manga>();

		JSONArray jsonArray = jsonObject.getJSONArray("list");
		for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject jsonMangaObject = jsonArray.getJSONObject(j);
            Manga manga = new Manga();
            manga.fromJson(jsonMangaObject);
            // "last_update" is read in addition to fromJson and stored as the syncing update time;
            // an absent value gives 0.
            manga.setSyncingLastUpdate(jsonMangaObject.optLong("last_update"));
            mangas.add(manga);
		}
		result.setMangas(mangas);
		return result;
	}

	public static List<MangaUpdateInfo> parseUpdateInfos(JSONArray result, int mangaSourceId) throws JSONException {
		List<MangaUpdateInfo> mangaUpdateInfos = new ArrayList<MangaUpdateInfo>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject jsonObject = result.getJSONObject(i);
			MangaUpdateInfo mangaUpdateInfo = new MangaUpdateInfo().fromJson(jsonObject);
			// Each entry is stamped with the caller's source id after parsing.
			mangaUpdateInfo.setSourceId(mangaSourceId);
			mangaUpdateInfos.add(mangaUpdateInfo);
		}
		return mangaUpdateInfos;
	}

	/**
	 * The output follows ids in order, one element per id, looked up under the id's decimal
	 * string; a missing or unparsable entry becomes null, so ids [3, 7] with only "3" present
	 * yields [manga 3, null].
	 */
	public static List<Manga> parseMangasById(JSONObject result, List<Integer> ids) throws JSONException {
		List<Manga> mangas = new ArrayList<Manga>();
		for (Integer mangaId : ids) {
			try {
				JSONObject jsonObject = result.getJSONObject("" + mangaId);
                Manga manga = new Manga().fromJson(jsonObject);
                manga.setId(mangaId);
                mangas.add(manga);
			} catch (JSONException ex) {
				mangas.add(null);
			}
		}
		return mangas;
	}
}
