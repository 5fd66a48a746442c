/*
 * Gathers the app's fixed codes as nested enums and interfaces. Each constant pairs a name with
 * the string or number exchanged with other code, and the class also holds two shared defaults.
 * Most enums only wrap one value behind a getter. A few add static lookups that scan values() in
 * declaration order and return a fallback (NONE, -1, null or a default constant) when nothing
 * matches. Several enums resolve display text through the application's static context when that
 * enum is first used, so the context must be set before then. Some enums have setters, and because
 * each constant is one shared instance, a change made through a setter is seen everywhere in the
 * process.
 */
package app.constants;

import co.classplus.app.ClassplusApplication;
import co.rios.vmkev.R;

public final class Constants {

    /**
     * The private constructor stops the holder from being instantiated, so members are only
     * reached statically, for example Constants.CardType.NONE.
     */
    private Constants() {
    }

    /**
     * Initializing this field loads Answer, which needs no context. The nested enums that read
     * string resources are initialized only when they are first touched, not when Constants itself
     * loads.
     */
    public static final Answer defaultAnswer = Answer.YES;
    /**
     * The id is held as a boxed Long, so compare it with equals or after unboxing. Using ==
     * between two Long references compares identity, not value.
     */
    public static final Long invalidId = -1L;

    /**
     * Each rating's float equals its ordinal, so THREE gives 3.0f. There is no reverse lookup, so
     * a float from elsewhere must be matched by comparing getValue against each constant.
     */
    public enum StarRating {
        ZERO(0.0f),
        ONE(1.0f),
        TWO(2.0f),
        THREE(3.0f),
        FOUR(4.0f),
        FIVE(5.0f);

        private final float value;

