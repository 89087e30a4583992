/*
 * Holds app-wide constant values shared across classes: keys for stored settings, profile fields,
 * notification options and guide flags; integer codes for modes, request results and calendar
 * event kinds; start and end limits for each meal category; JSON field names and article
 * categories; one SQL query; and backend addresses. It declares no methods and keeps no changing
 * state, and every value is fixed when the class is first loaded. Most address fields are built by
 * prefixing a path with SERVER.
 */
package misatra.health;

/**
 * Fields set from literals are compile-time constants that javac copies into the classes that use
 * them, so changing one means recompiling those classes. SERVER and the LINK_* values built on it
 * come from a method call and are read from this class at runtime.
 */
public class Constants {

    public final static String ADS_ENABLED = "ads_system";
    /**
     * These int codes, 1 and 0, and the string keys below them are separate values, and neither
     * can be derived from the other.
     */
    public final static int INTOLLERANZE = 1;
    public final static int ALLERGIE = 0;
    public final static String ALLERGIE_ = "allergie";
    public final static String INTOLLERANZE_ = "intolleranze";
    /**
     * Rating keys, one for intolerances and one for allergies, kept apart from the plain list keys
     * above.
     */
    public final static String INTOLLERANZE_RATINGS_ = "intolleranze_ratings";
    public final static String ALLERGIE_RATINGS_ = "allergie_ratings";

    //parametri di ricerca
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_LUOGONASCITA = 1;
    /**
     * The codes 1 and 2 differ, so a caller can tell which of the two place searches a returned
     * result belongs to.
     */
    public static final int PLACE_AUTOCOMPLETE_REQUEST_CODE_RESIDENZA = 2;

    public final static String SP_KEY_CURRENT_LANGUAGE = "current_language";

    /**
     * This is a value stored under SP_KEY_CURRENT_LANGUAGE, not a key of its own.
     */
    public final static String SP_VAL_CURRENT_LANGUAGE_DEFAULT = "default";
    public static final String CURRENT_HEMISPHERE = "current_hemisphere";
    public static final String CURRENT_WEIGHTUNIT = "current_weightunit";

    /**
     * The suffix is part of the key, so a flag saved under any other key string is not read
     * through this one.
     */
    public final static String SHOW_NEWS = "show_news16"; //if its showing the last news
    /*
    *DIARIO
    */
    public final static String DIARIO_NOTE_ATTIVO = "diario_note";
    public final static String DIARIO_WC_ATTIVO = "diario_wc";
    public final static String DIARIO_CICLO_ATTIVO = "diario_ciclo";
    public final static String DIARIO_PASTI_ATTIVO = "diario_pasti";

    public final static String MODE_ADD_OR_EDIT = "mode";
    /**
     * MODE_ADD_OR_EDIT is the key, and MODE_ADD (0) or MODE_EDIT (1) is the value it carries.
     */
    public final static int MODE_ADD = 0;
    public final static int MODE_EDIT = 1;

    /*
    * WC
    */
    public final static String rawQueryForWC = "SELECT COUNT(substr(datetime,0,11)) AS counts, datetime FROM wc GROUP BY substr(datetime,0,11) ORDER BY datetime DESC";

    /*
    * PASTI
     */
    public final static String PASTO_CAT_1_CARNEROSSA = "carne_rossa";
    /**
     * Each meal category pairs a LIMITstart with a LIMITend, and in every pair here the start is
     * no greater than the end. For CARNEROSSA the pair is 1 and 3.
     */
    public final static int PASTO_CAT_1_CARNEROSSA_LIMITstart = 1;
    public final static int PASTO_CAT_1_CARNEROSSA_LIMITend = 3;

    public final static String PASTO_CAT_2_CARNEBIANCA = "carne_bianca";
    /**
     * CARNEBIANCA, UOVA and PESCE share the pair 4 to 7, but as separate fields, so changing one
     * leaves the others as they are.
     */
    public final static int PASTO_CAT_2_CARNEBIANCA_LIMITstart = 4;
    public final static int PASTO_CAT_2_CARNEBIANCA_LIMITend = 7;

    public final static String PASTO_CAT_3_UOVA = "uova";
    public final static int PASTO_CAT_3_UOVA_LIMITstart = 4;
    public final static int PASTO_CAT_3_UOVA_LIMITend = 7;

