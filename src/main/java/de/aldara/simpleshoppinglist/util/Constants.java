/*
 * Holds constant values shared across the app: keys for passed values, type, state and mode codes,
 * request codes, in-app product ids with the settings flags they unlock, default settings and
 * server URLs. The URL fields are built once when the class is initialised, through server(), so
 * the shoppinglist.server system property only takes effect if it is set before this class is
 * first used. replaceHost rewrites links to other hosts but leaves links on that base alone.
 */
package de.aldara.simpleshoppinglist.util;

import de.aldara.simpleshoppinglist.R;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	/**
	 * Key strings compared as plain text by the code that stores a value and the code that reads
	 * it, so a renamed key must change on both sides.
	 */
	public static final String EXTRA_RETURN_LIST_ID = "RETURN_LIST_ID";
	public static final String EXTRA_RETURN_RECIPE_ID = "RETURN_RECIPE_ID";
	public static final String EXTRA_TABLE_NAME = "TABLE_NAME";
	public static final String EXTRA_COLUMN_NAME = "COLUMN_NAME";
	public static final String EXTRA_LIST_NAME = "LIST_NAME";
	public static final String EXTRA_ID = "ID";
	public static final String EXTRA_TITLE_ID = "TITLE_ID";
	public static final String EXTRA_IS_FIRST_ACTIVITY_ON_STACK = "FIRST_ACTIVITY_ON_STACK";
	public static final String EXTRA_IS_INGREDIENT = "IS_INGREDIENT";
	public static final String EXTRA_HAS_SORTI = "EXTRA_HAS_SORTI";
	public static final String EXTRA_MODE = "MODE";
	public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";

	/**
	 * List type codes; ImportCustomJsonAction both looks up and creates recipe lists with
	 * TYPE_RECIPE.
	 */
	public static final int TYPE_ENTRY = 0;
	public static final int TYPE_RECIPE = 1;

	/**
	 * State codes. The import only reuses a list whose state is STATE_ACTIVE, so a same-named list
	 * in STATE_DELETED leads to a new list being created.
	 */
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DELETED = 0;

	public static final int MODE_RECIPE = 0;
	public static final int MODE_ENTRY = 1;

	public static final int MODE_SELECT_INGREDIENTS_INNER = 10;
	public static final int MODE_SELECT_INGREDIENTS = 9;

	//iab
	public static final boolean IAB_SYNC_LISTS_BOUGHT_DEFAULT 	= false;
	public static final boolean IAB_NO_ADS_BOUGHT_DEFAULT 		= false;
	public static final boolean IAB_EXPORT_BOUGHT_DEFAULT 		= false;
	public static final boolean IAB_ALL_BOUGHT_DEFAULT			= false;

	/**
	 * Product ids. IabService treats IAB_ALL_PRODUCTS as owning every product and sets every flag
	 * in the mapping below when it is bought.
	 */
	public static final String IAB_ALL_PRODUCTS					= "000_all_products";
	public static final String IAB_LIST_SYNC_ID 				= "001_list_sync";
	public static final String IAB_NO_ADS_ID 					= "002_no_ads";
	public static final String IAB_EXPORT_IMPORT 				= "003_export_import";
	public static final String IAB_RECIPE_LISTS 				= "004_recipe_lists";
	public static final String IAB_EXTERNAL_RECIPES 			= "005_external_recipes";
	public static final String PUBLIC_KEY 						= "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAklxvShw+YqYfClrDSLLO2JPkEPaq/h5BbW7ATfwxXvQoy1WykUir3M0jAM9+4PhR+QhZSU35XJuY6+QgUkLWIWc9qfJXOU7nlVAGOHiM3JKpcy/YFbsQRraJGZyaXpjPsPYaMiD7m7rsMqsW74kuqX+D8R3WFiUIMRdDVCXf5kDeNf1PxLGN+EacAFCehggnFGAEo3w6uPTJl5lpPM4z4Y6zWhBQ9xpw13fPFlqcZSTCP/97UbRSejSq7O4EumaVmQWqZzMYjYuQZmFph7XDTL8hPXcVXXqtJyLjLkQxpl9JUAIepwHtLOjE7hiXUGcDpGrnZzZ1CJPp/CBzUOHoIQIDAQAB";

	/**
	 * Maps each product id to the settings flag it unlocks. Its key set is also the list of ids
	 * that IabService.queryProducts asks billing for, so a new product needs an entry here. The
	 * static block below fills it once.
	 */
	public static final Map<String, MySettings.BOOL_KEY> IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS = new HashMap<>();

	static {
		IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.put(IAB_ALL_PRODUCTS, MySettings.BOOL_KEY.IAB_ALL_BOUGHT);
		IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.put(IAB_LIST_SYNC_ID, MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT);
		IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.put(IAB_NO_ADS_ID, MySettings.BOOL_KEY.IAB_NO_ADS_BOUGHT);
		IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.put(IAB_EXPORT_IMPORT, MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT);
		IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.put(IAB_RECIPE_LISTS, MySettings.BOOL_KEY.IAB_RECIPE_LISTS);
		IAB_SKU_MYSETTINGS_FLAGS_MAPPINGS.put(IAB_EXTERNAL_RECIPES, MySettings.BOOL_KEY.IAB_EXTERNAL_RECIPES);
	}

	//settings
	public static final int 		SETTINGS_SPLIT_WORD_DEFAULT = R.string.and;
	public static final int 		MAX_PERSONS_NUMBER = 10000;
	public static final boolean		SETTINGS_AUTO_DELETE_DEFAULT = true;
	public static final boolean		SETTINGS_EXTENDED_ADDING_DEFAULT = true;
	public static final boolean		SETTINGS_KEEP_SCREEN_ON_DEFAULT = true;
	public static final boolean		SETTINGS_LOCK_SCREEN_ORIENTATION_DEFAULT = true;
	public static final boolean		SETTINGS_REOPEN_ADD_DIALOG = true;



	/**
	 * Request codes that tell returning results apart. The values shown are all distinct, and a
	 * new code must not reuse one of them.
	 */
	public static final int REQUEST_SELECT_LIST = 2;
	public static final int REQUEST_SELECT_LIST_TO_COPY = 8;
	public static final int REQUEST_SELECT_LIST_FOR_CHECKED_COPY = 1246;
	public static final int REQUEST_SELECT_LIST_FOR_ALL_COPY = 1245;
	public static final int REQUEST_SELECT_RECIPE_CATEGORY = 7;
	public static final int REQUEST_SELECT_RECIPE = 3;
	public static final int REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS = 765;
	public static final int REQUEST_PICK_PICTURE = 4;
	public static final int REQUEST_SPEECH_RECOGNITION = 5;
	public static final int REQUEST_TAKE_PICTURE = 6;
	public static final int REQUEST_CHOOSE_FILE = 11;
	public static final int REQUEST_CHOOSE_FOLDER = 13;
	public static final int REQUEST_SCAN_RECIPE_QR_CODE = 12;


	/**
	 * Ends in a query parameter name, so a value is expected to be appended to it.
	 */
	public static final String BASE_URL_SUBSCRIBE_CATEGORY = server("https://listsync.example/") + "category.php?accessKey=";
	/**
	 * Relative API paths that are joined to a base URL, as URL_ABO_API and URL_REC_API show.
	 */
	public static final String API_PHP_SUBSCRIBE = "sync.php?key=";

	public static final String API_PHP_RESYNC = "resync.php?key=";
	public static final String API_PHP_SYNC_UP = "sync_up.php";
	public static final String API_PHP_SYNC_DOWN = "sync_down.php";

	public static final String API_PHP_LOAD_SHARED_RECIPE = "getRecipe.php?recipe=";
	public static final String API_PHP_LOAD_EXTERNAL_RECIPE = "scrapeRecipe2.php?url=";

	public static final String REMOTE_KEY_KEY = "key";
	public static final String REMOTE_KEY_VALUES = "values";

	/**
	 * Must stay above the fields built from it, since static fields are initialised in the order
	 * they are declared.
	 */
	public static final String URL_WEB = server("https://listsync.example/");
	public static final String URL_ABO_PUBLIC = URL_WEB + "liste/";
	public static final String URL_ABO_API    = URL_WEB + API_PHP_SUBSCRIBE;
	public static final String URL_ABO_OLD    = URL_WEB + API_PHP_SUBSCRIBE;
	public static final String URL_REC_PUBLIC = URL_WEB + "rezept/";
	public static final String URL_REC_API    = URL_WEB + API_PHP_LOAD_SHARED_RECIPE;
	public static final String URL_REC_OLD    = URL_WEB + API_PHP_LOAD_SHARED_RECIPE;

	/**
	 * The one setting for the app's server: the system property shoppinglist.server, a base URL
	 * ending in a slash (e.g. http://127.0.0.1:8080/), points every server URL and link at it.
	 * Unset, each caller's own host (the default given) is used.
	 */
	public static String server(String defaultUrl) {
		// Returns defaultUrl when the property is absent. The value is used as given, so a base
		// without a trailing slash would run straight into the appended paths.
		return System.getProperty("shoppinglist.server", defaultUrl);
	}

	/**
	 * Links on the set server are kept as they are, since it may be on http.
	 */
	public static String replaceHost(String url) {
		// A link on the configured base is returned unchanged. Any other link gets https and the
		// current host, and String.replace swaps every match, including one inside the path or
		// query.
		if (url.startsWith(URL_WEB)) return url;
		return 	url.replace("http://", "https://")
		    	   .replace("legacy-lists.example", "listsync.example");
	}

	public static final int[] colors = {
		0xffffffff,
		0xffff0000,
		0xff00ff00,
		0xff0000ff
	};
	/**
	 * List id given to ingredient entries. The import files each ingredient under this id and ties
	 * it to its recipe through copyOf instead.
	 */
	public static final int INGREDIENT_LIST_ID = -1;

}