        StarRating(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * The codes are camelCase strings such as "quizPoll", not the constant names. Callers must
     * send getValue(), not name().
     */
    public enum PollType {
        QUIZ_POLL("quizPoll"),
        POLL("poll"),
        BLANK_POLL("blankPoll");

        private String value;

        PollType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Plain lowercase status strings. No lookup is provided, so turning a received string back
     * into a constant means comparing against getValue of each constant.
     */
    public enum RequestStatus {
        SUCCESS("success"),
        FAILURE("failure"),
        PENDING("pending");

        private String value;

        RequestStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Durations are in milliseconds, and one day is 86400000 (24 x 60 x 60 x 1000). Because the
     * first operand is a long, each product is computed in long arithmetic. MONTH is 2,592,000,000
     * and THREE_MONTHS is 7,776,000,000, both above the int maximum of 2,147,483,647, so they
     * would overflow as int. TODAY is 0, meaning no offset from the reference time.
     */
    public enum DateRange {
        TODAY(0L),
        YESTERDAY(86400000L),
        WEEK(86400000L * 7),
        FIFTEEN_DAYS(86400000L * 15),
        MONTH(86400000L * 30),
        THREE_MONTHS(86400000L * 30 * 3);

        private long time;

        DateRange(long time) {
            this.time = time;
        }

        public long getValue() {
            return time;
        }
    }

    /**
     * Field names used as sort keys. CREATED_AT shares its string with SortKey.CREATED_AT but is a
     * separate enum type.
     */
    public enum SortDateField {
        CREATED_AT("createdAt"),
        SUBMISSION_DATE("submissionDate");

        private String value;

        SortDateField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The values are readable phrases with spaces, not identifiers. COURSE_WITH_EXPIRY_DATE maps
     * to "Course Expiry Date", so its text does not follow the constant name.
     */
    public enum ValidityType {
        SINGLE_VALIDITY("Single Validity"),
        LIFETIME_VALIDITY("Lifetime Validity"),
        COURSE_WITH_EXPIRY_DATE("Course Expiry Date"),
        MULTIPLE_VALIDITY("Multiple Validity");

        private final String value;

        ValidityType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The link kinds are lowercase strings. DROPDOWN here is a different type from
     * QuestionType.DROPDOWN, whose string differs.
     */
    public enum LinkType {
        DEFAULT("default"),
        DROPDOWN("dropdown"),
        URL("url");

        private String value;

        LinkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Several codes differ from the constant names. DROPDOWN sends "drop_down" and
     * MULTI_LEVEL_DROPDOWN sends "multi_dropdown", so serialize with getValue() rather than name()
     * or toString().
     */
    public enum QuestionType {
        SINGLE_SELECT("single_select"),
        MULTI_SELECT("multi_select"),
        INPUT("input"),
        DROPDOWN("drop_down"),
        MULTI_LEVEL_DROPDOWN("multi_dropdown");

        private final String value;

        QuestionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each state number is set explicitly and currently equals the ordinal, 0 through 11. A
     * constant inserted in the middle would change ordinals but not the existing state numbers, so
     * persist and compare getState(), never ordinal().
     */
    public enum DownloadState {
        DOWNLOAD_START(0),
        DOWNLOAD_IN_PROGRESS(1),
        DOWNLOAD_PAUSE(2),
        DOWNLOAD_RESUME(3),
        DOWNLOAD_FAILED(4),
        DOWNLOAD_SUCCESS(5),
        DOWNLOAD_REMOVE(6),
        DOWNLOAD_CANCEL(7),
        DOWNLOAD_QUEUED(8),
        FILE_ALREADY_DOWNLOADED(9),
        DOWNLOAD_UNKNOWN(10),
        DOWNLOAD_ALREADY_IN_PROGRESS(11);

        private final int state;

        DownloadState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Numeric provider types 0 to 2, in declaration order.
     */
    public enum LiveClassProvider {
        AMS(0),
        AGORA(1),
        HUNDRED_MS(2);

        private final int liveClassType;

        LiveClassProvider(int liveClassType) {
            this.liveClassType = liveClassType;
        }

        public int getLiveClassType() {
            return liveClassType;
        }
    }

    public enum EventType {
        LOGIN_EVENT("login"),
        LINK_STUDENT_EVENT("linkStudent");

        private final String eventType;

        EventType(String eventType) {
            this.eventType = eventType;
        }

        public String getEventType() {
            return eventType;
        }
    }

    /**
     * Declaration order and values disagree. SUBJECTIVE has ordinal 0 but value 1, and OTHER has
     * ordinal 1 but value 0, so anything stored or sent must use getValue(), not ordinal().
     */
    public enum TestType {
        SUBJECTIVE(1),
        OTHER(0),
        TESTBOOK(2);

        private final int value;

        TestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The hyphenated strings cannot be produced from the constant names with name(), so getValue()
     * is the only way to get them.
     */
    public enum YoutubeType {
        YOUTUBE_LIVE("youtube-live"),
        YOUTUBE_HOSTED("youtube-hosted");

        private String value;

        YoutubeType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Action verbs. UpdateAction carries the same "add" and "delete" strings, but the two types
     * are not interchangeable.
     */
    public enum ActionType {
        ADD("add"),
        SEEN("seen"),
        DELETE("delete");

        private String value;

        ActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Upload outcome codes, starting at 0 for not uploaded.
     */
    public enum UploadStatus {
        NOT_UPLOADED(0),
        UPLOAD_SUCCESSFULLY(1),
        UPLOAD_FAILED(2);

        private final int value;

        UploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each message is read from string resources through the application's static context when
     * ErrorCode is first used. If that context is still null then, the getString call throws and
     * the enum fails to initialize. The text is then fixed for the life of the process.
     */
    public enum ErrorCode {
        PLAY_SERVICES_MISSING(0, ClassplusApplication.appContext.getString(R.string.play_services_missing)),
        ERROR_CODE_7(1, ClassplusApplication.appContext.getString(R.string.api_error_code)),
        OTHER_ERROR_CODES(2, ClassplusApplication.appContext.getString(R.string.api_error_code_others));

        private int value;
        private String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        /**
         * Returns the text captured at enum initialization. A later change of locale is not
         * reflected here.
         */
        public String getMessage() {
            return message;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Integrity results as 0, 1 and 2. UNVERIFIED is the 0 state.
     */
    public enum DeviceIntegrity {
        UNVERIFIED(0),
        VERIFIED(1),
        EMULATOR(2);

        private int value;

        DeviceIntegrity(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Interface fields are implicitly public static final. They read Answer's private value field
     * directly, which Java allows because both are nested in the same top-level class. yesValue is
     * 1 and noValue is 0.
     */
    public interface YesNoFlags {
        int yesValue = Answer.YES.value;
        int noValue = Answer.NO.value;
    }

    /**
     * Holds exactly the same numbers as YesNoFlags, 1 and 0, both taken from Answer.
     */
    public interface YesNoCodes {
        int yesValue = Answer.YES.value;
        int noValue = Answer.NO.value;
    }

    /**
     * Input control kinds as lowercase strings.
     */
    public enum InputType {
        RADIO("radio"),
        CHECK("check"),
        RANGE("range");

        private String value;

        InputType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Card kinds, each with a type string and a numeric value. The type string often differs from
     * the constant name: WEB_VIEW is "WEBVIEW", LIVE is "LIVE_SESSION", and
     * PURCHASE_COURSE_DESIGN_CARD is "INFO_3". NONE with -1 is the fallback the lookups return.
     */
    public enum CardType {
        NONE("NONE", -1),
        ACTION_CAROUSEL("ACTION_CAROUSEL", 1),
        BANNER_CAROUSEL("BANNER_CAROUSEL", 2),
        CAROUSEL_CARDS_WITH_TEXT_1("CAROUSEL_CARDS_WITH_TEXT_1", 3),
        CAROUSEL_CARDS_WITH_TEXT_2("CAROUSEL_CARDS_WITH_TEXT_2", 4),
        CAROUSEL_CARDS_WITH_TEXT_3("CAROUSEL_CARDS_WITH_TEXT_3", 5),
        CAROUSEL_EVENTS("CAROUSEL_EVENTS", 6),
        CONTENT_CAROUSEL("CONTENT_CAROUSEL", 7),
        CONTINUE("CONTINUE", 8),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG", 9),
        COURSE_LISTING_FILTER_SORT_1("COURSE_LISTING_FILTER_SORT_1", 10),
        EMPTY_RESOURCE("EMPTY_RESOURCE", 11),
        FEEDBACK_CONTENT_RATING("FEEDBACK_CONTENT_RATING", 12),
        FEEDBACK_INPUT("FEEDBACK_INPUT", 13),
        FEEDBACK_OPTIONS("FEEDBACK_OPTIONS", 14),
        FEEDBACK_STAR("FEEDBACK_STAR", 15),
        FIXED("FIXED", 16),
        FOCUS_CONTENT("FOCUS_CONTENT", 17),
        IMAGE_CAROUSEL_TITLE_TAG("IMAGE_CAROUSEL_TITLE_TAG", 18),
        INFO_1("INFO_1", 19),
        INFO_2("INFO_2", 20),
        LISTING_WITHOUT_FILTER_SORT("LISTING_WITHOUT_FILTER_SORT", 21),
        PAYMENT_CAROUSEL_CARDS("PAYMENT_CAROUSEL_CARDS", 22),
        SHARE("SHARE", 23),
        STAGGERED_TEXT("STAGGERED_TEXT", 24),
        TEXT_LIST("TEXT_LIST", 25),
        STATS("STATS", 26),
        WEB_VIEW("WEBVIEW", 27),
        LIVE("LIVE_SESSION", 28),
        EZ_CREDIT("EZ_CREDIT", 29),
        JW_INLINE_LIST("JW_INLINE_LIST", 30),
        ONBOARDING_PROGESS("ONBOARDING_PROGESS", 31),
        GAMES_LISTING("GAMES_LISTING", 32),
        SIMPLE_CTA_HEADING("SIMPLE_CTA_HEADING", 33),
        LISTING_VIDEOS("LISTING_VIDEOS", 34),
        SHARE_APP_NEW("SHARE_NEW", 35),
        COURSE_IMAGE_CAROUSEL_NEW("COURSE_IMAGE_CAROUSEL_NEW", 36),
        SAFETY_NET_CARD("SAFETY_ATTESTATION", 37),
        STATS_TILES_CARD("STATS_TILES", 38),
        UPCOMING_LIVE_CLASSES("CAROUSEL_CARDS_WITH_TEXT_4", 39),
        PURCHASE_COURSE_DESIGN_CARD("INFO_3", 40),
        MY_DOWNLOADS("MY_DOWNLOAD_FIXED", 41),
        PURCHASE_COURSE_DESIGN_CARD_NEW("INFO_4", 42),
        CAROUSEL_PURCHASE_CARD_V2("CAROUSEL_PURCHASE_CARD_V2", 43),
        COURSE_IMAGE_CAROUSEL_V2("COURSE_IMAGE_CAROUSEL_V2", 44),
        CAROUSEL_CATEGORIES_CARD("CAROUSEL_CATEGORIES_CARD", 45),
        STATS_TILES_CARD_V2("STATS_TILES_V2", 46),
        ACTION_CAROUSEL_V2("ACTION_CAROUSEL_V2", 47),
        SHARE_APP_NEW_V2("SHARE_NEW_V2", 48),
        RECENTLY_ADDED_COURSE_DESIGN_CARD_NEW("INFO_5", 49),
        CAROUSEL_CARDS_WITH_TEXT_4_ANNOUNCEMENT("CAROUSEL_CARDS_WITH_TEXT_4_Announcement", 50),
        STATS_TILES_HORIZONTAL("STATS_TILES_HORIZONTAL", 51),
        COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG_V2("COURSE_IMAGE_CAROUSEL_DESCRIPTION_TAG_V2", 52),
        CONTENT_LISTING("CONTENT_LISTING", 53),
        MYSCHEDULE_CARD("myschedule_card", 54),
        WEBVIEW_V2("WEBVIEW_V2", 55),
        BUY_NOW_PAYMENT_CARD("INFO_6", 56)
        ;

        private int value;
        private String type;

        /**
         * The constructor takes the type string first and the number second, matching how each
         * constant is written above, even though the fields are assigned in the other order.
         */
        CardType(String type,int value) {
            this.value = value;
            this.type = type;
        }


        /**
         * Scans every constant and returns the first whose number matches. For example, 28 gives
         * LIVE, while 0 or 57 matches nothing and gives NONE.
         */
        public static CardType getInstance(int value) {
            for (CardType cardType : CardType.values()) {
                if (cardType.getValue() == value)
                    return cardType;
            }
            return NONE;
        }

        /**
         * Matches the type string ignoring case and returns that constant's number. For example,
         * "info_3" and "INFO_3" both give 40. An unknown string gives -1, the same number as NONE,
         * and a null argument never matches, so it also gives -1.
         */
        public static int valueOfType(String type) {
            for (CardType cardType : CardType.values()) {
                if (cardType.getType().equalsIgnoreCase(type))
                    return cardType.getValue();
            }
            return -1;
        }


        public String getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlike valueOfType, this lookup compares case-sensitively. "info_3" gives NONE while
         * "INFO_3" gives PURCHASE_COURSE_DESIGN_CARD. MYSCHEDULE_CARD only matches the lowercase
         * "myschedule_card". A null argument gives NONE.
         */
        public static CardType getInstance(String cardType) {
            for (CardType type : CardType.values()) {
                if (type.getType().equals(cardType))
                    return type;
            }
            return NONE;
        }
    }

    /**
     * Two modes, sent as "count" or "view".
     */
    public enum CountOrView {
        COUNT("count"),
        VIEW("view");

        private String value;

        CountOrView(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values start at 1. There is no constant for 0.
     */
    public enum AttachmentMode {
        WITHOUT_ATTACHMENT(1),
        WITH_ATTACHMENT(2);

        private int value;

        AttachmentMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Tab identifiers. LIVE sends "liveClasses", not "live".
     */
    public enum BatchTab {
        OVERVIEW("overview"),
        CONTENT("content"),
        STUDENTS("students"),
        ANNOUNCEMENTS("announcements"),
        UPDATES("updates"),
        LIVE("liveClasses");

        private String value;

        BatchTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * STUDY_MATERIAL (7) is declared before LIVE_VIDEOS (6), so from that point ordinal and value
     * differ. Index by getValue(), not by ordinal() or position in values().
     */
    public enum ContentTab {
        ATTENDANCE(0),
        STUDENTS(1),
        ASSIGNMENTS(2),
        ANNOUNCEMENTS(3),
        TESTS(4),
        VIDEOS(5),
        STUDY_MATERIAL(7),
        LIVE_VIDEOS(6);

        private int value;

        ContentTab(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Content kinds numbered from 1.
     */
    public enum ContentType {
        FOLDER(1),
        VIDEO(2),
        DOCUMENT(3),
        TEST(4),
        LIVE(5);

        private int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BottomTab {
        BATCHES("batches"),
        HOME("home"),
        STORE("store"),
        CHATS("chats"),
        REPORTS("reports"),
        PROFILE("profile");

        /**
         * The field is public and not final, so any code can overwrite a tab's string directly,
         * bypassing the getter. The new string is then seen by every user of that constant.
         */
        public String value;

        BottomTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Filter strings for current versus requested entries.
     */
    public enum RequestFilter {
        CURRENT("current"),
        REQUESTED("requested");

        private String value;

        RequestFilter(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Sort choices numbered 0 to 3, in declaration order.
     */
    public enum SortOrder {
        RECENT(0),
        NAME_ASC(1),
        NAME_DESC(2),
        LENGTH(3);

        private int value;

        SortOrder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Capitalized strings such as "Info". These differ in case from the similar BottomTab and
     * BatchTab codes.
     */
    public enum CourseTab {
        INFO("Info"),
        BATCHES("Batches"),
        COURSES("Courses"),
        PERFORMANCE("Performance"),
        PAYMENTS("Payments"),
        ASSIGNMENTS("Assignments");

        private String value;

        CourseTab(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Field names to sort by. NAME and CREATED_AT are lowercase or camelCase strings.
     */
    public enum SortKey {
        NAME("name"),
        CREATED_AT("createdAt"),
        TITLE("title");

        private String value;

        SortKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Replaces the string on the single shared constant, so every later getValue() call in the
         * process sees the new key.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Each party's label is read from string resources when ByParty first loads, so the
     * application context must already exist. The index field and the codes used by the two static
     * methods are separate numbering schemes.
     */
    public enum ByParty {
        BY_STUDENT(ClassplusApplication.appContext.getString(R.string.by_student), 0),
        BY_TUTOR(ClassplusApplication.appContext.getString(R.string.by_tutor), 1);

        private String name;
        private int index;

        ByParty(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Only 1 maps to BY_STUDENT; every other number, including 0 and negatives, maps to
         * BY_TUTOR. This ignores the index field, where BY_STUDENT is 0.
         */
        public static ByParty findStatusByValue(int state) {
            if (state == 1) {
                return BY_STUDENT;
            }
            return BY_TUTOR;
        }

        /**
         * The inverse of findStatusByValue. BY_STUDENT gives 1, and BY_TUTOR or null gives 0, so
         * findStatusByValue(findValueByType(p)) returns p for either constant.
         */
        public static int findValueByType(ByParty byParty) {
            if (byParty == BY_STUDENT) {
                return 1;
            }
            return 0;
        }
        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the localized label instead of the constant name, so string concatenation and
         * display adapters show the label, while name() still gives "BY_STUDENT" or "BY_TUTOR".
         * After setName(null) this returns null.
         */
        @Override
        public String toString() {
            return name;

        }
    }

    /**
     * The labels come from string resources when the enum first loads. FIRST is index 0 and LAST
     * is index 1. There is no lookup from index back to a constant.
     */
    public enum InstallmentType {
        FIRST(ClassplusApplication.appContext.getString(R.string.first_installment), 0),
        LAST(ClassplusApplication.appContext.getString(R.string.all_installments), 1);

        private String name;
        private int index;

        InstallmentType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;

        }
    }

    /**
     * Labels are fixed English words, not resources, so this enum needs no context to load.
     */
    public enum ActiveStatus {
        ACTIVE("Active", 0),
        INACTIVE("Inactive", 1);

        private String name;
        private int index;

        ActiveStatus(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Only 1 gives ACTIVE; any other number gives INACTIVE. This is independent of index,
         * where ACTIVE is 0, so don't feed getIndex() back into this method.
         */
        public static ActiveStatus findStatusByValue(int state) {
            if (state == 1) {
                return ACTIVE;
            }
            return INACTIVE;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;

        }
    }

    /**
     * Permission keys as camelCase strings. The setter changes the key for every holder of the
     * constant.
     */
    public enum Permission {
        IS_OWNER("isOwner"),
        IS_CO_OWNER("isCoowner"),
        CAN_MANAGE_STUDENTS("canManageStudents");

        private String value;

        Permission(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Each mode has a localized display name from string resources, read at first use of the enum,
     * and a lowercase code.
     */
    public enum PaymentMode {
        CARD(ClassplusApplication.appContext.getString(R.string.card), "card"),
        CASH(ClassplusApplication.appContext.getString(R.string.cash), "cash"),
        CHEQUE(ClassplusApplication.appContext.getString(R.string.cheque), "cheque"),
        OTHERS(ClassplusApplication.appContext.getString(R.string.others), "others"),
        DD(ClassplusApplication.appContext.getString(R.string.demand_draft), "dd");

        private String name;
        private String value;

        PaymentMode(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Matches on the localized display name, ignoring case, not on the code. So the result
         * depends on the device language. It returns null when nothing matches or when name is
         * null, so callers must check for null.
         */
        public static PaymentMode valueOfName(String name) {
            for (PaymentMode paymentMode : PaymentMode.values()) {
                if (paymentMode.getName().equalsIgnoreCase(name))
                    return paymentMode;
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum FeeStatus {
        UNPAID("unpaid"),
        UPCOMING("upcoming"),
        PAID("paid");

        private String value;

        FeeStatus(String value) {
            this.value = value;
        }

        public String getValue() {

            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Command strings equal the constant names.
     */
    public enum ServiceCommand {
        BACKGROUND("BACKGROUND"),
        QUIT("QUIT"),
        FORCE_QUIT("FORCE_QUIT"),
        FOREGROUND("FOREGROUND"),
        RELOAD_NATIVE_SCREEN("RELOAD_NATIVE_SCREEN");

        private String value;

        ServiceCommand(String value) {
            this.value = value;
        }

        /**
         * Exact, case-sensitive match on the command string. "quit" gives null while "QUIT" gives
         * QUIT. Null input also gives null.
         */
        public static ServiceCommand valueOfType(String value) {
            for (ServiceCommand command : ServiceCommand.values()) {
                if (command.getValue().equals(value))
                    return command;
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Screen identifiers whose strings equal the constant names.
     */
    public enum TestScreen {
        INSTRUCTIONS("INSTRUCTIONS"),
        TEST("TEST"),
        REPORT("REPORT"),
        SOLUTIONS("SOLUTIONS"),
        TEST_LISTING_SCREEN("TEST_LISTING_SCREEN");

        private String value;

        TestScreen(String value) {
            this.value = value;
        }

        /**
         * Case-sensitive lookup that returns null for an unknown or null string, so callers must
         * handle null before switching on the result.
         */
        public static TestScreen valueOfState(String value) {
            for (TestScreen screenState : TestScreen.values()) {
                if (screenState.getValue().equals(value))
                    return screenState;
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * The constructor takes the code first and the display name second. The display name is read
     * from resources at first use of the enum.
     */
    public enum Trigger {
        DATE_OF_JOINING("DATE_OF_JOINING", ClassplusApplication.appContext.getString(R.string.doj)),
        NUMBER_OF_DAYS_AFTER_DOJ("NUMBER_OF_DAYS_AFTER_DOJ", ClassplusApplication.appContext.getString(R.string.doj_days)),
        NUMBER_OF_MONTHS_AFTER_DOJ("NUMBER_OF_MONTHS_AFTER_DOJ", ClassplusApplication.appContext.getString(R.string.doj_months));

        private String value;
        private String name;

        Trigger(String value, String name) {
            this.value = value;
            this.name = name;
        }

        /**
         * Matches the code, not the display name, case-sensitively, and returns null on a miss.
         */
        public static Trigger valueOfTrigger(String value) {
            for (Trigger trigger : Trigger.values()) {
                if (trigger.getValue().equals(value))
                    return trigger;
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum ErrorType {
        UPDATE_MODE("UPDATE_MODE"),
        INTERRUPTION("INTERRUPTION"),
        SOMETHING_WENT_WRONG("SOMETHING_WENT_WRONG");

        private String value;

        ErrorType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The name is a fixed label and the value is 0 or 1.
     */
    public enum TaxType {
        S_C_GST("CGST + SGST", 0),
        IGST("IGST", 1);

        private String name;
        private int value;

        TaxType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Scans for the current numeric value, so a setValue call changes what this lookup finds.
         * It returns null for numbers other than 0 and 1 unless values were changed.
         */
        public static TaxType valueOfGST(int value) {
            for (TaxType taxType : TaxType.values()) {
                if (taxType.getValue() == value)
                    return taxType;
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Three tax modes numbered 0 to 2, each with a fixed label.
     */
    public enum TaxMode {
        NO_TAX("Tax amount", 0),
        FEES_INCLUDING_TAX("Tax amount(inc.)", 1),
        FEES_EXCLUDING_TAX("Tax amount(excl.)", 2);

        private String name;
        private int value;

        TaxMode(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Returns the first constant whose current value matches, or null. For example, 2 gives
         * FEES_EXCLUDING_TAX and 3 gives null.
         */
        public static TaxMode valueOfTax(int value) {
            for (TaxMode taxMode : TaxMode.values()) {
                if (taxMode.getValue() == value)
                    return taxMode;
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Pairs a field name used for sorting with a localized label read from resources at first use.
     */
    public enum SortOption {
        RECENTLY_ADDED("createdAt", ClassplusApplication.appContext.getString(R.string.recently_added)),
        LATEST_MODIFIED("modifiedAt", ClassplusApplication.appContext.getString(R.string.latest_modified)),
        FOLLOWUP_DATE_TIME("followUpAt", ClassplusApplication.appContext.getString(R.string.followup_date_and_time));

        private String value;
        private String name;

        SortOption(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Day numbers run from 0 for Sunday to 6 for Saturday and equal the ordinals unless
     * setDayNumber changes them. ShortDay declares the days in the same order, so their ordinals
     * line up.
     */
    public enum Weekday {
        SUNDAY(0),
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6);

        private int dayNumber;

        Weekday(int dayNumber) {
            this.dayNumber = dayNumber;
        }

        public int getDayNumber() {
            return dayNumber;
        }

        public void setDayNumber(int dayNumber) {
            this.dayNumber = dayNumber;
        }
    }

    /**
     * The constants are in mixed case and each value equals its constant's name().
     */
    public enum EntityType {
        Course("Course"),
        Subject("Subject"),
        Faculty("Faculty"),
        Category("Category"),
        Structure("Structure");

        private String value;

        EntityType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }    public enum NotificationType {
        NEW_MESSAGE("NEW_MESSAGE"),
        NEW_PUSH("NEW_PUSH"),
        BATCH_ANNOUNCEMENT("BATCH_ANNOUNCEMENT"),
        BATCH_ATTENDANCE("BATCH_ATTENDANCE"),
        CLASS_FEEDBACK("CLASS_FEEDBACK"),
        TEST_MARKS("TEST_MARKS"),
        OFFLINE_PAY("OFFLINE_PAY"),
        BATCH_TEST("BATCH_TEST"),
        BATCH_TIMING("BATCH_TIMING"),
        RESOURCE_ADDED("RESOURCE_ADDED");

        private String value;

        NotificationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * SMS_REMINDER's string is "TUTOR_SMS_REMINDER", so it cannot be found with valueOf on the
     * received string.
     */
    public enum NotificationCategory {
        BATCH_REQUEST("BATCH_REQUEST"),
        PREMIUM_EXPIRY_REMIND("PREMIUM_EXPIRY_REMIND"),
        NEW_SIGN_UP("NEW_SIGN_UP"),
        FEES_PAID_ONLINE("FEES_PAID_ONLINE"),
        SMS_REMINDER("TUTOR_SMS_REMINDER"),
        HELP_SUPPORT("HELP_SUPPORT"),
        HELP_SUPPORT_CHAT("HELP_SUPPORT_CHAT");

        private String value;

        NotificationCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Three-letter day labels in the same order as Weekday, so Weekday.X.ordinal() equals
     * ShortDay.X.ordinal() for every day.
     */
    public enum ShortDay {
        SUNDAY("Sun"),
        MONDAY("Mon"),
        TUESDAY("Tue"),
        WEDNESDAY("Wed"),
        THURSDAY("Thu"),
        FRIDAY("Fri"),
        SATURDAY("Sat");

        private String dayString;

        ShortDay(String dayString) {
            this.dayString = dayString;
        }

        public String getDayString() {
            return dayString;
        }

        public void setDayString(String dayString) {
            this.dayString = dayString;
        }
    }

    /**
     * The update verb strings are the same as ActionType.ADD and ActionType.DELETE.
     */
    public enum UpdateAction {
        ADD("add"), DELETE("delete");

        private String updateStatus;

        UpdateAction(String updateStatus) {
            this.updateStatus = updateStatus;
        }

        public String getUpdateStatus() {
            return updateStatus;
        }

        public void setUpdateStatus(String updateStatus) {
            this.updateStatus = updateStatus;
        }
    }

    /**
     * Invite actions numbered from 1. There is no constant for 0.
     */
    public enum InviteAction {
        ACCEPT_TUTOR(1), REJECT_TUTOR(2), REJECT_STUDENT(3);

        private int value;

        InviteAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The numbers are not contiguous: STUDY_GROUP is 8. Converting by position or ordinal gives
     * wrong codes.
     */
    public enum BatchType {
        BATCH(1), INDIVIDUAL(2), ONLINE_COURSE(3), STUDY_GROUP(8);

        private int value;

        BatchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Short gateway codes. The wallet code is the full word, while the others are three-letter
     * abbreviations.
     */
    public enum PaymentGateway {
        RAZORPAY("rzp"),
        TAZAPAY("tzp"),
        WALLET("wallet"),
        RAPIDPAY("rpd");

        private String value;

        PaymentGateway(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Form field keys in snake_case. IFSC_CODE's key is "ifsc_Code", with a capital C, and must be
     * sent exactly as written.
     */
    public enum BankField {
        EMAIL("email"),
        BENEFICIARY_NAME("beneficiary_name"),
        IFSC_CODE("ifsc_Code"),
        ACCOUNT_NUMBER("account_number"),
        AADHAR_NUMBER("aadhar_number"),
        PAN_NUMBER("pan_number"),
        NEW_EMAIL_ID("new_email_id"),
        RELATIONSHIP_WITH_BENEFICIARY("relationship_with_beneficiary"),
        REASON_OF_CHANGE("reason_of_change");

        private String value;

        BankField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum LoginMethod {
        DEFAULT("default"), TRUECALLER("truecaller");

        private String value;

        LoginMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Field kinds whose strings mostly equal the constant names. The exception is DROP_DOWN, whose
     * string is "DROPDOWN".
     */
    public enum FieldType {
        DOCUMENT_UPLOAD("DOCUMENT_UPLOAD"),
        MOBILE("MOBILE"),
        DROP_DOWN("DROPDOWN"),
        SMS("SMS"),
        CHAT("CHAT"),
        DATE("DATE"),
        RADIO("RADIO"),
        NUMBER("NUMBER"),
        EMAIL("EMAIL"),
        PERCENT("PERCENT"),
        TEXT("TEXT"),
        WARD("WARD"),
        PARENT("PARENT"),
        STUDENT("STUDENT"),
        URL_LINK("URL_LINK");

        private String value;

        FieldType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }


    }

    /**
     * Chat kinds numbered from 1.
     */
    public enum ChatType {
        ONE_2_ONE(1), GROUP(2), BROADCAST(3);

        private int value;

        ChatType(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }
    }

    /**
     * Role numbers equal the ordinals, from GUEST at 0 to TUTOR at 3.
     */
    public enum UserRole {
        GUEST(0),
        STUDENT(1),
        PARENT(2),
        TUTOR(3);

        private int value;

        UserRole(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public enum ShortcutType {
        ADD_STUDENT("ADD_STUDENT"),
        ASSIGN_TEST("ASSIGN_TEST"),
        ADD_ASSIGNMENT("ADD_ASSIGNMENT"),
        MAKE_ANNOUNCEMENT("MAKE_ANNOUNCEMENT"),
        MARK_ATTENDANCE("MARK_ATTENDANCE"),
        ADD_BATCH_MATERIAL("ADD_BATCH_MATERIAL"),
        BATCH_SETTINGS("BATCH_SETTINGS"),
        ADD_TIMETABLE_EVENT("ADD_TIMETABLE_EVENT"),
        STORE_BOTTOM("STORE_BOTTOM"),
        STORE_CENTER("STORE_CENTER"),
        CHAT("CHAT"),
        PAYMENTS("PAYMENTS"),
        ENQUIRY("ENQUIRY"),
        APP_DOWNLOADS("APP_DOWNLOADS"),
        HOME_CENTER("HOME_CENTER"),
        HOME_BOTTOM("HOME_BOTTOM"),
        NOTIFICATION_CENTER("NOTIFICATION_CENTER"),
        NOTIFICATION_BOTTOM("NOTIFICATION_BOTTOM"),
        FEE_PAYMENT("FEE_PAYMENT");

        private String value;

        ShortcutType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Contact preference from 0 to 2, where BOTH is 2.
     */
    public enum ContactMode {
        MOBILE(0),
        EMAIL(1),
        BOTH(2);

        private final int value;

        ContactMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * YES is declared first but has value 1, and NO has value 0, so ordinal() and getValue()
     * disagree. INVALID uses -1 for the case of no usable answer.
     */
    public enum Answer {
        YES(1),
        NO(0),
        INVALID(-1);

        private final int value;

        Answer(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * BATCH is 3 in both EntityKind and ScopeLevel, but COURSE is 4 here and 2 in ScopeLevel, so
     * numbers from the two enums are not interchangeable.
     */
    public enum EntityKind {
        BATCH(3),
        COURSE(4);

        private int value;

        EntityKind(int entityKind) {
            this.value = entityKind;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Scope numbers run from 1 for ORG to 4 for MULTIPLE_COURSE.
     */
    public enum ScopeLevel {
        ORG(1),
        COURSE(2),
        BATCH(3),
        MULTIPLE_COURSE(4);

        private int value;

        ScopeLevel(int organization) {
            this.value = organization;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Login state, where 0 is logged out and 1 is logged in.
     */
    public enum LoginMode {
        MODE_LOGGED_OUT(0),
        MODE_LOGGED_IN(1);

        private final int mType;

        LoginMode(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * Share destinations numbered 0 to 5, with MOREAPPS last.
     */
    public enum ShareTarget {
        WHATSAPP(0),
        FACEBOOK(1),
        TELEGRAM(2),
        LINKEDIN(3),
        TWITTER(4),
        MOREAPPS(5);

        private final int mType;

        ShareTarget(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * The number 3 is skipped, so TB_CMS is 4 and DIY_CLASS_TEST is 5.
     */
    public enum TestSource {
        OFFLINE(0),
        PRO_PROFS(1),
        CLP_CMS(2),
        TB_CMS(4),
        DIY_CLASS_TEST(5);

        private int value;

        TestSource(int testSource) {
            this.value = testSource;
        }

        public int getValue() {
            return value;
        }

        /**
         * Chooses the label from the current value: 1, 2, 4 and 5 have their own labels, and any
         * other number, including 0, falls through to "Offline".
         */
        @Override
        public String toString() {
            return value == 1 ? "ProProfs" :value == 2 ? "CLP_CMS" : value == 4 ? "TB_CMS" : value ==5 ? "DIY_CLASS_TEST":"Offline";
        }
    }

    /**
     * Mode numbers 1 to 4. There are two text forms: a short one from toString and a longer one
     * from toDisplayString.
     */
    public enum TestMode {
        Online(1),
        Offline(2),
        Practice(3),
        Subjective(4);

        private final int value;

        TestMode(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values 1 to 3 have explicit labels and anything else gives "Subjective Test". So Offline
         * (2) shows as "Class Test", not "Offline Test".
         */
        public String toDisplayString(){
            return value == 1 ? "Online Test" : value == 2 ? "Class Test" : value == 3 ? "Practice Test" : "Subjective Test";
        }

        @Override
        public String toString() {
             // Gives the short label. Values 1 to 3 map explicitly and any other value reads
             // "Subjective".
             return value == 1 ? "Online" : value == 2 ? "Offline" : value == 3 ? "Practice" : "Subjective";
        }
    }

    /**
     * Player commands numbered 0 to 3. PLAYER_ACTION at 0 carries no specific command.
     */
    public enum PlayerAction {
        PLAYER_ACTION(0),
        PLAYER_ACTION_PAUSE(1),
        PLAYER_ACTION_RESUME(2),
        PLAYER_ACTION_STOP(3);

        private final int mType;

        PlayerAction(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }
    }

    /**
     * UNKNOWN has value 0 but is declared last, so its ordinal is 6 while TERMINATE's value is 6.
     * Use getType(), never ordinal().
     */
    public enum AppLifecycleState {
        BACKGROUND(1),
        FOREGROUND(2),
        ACTIVE(3),
        INACTIVE(4),
        APP_LAUNCH(5),
        TERMINATE(6),
        UNKNOWN(0);

        private final int mType;

        AppLifecycleState(int type) {
            this.mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