    public final static String PASTO_CAT_4_PESCE = "pesce";
    public final static int PASTO_CAT_4_PESCE_LIMITstart = 4;
    public final static int PASTO_CAT_4_PESCE_LIMITend = 7;

    public final static String PASTO_CAT_5_LATTEEDERIVATI = "latte_e_derivati";
    public final static int PASTO_CAT_5_LATTEEDERIVATI_LIMITstart = 4;
    public final static int PASTO_CAT_5_LATTEEDERIVATI_LIMITend = 14;

    public final static String PASTO_CAT_6_FARINAEALTRIGLUTINE = "farina_e_altri_glutine";
    public final static int PASTO_CAT_6_FARINAEALTRIGLUTINE_LIMITstart = 4;
    public final static int PASTO_CAT_6_FARINAEALTRIGLUTINE_LIMITend = 30;

    public final static String PASTO_CAT_7_OLIO_OLIVA = "olio_oliva";
    /**
     * The pair 0 to 60 is shared by OLIO_OLIVA, FRUTTA, LEGUMI, VERDURE and categories 13 and 14.
     */
    public final static int PASTO_CAT_7_OLIO_OLIVA_LIMITstart = 0;
    public final static int PASTO_CAT_7_OLIO_OLIVA_LIMITend = 60;

    public final static String PASTO_CAT_8_FRUTTA = "frutta";
    public final static int PASTO_CAT_8_FRUTTA_LIMITstart = 0;
    public final static int PASTO_CAT_8_FRUTTA_LIMITend = 60;

    public final static String PASTO_CAT_9_LEGUMI = "legumi";
    public final static int PASTO_CAT_9_LEGUMI_LIMITstart = 0;
    public final static int PASTO_CAT_9_LEGUMI_LIMITend = 60;

    public final static String PASTO_CAT_10_VERDURE = "verdure";
    public final static int PASTO_CAT_10_VERDURE_LIMITstart = 0;
    public final static int PASTO_CAT_10_VERDURE_LIMITend = 60;

    public final static String PASTO_CAT_11_DOLCI = "dolci";
    /**
     * DOLCI runs from 2 to 5 and SCHIFEZZE from 0 to 3.
     */
    public final static int PASTO_CAT_11_DOLCI_LIMITstart = 2;
    public final static int PASTO_CAT_11_DOLCI_LIMITend = 5;

    public final static String PASTO_CAT_12_SCHIFEZZE = "schifezze";
    public final static int PASTO_CAT_12_SCHIFEZZE_LIMITstart = 0;
    public final static int PASTO_CAT_12_SCHIFEZZE_LIMITend = 3;

    /**
     * Categories 13 and 14 carry only a limit pair and have no string key in this class.
     */
    public final static int PASTO_CAT_13_ALTRI_LIMITstart = 0;
    public final static int PASTO_CAT_13_ALTRI_LIMITend = 60;

    public final static int PASTO_CAT_14_NOGLUTINE_LIMITstart = 0;
    public final static int PASTO_CAT_14_NOGLUTINE_LIMITend = 60;

    /*
   * DOMANDE
   */
    public final static String QUESTIONS_PROFILO = "Profile";
    public final static String QUESTIONS_MEDICINALI = "Medicinali";
    public final static String QUESTIONS_INTOLLERANZE_E_ALLERGIE = "IntolleranzeEAllergie";
    public final static String QUESTIONS_STATISTICHE = "Stats";
    public final static String QUESTIONS_IMPOSTAZIONI = "Settings";
    public final static String QUESTIONS_ESPORTA = "Export";
    public final static String QUESTIONS_INFORMAZIONI = "TabsInformazioni";
    /**
     * QUESTIONS_* values do not match the constant names. This one holds "SearchAndList", and
     * QUESTIONS_CIBI_DI_STAGIONE holds "Foods", so code that uses these strings has to be searched
     * for by value.
     */
    public final static String QUESTIONS_CATTIVI_INGREDIENTI = "SearchAndList";
    public final static String QUESTIONS_CIBI_DI_STAGIONE = "Foods";
    public final static String QUESTIONS_ADD_WC = "AddWC";
    public final static String QUESTIONS_ADD_PASTO = "AddPasto";
    public final static String QUESTIONS_CALENDARIO_PERSONALE = "PersonalCalendar";

    /*
    profile
     */

    public final static String SP_PROFILE_NAME = "profile_name";
    public final static String SP_PROFILE_SURNAME = "profile_surname";
    public final static String SP_PROFILE_EMAIL = "profile_email";
    public final static String SP_PROFILE_TEL = "profile_tel";
    /**
     * This key uses a hyphen, unlike the underscore used by the other profile keys.
     */
    public final static String SP_PROFILE_TEL_CCP = "profile_tel-ccp";
    public final static String SP_PROFILE_RESIDENCE = "profile_residence";
    public final static String SP_PROFILE_WEIGHT = "profile_weight";
    public final static String SP_PROFILE_HEIGHT = "profile_height";
    public final static String SP_PROFILE_GENDER = "profile_gender";

    public final static String SP_PROFILE_BIRTHDATE = "profile_birthdate";
    public final static String SP_PROFILE_BIRTHPLACE = "profile_birthplace";
    /**
     * The keys "cf", "BMI" and "complete" lack the "profile_" prefix, so anything that matches
     * profile keys by that prefix will not find them.
     */
    public final static String SP_PROFILE_CF = "cf";
    public final static String SP_PROFILE_PHOTO = "profile_photo";
    public final static String SP_PROFILE_BMI = "BMI";
    public final static String SP_PROFILE_COMPLETE = "complete";
    /**
     * Gender is stored as the text "0" or "1", so it must be compared as a string, not as a
     * number.
     */
    public final static String SP_PROFILE_GENDER_M = "0";
    public final static String SP_PROFILE_GENDER_F = "1";

    public final static String SP_PROFILE_BLOOD = "profile_blood";
    /**
     * Blood groups are the text codes "0" to "8", with "0" meaning unknown. The code "0" is also
     * SP_PROFILE_GENDER_M, but the two live under different keys.
     */
    public final static String SP_PROFILE_BLOOD_UNKNOWN = "0";
    public final static String SP_PROFILE_BLOOD_0Rhp = "1";
    public final static String SP_PROFILE_BLOOD_0Rhm = "2";
    public final static String SP_PROFILE_BLOOD_ABRhp = "3";
    public final static String SP_PROFILE_BLOOD_ABRhm = "4";
    public final static String SP_PROFILE_BLOOD_ARhp = "5";
    public final static String SP_PROFILE_BLOOD_ARhm = "6";
    public final static String SP_PROFILE_BLOOD_BRhp = "7";
    public final static String SP_PROFILE_BLOOD_BRhm = "8";

    /*
    * DURATIONS OF ANIMATIONS
     */
    public static final long DURATION_SCROLL = 500;

    public static final String JSON_BADINGREDIENT_DATA = "content";
    public static final String JSON_BADINGREDIENT_CATEGORY = "category";
    public static final String JSON_BADINGREDIENT_SUBCATEGORY = "subcategory";
    public static final String JSON_BADINGREDIENT_TITLE = "title";
    public static final String JSON_BADINGREDIENT_DANGER = "danger";
    public final static String JSON_BADINGREDIENT_ALTERNATIVENAMES = "alternative_names";

    /**
     * The title and data field names equal JSON_BADINGREDIENT_TITLE and JSON_BADINGREDIENT_DATA
     * ("title" and "content"). They are still separate fields, so changing one set does not change
     * the other.
     */
    public final static String JSON_ARTICLE_TITLE = "title";
    public final static String JSON_ARTICLE_IMAGELINK = "article_image";
    public final static String JSON_ARTICLE_DATA = "content";
    public final static String JSON_ARTICLE_ID = "id";
    public final static String JSON_ARTICLE_ADVICES = "advices";
    public final static String JSON_ARTICLE_CATEGORIES = "categories";

    public static final String JSON_CATEGORY_CIBO = "cibo";
    public static final String JSON_CATEGORY_CORPO = "corpo";
    public static final String JSON_CATEGORY_DIETE = "diete";
    public static final String JSON_CATEGORY_IGIENE = "igiene";
    public static final String JSON_CATEGORY_INTESTINO = "intestino";
    public static final String JSON_CATEGORY_MENTE = "mente";
    public static final String JSON_CATEGORY_PESO = "peso";
    public static final String JSON_CATEGORY_PRESSIONE = "pressione";
    /**
     * This category uses hyphens, as does LISTA_ARTICOLI_PRIMOSOCCORSO, while the other categories
     * are single words.
     */
    public static final String JSON_CATEGORY_PRIMO_SOCCORSO = "primo-soccorso";
    public static final String JSON_CATEGORY_RIMEDI = "rimedi";
    public static final String JSON_CATEGORY_SOCIAL = "social";
    public static final String JSON_CATEGORY_VITAMINE = "vitamine";

    //--------------GLOBAL SETTINGS----------------
    public final static String DISABLE = "disable";

    //---------NOTIFICATION----------
    public final static String NOTIFICATION_SWITCH_PERIOD_MONITORING = "switch_periodmonitor";
    public final static String PERIOD_MEAN_DURATION = "period_mean_duration";
    public final static String PERIOD_LAST_DATE_START = "period_last_datestart";
    public final static String PERIOD_LAST_DATE_END = "period_last_dateend";
    /**
     * These period keys sit alongside the monitoring switch and frequency and store the mean
     * duration and the last start and end.
     */
    public final static String NOTIFICATION_FREQUENCY_PERIOD_MONITORING = "freq_periodmonitoring";

    /**
     * Weight monitoring has only a switch and a frequency key, whereas new articles and neck
     * monitoring also store an hour and a minutes value.
     */
    public final static String NOTIFICATION_SWITCH_WEIGHT_MONITOR="switch_weightmonitor";
    public final static String NOTIFICATION_FREQUENCY_WEIGHT_MONITORING="freq_weightmonitoring";

    public final static String NOTIFICATION_SWITCH_NEW_ARTICLES = "switch_new_articles";
    public final static String NOTIFICATION_FREQUENCY_NEW_ARTICLES = "freq_newarticles";
    public final static String NOTIFICATION_HOUR_NEW_ARTICLES = "not_hour_newarticles";
    public final static String NOTIFICATION_MINUTES_NEW_ARTICLES = "not_minutes_newarticles";

    public final static String NOTIFICATION_SWITCH_NECK_MONITOR = "switch_neckmonitor";
    public final static String NOTIFICATION_FREQUENCY_NECK_MONITOR = "freq_neckmonitor";
    public final static String NOTIFICATION_HOUR_NECK_MONITOR = "not_hour_neckmonitor";
    public final static String NOTIFICATION_MINUTES_NECK_MONITOR = "not_minutes_neckmonitor";

    public final static String SWITCH_LOCKSCREEN = "switch_lockscreen";

    //------------------CALENDAR ACTIVITY ------------------------
    public final static String EXTRA_CALENDAR_LIST_FROM_DAY = "events";
    public final static String EXTRA_CALENDAR_SELECTED_DATE = "calendarselecteddate";
    /**
     * The event kinds are the distinct ints 0 to 5, so a new kind needs an int not used here.
     */
    public final static int CALENDAR_EVENT_TYPE_WC = 0;
    public final static int CALENDAR_EVENT_TYPE_PASTI = 1;
    public final static int CALENDAR_EVENT_TYPE_CUSTOM = 2;
    public final static int CALENDAR_EVENT_TYPE_NOTE = 3;
    public final static int CALENDAR_EVENT_TYPE_PERIOD = 4;
    public final static int CALENDAR_EVENT_TYPE_VOMIT = 5;

    //--------------ONBOARDING VIEWS---------------
    public final static float FRACTION_PADDING = 0.047999997f;
    public final static float FRACTION_HEIGHT_BGCONTENT = 0.50285714285f;
    public final static float FRACTION_HEIGHT_EDITOR = 0.13714285714f;
    public final static float FRACTION_WIDTH_BGCONTENT = 0.90f;
    /**
     * Each guide flag has its own key, so hiding the guide on one screen leaves the others
     * unaffected.
     */
    public final static String HIDE_GUIDE_MAIN = "hideguidemain";
    public final static String HIDE_GUIDE_EDITPROFILE = "hideguideeditprofile";
    public final static String HIDE_GUIDE_CALENDARSETTINGS = "hideguidecalendarsettings";
    public final static String HIDE_GUIDE_INTOLLALL = "hideguideintollall";
    public final static String HIDE_GUIDE_CHANGEFOODSSTYLE = "hideguidechangefoodsstyle";
    public final static String HIDE_GUIDE_EXPORT = "hideguideexport";


    public final static String LISTA_ARTICOLI = "articoli";
    public final static String LISTA_ARTICOLI_PRIMOSOCCORSO = "articoli-primo-soccorso";
    /**
     * The action strings all differ, so each can be told apart when it is received.
     */
    public final static String ACTION_CHECK_FOR_ARTICLES = "actionCheckForArticles";
    public final static String ACTION_NOTIFY_PERIOD = "actionNotifyPeriod";
    public final static String ACTION_NOTIFY_PERIOD_ADVANCE = "actionNotifyPeriodAdvance";
    public final static String ACTION_NOTIFY_PERIOD_LATE = "actionNotifyPeriodLate";
    /**
     * Scheme, host and port of the app's backend, which every LINK_* below starts with. The JVM
     * system property misatra.health.server points the app at another server (the stand-in in
     * stubs/server).
     */
    public final static String SERVER = System.getProperty("misatra.health.server", "http://www.app-site.example");
    /**
     * Every LINK_* below is concatenated once, during class initialisation, so setting the system
     * property after Constants has loaded changes none of them. Each path starts with "/", so a
     * SERVER value ending in a slash would produce a doubled slash.
     */
    public final static String LINK_SEGRETI_ALIMENTARI = SERVER + "/admin/staff-only-here/collection/health/get_segreti_alimentari.php";
    public final static String LINK_HINT = SERVER + "/admin/staff-only-here/collection/health/get_hint.php";
    public final static String LINK_BADS = SERVER + "/admin/staff-only-here/collection/health/get_bads.php";
    public final static String LINK_BADS_DETTAGLI = SERVER + "/admin/staff-only-here/collection/health/get_bads_dettagli.php";
    public final static String LINK_PERCHE = SERVER + "/admin/staff-only-here/collection/health/get_perche.php";
    public final static String LINK_PERCHE_DETTAGLI = "";
    public final static String LINK_BADS_CIBI_DI_STAGIONE = SERVER + "/admin/staff-only-here/collection/health/get_cs.php";
    public final static String LINK_BADS_CIBI_DI_STAGIONE_WHEN = SERVER + "/admin/staff-only-here/collection/health/get_cs_when.php";
    public final static String LINK_QA = SERVER + "/admin/staff-only-here/collection/health/get_info.php";
    public final static String LINK_CONSIGLI = SERVER + "/admin/staff-only-here/collection/health/get_abc_consigli.php";
    public final static String LINK_CONSIGLI_DETTAGLI = SERVER + "/admin/staff-only-here/collection/health/get_abc_consigli_dettagli.php";
    /**
     * From here, the addresses use a REST-style route on the same SERVER rather than the PHP
     * scripts above.
     */
    public final static String LINK_ARTICOLI = SERVER + "/wp-json/healthplugin/v1/get_articles";
    public final static String LINK_ARTICOLI_LASTEST = SERVER + "/wp-json/healthplugin/v1/get_health_lastest_articles";
    public final static String LINK_FOODS_MONTH = SERVER + "/wp-json/healthplugin/v2/get_foods_previewMonth";
    public final static String LINK_FOODS = SERVER + "/wp-json/healthplugin/v1/get_foods";
    public final static String LINK_GET_FOODADDITIVE = SERVER + "/wp-json/healthplugin/v3/get_foodAdditive";
    public final static String LINK_GET_FOODADDITIVES_QUICK = SERVER + "/wp-json/healthplugin/v3/get_foodAdditivesQuick";
    public final static String LINK_GIVE_ADVICE_FOR_ARTICLE = SERVER + "/wp-json/healthplugin/v1/give_advice_for_article";
    /**
     * The field name already includes "=", so the id is appended directly: "post_id=" + 42 gives
     * "post_id=42".
     */
    public final static String POST_FIELD_GIVEADVICE_POSTID = "post_id=";
    public final static String LINK_BAD_INGREDIENTS = SERVER + "/wp-json/healthplugin/v1/get_badingredients";
    public final static String LINK_FEEDBACK = SERVER + "/admin/health/getfeedback.php";
    /**
     * This address ends with "/", so an image file name can be appended with no separator.
     */
    public final static String LINK_IMG_CIBI_DI_STAGIONE = SERVER + "/admin/staff-only-here/collection/health/cibi_di_stagione/";
    public final static String LINK_FITNESS = SERVER + "/wp-json/healthplugin/v1/get_exercises";

}
